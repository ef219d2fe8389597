// Stand-in for Recruits' RecruitsFactionManager (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.Team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The server's factions by string id; kept in the overworld's data storage as "recruits_factions". */
public class RecruitsFactionManager {
    private static final String DATA_NAME = "recruits_factions";
    private final Map<String, RecruitsFaction> factions = new LinkedHashMap<>();

    public RecruitsFaction getFactionByStringID(String id) { return id == null ? null : factions.get(id); }

    public Collection<RecruitsFaction> getFactions() { return factions.values(); }

    public void addFaction(RecruitsFaction faction) { factions.put(faction.getStringID(), faction); }

    public RecruitsFaction removeFaction(String id) { return factions.remove(id); }

    /** Online players whose scoreboard team is the faction's team. */
    public List<ServerPlayer> getPlayersInTeam(String id, ServerLevel level) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            Team t = p.m_5647_();
            if (t != null && t.m_5758_().equals(id)) out.add(p);
        }
        return out;
    }

    /** Marks the factions for writing with the world. */
    public void save(ServerLevel level) { data(level).m_77762_(); }

    /** Reads the factions kept in the level's data storage (replacing the ones held). */
    public void load(ServerLevel level) { data(level); }

    /** Recruits sends the faction list to every client; this stand-in's clients read the server's manager directly. */
    public void broadcastFactionsToAll(ServerLevel level) { }

    private Data data(ServerLevel level) {
        return level.m_8895_().m_164861_(tag -> {
            factions.clear();
            ListTag list = tag.m_128437_("Factions", 10);
            for (int i = 0; i < list.size(); i++) addFaction(RecruitsFaction.fromNBT(list.m_128728_(i)));
            return new Data(this);
        }, () -> new Data(this), DATA_NAME);
    }

    private static final class Data extends SavedData {
        private final RecruitsFactionManager manager;

        Data(RecruitsFactionManager manager) { this.manager = manager; }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (RecruitsFaction f : manager.factions.values()) list.add(f.toNBT());
            tag.m_128365_("Factions", list);
            return tag;
        }
    }
}
