package com.example.villagerecruits.faction;

import com.example.villagerecruits.claim.VillageCivilianTransfer;
import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.structures.VillageSlots;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.world.VillageChunkLoader;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Faz che perde la capitale → split.
 *
 * <h3>Logica</h3>
 * <ul>
 *   <li>Se {@code additionalCenters} (senza duplicati) è vuoto → non c'è nulla da splittare.</li>
 *   <li>Se resta 1 solo centro → quello diventa la nuova capitale; nessuno split.</li>
 *   <li>Se 2+ → i centri rimasti vengono raggruppati per vicinanza in 2-3 cluster.
 *     Con 5+ villaggi totali (capitale + additional) la fazione originale tiene il primo
 *     cluster e gli altri diventano fazioni nuove; altrimenti ogni cluster diventa una
 *     fazione nuova e l'originale viene svuotata.</li>
 * </ul>
 */
public final class FactionSplitManager {

    /**
     * Static helpers only; every entry point takes the level and the faction to split.
     */
    private FactionSplitManager() {}

    /** Massimo numero di gruppi in cui dividere i centri rimasti. */
    private static final int MAX_SPLITS = 3;

    /** Distanza minima quadrata per scartare centri duplicati (12 blocchi). */
    private static final double DEDUP_DIST_SQ = 144.0;

    /**
     * Chiamato quando la fazione {@code f} ha perso la capitale. Decide lo split in base
     * ai centri aggiuntivi rimasti e crea le eventuali fazioni figlie.
     */
    public static void onCapitalLost(ServerLevel level, VillageFaction f) {
        if (level == null || f == null) return;
        String oldId = f.id;
        // Only factions whose id starts with "village_" are split. Rebel ids share that prefix, so
        // they are rejected right after.
        if (oldId == null || !oldId.startsWith("village_")) return;
        if (oldId.startsWith("village_rebel_")) return;   // ribelli: nessuno split

        // Centres within 12 blocks of one already kept, measured on X and Z only, are dropped. The
        // first one in list order wins. A null or empty list yields nothing and the method
        // returns.
        List<BlockPos> remaining = distinct(f.additionalCenters);
        if (remaining.isEmpty()) return;

        long loadTicks = VRConfig.COMMON.OFFLINE_BATTLE_LOAD_TICKS.get();
        for (BlockPos c : remaining) {
            // Holds chunks around every surviving centre for the configured ticks before anything
            // is transferred. A failure to hold is swallowed so the split still runs.
            try { VillageChunkLoader.hold(level, c, loadTicks,
                    "faction split after capital loss (FactionSplitManager, ex-" + oldId + ")"); }
            catch (Throwable ignored) {}
        }

        // ── Caso degenere: 1 solo centro rimasto ─────────────────────────────────────────
        if (remaining.size() == 1) {
            // The only survivor replaces the lost capital and is removed from the additional list
            // so it is not stored twice. announceSplit with 1 sends no message.
            f.center = remaining.get(0);
            f.additionalCenters.remove(remaining.get(0));
            f.centerLocked = true;
            VillageFactionSaveData.get(level).m_77762_();
            announceSplit(level, oldId, 1);
            return;
        }

        // Con 5+ villaggi totali (capitale + additional) la fazione originale sopravvive
        // tenendo il primo cluster; sotto quella soglia ogni cluster nasce come fazione nuova.
        final boolean keepOriginal = remaining.size() + 1 >= 5;

        int maxGroups = Math.min(remaining.size(), MAX_SPLITS);
        // Two survivors give 2 groups, since nextInt(1) is always 0. Three or more give 2 or 3.
        // The max(1, ...) keeps the nextInt bound positive.
        int groups = 2 + level.f_46441_.m_188503_(Math.max(1, maxGroups - 1));
        // Cluster 0 always holds the randomly picked first seed. With keepOriginal, that cluster
        // stays with the original faction.
        List<List<BlockPos>> clusters = clusterByProximity(remaining, groups, level);

        long now = level.m_46467_();
        int made = 0;
        for (int i = 0; i < clusters.size(); i++) {
            List<BlockPos> cluster = clusters.get(i);
            if (cluster.isEmpty()) continue;

            // Con keepOriginal il primo cluster non vuoto resta alla fazione originale.
            if (keepOriginal && made == 0) {
                // Each cluster's first element is its seed, which becomes the capital.
                BlockPos capital = cluster.get(0);
                f.center = capital;
                f.centerLocked = true;
                f.additionalCenters.remove(capital);
                for (BlockPos c : cluster) {
                    if (c.equals(capital)) continue;
                    if (!f.additionalCenters.contains(c)) {
                        f.additionalCenters.add(c);
                    }
                }
                VillageFactionSaveData.get(level).m_77762_();
                made++;
                continue;
            }

            // Nuova faz tutta per il cluster.
            BlockPos cap = cluster.get(0);
            // The id is built from the capital's X, Z and the game time. Clusters split in the
            // same tick have distinct capitals, so their ids still differ.
            String newId = "village_split_" + cap.m_123341_() + "_" + cap.m_123343_() + "_" + now;
            // made counts the original faction too. Example: 4 survivors in 2 clusters give
            // keepOriginal true, one new faction, and an announced count of 2.
            createSplinterFaction(level, f, oldId, newId, cluster);
            made++;
        }

        if (!keepOriginal) {
            // Vecchio faz: tutti i centri sono stati ridistribuiti. Lo svuotiamo; se resta
            // vuoto ci pensa cleanupEmptyFactions.
            f.center = null;
            f.additionalCenters.clear();
            // With keepOriginal false, recruits not moved into a splinter faction are dropped
            // along with all centres.
            f.recruits.clear();
            VillageFactionSaveData.get(level).m_77762_();
        }

        announceSplit(level, oldId, made);
        VillageFactionManager.cleanupEmptyFactions(level);
    }

