package com.example.villagerecruits.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes AbstractChunkLoaderEntity$RecruitsChunk's coordinate fields (x/z) for
 * the village chunk-loading override. remap=false: the target is a Recruits class,
 * not a Minecraft class.
 */
@Mixin(targets = "com.talhanation.recruits.entities.AbstractChunkLoaderEntity$RecruitsChunk", remap = false)
public interface RecruitsChunkAccessor {
    /**
     * The accessor values must match the target's field names x and z exactly, or the accessor
     * cannot be applied.
     */
    @Accessor(value = "x", remap = false)
    int vr$getX();

    @Accessor(value = "z", remap = false)
    int vr$getZ();
}
