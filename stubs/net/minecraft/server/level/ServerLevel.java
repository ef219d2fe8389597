// Stand-in for Minecraft's ServerLevel (not served by any registry): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.nio.file.Path;
import java.util.List;

/** The server's overworld: a flat world whose data storage lives in the world's data folder. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, Path dataFolder) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    public DimensionDataStorage m_8895_() { return dataStorage; } // getDataStorage

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() { return (List<ServerPlayer>) super.m_6907_(); } // players

    /** One game tick: time advances and every entity ticks. */
    public void tick() {
        gameTime++;
        for (Entity e : List.copyOf(entities)) if (!e.m_213877_()) e.m_8119_();
        removeDiscarded();
    }

    public void save() { dataStorage.m_78151_(); }
}
