/*
 * Builds and prints a per-village status report for one level of the running server. execute walks
 * every faction under VillageFactionManager.FACTION_LOCK and sorts each one into one of two maps.
 * A faction with at least one center claim becomes a VillageInfo, with population taken from NPC
 * groups, load state from VillageLoadDiagnosis, and points and materials from the faction itself.
 * A faction without centers is filed as a ghost record instead. Both maps are TreeMaps, so
 * villages and ghosts print sorted by faction ID, and printGhostRecords runs at the end of both
 * non-error paths.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.profiler.VillageLoadDiagnosis;
import com.example.villagerecruits.world.VillageChunkLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Command: /vrvillages
 * Shows status of all villages: loaded/unloaded, population, economy points, materials
 * Accessible by all players
 */
public class VillageStatusCommand {

    /**
     * Registers the vrvillages literal with no arguments; the single executes handler uses nothing
     * from the context except its source.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("vrvillages")
                .requires(src -> src.m_6761_(0)) // OP level 0: any player.
                .executes(ctx -> execute(ctx.getSource()))
        );
    }

    /**
     * Returns 0 only when no server is available, otherwise 1, so a report that finds nothing
     * still counts as success.
     */
    private static int execute(CommandSourceStack src) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            src.m_81352_(Component.m_237113_("§cNo server running"));
            return 0;
        }

        src.m_288197_(() -> Component.m_237113_("§e═══ Village Status Report ═══"), false);

        // Each village's load state is inspected per center claim via
        // VillageLoadDiagnosis, and the reason for its state is reported.
        Map<String, VillageInfo> villages = new TreeMap<>();

        // Faction records with no center claim in this world are listed below, not
        // as villages.
        Map<String, String> ghostRecords = new TreeMap<>();

        // Every level is visited, but only the one whose key equals ServerLevel.f_46428_ passes
        // the check below, so claims and groups from other levels never enter the report.
        for (ServerLevel level : server.m_129785_()) {
            if (!level.m_46472_().equals(ServerLevel.f_46428_)) continue;

            // The whole faction scan runs while holding FACTION_LOCK, so any other code that
            // synchronizes on the same lock waits until every faction of this level has been read.
            synchronized (VillageFactionManager.FACTION_LOCK) {
                for (VillageFaction faction : VillageFactionManager.getAllFactions()) {
                    String factionID = faction.id;
                    // Factions whose ID starts with village_rebel_ are dropped entirely: they
                    // appear neither as villages nor as ghost records, and never reach the totals.
                    if (factionID.startsWith("village_rebel_")) continue;

                    // World-scoped: a village is a center claim in this world.
                    List<BlockPos> centers = VillageClaimIntegration.getCentersForFaction(level, factionID);

                    // Population is counted from this world's NPC groups.
                    Map<String, VillageNPCGroupManager.NPCGroup> allGroups = VillageNPCGroupManager.getAllGroups(level);
                    // A group counts toward this faction when the part of its ID before _center_
                    // equals the faction ID; for example, group
                    // village_collective_center_10_64_100 adds its members to village_collective.
                    // A group ID without _center_ only matches a faction with exactly that ID.
                    int populationCount = 0;
                    for (VillageNPCGroupManager.NPCGroup group : allGroups.values()) {
                        String groupFactionID = extractFactionIDFromGroupID(group.groupID);
                        if (groupFactionID != null && groupFactionID.equals(factionID)) {
                            populationCount += group.members.size();
                        }
                    }

                    // The value from m_184213_ is multiplied by 16 to give the block figure shown
                    // in loadReason, e.g. 10 becomes 160.
                    int simDistanceBlocks = server.m_6846_().m_184213_() * 16;
                    if (centers.isEmpty()) {
                        // Not a village: a faction record that owns nothing in
                        // this world. Excluded from all totals below.
                        boolean playerFaction = !factionID.startsWith("village_");
                        // IDs without the village_ prefix are marked as player factions. The
                        // stored detail reads, for example, center=[0, 64, 0], recruits=3,
                        // treasury=50, or center=none when the faction has no center position.
                        ghostRecords.put(factionID,
                            (playerFaction ? "player faction, holds no village — normal; " : "")
                            + "center=" + (faction.center != null ? "[" + faction.center.m_123341_() + ", " + faction.center.m_123342_() + ", " + faction.center.m_123343_() + "]" : "none")
                            + ", recruits=" + faction.recruits.size()
                            + ", treasury=" + faction.economyPoints);
                        continue;
                    }

                    // A village is "loaded" iff ANY of its center claims is entity-ticking
                    // — and we capture WHY, per center, for the detail block.
                    boolean isLoaded = false;
                    String loadReason = "Unknown";
                    List<String> centerReasons = new ArrayList<>();
                    // Each center adds one summary line starting with [x, y, z], followed by any
                    // indented holder lines; the print loop relies on that leading [ to tell the
                    // two kinds apart.
                    for (BlockPos center : centers) {
                        // The first inspection passes false. Only a center whose result is
                        // anomalous is inspected a second time with true, and that second result
                        // replaces the first for everything below.
                        VillageLoadDiagnosis.CenterState c = VillageLoadDiagnosis.inspect(level, center, false);
                        if (c.anomalous()) {
                            // Inspect again with refresh so the reported state is current.
                            c = VillageLoadDiagnosis.inspect(level, center, true);
                        }
                        centerReasons.add("[" + center.m_123341_() + ", " + center.m_123342_() + ", " + center.m_123343_() + "] "
                                + VillageLoadDiagnosis.summary(c));
                        // Anomalous centers list the holder lines from VillageLoadDiagnosis;
                        // otherwise any entries in c.holds are still reported, so a normal center
                        // with active holds is not silent.
                        if (c.anomalous()) {
                            for (String line : VillageLoadDiagnosis.holderLines(c)) {
                                centerReasons.add("    §6→ " + line);
                            }
                        } else if (!c.holds.isEmpty()) {
                            // Not anomalous, but still list the holders in a neutral shade.
                            for (String hold : c.holds) {
                                centerReasons.add("    §8→ addon chunk-hold also active: " + hold);
                            }
                        }
                        // One entity-ticking center is enough to mark the whole village loaded; a
                        // village none of whose centers passes this check stays OFFLINE.
                        if (c.entityTicking) isLoaded = true;
                    }
                    // Counts the centers for which level.m_143340_ holds; with 1 of 2 passing and
                    // a block figure of 160, loadReason reads 1/2 center(s) within simulation
                    // distance (160 blocks).
                    long onlineCenters = centers.stream().filter(level::m_143340_).count();
                    loadReason = onlineCenters + "/" + centers.size() + " center(s) within simulation distance (" + simDistanceBlocks + " blocks)";

                    VillageInfo info = new VillageInfo(
                        factionID,
                        centers,
                        populationCount,
                        faction.economyPoints,
                        faction.expansionPoints,
                        faction.constructionPoints,
                        getMaterialsString(faction),
                        isLoaded,
                        loadReason,
                        centerReasons
                    );
                    villages.put(factionID, info);
                }
            }
        }

        // With no village in the map, the totals and chunk-hold lines are skipped, but ghost
        // records are still printed.
        if (villages.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("§7No villages found"), false);
            printGhostRecords(src, ghostRecords);
            return 1;
        }

        // ── Print Report ──────────────────────────────────────────────────────
        int[] totals = {0, 0, 0}; // [villageCount, totalPop, totalEconomy]
        for (VillageInfo info : villages.values()) {
            totals[0]++;
            totals[1] += info.populationCount;
            totals[2] += info.economyPoints;

            String status = info.isLoaded ? "§a✓ ONLINE" : "§c✗ OFFLINE";
            // Removes every village_ occurrence and turns _center_ into " @ "; village_collective
            // becomes collective, and village_a_center_1 becomes a @ 1.
            String villageName = info.factionID.replace("village_", "").replace("_center_", " @ ");
            src.m_288197_(() -> Component.m_237113_(status + " §f" + villageName), false);

            // Center coordinates + the reason block.
            for (String centerReason : info.centerReasons) {
                // Lines starting with [ are the center summaries built above. A center is colored
                // as online only when its summary contains ] ONLINE:, so the coloring depends on
                // the wording VillageLoadDiagnosis.summary returns. Holder lines carry their own
                // styling and are only indented.
                if (centerReason.startsWith("[")) {
                    boolean centerOnline = centerReason.contains("] ONLINE:");
                    String color = centerOnline ? "§a" : "§c";
                    src.m_288197_(() -> Component.m_237113_("  §7Center " + color + centerReason), false);
                } else {
                    src.m_288197_(() -> Component.m_237113_("  " + centerReason), false);
                }
            }

            // Economy stats
            src.m_288197_(() -> Component.m_237113_("  §7Population: §f" + info.populationCount + " §7| Treasury: §f" + info.economyPoints + " §7| Expansion: §f" + info.expansionPoints + " §7| Construction: §f" + info.constructionPoints), false);
            // getMaterialsString returns an empty string when no material has a positive amount,
            // and in that case the Materials line is left out.
            if (!info.materialsString.isEmpty()) {
                src.m_288197_(() -> Component.m_237113_("  §7Materials: " + info.materialsString), false);
            }
            src.m_288197_(() -> Component.m_237113_("  §8" + info.loadReason), false);
            src.m_288197_(() -> Component.m_237113_("  "), false);
        }

        src.m_288197_(() -> Component.m_237113_("\u00a7e\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"), false);
        src.m_288197_(() -> Component.m_237113_("§7Total Villages: §f" + totals[0] + " §7| Total Population: §f" + totals[1] + " §7| Combined Treasury: §f" + totals[2]), false);

        // Number of chunk areas the addon currently keeps force-loaded.
        int heldChunks = VillageChunkLoader.heldCount();
        src.m_288197_(() -> Component.m_237113_(
            "§7Addon chunk-holds active: " + (heldChunks == 0 ? "§a0" : "§e" + heldChunks)
            + " §8(force-loaded areas for battles/builds/expansions)"), false);

        // Faction records without a claim are reported separately — not villages, not counted.
        printGhostRecords(src, ghostRecords);
        return 1;
    }

    /**
     * Ghost faction records: registry entries that own no center claim in this
     * world. They are listed, not removed.
     */
    private static void printGhostRecords(CommandSourceStack src, Map<String, String> ghosts) {
        // Nothing is printed when every faction has a center.
        if (ghosts.isEmpty()) return;
        // The size is copied into a final local so the lambda below can capture it.
        final int count = ghosts.size();
        src.m_288197_(() -> Component.m_237113_(
            "§6⚠ Faction records owning NO claim: §f" + count + " §8(not villages — not counted above)"), false);
        // Entries print in the TreeMap's sorted key order, each as the faction ID followed by the
        // detail text built in execute.
        for (Map.Entry<String, String> e : ghosts.entrySet()) {
            src.m_288197_(() -> Component.m_237113_("  §8• §7" + e.getKey() + " §8(" + e.getValue() + ")"), false);
        }
        // The closing hint is printed once after the list, whether or not any listed record
        // carries the village_ prefix.
        src.m_288197_(() -> Component.m_237113_(
            "  §8An AI (village_) record here owns nothing in this world — a leftover, or a record written into "
          + "this save by an older build. Inspect with §7/vrpurgeghosts§8 (dry run) and delete with "
          + "§7/vrpurgeghosts confirm§8. Player factions in this list are normal and are never purged."), false);
    }

    /**
     * Extract faction ID from group ID (e.g., "village_collective_center_10_64_100" → "village_collective")
     */
    private static String extractFactionIDFromGroupID(String groupID) {
        // Returns the part before the first _center_, or the whole ID when it has none.
        // String.split drops trailing empty strings, so an ID that is exactly _center_ yields an
        // empty array and null, while _center_5 yields an empty string.
        if (groupID == null) return null;
        String[] parts = groupID.split("_center_");
        return parts.length > 0 ? parts[0] : null;
    }

    /**
     * Joins each material family with a positive amount as NAME: amount, adding a separator only
     * before the second and later entries. Zero and negative amounts are left out, and the entries
     * follow the iteration order of faction.materials.
     */
    private static String getMaterialsString(VillageFaction faction) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (Map.Entry<ResourceFamily, Integer> entry : faction.materials.entrySet()) {
            if (entry.getValue() > 0) {
                if (count > 0) sb.append(" §7| ");
                String family = entry.getKey().name();
                sb.append("§f").append(family).append(": ").append(entry.getValue());
                count++;
            }
        }
        return sb.toString();
    }

    /**
     * Plain holder for one village's figures, filled once in execute and only read while printing.
     */
    private static class VillageInfo {
        String factionID;
        List<BlockPos> centers;
        int populationCount;
        int economyPoints;
        int expansionPoints;
        int constructionPoints;
        String materialsString;
        boolean isLoaded;
        String loadReason;
        List<String> centerReasons; // Per-center report lines (VillageLoadDiagnosis summaries)

        VillageInfo(String factionID, List<BlockPos> centers, int populationCount, int economyPoints,
                    int expansionPoints, int constructionPoints, String materialsString, boolean isLoaded, String loadReason,
                    List<String> centerReasons) {
            this.factionID = factionID;
            this.centers = centers;
            this.populationCount = populationCount;
            this.economyPoints = economyPoints;
            this.expansionPoints = expansionPoints;
            this.constructionPoints = constructionPoints;
            this.materialsString = materialsString;
            this.isLoaded = isLoaded;
            this.loadReason = loadReason;
            this.centerReasons = centerReasons;
        }
    }
}
