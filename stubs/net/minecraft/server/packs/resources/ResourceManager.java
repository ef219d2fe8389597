// Stand-in for Minecraft's ResourceManager (not served by any registry): only the members this mod calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.function.Predicate;

/** The server's data files (data/<namespace>/<path>) from the enabled packs, the top pack winning. */
public interface ResourceManager {
    /** Every file under data/<any namespace>/<directory>/ whose location passes the filter; keys are <namespace>:<directory>/<rest>. */
    Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter); // listResources
}
