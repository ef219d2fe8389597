// Stand-in for Minecraft's Goal (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/** One behaviour of a mob; the goal selector starts, ticks and stops it. */
public abstract class Goal {
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean m_8036_(); // canUse

    public boolean m_8045_() { return m_8036_(); } // canContinueToUse

    public boolean m_6767_() { return true; } // isInterruptable

    public void m_8056_() {} // start

    public void m_8041_() {} // stop

    public boolean m_183429_() { return false; } // requiresUpdateEveryTick

    public void m_8037_() {} // tick

    public void m_7021_(EnumSet<Flag> flags) { // setFlags
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> m_7684_() { return flags; } // getFlags

    @Override
    public String toString() { return getClass().getSimpleName(); }
}
