package com.example.villagerecruits.mixin;

import com.example.villagerecruits.economy.materials.VillageWorkerRest;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link VillageWorkerRest} override the worker's {@code needsToSleep} decision.
 * A {@code null} result leaves the original decision in place.
 */
@Mixin(targets = "com.talhanation.workers.entities.AbstractWorkerEntity", remap = false)
public abstract class WorkerNightWorkMixin {

    @Inject(method = "needsToSleep", at = @At("HEAD"), cancellable = true, remap = false)
    private void vr$villageWorkerSleep(CallbackInfoReturnable<Boolean> cir) {
        // Consulted before every needsToSleep check for every worker.
        Boolean forced = VillageWorkerRest.overrideNeedsToSleep((AbstractWorkerEntity) (Object) this);
        // Only a non-null answer replaces the result and skips the original body. True forces
        // sleep and false forces the worker to stay awake.
        if (forced != null) cir.setReturnValue(forced);
    }
}
