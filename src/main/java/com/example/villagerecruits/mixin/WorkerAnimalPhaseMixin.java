package com.example.villagerecruits.mixin;

import com.talhanation.workers.entities.AbstractWorkerEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets workers walk through animals: the entity push between a worker and an
 * {@link Animal}, in either direction, is cancelled.
 */
@Mixin(Entity.class)
public abstract class WorkerAnimalPhaseMixin {

    /**
     * Both orders are checked, so the push is cancelled whichever entity of the pair it is called
     * on. Pushes between any other pair are untouched.
     */
    @Inject(method = {"m_7334_", "push"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void vr$workerPhaseThroughAnimals(Entity other, CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        if ((self instanceof AbstractWorkerEntity && other instanceof Animal)
                || (self instanceof Animal && other instanceof AbstractWorkerEntity)) {
            ci.cancel();
        }
    }
}
