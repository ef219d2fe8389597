// Stand-in for Minecraft's MinecraftServer (not served by any registry): only the members this mod calls.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/** The game server: one flat overworld, its players, its commands and its tick. */
public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private Commands commands;
    private Consumer<Component> console = m -> System.out.println(m.getString());
    private int tickCount;
    private boolean stopped;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, worldDir.resolve("data"));
    }

    /** Builds the command tree (posting RegisterCommandsEvent). */
    public void createCommands() { commands = new Commands(); }

    public Path getWorldDir() { return worldDir; }

    public java.io.File m_129971_(String name) { return worldDir.getParent().resolve(name).toFile(); } // getFile (in the server folder)

    public Path m_129843_(net.minecraft.world.level.storage.LevelResource resource) { // getWorldPath
        return worldDir.resolve(resource.getId()).normalize();
    }

    private net.minecraft.server.packs.resources.MultiPackResourceManager resources;

    public net.minecraft.server.packs.resources.ResourceManager m_177941_() { // getResourceManager
        if (resources == null) reloadResources();
        return resources;
    }

    /** Re-reads the enabled packs (the mod files, then the world's datapacks): what /reload does. */
    public void reloadResources() {
        resources = net.minecraft.server.packs.resources.MultiPackResourceManager.forServer(
                m_129843_(net.minecraft.world.level.storage.LevelResource.f_78180_));
        net.minecraftforge.event.AddReloadListenerEvent event = new net.minecraftforge.event.AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event); // the mods add their reload listeners, which then read the new packs
        event.getListeners().forEach(l -> l.reload(resources));
    }

    public ServerLevel m_129783_() { return overworld; } // overworld

    private net.minecraft.world.scores.Scoreboard scoreboard;

    /** The server's teams, kept in the overworld's data storage as data/scoreboard.dat. */
    public net.minecraft.world.scores.Scoreboard m_129896_() { // getScoreboard
        if (scoreboard == null) {
            net.minecraft.world.scores.Scoreboard board = new net.minecraft.world.scores.Scoreboard();
            overworld.m_8895_().m_164861_(tag -> new net.minecraft.world.scores.ScoreboardSaveData(board).load(tag),
                    () -> new net.minecraft.world.scores.ScoreboardSaveData(board), net.minecraft.world.scores.ScoreboardSaveData.FILE_ID);
            scoreboard = board;
        }
        return scoreboard;
    }

    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); } // getAllLevels

    public PlayerList m_6846_() { return playerList; } // getPlayerList

    public Commands m_129892_() { return commands; } // getCommands

    public int m_129921_() { return tickCount; } // getTickCount

    public boolean m_129918_() { return stopped; } // isStopped

    public void setConsole(Consumer<Component> console) { this.console = console; }

    public CommandSourceStack m_129893_() { // createCommandSourceStack
        // This stub places the server's command source at the origin; Minecraft places it at the
        // overworld's spawn point.
        return new CommandSourceStack(console, Vec3.f_82478_, overworld, 4, "Server", this, null);
    }

    public void op(Player player, int level) { ops.put(player.m_20148_(), level); }

    public int getProfilePermissions(Player player) { return ops.getOrDefault(player.m_20148_(), 0); }

    /** One server tick: START event, the tick is counted, the levels tick, END event. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        // Nothing is autosaved while ticking here, unlike Minecraft, which saves every few
        // thousand ticks; in this class level data is written only by stopServer.
        tickCount++;
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Tells the mods it is stopping, saves every level's data and stops. */
    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppingEvent(this));
        overworld.save();
        stopped = true;
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.server.ServerStoppedEvent(this));
    }
}
