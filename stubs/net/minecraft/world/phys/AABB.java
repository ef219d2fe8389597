// Stand-in for Minecraft's AABB (not served by any registry): only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double f_82288_, f_82289_, f_82290_; // minX, minY, minZ
    public final double f_82291_, f_82292_, f_82293_; // maxX, maxY, maxZ

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2); f_82289_ = Math.min(y1, y2); f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2); f_82292_ = Math.max(y1, y2); f_82293_ = Math.max(z1, z2);
    }

    public AABB(BlockPos p) {
        this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1);
    }

    public static AABB m_82333_(Vec3 v) { // unitCubeFromLowerCorner
        return new AABB(v.f_82479_, v.f_82480_, v.f_82481_, v.f_82479_ + 1, v.f_82480_ + 1, v.f_82481_ + 1);
    }

    public AABB m_82377_(double dx, double dy, double dz) { // inflate
        return new AABB(f_82288_ - dx, f_82289_ - dy, f_82290_ - dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz);
    }

    public AABB m_82400_(double d) { return m_82377_(d, d, d); } // inflate

    @Override public boolean equals(Object o) {
        return this == o || o instanceof AABB b && Double.compare(b.f_82288_, f_82288_) == 0
                && Double.compare(b.f_82289_, f_82289_) == 0 && Double.compare(b.f_82290_, f_82290_) == 0
                && Double.compare(b.f_82291_, f_82291_) == 0 && Double.compare(b.f_82292_, f_82292_) == 0
                && Double.compare(b.f_82293_, f_82293_) == 0;
    }
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new double[]{f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_});
    }
    @Override public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
