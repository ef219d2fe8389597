package com.example.villagerecruits.faction;

import com.example.villagerecruits.economy.materials.ResourceFamily;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * One AI village faction: its capital and conquered centres, its three point pools, its
 * material stocks and ledgers, and the recruits it owns. Saved field by field by
 * {@code data.VillageFactionSaveData}; created only through {@link VillageFactionManager#getOrCreate}.
 */
public class VillageFaction {

    public final String id;
    /** Capital centre; null once a split has moved every centre away. */
    public BlockPos center;
    public final List<BlockPos> additionalCenters = new ArrayList<>();
    /** The bed the village was found around. */
    public BlockPos rootBed;
    public boolean centerLocked;

    public int economyPoints;
    public int expansionPoints;
    public int constructionPoints;

    public final EnumMap<ResourceFamily, Integer> materials = new EnumMap<>(ResourceFamily.class);
    public final Map<String, Integer> oreCounts = new HashMap<>();
    public final EnumMap<ResourceFamily, Integer> pendingMaterials = new EnumMap<>(ResourceFamily.class);
    public final EnumMap<ResourceFamily, Integer> materialDebt = new EnumMap<>(ResourceFamily.class);
    public final Map<Long, EnumMap<ResourceFamily, Integer>> physicalByCenter = new HashMap<>();
    public final Map<String, Integer> pendingOreCounts = new HashMap<>();
    public final Map<String, Integer> oreDebt = new HashMap<>();
    public final Map<Long, Map<String, Integer>> physicalOreByCenter = new HashMap<>();

    /** Villagers last counted around the centres. */
    public int workers;
    /** The capital's flat population cap. */
    public int currentPopulationCap;
    public final Map<Long, Integer> centerPopulationCaps = new HashMap<>();
    public final Map<Long, Integer> centerVillagerLedger = new HashMap<>();
    public final Map<Long, Integer> centerPendingRecruits = new HashMap<>();
    public final Map<Long, Integer> centerBedLedger = new HashMap<>();

    public String specialType;
    public String specialName;
    public boolean roadsGenerated;
    public UUID armyGroupUUID;
    public UUID fakePlayerUUID;
    public final Set<UUID> recruits = new LinkedHashSet<>();

    VillageFaction(String id) {
        this.id = id;
    }

    /** Key of a centre in the per-centre maps. */
    public static long centerKey(BlockPos center) {
        return center.m_121878_();
    }

    /** Stored population cap of a centre; 0 or less = not set yet. */
    public int getCenterCap(BlockPos center) {
        return centerPopulationCaps.getOrDefault(centerKey(center), 0);
    }

    public void setCenterCap(BlockPos center, int cap) {
        centerPopulationCaps.put(centerKey(center), cap);
    }

    /** Beds last counted for a centre; below 0 = never counted. */
    public int getBedLedger(BlockPos center) {
        return centerBedLedger.getOrDefault(centerKey(center), -1);
    }

    public void setBedLedger(BlockPos center, int beds) {
        centerBedLedger.put(centerKey(center), beds);
    }
}
