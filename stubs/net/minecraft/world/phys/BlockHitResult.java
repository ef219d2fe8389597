// Stand-in for Minecraft's BlockHitResult (not served by any registry): only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** The block a ray stopped at (MISS: the ray's end). */
public class BlockHitResult extends HitResult {
    private final Type type;
    private final BlockPos pos;

    public BlockHitResult(Type type, BlockPos pos) {
        this.type = type;
        this.pos = pos;
    }

    @Override public Type m_6662_() { return type; } // getType

    public BlockPos m_82425_() { return pos; } // getBlockPos
}
