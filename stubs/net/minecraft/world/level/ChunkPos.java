// Stand-in for Minecraft's ChunkPos (not served by any registry): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_; // x
    public final int f_45579_; // z

    public ChunkPos(int x, int z) { f_45578_ = x; f_45579_ = z; }
    public ChunkPos(BlockPos p) { this(p.m_123341_() >> 4, p.m_123343_() >> 4); }
    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }

    public long m_45588_() { return f_45578_ & 0xFFFFFFFFL | (f_45579_ & 0xFFFFFFFFL) << 32; } // toLong

    @Override public boolean equals(Object o) {
        return this == o || o instanceof ChunkPos c && f_45578_ == c.f_45578_ && f_45579_ == c.f_45579_;
    }
    @Override public int hashCode() {
        return (1664525 * f_45578_ + 1013904223) ^ (1664525 * (f_45579_ ^ -559038737) + 1013904223);
    }
    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
