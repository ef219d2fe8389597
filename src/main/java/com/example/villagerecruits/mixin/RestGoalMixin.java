/*
 * Blocks the Recruits rest goal for recruits that VillageSoldierSupport flags, by making both the
 * start check and the continue check return false before the goal's own logic runs.
 */
package com.example.villagerecruits.mixin;

import com.example.villagerecruits.events.VillageSoldierSupport;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Vetoes Recruits' RestGoal, both starting and continuing, for recruits where
 * {@link VillageSoldierSupport#suppressSleep} says they should not sleep.
 */
@Mixin(targets = "com.talhanation.recruits.entities.ai.RestGoal", remap = false)
public abstract class RestGoalMixin {

    /**
     * Shadows the goal's recruit field. Both hooks pass it to suppressSleep, so its name and type
     * must match the target field.
     */
    @Shadow private AbstractRecruitEntity recruit;

    /** m_8036_ = canUse. */
    @Inject(method = {"m_8036_", "canUse"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void vr$noSoldierSleepStart(CallbackInfoReturnable<Boolean> cir) {
        if (VillageSoldierSupport.suppressSleep(this.recruit)) cir.setReturnValue(false);
    }

    /**
     * Vetoing continuation as well as start also stops a recruit that was already resting when
     * suppression began.
     */
    @Inject(method = {"m_8045_", "canContinueToUse"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void vr$noSoldierSleepContinue(CallbackInfoReturnable<Boolean> cir) {
        if (VillageSoldierSupport.suppressSleep(this.recruit)) cir.setReturnValue(false);
    }
}
