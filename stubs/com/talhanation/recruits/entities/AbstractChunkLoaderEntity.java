// Stand-in for Recruits' AbstractChunkLoaderEntity (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.world.ForgeChunkManager;

import java.util.Optional;

/** A recruit that, while owned, keeps the 3x3 chunks around itself force-loaded (not ticking), moving the area along with it. */
public abstract class AbstractChunkLoaderEntity extends BowmanEntity {
    private Optional<RecruitsChunk> loadedChunk = Optional.empty();

    /** A chunk position. */
    public static class RecruitsChunk {
        public final int x, z;

        public RecruitsChunk(int x, int z) {
            this.x = x;
            this.z = z;
        }
    }

    protected AbstractChunkLoaderEntity(EntityType<? extends AbstractChunkLoaderEntity> type, Level level) { super(type, level); }

    @Override
    public void m_8119_() { // tick
        super.m_8119_();
        if (m_9236_() instanceof ServerLevel && f_19797_ % 20 == 0) updateChunkLoading();
    }

    /** Forces the 3x3 chunks around the current chunk (releasing the old area after a move); releases all when unowned or dead. */
    public void updateChunkLoading() {
        if (!(m_9236_() instanceof ServerLevel level)) return;
        int cx = m_20183_().m_123341_() >> 4, cz = m_20183_().m_123343_() >> 4;
        boolean wanted = getIsOwned() && m_6084_();
        if (loadedChunk.isPresent()) {
            RecruitsChunk c = loadedChunk.get();
            if (wanted && c.x == cx && c.z == cz) return;
            setArea(level, c.x, c.z, false);
            loadedChunk = Optional.empty();
        }
        if (wanted) {
            setArea(level, cx, cz, true);
            loadedChunk = Optional.of(new RecruitsChunk(cx, cz));
        }
    }

    private void setArea(ServerLevel level, int cx, int cz, boolean add) {
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++)
                ForgeChunkManager.forceChunk(level, "recruits", this, cx + x, cz + z, add, false);
    }

    @Override
    public void m_142687_(RemovalReason reason) { // remove: the area goes with it
        super.m_142687_(reason);
        if (m_9236_() instanceof ServerLevel level && loadedChunk.isPresent()) {
            setArea(level, loadedChunk.get().x, loadedChunk.get().z, false);
            loadedChunk = Optional.empty();
        }
    }
}
