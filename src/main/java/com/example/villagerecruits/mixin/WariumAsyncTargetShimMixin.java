package com.example.villagerecruits.mixin;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Adds {@code searchForTargetsAsync} to Recruits versions that lack it, delegating to
 * {@code searchForTargetsSync}. Applied by {@link VRMixinPlugin} only when Warium is loaded
 * and the method is missing.
 */
@Mixin(targets = "com.talhanation.recruits.entities.AbstractRecruitEntity", priority = 500)
public abstract class WariumAsyncTargetShimMixin {

    /**
     * The body never runs, because the shadow binds to the target's own searchForTargetsSync.
     */
    @Shadow(remap = false)
    private void searchForTargetsSync(ServerLevel serverLevel) {
        throw new AssertionError();
    }

    /** Runs the synchronous target search under the async method's name. */
    private void searchForTargetsAsync(ServerLevel serverLevel) {
        // The signature matches the name and descriptor VRMixinPlugin checks, so calls to
        // searchForTargetsAsync resolve to this delegate.
        this.searchForTargetsSync(serverLevel);
    }
}
