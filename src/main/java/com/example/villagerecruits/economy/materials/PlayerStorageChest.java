package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.data.PlayerStorageChestSaveData;
import com.example.villagerecruits.faction.VillageFaction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * Registry of storage chests of a building group ({@code center_key -> Set<pack(BlockPos)>}).
 *
 * <p>This layer is an in-memory index; changes mark {@link PlayerStorageChestSaveData} dirty.</p>
 */
public final class PlayerStorageChest {
    private PlayerStorageChest() {}

    /** centerKey (packed) -> set of chest positions (packed). */
    public static final Map<Long, Set<Long>> BY_CENTER = new HashMap<>();

    /* ---------------- helpers ---------------- */

    /** Add one chest (and the other half of a double) to a center. */
    public static boolean add(ServerLevel level, BlockPos center, BlockPos chestPos) {
        PlayerStorageChestSaveData data = PlayerStorageChestSaveData.get(level);
        long ck = VillageFaction.centerKey(center);
        Set<Long> set = BY_CENTER.computeIfAbsent(ck, k -> new HashSet<>());
        // Positions are stored as BlockPos-packed longs.
        boolean changed = set.add(chestPos.m_121878_());
        // The partner half is read from the current block state, so a single chest stores only its
        // own position.
        BlockPos other = otherHalf(level, chestPos);
        if (other != null && set.add(other.m_121878_())) changed = true;
        if (changed) data.m_77762_();
        return changed;
    }

    /** Remove a chest of a center (and the other half of a double). */
    public static boolean remove(ServerLevel level, BlockPos center, BlockPos chestPos) {
        PlayerStorageChestSaveData data = PlayerStorageChestSaveData.get(level);
        long ck = VillageFaction.centerKey(center);
        Set<Long> set = BY_CENTER.get(ck);
        if (set == null) return false;
        boolean changed = set.remove(chestPos.m_121878_());
        BlockPos other = otherHalf(level, chestPos);
        if (other != null && set.remove(other.m_121878_())) changed = true;
        if (changed) data.m_77762_();
        return changed;
    }

    /** The other half of a double chest (otherwise null). */
    public static BlockPos otherHalf(ServerLevel level, BlockPos pos) {
        BlockState st = level.m_8055_(pos);
        if (!(st.m_60734_() instanceof ChestBlock)) return null;
        if (st.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE) return null;
        // The connected direction of a double chest points to its partner.
        return pos.m_121945_(ChestBlock.m_51584_(st));
    }

    /** centerKey of the group for a given chest position (packed), or null. */
    public static Long centerKeyOf(long packedPos) {
        // This is a linear scan. If a position is registered under several centers, whichever
        // entry the HashMap yields first wins.
        for (var e : BY_CENTER.entrySet()) if (e.getValue().contains(packedPos)) return e.getKey();
        return null;
    }

    /** All chests (positions) of a group. */
    public static Set<Long> chestsOf(long centerKey) {
        // This returns the live set when present, so changes through it alter the registry. When
        // the center is absent it returns the immutable Set.of().
        return BY_CENTER.getOrDefault(centerKey, Set.of());
    }

    /** Number of storage positions of a group (double halves counted separately). */
    public static int countOf(long centerKey) {
        return chestsOf(centerKey).size();
    }

    /** Number of chest containers (doubles = 1). */
    public static int countContainersOf(ServerLevel level, long centerKey) {
        Set<Long> set = chestsOf(centerKey); int n = 0;
        for (long p : set) {
            BlockPos pos = BlockPos.m_122022_(p);
            BlockPos other = otherHalf(level, pos);
            // Example: halves packed as 100 and 101 count once, from 100. A double chest with only
            // one half registered still counts as one.
            if (other != null && set.contains(other.m_121878_()) && other.m_121878_() < p) continue; // count dubletu raz (z mniejszego)
            n++;
        }
        return n;
    }
}
