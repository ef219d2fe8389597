// Stand-in for Recruits' RecruitsGroupsSaveData (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The level's recruit groups by UUID, plus redirects from merged (removed) group ids to the group that took them over. */
public class RecruitsGroupsSaveData extends SavedData {
    private static final String DATA_NAME = "recruits_groups";
    private final Map<UUID, RecruitsGroup> groups = new LinkedHashMap<>();
    private final Map<UUID, UUID> redirects = new HashMap<>();

    public static RecruitsGroupsSaveData get(ServerLevel level) {
        return level.m_8895_().m_164861_(RecruitsGroupsSaveData::load, RecruitsGroupsSaveData::new, DATA_NAME);
    }

    public Collection<RecruitsGroup> getAllGroups() { return groups.values(); }

    public Map<UUID, UUID> getRedirects() { return redirects; }

    public RecruitsGroup getGroup(UUID id) { return groups.get(id); }

    public void addGroup(RecruitsGroup group) {
        groups.put(group.getUUID(), group);
        m_77762_();
    }

    /** Merges group {@code from} into {@code into}: {@code from} is removed and redirects to {@code into}. */
    public void mergeGroup(UUID from, UUID into) {
        groups.remove(from);
        redirects.put(from, into);
        m_77762_();
    }

    public static RecruitsGroupsSaveData load(CompoundTag tag) {
        RecruitsGroupsSaveData d = new RecruitsGroupsSaveData();
        ListTag list = tag.m_128437_("Groups", 10);
        for (int i = 0; i < list.size(); i++) {
            RecruitsGroup g = RecruitsGroup.fromNBT(list.m_128728_(i));
            d.groups.put(g.getUUID(), g);
        }
        ListTag red = tag.m_128437_("Redirects", 10);
        for (int i = 0; i < red.size(); i++) {
            CompoundTag e = red.m_128728_(i);
            d.redirects.put(e.m_128342_("From"), e.m_128342_("To"));
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (RecruitsGroup g : groups.values()) list.add(g.toNBT());
        tag.m_128365_("Groups", list);
        ListTag red = new ListTag();
        redirects.forEach((from, to) -> {
            CompoundTag e = new CompoundTag();
            e.m_128362_("From", from);
            e.m_128362_("To", to);
            red.add(e);
        });
        tag.m_128365_("Redirects", red);
        return tag;
    }
}
