package com.example.villagerecruits.mixin;

import com.example.villagerecruits.structures.VillageFireProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps fire away from positions protected by {@link VillageFireProtection}.
 * Two hooks:
 *
 *   tryCatchFire              fire spreading onto a protected position is cancelled.
 *
 *   m_213897_ + tick          a fire tick at a protected position removes the fire in place
 *                             and cancels the rest of the tick.
 */
@Mixin(FireBlock.class)
public abstract class FireBlockMixin {

    /** Spread / ignite path. */
    @Inject(method = "tryCatchFire", remap = false, at = @At("HEAD"), cancellable = true)
    private void vr$dontBurnVillageWorks(Level level, BlockPos firePos, int flammability,
                                          RandomSource random, int age, Direction face, CallbackInfo ci) {
        // Checks the position the fire would spread to, so nothing there catches fire. Spread
        // towards positions that are not protected is untouched.
        if (VillageFireProtection.isProtected(level, firePos)) {
            ci.cancel();
        }
    }

    /** Existing fire on a protected position is removed in place. */
    @Inject(method = {"m_213897_", "tick"}, remap = false, at = @At("HEAD"), cancellable = true)
    private void vr$extinguishOverVillageWorks(BlockState state, ServerLevel level, BlockPos pos,
                                                RandomSource random, CallbackInfo ci) {
        // Cancelling alone would leave the fire block standing. Removing it first, then
        // cancelling, means the rest of the tick never runs for it.
        if (VillageFireProtection.isProtected(level, pos)) {
            level.m_7471_(pos, false);   // remove the fire block
            ci.cancel();
        }
    }
}
