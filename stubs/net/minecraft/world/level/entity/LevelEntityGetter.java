// Stand-in for Minecraft's LevelEntityGetter (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.entity;

/** The entities a level has loaded. */
public interface LevelEntityGetter<T> {
    Iterable<T> m_142273_(); // getAll
}