    /**
     * Moves every centre of the cluster from oldId to newId. Members are moved only if a village
     * group is found within 64 blocks of each centre. If minting fails, nothing is moved.
     */
    private static void createSplinterFaction(ServerLevel level, VillageFaction origFaction,
                                              String oldId, String newId, List<BlockPos> cluster) {
        Integer avoidRgb = null;
        if (FactionEvents.recruitsFactionManager != null) {
            RecruitsFaction of = FactionEvents.recruitsFactionManager.getFactionByStringID(oldId);
            // The old faction's team colour is passed as the colour to avoid. It stays null when
            // the Recruits manager or the old faction is missing.
            if (of != null) avoidRgb = of.getTeamColor();
        }
        VillageFaction newF = VillageFactionManager.mintAiFaction(level, newId,
                VillageFactionManager.getVillageOwnerName(newId), avoidRgb);
        if (newF == null) return;

        BlockPos capital = cluster.get(0);
        newF.center = capital;
        newF.centerLocked = true;
        // Marked as having roads already, so the splinter starts with the roads it inherits.
        newF.roadsGenerated = true;
        for (BlockPos c : cluster) {
            if (c.equals(capital)) continue;
            if (!newF.additionalCenters.contains(c)) newF.additionalCenters.add(c);
        }

        // Trasferisce ogni centro del cluster al nuovo faction id + ricolora banner.
        for (BlockPos c : cluster) {
            // Salva i membri del gruppo PRIMA del trasferimento (poi li spostiamo nel nuovo faz)
            VillageNPCGroupManager.NPCGroup g = VillageNPCGroupManager.findVillageGroupNear(
                    level, oldId, c, 64.0D);
            List<UUID> members = g != null ? new ArrayList<>(g.members) : new ArrayList<>();

            // Transfer del claim del centro al nuovo faz
            VillageClaimIntegration.transferCenterClaimOwner(level, c, newId);
            VillageNPCGroupManager.transferCenterGroup(level, oldId, newId, c);
            // Civili, siti di produzione, slot e piano città passano al nuovo faz.
            VillageCivilianTransfer.transfer(level, oldId, newId, c);
            VillageProductionManager.transferSitesNearCenter(level, oldId, newId, c);
            VillageSlots.transferSlotsNearCenter(level, oldId, newId, c, VillageSlots.TRANSFER_RADIUS);
            CityPlanManager.transferPlan(level, oldId, newId, c);

            VillageBannerPainter.paint(level, c, newId);

            // Move recruits from old to new faction
            for (UUID u : members) {
                origFaction.recruits.remove(u);
                newF.recruits.add(u);
            }
            // Removes the centre from the source faction so it ends up owned by exactly one
            // faction.
            origFaction.additionalCenters.remove(c);
        }
        VillageFactionSaveData.get(level).m_77762_();
    }

