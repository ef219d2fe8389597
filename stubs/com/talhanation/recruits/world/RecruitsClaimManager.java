// Stand-in for Recruits' RecruitsClaimManager (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The server's land claims; a chunk belongs to at most one claim. Kept as "recruits_claims". */
public class RecruitsClaimManager {
    private static final String DATA_NAME = "recruits_claims";
    private final Map<UUID, RecruitsClaim> claims = new LinkedHashMap<>();

    public Collection<RecruitsClaim> getAllClaims() { return claims.values(); }

    /** The claim holding this chunk, or null. */
    public RecruitsClaim getClaim(ChunkPos chunk) {
        for (RecruitsClaim c : claims.values()) if (c.containsChunk(chunk)) return c;
        return null;
    }

    public List<RecruitsClaim> getClaimsOf(String factionID) {
        List<RecruitsClaim> out = new ArrayList<>();
        for (RecruitsClaim c : claims.values()) if (factionID != null && factionID.equals(c.getOwnerFactionStringID())) out.add(c);
        return out;
    }

    /** Adds or replaces the claim; its chunks are taken away from any other claim. */
    public void addOrUpdateClaim(ServerLevel level, RecruitsClaim claim) {
        for (RecruitsClaim other : claims.values()) {
            if (other != claim) claim.getClaimedChunks().forEach(other::removeChunk);
        }
        claims.put(claim.getUUID(), claim);
        claims.values().removeIf(c -> c.getClaimedChunks().isEmpty());
        if (level != null) data(level).m_77762_();
    }

    public void removeClaim(ServerLevel level, RecruitsClaim claim) {
        claims.remove(claim.getUUID());
        if (level != null) data(level).m_77762_();
    }

    /** Drops every claim of a removed faction. */
    public void removeClaimsOf(ServerLevel level, String factionID) {
        claims.values().removeIf(c -> factionID.equals(c.getOwnerFactionStringID()));
        if (level != null) data(level).m_77762_();
    }

    /** Reads the claims kept in the level's data storage. */
    public void load(ServerLevel level) { data(level); }

    private Data data(ServerLevel level) {
        return level.m_8895_().m_164861_(tag -> {
            claims.clear();
            ListTag list = tag.m_128437_("Claims", 10);
            for (int i = 0; i < list.size(); i++) {
                RecruitsClaim c = RecruitsClaim.fromNBT(list.m_128728_(i));
                claims.put(c.getUUID(), c);
            }
            return new Data(this);
        }, () -> new Data(this), DATA_NAME);
    }

    private static final class Data extends SavedData {
        private final RecruitsClaimManager manager;

        Data(RecruitsClaimManager manager) { this.manager = manager; }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128365_("Claims", RecruitsClaim.toList(manager.claims.values()));
            return tag;
        }
    }
}
