// Stand-in for Recruits' RecruitsDiplomacyManager (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.world;

import com.talhanation.recruits.DiplomacyEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.MinecraftForge;

import java.util.HashMap;
import java.util.Map;

/** Directed relations between factions (a's stance toward b), NEUTRAL unless set; kept as "recruits_diplomacy". */
public class RecruitsDiplomacyManager {
    private static final String DATA_NAME = "recruits_diplomacy";
    private final Map<String, Map<String, DiplomacyStatus>> relations = new HashMap<>();

    public enum DiplomacyStatus { NEUTRAL, ALLY, ENEMY }

    public DiplomacyStatus getRelation(String faction, String other) {
        Map<String, DiplomacyStatus> m = relations.get(faction);
        DiplomacyStatus s = m == null ? null : m.get(other);
        return s == null ? DiplomacyStatus.NEUTRAL : s;
    }

    /** Posts {@link DiplomacyEvent.RelationChanged}; a canceled event leaves the relation as it was. */
    public void setRelation(String faction, String other, DiplomacyStatus status, ServerLevel level) {
        DiplomacyStatus old = getRelation(faction, other);
        if (old == status) return;
        if (MinecraftForge.EVENT_BUS.post(new DiplomacyEvent.RelationChanged(level, faction, other, old, status))) return;
        if (status == DiplomacyStatus.NEUTRAL) {
            Map<String, DiplomacyStatus> m = relations.get(faction);
            if (m != null) m.remove(other);
        } else {
            relations.computeIfAbsent(faction, k -> new HashMap<>()).put(other, status);
        }
        if (level != null) data(level).m_77762_();
    }

    /** Forgets every relation from and toward a removed faction. */
    public void removeFaction(String id, ServerLevel level) {
        relations.remove(id);
        relations.values().forEach(m -> m.remove(id));
        if (level != null) data(level).m_77762_();
    }

    /** Reads the relations kept in the level's data storage. */
    public void load(ServerLevel level) { data(level); }

    private Data data(ServerLevel level) {
        return level.m_8895_().m_164861_(tag -> {
            relations.clear();
            ListTag list = tag.m_128437_("Relations", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag e = list.m_128728_(i);
                relations.computeIfAbsent(e.m_128461_("A"), k -> new HashMap<>())
                        .put(e.m_128461_("B"), DiplomacyStatus.valueOf(e.m_128461_("Status")));
            }
            return new Data(this);
        }, () -> new Data(this), DATA_NAME);
    }

    private static final class Data extends SavedData {
        private final RecruitsDiplomacyManager manager;

        Data(RecruitsDiplomacyManager manager) { this.manager = manager; }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            manager.relations.forEach((a, m) -> m.forEach((b, s) -> {
                CompoundTag e = new CompoundTag();
                e.m_128359_("A", a);
                e.m_128359_("B", b);
                e.m_128359_("Status", s.name());
                list.add(e);
            }));
            tag.m_128365_("Relations", list);
            return tag;
        }
    }
}
