package com.example.villagerecruits.claim;

import com.example.villagerecruits.data.VillageCenterOwnershipData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.world.RecruitsClaim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A village on the map is a Recruits land claim owned by its faction, centred on the chunk of
 * the village centre. This class reads and writes those claims for the mod.
 */
public final class VillageClaimIntegration {

    /** Chunks claimed around a centre's chunk in each direction (a 5 x 5 chunk claim). */
    public static final int CLAIM_RADIUS_CHUNKS = 2;

    private VillageClaimIntegration() {}

    private static List<RecruitsClaim> claimsOf(String factionId) {
        return ClaimEvents.recruitsClaimManager.getClaimsOf(factionId);
    }

    private static RecruitsClaim claimAt(BlockPos pos) {
        return ClaimEvents.recruitsClaimManager.getClaim(new ChunkPos(pos));
    }

    /** The village centre of a claim: the registered centre in its centre chunk, else the chunk's middle on the surface. */
    private static BlockPos centerOf(ServerLevel level, RecruitsClaim claim) {
        ChunkPos chunk = claim.getCenter();
        VillageFaction owner = VillageFactionManager.getFaction(claim.getOwnerFactionStringID());
        if (owner != null) {
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(owner)) {
                if (c != null && new ChunkPos(c).equals(chunk)) return c;
            }
        }
        for (BlockPos c : VillageCenterOwnershipData.get(level).getAll().keySet()) {
            if (new ChunkPos(c).equals(chunk)) return c;
        }
        int x = chunk.f_45578_ * 16 + 8, z = chunk.f_45579_ * 16 + 8;
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    /** Every village centre the faction holds a claim for in this world. */
    public static List<BlockPos> getCentersForFaction(ServerLevel level, String factionId) {
        List<BlockPos> out = new ArrayList<>();
        if (factionId == null) return out;
        for (RecruitsClaim claim : claimsOf(factionId)) out.add(centerOf(level, claim));
        return out;
    }

    /** Centre of every claim of a known faction, with its owner. */
    public static Map<BlockPos, String> getAllCentersWithFactions(ServerLevel level) {
        Map<BlockPos, String> out = new LinkedHashMap<>();
        for (RecruitsClaim claim : ClaimEvents.recruitsClaimManager.getAllClaims()) {
            if (VillageFactionManager.getFaction(claim.getOwnerFactionStringID()) == null) continue;
            out.put(centerOf(level, claim), claim.getOwnerFactionStringID());
        }
        return out;
    }

    /** Centre of the claim covering {@code pos}, or null outside any claim. */
    public static BlockPos getClaimCenterAt(ServerLevel level, BlockPos pos) {
        RecruitsClaim claim = claimAt(pos);
        return claim == null ? null : centerOf(level, claim);
    }

    /** Owner of the claim covering {@code pos}, or null. */
    public static String getFactionIdAt(ServerLevel level, BlockPos pos) {
        RecruitsClaim claim = claimAt(pos);
        return claim == null ? null : claim.getOwnerFactionStringID();
    }

    /** Owner of the claim whose centre chunk holds {@code center}, or null. */
    public static String getFactionIdAtClaimCenter(ServerLevel level, BlockPos center) {
        RecruitsClaim claim = claimAt(center);
        return claim != null && new ChunkPos(center).equals(claim.getCenter()) ? claim.getOwnerFactionStringID() : null;
    }

    public static boolean hasClaim(ServerLevel level, String factionId) {
        return factionId != null && !claimsOf(factionId).isEmpty();
    }

    /** Claims the chunks around {@code center} for the faction; false when its centre chunk already belongs to someone. */
    public static boolean createVillageClaimAt(ServerLevel level, VillageFaction faction, BlockPos center) {
        ChunkPos mid = new ChunkPos(center);
        if (ClaimEvents.recruitsClaimManager.getClaim(mid) != null) return false;
        RecruitsClaim claim = new RecruitsClaim(claimName(faction), faction.id, mid);
        for (int dx = -CLAIM_RADIUS_CHUNKS; dx <= CLAIM_RADIUS_CHUNKS; dx++) {
            for (int dz = -CLAIM_RADIUS_CHUNKS; dz <= CLAIM_RADIUS_CHUNKS; dz++) {
                ChunkPos c = new ChunkPos(mid.f_45578_ + dx, mid.f_45579_ + dz);
                if (ClaimEvents.recruitsClaimManager.getClaim(c) == null) claim.addChunk(c);
            }
        }
        ClaimEvents.recruitsClaimManager.addOrUpdateClaim(level, claim);
        VillageCenterOwnershipData.get(level).setOwner(center, faction.id);
        return true;
    }

    /** Names the faction's claims after it (its special name when it has one). */
    public static void renameClaims(ServerLevel level, VillageFaction faction) {
        for (RecruitsClaim claim : claimsOf(faction.id)) {
            claim.setName(claimName(faction));
            ClaimEvents.recruitsClaimManager.addOrUpdateClaim(level, claim);
        }
    }

    /** Hands the claim of one centre to another faction. */
    public static void transferCenterClaimOwner(ServerLevel level, BlockPos center, String newFactionId) {
        RecruitsClaim claim = claimAt(center);
        if (claim == null) return;
        claim.setOwnerFaction(newFactionId);
        VillageFaction f = VillageFactionManager.getFaction(newFactionId);
        if (f != null) claim.setName(claimName(f));
        ClaimEvents.recruitsClaimManager.addOrUpdateClaim(level, claim);
        VillageCenterOwnershipData.get(level).setOwner(center, newFactionId);
    }

    private static String claimName(VillageFaction faction) {
        return faction.specialName != null ? faction.specialName : faction.id;
    }
}
