// Stand-in for Minecraft's AgeableMob (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob with an age: negative while a baby (counts up to grow up), positive while it can't breed (counts down). */
public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    public int m_146764_() { return age; } // getAge

    public void m_146762_(int age) { this.age = age; } // setAge

    @Override
    public boolean m_6162_() { return age < 0; } // isBaby

    @Override
    public void m_8107_() { // aiStep
        super.m_8107_();
        if (m_6084_()) {
            if (age < 0) m_146762_(age + 1);
            else if (age > 0) m_146762_(age - 1);
        }
    }
}
