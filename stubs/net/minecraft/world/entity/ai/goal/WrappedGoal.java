// Stand-in for Minecraft's WrappedGoal (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** A goal in a selector, with its priority (lower runs first) and whether it is running. */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** Whether the other goal may take this one's flags: this is interruptable and the other has a lower number. */
    public boolean m_26002_(WrappedGoal other) { return m_6767_() && other.m_26012_() < m_26012_(); } // canBeReplacedBy

    @Override
    public boolean m_8036_() { return goal.m_8036_(); } // canUse

    @Override
    public boolean m_8045_() { return goal.m_8045_(); } // canContinueToUse

    @Override
    public boolean m_6767_() { return goal.m_6767_(); } // isInterruptable

    @Override
    public void m_8056_() { // start
        if (running) return;
        running = true;
        goal.m_8056_();
    }

    @Override
    public void m_8041_() { // stop
        if (!running) return;
        running = false;
        goal.m_8041_();
    }

    @Override
    public boolean m_183429_() { return goal.m_183429_(); } // requiresUpdateEveryTick

    @Override
    public void m_8037_() { goal.m_8037_(); } // tick

    @Override
    public void m_7021_(EnumSet<Flag> flags) { goal.m_7021_(flags); } // setFlags

    @Override
    public EnumSet<Flag> m_7684_() { return goal.m_7684_(); } // getFlags

    public boolean m_7620_() { return running; } // isRunning

    public int m_26012_() { return priority; } // getPriority

    public Goal m_26015_() { return goal; } // getGoal

    @Override
    public boolean equals(Object o) { return o instanceof WrappedGoal w && w.goal.equals(goal); }

    @Override
    public int hashCode() { return goal.hashCode(); }
}
