// Stand-in for Minecraft's Vec3i (not served by any registry): only the members this mod calls.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    int x, y, z; // package-private so MutableBlockPos can move; immutable for everyone else

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int m_123341_() { return x; } // getX
    public int m_123342_() { return y; } // getY
    public int m_123343_() { return z; } // getZ

    protected Vec3i m_142448_(int y) { this.y = y; return this; } // setY

    public double m_123331_(Vec3i o) { // distSqr
        double dx = x - (double) o.x, dy = y - (double) o.y, dz = z - (double) o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_123314_(Vec3i o, double d) { return m_123331_(o) < d * d; } // closerThan

    public String m_123344_() { return x + ", " + y + ", " + z; } // toShortString

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Vec3i v && x == v.x && y == v.y && z == v.z;
    }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    // As Minecraft: by y, then z, then x (Forge's chunk tickets keyed by BlockPos need it).
    @Override public int compareTo(Vec3i o) { return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x); }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
