/*
 * Makes the maximum drop that recruit pathfinding accepts come from the common config instead of
 * the Recruits default.
 */
package com.example.villagerecruits.mixin;

import com.example.villagerecruits.config.VRConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the recruits' {@code getMaxFallDistance} with the configured
 * {@code RECRUIT_MAX_PATH_DROP}, so pathfinding accepts higher drops.
 */
@Mixin(targets = "com.talhanation.recruits.entities.AbstractRecruitEntity")
public class RecruitMaxFallDistanceMixin {

    @Inject(method = {"m_6056_", "getMaxFallDistance"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void vr$raisePathDropHeight(CallbackInfoReturnable<Integer> info) {
        // The value is read from config on every call rather than cached. Setting the return value
        // at HEAD means the original method body never runs.
        info.setReturnValue(VRConfig.COMMON.RECRUIT_MAX_PATH_DROP.get());
    }
}
