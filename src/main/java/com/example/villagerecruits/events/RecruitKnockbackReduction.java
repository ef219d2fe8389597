package com.example.villagerecruits.events;

import com.example.villagerecruits.climb.RecruitClimbManager;
import com.example.villagerecruits.config.VRConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Scales down the horizontal push a recruit takes from getting hit, so they
 * plant their feet rather than being shoved across the battlefield by even
 * small blows.
 *
 * Implemented by fully cancelling the vanilla knockback and re-applying a
 * reduced, damped version. Recruits that are climbing are left
 * alone so this never disturbs the climb manager's motion.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class RecruitKnockbackReduction
{
    @SubscribeEvent
    public static void onKnockback(LivingKnockBackEvent event)
    {
        // When disabled the event is left untouched and vanilla knockback applies.
        if (!VRConfig.COMMON.RECRUIT_KNOCKBACK_REDUCTION_ENABLED.get()) return;
        if (!(event.getEntity() instanceof AbstractRecruitEntity recruit)) return;
        // Returns before cancelling, so climbing recruits take the unmodified vanilla knockback.
        if (RecruitClimbManager.isClimbing(recruit)) return;

        double mult = VRConfig.COMMON.RECRUIT_KNOCKBACK_MULT.get();
        double vertical = VRConfig.COMMON.RECRUIT_KNOCKBACK_VERTICAL.get();

        // Example: strength 0.4 with mult 0.5 gives 0.2; a knockback resistance of 0.5 then leaves
        // 0.1.
        double strength = event.getStrength() * mult;

        // Knockback resistance mirrors vanilla: highly-resistant recruits barely move.
        strength *= (1.0D - recruit.m_21133_(Attributes.f_22278_));

        // Cancelling drops the vanilla push entirely; the reduced push below is the only one
        // applied.
        event.setCanceled(true);
        recruit.f_19812_ = true;

        Vec3 current = recruit.m_20184_();
        Vec3 horiz   = new Vec3(event.getRatioX(), 0.0D, event.getRatioZ())
                .m_82541_()
                .m_82490_(strength);

        // Only add lift on the ground; airborne recruits keep their vertical velocity.
        double newY = recruit.m_20096_() ? current.f_82480_ / 2.0D + vertical : current.f_82480_;

        // Existing horizontal speed is halved, and the push is subtracted along the hit direction.
        recruit.m_20334_(current.f_82479_ / 2.0D - horiz.f_82479_, newY, current.f_82481_ / 2.0D - horiz.f_82481_);
    }

    private RecruitKnockbackReduction() {}
}
