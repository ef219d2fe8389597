// Stand-in for Minecraft's LookControl (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns its mob's head (and body) toward a point. */
public class LookControl {
    protected final Mob f_24937_; // mob
    protected double f_24940_, f_24941_, f_24942_; // wantedX, wantedY, wantedZ
    private boolean looking;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    public void m_24946_(double x, double y, double z) { // setLookAt
        f_24940_ = x;
        f_24941_ = y;
        f_24942_ = z;
        looking = true;
    }

    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) { // setLookAt
        m_24946_(entity.m_20185_(), entity.m_146892_().f_82480_, entity.m_20189_());
    }

    public boolean m_186069_() { return looking; } // isLookingAtTarget

    public void m_8128_() { // tick
        if (!looking) return;
        looking = false;
        double dx = f_24940_ - f_24937_.m_20185_(), dz = f_24942_ - f_24937_.m_20189_();
        double dy = f_24941_ - f_24937_.m_146892_().f_82480_;
        double h = Math.sqrt(dx * dx + dz * dz);
        if (h > 1e-5) f_24937_.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        f_24937_.m_146926_((float) -Math.toDegrees(Math.atan2(dy, h)));
    }
}
