// Stand-in for Forge's NetworkDirection (not served by any registry): only the members this mod calls.
package net.minecraftforge.network;

/** Which way a play message travels. */
public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
