// Stand-in for Minecraft's LevelReader (not served by any registry): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.Heightmap;

/** A readable world: blocks, loaded chunks, heights and build limits. */
public interface LevelReader extends BlockGetter, LevelHeightAccessor {
    boolean m_7232_(int chunkX, int chunkZ); // hasChunk

    int m_6924_(Heightmap.Types type, int x, int z); // getHeight

    int m_141937_(); // getMinBuildHeight

    int m_151558_(); // getMaxBuildHeight

    boolean m_5776_(); // isClientSide
}
