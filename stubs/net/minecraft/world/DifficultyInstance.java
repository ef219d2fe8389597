// Stand-in for Minecraft's DifficultyInstance (not served by any registry): only the members this mod calls.
package net.minecraft.world;

/** How hard the game is at a place (the stand-in world is always on normal difficulty). */
public class DifficultyInstance {
    private final float effectiveDifficulty;

    public DifficultyInstance(float effectiveDifficulty) { this.effectiveDifficulty = effectiveDifficulty; }

    public float m_19056_() { return effectiveDifficulty; } // getEffectiveDifficulty
}