    /** Raggruppa i centri attorno a seed scelti per massima distanza; ogni centro va al seed più vicino. */
    private static List<List<BlockPos>> clusterByProximity(List<BlockPos> centers, int groups, ServerLevel level) {
        // groups is clamped to [1, centers.size()]. centers must not be empty, because
        // shuffled.get(0) below would throw.
        groups = Math.max(1, Math.min(groups, centers.size()));

        // Seed via farness: il primo random, gli altri i più lontani dal set già scelto.
        List<BlockPos> shuffled = new ArrayList<>(centers);
        // The shuffle is seeded from the level's random, so the first seed is random per split.
        Collections.shuffle(shuffled, new Random(level.f_46441_.m_188505_()));
        List<BlockPos> seeds = new ArrayList<>();
        seeds.add(shuffled.get(0));
        while (seeds.size() < groups) {
            BlockPos far = null;
            double bestMin = -1D;
            for (BlockPos c : shuffled) {
                if (seeds.contains(c)) continue;
                double minToSeed = Double.MAX_VALUE;
                // Farthest-point seeding uses full 3D squared distance, unlike distinct, which
                // ignores Y. On a tie the earlier centre in shuffled order wins.
                for (BlockPos s : seeds) minToSeed = Math.min(minToSeed, s.m_123331_(c));
                if (minToSeed > bestMin) { bestMin = minToSeed; far = c; }
            }
            if (far == null) break;
            seeds.add(far);
        }

        List<List<BlockPos>> clusters = new ArrayList<>();
        for (int i = 0; i < seeds.size(); i++) {
            List<BlockPos> cl = new ArrayList<>();
            cl.add(seeds.get(i));
            clusters.add(cl);
        }
        for (BlockPos c : shuffled) {
            if (seeds.contains(c)) continue;
            int best = 0;
            double bestD = Double.MAX_VALUE;
            for (int i = 0; i < seeds.size(); i++) {
                double d = seeds.get(i).m_123331_(c);
                // Each remaining centre joins its nearest seed. A tie goes to the lower seed
                // index.
                if (d < bestD) { bestD = d; best = i; }
            }
            clusters.get(best).add(c);
        }
        return clusters;
    }

    private static List<BlockPos> distinct(List<BlockPos> in) {
        List<BlockPos> out = new ArrayList<>();
        if (in == null) return out;
        for (BlockPos c : in) {
            if (c == null) continue;
            boolean dup = false;
            for (BlockPos p : out) {
                long dx = p.m_123341_() - c.m_123341_();
                long dz = p.m_123343_() - c.m_123343_();
                // long arithmetic keeps the squared sum from overflowing int for far-apart
                // coordinates.
                if (dx*dx + dz*dz < DEDUP_DIST_SQ) { dup = true; break; }
            }
            if (!dup) out.add(c);
        }
        return out;
    }

    private static void announceSplit(ServerLevel level, String oldId, int resultingFactions) {
        // One or fewer resulting factions is not shown as a collapse, so no broadcast is sent.
        if (resultingFactions <= 1) return;
        try {
            PlayerTeam team = level.m_6188_().m_83489_(oldId);
            // Falls back to the raw id when no scoreboard team exists under that name.
            Component name = team != null ? team.m_83364_() : Component.m_237113_(oldId);
            MutableComponent msg = Component.m_237113_("\uD83D\uDCA5 [Collapse] ").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(name.m_6881_().m_130940_(ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_(" lost its capital and shattered into " + resultingFactions + " rival factions!")
                            .m_130940_(ChatFormatting.RED));
            level.m_7654_().m_6846_().m_240416_(msg, false);
        } catch (Throwable ignored) {}
    }
}
