// Stand-in for Minecraft's BlockPos (not served by any registry): only the members this mod calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    // Packing as Minecraft: x in the top 26 bits, z in the next 26, y in the low 12.
    private static final int XZ_BITS = 26, Y_BITS = 12, X_SHIFT = Y_BITS + XZ_BITS, Z_SHIFT = Y_BITS;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos m_122022_(long l) { // of
        return new BlockPos((int) (l >> X_SHIFT), (int) (l << 64 - Y_BITS >> 64 - Y_BITS),
                (int) (l << 64 - X_SHIFT >> 64 - XZ_BITS));
    }

    public long m_121878_() { // asLong
        return (x & XZ_MASK) << X_SHIFT | (z & XZ_MASK) << Z_SHIFT | (y & Y_MASK);
    }

    public static BlockPos m_274446_(Position p) { // containing
        return new BlockPos((int) Math.floor(p.x()), (int) Math.floor(p.y()), (int) Math.floor(p.z()));
    }

    public Vec3 m_252807_() { return new Vec3(x + 0.5, y + 0.5, z + 0.5); } // getCenter

    public BlockPos m_7949_() { return this; } // immutable

    public BlockPos m_7918_(int dx, int dy, int dz) { // offset
        return dx == 0 && dy == 0 && dz == 0 ? m_7949_() : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos m_175288_(int y) { return new BlockPos(x, y, z); } // atY

    public BlockPos m_5484_(Direction d, int n) { return m_7918_(d.stepX * n, d.stepY * n, d.stepZ * n); } // relative
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); } // relative
    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); } // above
    public BlockPos m_7494_() { return m_5484_(Direction.UP, 1); } // above
    public BlockPos m_7495_() { return m_5484_(Direction.DOWN, 1); } // below
    public BlockPos m_122012_() { return m_5484_(Direction.NORTH, 1); } // north
    public BlockPos m_122019_() { return m_5484_(Direction.SOUTH, 1); } // south
    public BlockPos m_122024_() { return m_5484_(Direction.WEST, 1); } // west
    public BlockPos m_122029_() { return m_5484_(Direction.EAST, 1); } // east

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { this(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; } // set
        public MutableBlockPos m_122184_(int dx, int dy, int dz) { return m_122178_(x + dx, y + dy, z + dz); } // move
        @Override public MutableBlockPos m_142448_(int y) { this.y = y; return this; } // setY

        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); } // immutable
    }
}
