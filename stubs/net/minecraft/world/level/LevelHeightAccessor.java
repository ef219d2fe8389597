// Stand-in for Minecraft's LevelHeightAccessor (not served by any registry): only the members this mod calls.
package net.minecraft.world.level;

/** Something with build limits. */
public interface LevelHeightAccessor {
    int m_141937_(); // getMinBuildHeight

    /**
     * Minecraft works this out as the min build height plus getHeight, but here each implementer
     * supplies it.
     */
    int m_151558_(); // getMaxBuildHeight
}
