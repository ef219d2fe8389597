// Stand-in for Minecraft's SoundSource (not served by any registry): only the members this mod calls.
package net.minecraft.sounds;

/** The volume slider a sound plays under. */
public enum SoundSource {
    BLOCKS, HOSTILE, NEUTRAL
}
