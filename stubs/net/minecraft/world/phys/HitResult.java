// Stand-in for Minecraft's HitResult (not served by any registry): only the members this mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    public abstract Type m_6662_(); // getType
}
