package com.example.villagerecruits.data;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

/**
 * Persistent record of temporary climb ladders placed for recruits.
 *
 * <p>Every tracked ladder has an expiry tick. A sweep removes expired ladders and
 * extends the lifetime of those with a recruit still nearby.
 *
 * <p>Stored per level, same pattern as {@link RebellionData}.
 */
public class ClimbLadderData extends SavedData {

    private static final String DATA_NAME = "villagerecruits_climb_ladders";

    /** packed block pos → game tick at which the ladder gets swept. */
    private final Map<Long, Long> ladders = new HashMap<>();

    public static ClimbLadderData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                ClimbLadderData::load, ClimbLadderData::new, DATA_NAME);
    }

    public static ClimbLadderData load(CompoundTag tag) {
        ClimbLadderData data = new ClimbLadderData();
        ListTag list = tag.m_128437_("Ladders", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            data.ladders.put(e.m_128454_("Pos"), e.m_128454_("Expiry"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Long> e : ladders.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128356_("Pos", e.getKey());
            c.m_128356_("Expiry", e.getValue());
            list.add(c);
        }
        tag.m_128365_("Ladders", list);
        return tag;
    }

    /** Record a ladder and the game tick at which it should be swept. */
    public void track(BlockPos pos, long expiryTick) {
        // Tracking the same position again overwrites its expiry instead of adding a second entry.
        ladders.put(pos.m_121878_(), expiryTick);
        m_77762_();
    }

    /** Removes expired ladders and extends busy ones. */
    public void sweep(ServerLevel level) {
        long now = level.m_46467_();
        if (ladders.isEmpty()) return;

        boolean changed = false;
        List<Long> toRemove = new ArrayList<>();

        for (Map.Entry<Long, Long> e : ladders.entrySet()) {
            BlockPos pos = BlockPos.m_122022_(e.getKey());
            long expiry = e.getValue();

            // A recruit still nearby keeps the ladder alive for another beat.
            if (level.m_46749_(pos) && recruitNearby(level, pos)) {
                // The extension is added to the stored expiry on each sweep, not measured from
                // now. For example, expiry 1000 plus three sweeps with a recruit nearby gives
                // 1030.
                expiry += 10L;
                e.setValue(expiry);
                changed = true;
            }

            // Unloaded entries stay in the map untouched until a sweep finds their chunk loaded.
            if (now < expiry || !level.m_46749_(pos)) continue; // an unloaded one waits for its chunk

            // Expired: remove the ladder block if it is still there.
            if (level.m_8055_(pos).m_60713_(Blocks.f_50155_)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
            // Removal is deferred to after the loop. Removing keys during entrySet iteration would
            // throw ConcurrentModificationException, while setValue above is allowed.
            toRemove.add(e.getKey());
        }

        for (Long key : toRemove) {
            ladders.remove(key);
            changed = true;
        }
        if (changed) m_77762_();
    }

    /**
     * {@code true} if any recruit is within 5 blocks of {@code pos}.
     */
    private static boolean recruitNearby(ServerLevel level, BlockPos pos) {
        // The box grows by 5 in every direction, giving about 11×11×11 blocks. Any recruit counts,
        // whoever owns it.
        AABB box = new AABB(pos).m_82400_(5.0);
        return !level.m_6443_(AbstractRecruitEntity.class, box, e -> true).isEmpty();
    }
}
