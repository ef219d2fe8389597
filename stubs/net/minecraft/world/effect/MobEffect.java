// Stand-in for Minecraft's MobEffect (not served by any registry): only the members this mod calls.
package net.minecraft.world.effect;

/** A status effect kind; its id is its key in ForgeRegistries.MOB_EFFECTS. */
public class MobEffect {
    private final boolean beneficial;

    public MobEffect(boolean beneficial) { this.beneficial = beneficial; }

    public boolean m_19486_() { return beneficial; } // isBeneficial
}
