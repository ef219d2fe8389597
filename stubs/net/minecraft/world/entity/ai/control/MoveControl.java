// Stand-in for Minecraft's MoveControl (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Steps its mob toward the wanted position each tick, at vanilla's walking pace for speed s = movement speed
 * attribute × speed modifier (about 1.6·s² blocks per tick), climbing single blocks and not stepping off drops
 * deeper than the mob's max fall distance.
 */
public class MoveControl {
    protected final Mob f_24974_; // mob
    protected double f_24975_, f_24976_, f_24977_; // wantedX, wantedY, wantedZ
    protected double f_24978_; // speedModifier
    private boolean wanted;

    public MoveControl(Mob mob) { this.f_24974_ = mob; }

    public void m_6849_(double x, double y, double z, double speed) { // setWantedPosition
        f_24975_ = x;
        f_24976_ = y;
        f_24977_ = z;
        f_24978_ = speed;
        wanted = true;
    }

    public boolean m_24995_() { return wanted; } // hasWanted

    public double m_24999_() { return f_24978_; } // getSpeedModifier

    public void stopWanting() { wanted = false; }

    public void m_8126_() { // tick
        if (!wanted) return;
        double dx = f_24975_ - f_24974_.m_20185_(), dz = f_24977_ - f_24974_.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1e-3) {
            wanted = false;
            return;
        }
        double s = f_24974_.m_21133_(Attributes.f_22279_) * f_24978_;
        double step = Math.min(dist, 1.6 * s * s);
        double sx = dx / dist * step, sz = dz / dist * step;
        f_24974_.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        if (dropTooDeep(f_24974_.m_20185_() + sx, f_24974_.m_20186_(), f_24974_.m_20189_() + sz)) return;
        f_24974_.moveWithCollisions(sx, 0, sz);
        if (dist - step < 1e-3) wanted = false;
    }

    private boolean dropTooDeep(double x, double y, double z) {
        int max = f_24974_.m_6056_();
        for (int d = 0; d <= max + 1; d++) {
            BlockPos below = BlockPos.m_274446_(new Vec3(x, Math.floor(y) - 1 - d, z));
            if (!f_24974_.m_9236_().m_8055_(below).m_60812_(f_24974_.m_9236_(), below).m_83281_()) return false;
        }
        return true;
    }
}
