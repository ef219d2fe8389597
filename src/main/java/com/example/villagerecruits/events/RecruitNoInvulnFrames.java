/*
 * On the server, when its config flag is on, zeroes a recruit's invulnerability and hurt timers as
 * it is attacked, so a hit that lands during the usual cooldown is not skipped.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.config.VRConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Clears a recruit's invulnerability and hurt timers before each attack so every hit can land.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public class RecruitNoInvulnFrames
{
    /**
     * Highest priority clears the timers before other listeners act on this attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event)
    {
        // Client levels are skipped because damage is applied on the server.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!VRConfig.COMMON.RECRUIT_NO_INVULN_FRAMES.get()) return;
        if (event.getEntity() instanceof AbstractRecruitEntity recruit)
        {
            recruit.f_19802_ = 0;
            recruit.f_20916_ = 0;
        }
    }
}
