package com.example.villagerecruits.diplomacy;

import com.example.villagerecruits.config.VRConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * End-of-raid emerald rewards for players who joined a public assault.
 *
 * <p>Flow:
 * <ul>
 *   <li>{@link #register} records the player participant set and the
 *       starting defender headcount when a public assault on a village
 *       is launched.</li>
 *   <li>{@link #onConquer} is called when the village flips to the attacker.
 *       If a matching pending-reward entry exists, every participant gets
 *       {@code initialDefenders * AssaultRewardPerDefender} emeralds.</li>
 *   <li>Pending rewards expire after 15 minutes so stale entries don't linger.</li>
 * </ul>
 */
public final class AssaultRewardManager {

    /**
     * Static-only holder; pending rewards live in REWARDS and are lost when the server process
     * stops.
     */
    private AssaultRewardManager() {}

    /** Pending "your raid is ready to pay out" bookkeeping. */
    private static final class Reward {
        final BlockPos targetCenter;
        final String attackerFactionId;
        final Set<UUID> players;
        final int initialDefenders;
        final long expiryTick;
        Reward(BlockPos targetCenter, String attackerFactionId,
               Set<UUID> players, int initialDefenders, long expiryTick) {
            this.targetCenter = targetCenter;
            this.attackerFactionId = attackerFactionId;
            this.players = players;
            this.initialDefenders = initialDefenders;
            this.expiryTick = expiryTick;
        }
    }

    /** Long enough for most sieges to either succeed or fail — then dropped. */
    private static final long REWARD_TTL = 20L * 60L * 15L; // 15 min
    /** Squared horizontal radius: village centers within 48 blocks count as the same spot. */
    private static final double MATCH_RADIUS_SQ = 48.0 * 48.0;

    /**
     * The iterators of CopyOnWriteArrayList walk a snapshot, so the loops below can call
     * REWARDS.remove while iterating without a ConcurrentModificationException.
     */
    private static final List<Reward> REWARDS = new CopyOnWriteArrayList<>();

    /** Called when a public assault is committed. */
    public static void register(BlockPos targetCenter,
                                String attackerFactionId,
                                Set<UUID> players,
                                int initialDefenders,
                                long now) {
        // A disabled feature, missing keys, no participants or zero defenders all register
        // nothing, because any of them would pay nothing or could never match.
        if (!VRConfig.COMMON.ASSAULT_REWARD_ENABLED.get()) return;
        if (targetCenter == null || attackerFactionId == null) return;
        if (players == null || players.isEmpty()) return;
        if (initialDefenders <= 0) return;
        purge(now);
        // The participant set is copied, so later changes to the caller's set don't alter who gets
        // paid.
        REWARDS.add(new Reward(targetCenter, attackerFactionId,
                new HashSet<>(players), initialDefenders,
                now + REWARD_TTL));
    }

    /**
     * Called when any village conquest happens. If it matches a pending
     * reservation (same attacker faction, same village center within
     * {@link #MATCH_RADIUS_SQ}), pays out players and clears.
     *
     * @param newOwnerFactionId faction that now owns the village
     * @param conqueredCenter   village group center
     */
    public static void onConquer(ServerLevel level,
                                 String newOwnerFactionId,
                                 BlockPos conqueredCenter) {
        if (level == null || newOwnerFactionId == null || conqueredCenter == null) return;
        // With the feature off, every pending entry is dropped at the next conquest, including
        // entries for other villages.
        if (!VRConfig.COMMON.ASSAULT_REWARD_ENABLED.get()) {
            REWARDS.clear();
            return;
        }
        long now = level.m_46467_();
        int per = VRConfig.COMMON.ASSAULT_REWARD_PER_DEFENDER.get();
        for (Reward r : REWARDS) {
            // Expired entries are also dropped here, because purge otherwise only runs from
            // register.
            if (now >= r.expiryTick) { REWARDS.remove(r); continue; }
            if (!r.attackerFactionId.equals(newOwnerFactionId)) continue;
            if (!sameSpot(r.targetCenter, conqueredCenter)) continue;
            // A negative config value is clamped to 0, which pays nothing but still consumes the
            // entry. Example: 7 defenders at 3 per defender gives 21 emeralds.
            int total = r.initialDefenders * Math.max(0, per);
            if (total > 0) {
                for (UUID id : r.players) {
                    ServerPlayer p = level.m_7654_().m_6846_().m_11259_(id);
                    // Participants who are offline are skipped, and the entry is removed anyway,
                    // so they receive nothing later.
                    if (p == null) continue;
                    giveEmeralds(p, total);
                    p.m_213846_(Component.m_237113_("[Village] Victory! You earned "
                            + total + " emeralds for the assault.")
                            .m_130940_(ChatFormatting.GREEN));
                }
            }
            // Every matching entry pays out and is removed, so two registrations for the same
            // village and faction both pay.
            REWARDS.remove(r);
        }
    }

    public static void purge(long now) {
        for (Reward r : REWARDS) {
            if (now >= r.expiryTick) REWARDS.remove(r);
        }
    }

    // ---- Utilities ----------------------------------------------------

    private static void giveEmeralds(ServerPlayer p, int count) {
        // Split into stacks of at most 64. Example: 150 gives 64, 64 and 22. A stack that isn't
        // accepted goes to m_36176_ instead.
        int remaining = count;
        while (remaining > 0) {
            int n = Math.min(64, remaining);
            ItemStack stack = new ItemStack(Items.f_42616_, n);
            if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
            remaining -= n;
        }
    }

    /**
     * Only X and Z count; Y is ignored. Example: dx=30, dz=30 gives 1800 <= 2304, a match; dx=30,
     * dz=40 gives 2500, no match.
     */
    private static boolean sameSpot(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_();
        double dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz <= MATCH_RADIUS_SQ;
    }
}
