// Stand-in for Minecraft's ChunkGenerator (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** The flat world's generator. */
public class ChunkGenerator {
    /** The first y above the generated column's top block of this heightmap type. */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { // getBaseHeight
        for (int y = FlatBlockStorage.GROUND_Y; y >= FlatBlockStorage.MIN_Y; y--)
            if (type.isOpaque().test(FlatBlockStorage.generated(y))) return y + 1;
        return FlatBlockStorage.MIN_Y;
    }
}
