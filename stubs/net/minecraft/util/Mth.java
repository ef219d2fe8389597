// Stand-in for Minecraft's Mth (not served by any registry): only the members this mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); } // clamp
}
