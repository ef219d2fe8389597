/*
 * Lists recruits and vanilla villagers of one level, grouped by faction ID. execute first records
 * every recruit or villager the level yields. A recruit's faction comes from its persistent data
 * and a villager's from NPC group membership. checkOfflineVillagers then adds group members the
 * level cannot find as offline entries, checking their UUIDs against everything collected so far.
 * The TreeMap keeps factions sorted by ID for printing.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Command: /vrvillagers
 * Shows where all villagers/recruits are located and whether they're loaded
 * Accessible by all players
 */
public class VillagerStatusCommand {

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("vrvillagers")
                .requires(src -> src.m_6761_(0)) // OP level 0: any player.
                .executes(ctx -> execute(ctx.getSource()))
        );
    }

    /**
     * Returns 0 only without a running server; an empty result still returns 1.
     */
    private static int execute(CommandSourceStack src) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            src.m_81352_(Component.m_237113_("§cNo server running"));
            return 0;
        }

        src.m_288197_(() -> Component.m_237113_("§e═══ Villager Status Report ═══"), false);

        // ── Get all villagers/recruits by faction ─────────────────────────────
        Map<String, List<VillagerInfo>> villagersByFaction = new TreeMap<>();

        // Check all loaded entities in the Overworld — only recruits and vanilla
        // villagers. A recruit's faction is read from its persistent data.
        for (ServerLevel level : server.m_129785_()) {
            // Only the level whose key equals ServerLevel.f_46428_ is scanned.
            if (!level.m_46472_().equals(ServerLevel.f_46428_)) continue;

            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof AbstractRecruitEntity)
                        && !(entity instanceof Villager)) continue;

                String villagerName = entity.m_7755_().getString();
                // UNKNOWN remains for a recruit whose VillageFactionID entry is null or empty, and
                // for a villager when no faction is found.
                String factionID = "UNKNOWN";
                // Only loaded entities are listed here, so every one of them is loaded.
                boolean isLoaded = true;

                if (entity instanceof AbstractRecruitEntity recruit) {
                    String factionData = recruit.getPersistentData().m_128461_("VillageFactionID");
                    if (factionData != null && !factionData.isEmpty()) {
                        factionID = factionData;
                    }
                } else if (entity instanceof Villager villager) {
                    // A villager's faction comes from the first NPC group found to contain its
                    // UUID, or UNASSIGNED if no group does.
                    factionID = findVillagerFaction(level, villager);
                }

                VillagerInfo info = new VillagerInfo(
                    villagerName,
                    entity.m_20148_().toString(),
                    entity.getClass().getSimpleName(),
                    isLoaded,
                    "Chunk loaded"
                );

                // Creates the faction's list on first use, so every key in the map holds at least
                // one entry.
                villagersByFaction.computeIfAbsent(factionID, k -> new ArrayList<>()).add(info);
            }

            // Also check group manager's cached info for villagers NOT currently loaded
            checkOfflineVillagers(level, villagersByFaction);
        }

        // Reached when neither the entity pass nor the group pass added any entry.
        if (villagersByFaction.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("§7No villagers found"), false);
            return 1;
        }

        // ── Print Report ──────────────────────────────────────────────────────
        for (Map.Entry<String, List<VillagerInfo>> entry : villagersByFaction.entrySet()) {
            String factionID = entry.getKey();
            List<VillagerInfo> villagers = entry.getValue();

            // The member count includes the offline entries added from group data.
            src.m_288197_(() -> Component.m_237113_("§6» Village: §f" + factionID + " §7(" + villagers.size() + " members)"), false);

            for (VillagerInfo info : villagers) {
                String status = info.isLoaded ? "§a✓ ONLINE" : "§c✗ OFFLINE";
                String type = "§7[" + info.entityType + "]";
                src.m_288197_(() -> Component.m_237113_("  " + status + " §f" + info.name + " " + type + " §8(" + info.reason + ")"), false);
            }
        }

        src.m_288197_(() -> Component.m_237113_("\u00a7e\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"), false);
        return 1;
    }

    /**
     * Find which faction a villager belongs to by checking VillageNPCGroupManager
     */
    private static String findVillagerFaction(ServerLevel level, Villager villager) {
        // Scans groups in the map's iteration order and returns the prefix before _center_ of the
        // first group listing the villager's UUID; if the split yields nothing, the scan moves on
        // to the next group.
        Map<String, VillageNPCGroupManager.NPCGroup> allGroups = VillageNPCGroupManager.getAllGroups(level);
        
        for (Map.Entry<String, VillageNPCGroupManager.NPCGroup> entry : allGroups.entrySet()) {
            String groupID = entry.getKey();
            VillageNPCGroupManager.NPCGroup group = entry.getValue();
            if (group.members.contains(villager.m_20148_())) {
                // Extract faction ID from group ID
                String[] parts = groupID.split("_center_");
                if (parts.length > 0) {
                    return parts[0];
                }
            }
        }
        // UNASSIGNED when no group contains the UUID, including when the level has no groups at
        // all.
        return "UNASSIGNED";
    }

    /**
     * Check for villagers in group manager that are NOT currently loaded
     */
    private static void checkOfflineVillagers(ServerLevel level, Map<String, List<VillagerInfo>> villagersByFaction) {
        Map<String, VillageNPCGroupManager.NPCGroup> allGroups = VillageNPCGroupManager.getAllGroups(level);

        // Check cached group info for villagers that aren't loaded
        for (Map.Entry<String, VillageNPCGroupManager.NPCGroup> entry : allGroups.entrySet()) {
            String groupID = entry.getKey();
            VillageNPCGroupManager.NPCGroup group = entry.getValue();

            // Each member UUID for which the level lookup returns null becomes an OFFLINE entry.
            for (UUID memberUUID : group.members) {
                Entity entity = level.m_8791_(memberUUID);
                if (entity == null) {
                    // Villager is NOT currently loaded
                    // Extract faction ID
                    String factionID = extractFactionID(groupID);
                    // Uses the first 8 characters of the UUID string, e.g. 123e4567-e89b-... gives
                    // Unknown#123e4567.
                    String entityName = "Unknown#" + memberUUID.toString().substring(0, 8);

                    VillagerInfo info = new VillagerInfo(
                        entityName,
                        memberUUID.toString(),
                        "Recruit/Villager",  // Can't be sure without loading
                        false,
                        "Chunk unloaded"
                    );

                    // Only add if not already in the map.
                    boolean alreadyListed = false;
                    // The check walks every list collected so far, so a UUID that belongs to two
                    // groups is listed once, under the faction of whichever group is reached
                    // first.
                    for (List<VillagerInfo> infos : villagersByFaction.values()) {
                        if (infos.stream().anyMatch(v -> v.uuid.equals(memberUUID.toString()))) {
                            alreadyListed = true;
                            break;
                        }
                    }

                    if (!alreadyListed) {
                        villagersByFaction.computeIfAbsent(factionID, k -> new ArrayList<>()).add(info);
                    }
                }
            }
        }
    }

    /**
     * Same prefix rule as findVillagerFaction, but an ID that is exactly _center_ splits to an
     * empty array and maps to UNKNOWN.
     */
    private static String extractFactionID(String groupID) {
        // Example: "village_collective_center_10_64_100" → "village_collective"
        String[] parts = groupID.split("_center_");
        return parts.length > 0 ? parts[0] : "UNKNOWN";
    }

    /**
     * Report row; uuid is kept as a string so the duplicate check can compare it with equals
     * against member UUIDs converted with toString.
     */
    private static class VillagerInfo {
        String name;
        String uuid;
        String entityType;
        boolean isLoaded;
        String reason;

        VillagerInfo(String name, String uuid, String entityType, boolean isLoaded, String reason) {
            this.name = name;
            this.uuid = uuid;
            this.entityType = entityType;
            this.isLoaded = isLoaded;
            this.reason = reason;
        }
    }
}
