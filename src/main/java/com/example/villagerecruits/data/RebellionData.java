package com.example.villagerecruits.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stores per-village rebellion cooldowns in the level's data storage.
 * 
 * Cooldowns are tracked by the center position of each faction.
 */
public class RebellionData extends SavedData {
    
    // Faction center → cooldown expiry game time
    public final Map<BlockPos, Long> cooldownUntil = new HashMap<>();
    
    private static final String DATA_NAME = "village_rebellion";
    
    public static RebellionData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
            RebellionData::load,
            RebellionData::new,
            DATA_NAME
        );
    }
    
    public static RebellionData load(CompoundTag tag) {
        RebellionData data = new RebellionData();
        ListTag list = tag.m_128437_("Cooldowns", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            BlockPos pos = new BlockPos(
                entry.m_128451_("x"),
                entry.m_128451_("y"),
                entry.m_128451_("z")
            );
            // A position listed twice keeps the last value read.
            data.cooldownUntil.put(pos, entry.m_128454_("until"));
        }
        return data;
    }
    
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, Long> e : cooldownUntil.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("x", e.getKey().m_123341_());
            entry.m_128405_("y", e.getKey().m_123342_());
            entry.m_128405_("z", e.getKey().m_123343_());
            entry.m_128356_("until", e.getValue());
            list.add(entry);
        }
        tag.m_128365_("Cooldowns", list);
        return tag;
    }
    
    /** Set cooldown for a specific village center */
    public void setCooldown(BlockPos center, long untilGameTime) {
        // Overwrites any earlier cooldown for the same center, even a later one.
        cooldownUntil.put(center, untilGameTime);
        m_77762_();
    }
    
    /** Check if a village is on rebellion cooldown */
    public boolean isOnCooldown(BlockPos center, long nowGameTime) {
        Long until = cooldownUntil.get(center);
        // The end is exclusive. With until = 2400 the village is on cooldown at tick 2399 and off
        // at 2400. A center with no entry is never on cooldown.
        return until != null && nowGameTime < until;
    }
    
    /** Get cooldown expiry for a village (or 0 if none is recorded) */
    public long getCooldown(BlockPos center) {
        Long until = cooldownUntil.get(center);
        // A stored value of 0 cannot be told apart from "no entry" here. Use isOnCooldown to test
        // the state.
        return until == null ? 0 : until;
    }
}
