package com.example.villagerecruits.mixin;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractChunkLoaderEntity;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When {@code DISABLE_VILLAGE_CHUNK_LOADING} is on, stops Recruits' chunk loading for recruits
 * without an owner or owned by the village fake owner. Any 3x3 chunk area already forced
 * around such a recruit is released, and {@code updateChunkLoading} is skipped.
 * Recruits owned by real players are left alone.
 */
@Mixin(targets = "com.talhanation.recruits.entities.AbstractChunkLoaderEntity", remap = false)
public abstract class VillageChunkLoadDisableMixin {

    @Shadow(remap = false) private Optional<AbstractChunkLoaderEntity.RecruitsChunk> loadedChunk;

    /**
     * When the config is off, the hook returns without cancelling, and loading proceeds normally.
     */
    @Inject(method = "updateChunkLoading", at = @At("HEAD"), cancellable = true, remap = false)
    private void vr$noVillageChunkLoad(CallbackInfo ci) {
        if (!VRConfig.COMMON.DISABLE_VILLAGE_CHUNK_LOADING.get()) return;
        AbstractRecruitEntity self = (AbstractRecruitEntity) (Object) this;
        UUID owner = self.getOwnerUUID();
        // Leave Recruits' own load of a COMMAND recruit (a real player owner) completely alone.
        if (owner != null && !owner.equals(VillageFactionManager.FAKE_OWNER)) return;

        // The release needs a ServerLevel and a recorded chunk. Without one, nothing is unforced,
        // and the cancel below still applies.
        if (!self.m_9236_().m_5776_() && loadedChunk != null && loadedChunk.isPresent()
                && self.m_9236_() instanceof ServerLevel sl) {
            AbstractChunkLoaderEntity.RecruitsChunk c = loadedChunk.get();
            int cx = ((RecruitsChunkAccessor) c).vr$getX(), cz = ((RecruitsChunkAccessor) c).vr$getZ();
            // Unforces the 3x3 square centred on the recorded chunk. For example, centre (4, -2)
            // releases x 3..5 and z -3..-1. The mod id, owner entity and ticking flag passed here
            // must match the ones the chunks were forced with.
            for (int x = -1; x <= 1; ++x)
                for (int z = -1; z <= 1; ++z)
                    ForgeChunkManager.forceChunk(sl, "recruits", self, cx + x, cz + z, false, false);
            // With the chunk cleared, later calls skip the release loop.
            loadedChunk = Optional.empty();                 // release the already forced chunks
        }
        ci.cancel();                                        // skip Recruits' chunk loading
    }
}
