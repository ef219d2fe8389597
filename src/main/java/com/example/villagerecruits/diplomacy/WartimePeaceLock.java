package com.example.villagerecruits.diplomacy;

import com.talhanation.recruits.DiplomacyEvent;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * War-state guard: a relation change away from ENEMY is CANCELLED while the
 * pair is peace-locked by an ongoing assault, and the players on both
 * factions' teams get a feedback message instead.
 */
public class WartimePeaceLock {

    /** Anti-spam: one feedback message per pair per cooldown (ticks). */
    private static final long FEEDBACK_COOLDOWN_TICKS = 60L;
    /**
     * The key is the unordered faction pair. Entries stay until clearAll.
     */
    private static final java.util.Map<String, Long> LAST_FEEDBACK = new java.util.HashMap<>();

    /**
     * This is an instance method, so it fires only if an instance is registered.
     */
    @SubscribeEvent
    public void onRelationChanged(DiplomacyEvent.RelationChanged event) {
        // Only block OUTWARD transitions out of ENEMY.
        if (event.getOldStatus() != RecruitsDiplomacyManager.DiplomacyStatus.ENEMY) return;
        // ENEMY to ENEMY is not a transition away from war.
        if (event.getNewStatus() == RecruitsDiplomacyManager.DiplomacyStatus.ENEMY) return;

        ServerLevel level = event.getLevel();
        if (level == null) return;
        String factionA = event.getFactionA();
        String factionB = event.getFactionB();
        // A faction's relation with itself is never blocked.
        if (factionA == null || factionB == null || factionA.equals(factionB)) return;

        long now = level.m_46467_();
        // When the pair is not locked, the change goes through untouched.
        if (!AssaultManager.isPeaceLocked(level, factionA, factionB, now)) return;

        // ── Pair is at war: the peace attempt is cancelled ──────────
        event.setCanceled(true);
        // The cancellation above happens regardless of whether the feedback below is rate-limited.
        feedback(level, factionA, factionB, now);
    }

    private static void feedback(ServerLevel level, String factionA, String factionB, long now) {
        // Ordering the names makes A,B and B,A share one cooldown entry.
        String key = factionA.compareTo(factionB) <= 0
                ? factionA + "|" + factionB : factionB + "|" + factionA;
        Long last = LAST_FEEDBACK.get(key);
        // The timestamp is updated only when a message is actually sent.
        if (last != null && now - last < FEEDBACK_COOLDOWN_TICKS) return;
        LAST_FEEDBACK.put(key, now);

        net.minecraft.network.chat.Component msg =
                net.minecraft.network.chat.Component.m_237113_("[Village] ")
                        .m_130940_(net.minecraft.ChatFormatting.GOLD)
                        .m_7220_(net.minecraft.network.chat.Component.m_237113_(
                                        "There can be no peace while the battle is being fought. "
                                                + "Drive the enemy off \u2014 or finish them \u2014 first.")
                                .m_130940_(net.minecraft.ChatFormatting.RED));

        // Only players in this level are told, and only if their team name equals one of the
        // faction IDs.
        for (net.minecraft.server.level.ServerPlayer p : level.m_6907_()) {
            net.minecraft.world.scores.Team t = p.m_5647_();
            if (t == null) continue;
            String team = t.m_5758_();
            if (team.equals(factionA) || team.equals(factionB)) {
                p.m_213846_(msg);
            }
        }
    }

    /** Clears all feedback cooldowns. */
    public static void clearAll() {
        LAST_FEEDBACK.clear();
    }
}
