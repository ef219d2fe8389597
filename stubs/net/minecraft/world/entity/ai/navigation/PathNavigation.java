// Stand-in for Minecraft's PathNavigation (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Walks its mob to a path's target: each tick it hands the target to the move control, which steps the mob toward
 * it; the path is done once the mob is within the path's accuracy (or it stays stuck for 3 seconds).
 */
public class PathNavigation {
    protected final Mob f_26494_; // mob
    protected final Level f_26495_; // level
    protected Path f_26496_; // path
    protected double f_26497_; // speedModifier
    private Entity targetEntity;
    private Vec3 lastCheckPos = Vec3.f_82478_;
    private int ticksSinceCheck;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    public Path m_7864_(BlockPos pos, int accuracy) { return pos == null ? null : new Path(pos.m_7949_(), accuracy); } // createPath

    public Path m_6570_(Entity entity, int accuracy) { return m_7864_(entity.m_20183_(), accuracy); } // createPath

    public Path m_26524_(double x, double y, double z, int accuracy) { // createPath
        return m_7864_(BlockPos.m_274446_(new Vec3(x, y, z)), accuracy);
    }

    public boolean m_26519_(double x, double y, double z, double speed) { // moveTo
        targetEntity = null;
        return m_26536_(m_26524_(x, y, z, 1), speed);
    }

    public boolean m_5624_(Entity entity, double speed) { // moveTo
        boolean ok = m_26536_(m_6570_(entity, 1), speed);
        if (ok) targetEntity = entity;
        return ok;
    }

    public boolean m_26536_(Path path, double speed) { // moveTo
        if (path == null) {
            f_26496_ = null;
            return false;
        }
        f_26496_ = path;
        f_26497_ = speed;
        targetEntity = null;
        ticksSinceCheck = 0;
        lastCheckPos = f_26494_.m_20182_();
        return true;
    }

    public Path m_26570_() { return f_26496_; } // getPath

    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); } // isDone

    public boolean m_26572_() { return !m_26571_(); } // isInProgress

    public BlockPos m_26567_() { return f_26496_ == null ? null : f_26496_.m_77406_(); } // getTargetPos

    public void m_26573_() { // stop
        f_26496_ = null;
        targetEntity = null;
    }

    public void m_26517_(double speed) { f_26497_ = speed; } // setSpeedModifier

    public void m_7638_() { // tick
        if (m_26571_()) return;
        if (targetEntity != null && targetEntity.m_6084_() && !targetEntity.m_20183_().equals(f_26496_.m_77406_())) {
            f_26496_ = new Path(targetEntity.m_20183_(), f_26496_.accuracy());
        }
        BlockPos t = f_26496_.m_77406_();
        double dx = t.m_123341_() + 0.5 - f_26494_.m_20185_();
        double dz = t.m_123343_() + 0.5 - f_26494_.m_20189_();
        double dy = t.m_123342_() - f_26494_.m_20186_();
        double reach = Math.max(0.5, f_26496_.accuracy());
        if (dx * dx + dz * dz <= reach * reach && Math.abs(dy) < 2.5) {
            f_26496_.markDone();
            f_26494_.m_21566_().stopWanting();
            return;
        }
        f_26494_.m_21566_().m_6849_(t.m_123341_() + 0.5, t.m_123342_(), t.m_123343_() + 0.5, f_26497_);
        if (++ticksSinceCheck >= 60) { // stuck check, as vanilla's doStuckDetection: under half a block in 3 s
            ticksSinceCheck = 0;
            if (f_26494_.m_20238_(lastCheckPos) < 0.5 * 0.5) {
                f_26496_.markDone();
                f_26494_.m_21566_().stopWanting();
            }
            lastCheckPos = f_26494_.m_20182_();
        }
    }
}
