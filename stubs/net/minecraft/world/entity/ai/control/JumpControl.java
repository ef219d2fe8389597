// Stand-in for Minecraft's JumpControl (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Makes its mob jump on the next tick it stands on the ground. */
public class JumpControl {
    private final Mob mob;
    protected boolean f_24897_; // jump

    public JumpControl(Mob mob) { this.mob = mob; }

    public void m_24901_() { f_24897_ = true; } // jump

    public void m_8124_() { // tick
        if (f_24897_ && mob.m_20096_()) {
            mob.m_20334_(mob.m_20184_().f_82479_, 0.42, mob.m_20184_().f_82481_);
            mob.m_6853_(false);
        }
        f_24897_ = false;
    }
}
