// Stand-in for Recruits' RecruitsClaim (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.ChunkPos;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A named land claim of a faction: a center chunk and the chunks claimed around it. */
public class RecruitsClaim {
    private final UUID uuid;
    private String name;
    private String ownerFactionID;
    private ChunkPos center;
    private final List<ChunkPos> claimedChunks = new ArrayList<>();

    public RecruitsClaim(String name, String ownerFactionID, ChunkPos center) {
        this(UUID.randomUUID(), name, ownerFactionID, center);
    }

    private RecruitsClaim(UUID uuid, String name, String ownerFactionID, ChunkPos center) {
        this.uuid = uuid;
        this.name = name;
        this.ownerFactionID = ownerFactionID;
        this.center = center;
        if (center != null) claimedChunks.add(center);
    }

    public UUID getUUID() { return uuid; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getOwnerFactionStringID() { return ownerFactionID; }

    public void setOwnerFaction(String factionID) { this.ownerFactionID = factionID; }

    public ChunkPos getCenter() { return center; }

    public void setCenter(ChunkPos center) {
        this.center = center;
        addChunk(center);
    }

    public List<ChunkPos> getClaimedChunks() { return claimedChunks; }

    public void addChunk(ChunkPos chunk) { if (!claimedChunks.contains(chunk)) claimedChunks.add(chunk); }

    public void removeChunk(ChunkPos chunk) { claimedChunks.remove(chunk); }

    public boolean containsChunk(ChunkPos chunk) { return claimedChunks.contains(chunk); }

    CompoundTag toNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128362_("UUID", uuid);
        t.m_128359_("Name", name == null ? "" : name);
        t.m_128359_("Owner", ownerFactionID == null ? "" : ownerFactionID);
        if (center != null) t.m_128356_("Center", center.m_45588_());
        long[] chunks = new long[claimedChunks.size()];
        for (int i = 0; i < chunks.length; i++) chunks[i] = claimedChunks.get(i).m_45588_();
        t.m_128388_("Chunks", chunks);
        return t;
    }

    static RecruitsClaim fromNBT(CompoundTag t) {
        RecruitsClaim c = new RecruitsClaim(t.m_128342_("UUID"), t.m_128461_("Name"), t.m_128461_("Owner"),
                t.m_128441_("Center") ? new ChunkPos(t.m_128454_("Center")) : null);
        for (long l : t.m_128467_("Chunks")) c.addChunk(new ChunkPos(l));
        return c;
    }

    static ListTag toList(Iterable<RecruitsClaim> claims) {
        ListTag list = new ListTag();
        for (RecruitsClaim c : claims) list.add(c.toNBT());
        return list;
    }
}
