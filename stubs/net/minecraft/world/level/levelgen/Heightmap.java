// Stand-in for Minecraft's Heightmap (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

import java.util.function.Predicate;

public class Heightmap {
    /** Which blocks count as the surface; Level.getHeight gives the first y above the top one. */
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()),
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(Heightmap::blocksMotion),
        OCEAN_FLOOR(Heightmap::blocksMotion),
        MOTION_BLOCKING(s -> blocksMotion(s) || !s.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(s -> (blocksMotion(s) || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13035_));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) { this.isOpaque = isOpaque; }

        public Predicate<BlockState> isOpaque() { return isOpaque; }
    }

    /** Solid to walk against: it has a collision shape (torches, flowers, fluids do not). */
    private static boolean blocksMotion(BlockState s) { return !s.m_60812_(null, null).m_83281_(); }
}
