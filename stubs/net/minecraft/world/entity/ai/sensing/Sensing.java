// Stand-in for Minecraft's Sensing (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import java.util.HashMap;
import java.util.Map;

/** What its mob can see, remembered for the tick: a line from eye to eye not cut by a solid block. */
public class Sensing {
    private final Mob mob;
    private final Map<Entity, Boolean> seen = new HashMap<>();

    public Sensing(Mob mob) { this.mob = mob; }

    public void tick() { seen.clear(); }

    public boolean m_148306_(Entity other) { // hasLineOfSight
        return seen.computeIfAbsent(other, this::lineOfSight);
    }

    private boolean lineOfSight(Entity other) {
        if (other.m_9236_() != mob.m_9236_()) return false;
        Level level = mob.m_9236_();
        Vec3 from = mob.m_146892_(), to = other.m_146892_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len > 128) return false;
        int steps = (int) Math.ceil(len / 0.25);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos p = BlockPos.m_274446_(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t));
            if (!level.m_8055_(p).m_60812_(level, p).m_83281_()) return false;
        }
        return true;
    }
}
