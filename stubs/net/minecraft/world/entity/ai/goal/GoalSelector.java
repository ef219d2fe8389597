// Stand-in for Minecraft's GoalSelector (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A mob's goals by priority. Each tick: running goals that can't continue stop; goals whose flags are free (or
 * held by an interruptable goal of a higher number) and that can be used start, taking those flags; then every
 * running goal ticks.
 */
public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); } // addGoal

    public void m_25363_(Goal goal) { // removeGoal
        availableGoals.stream().filter(w -> w.m_26015_() == goal && w.m_7620_()).forEach(WrappedGoal::m_8041_);
        availableGoals.removeIf(w -> w.m_26015_() == goal);
    }

    public Set<WrappedGoal> m_148105_() { return availableGoals; } // getAvailableGoals

    public void m_25373_() { // tick
        List<WrappedGoal> goals = List.copyOf(availableGoals);
        for (WrappedGoal w : goals) if (w.m_7620_() && !w.m_8045_()) w.m_8041_();
        lockedFlags.entrySet().removeIf(e -> !e.getValue().m_7620_());
        for (WrappedGoal w : goals) {
            if (w.m_7620_() || !flagsFreeFor(w) || !w.m_8036_()) continue;
            for (Goal.Flag f : w.m_7684_()) {
                WrappedGoal old = lockedFlags.put(f, w);
                if (old != null) old.m_8041_();
            }
            w.m_8056_();
        }
        for (WrappedGoal w : goals) if (w.m_7620_()) w.m_8037_();
    }

    private boolean flagsFreeFor(WrappedGoal w) {
        for (Goal.Flag f : w.m_7684_()) {
            WrappedGoal holder = lockedFlags.get(f);
            if (holder != null && !holder.m_26002_(w)) return false;
        }
        return true;
    }
}
