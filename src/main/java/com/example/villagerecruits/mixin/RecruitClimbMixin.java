package com.example.villagerecruits.mixin;

import com.example.villagerecruits.climb.RecruitClimbFallImmunity;
import com.example.villagerecruits.climb.RecruitClimbManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the end of Recruits' {@code aiStep} so {@link RecruitClimbManager} and
 * {@link RecruitClimbFallImmunity} run for every recruit. Keeps the hook tiny—all logic lives in the
 * manager.
 */
@Mixin(targets = "com.talhanation.recruits.entities.AbstractRecruitEntity")
public abstract class RecruitClimbMixin {

    /**
     * TAIL runs after the recruit's normal step for the tick, so the climb logic works on that
     * tick's result. Nothing is cancelled, so the original step always runs.
     */
    @Inject(method = {"m_8107_", "aiStep"}, at = @At("TAIL"), remap = false)
    private void vr$climbStep(CallbackInfo ci) {
        AbstractRecruitEntity self = (AbstractRecruitEntity) (Object) this;
        // Climb runs before fall immunity, so immunity sees the state the climb step left.
        RecruitClimbManager.serverTick(self);
        RecruitClimbFallImmunity.tick(self);
    }
}
