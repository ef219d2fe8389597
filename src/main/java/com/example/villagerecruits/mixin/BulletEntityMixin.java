package com.example.villagerecruits.mixin;

import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.events.MusketCompatFlag;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Ally-safe Musket bullets.
 * <p>
 * When MusketMod is present, a bullet fired by a living shooter cannot hit a living entity that
 * {@link FactionTargeting#areAllied} considers allied to the shooter. Every other case falls through
 * to MusketMod's own check unchanged.
 */
@Mixin(targets = "ewewukek.musketmod.BulletEntity")
public abstract class BulletEntityMixin {

    @SuppressWarnings({"unused", "resource"})
    private static final Logger VR_LOG = LogUtils.getLogger();

    /** Debug switch; currently off. */
    private static final boolean VR_DEBUG = false;

    private static boolean vr$announced = false;
    private static long vr$lastLog = 0L;

    /**
     * Runs before the bullet's own hit test. Setting false vetoes the hit; returning without a
     * value keeps the original result. Both method names are listed so the hook matches whichever
     * name is present.
     */
    @Inject(method = {"m_5603_", "canHitEntity"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void onCanHitEntity(final Entity entity, final CallbackInfoReturnable<Boolean> cir) {
        if (!MusketCompatFlag.MUSKET_MOD_PRESENT) return;
        if (!(entity instanceof LivingEntity victim)) return;

        final Projectile self = (Projectile) (Object) this;
        final Entity owner = self.m_19749_();
        if (!(owner instanceof LivingEntity shooter)) return; // no living shooter → default behaviour

        // Only the allied case is forced. A non-allied victim still goes through the original
        // test, so this hook never makes a hit possible that the bullet would otherwise refuse.
        if (FactionTargeting.areAllied(shooter, victim)) {
            cir.setReturnValue(false);                        // allied target: cannot be hit
        }
    }
}
