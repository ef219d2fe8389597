// Stand-in for Minecraft's PreparableReloadListener (not served by any registry): only the members this mod calls.
package net.minecraft.server.packs.resources;

/** Something rebuilt from the data packs each time the server's resources load. */
public interface PreparableReloadListener {
    /** The host runs prepare and apply in one go, on the server thread. */
    void reload(ResourceManager manager);
}
