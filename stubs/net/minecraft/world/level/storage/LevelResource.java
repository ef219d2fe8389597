// Stand-in for Minecraft's LevelResource (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.storage;

/** A named place inside a world's folder (MinecraftServer.getWorldPath resolves it). */
public class LevelResource {
    public static final LevelResource f_78180_ = new LevelResource("datapacks"); // DATAPACK_DIR

    private final String id;

    private LevelResource(String id) { this.id = id; }

    public String getId() { return id; }
}
