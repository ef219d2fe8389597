/*
 * Registers a diagnostic command that finds the recruit closest to the calling player and prints
 * its state to that player's chat. debugRecruit drives the run: it picks the recruit, then reports
 * name, UUID and NBT faction ID, its village group and the leader's goals, NBT flags, current
 * target, same-faction center groups, attack group, goal lists and a goal injection diagnostic.
 * Group and faction data are read from the static managers for the recruit's level. Every line
 * goes through safe, so a message that fails to send does not cut the report short.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.AttackGroupManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager.NPCGroup;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.RegisterCommandsEvent;

public class DebugRecruitCommand {

    /** Send a message without ever throwing. */
    private static void safe(CommandSourceStack src, String msg) {
        // The message is built lazily in a supplier, and any Exception from sending is swallowed
        // so the report goes on; Errors are not caught here.
        try {
            src.m_288197_(() -> Component.m_237113_(msg), false);
        } catch (Exception ignored) {
            // never throw from debug output
        }
    }

    /**
     * Registers /debugrecruit with no arguments at permission level 0, where the other commands
     * here ask for 2. It returns what debugRecruit returns: 1 when the report completes, 0 on an
     * early exit.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("debugrecruit")
                        .requires(src -> src.m_6761_(0))
                        .executes(ctx -> debugRecruit(ctx.getSource()))
        );
    }

    /** Prints all NBT flags of interest. */
    private static void printNBT(CommandSourceStack src, AbstractRecruitEntity recruit) {
        safe(src, "§e--- NBT TAGS ---");
        // Only a null or empty faction string is treated as no faction below; the boolean, long
        // and int values are printed exactly as the typed getters return them.
        String faction = recruit.getPersistentData().m_128461_("VillageFactionID");
        boolean attacker = recruit.getPersistentData().m_128471_("VR_Attacker");
        boolean sanity   = recruit.getPersistentData().m_128471_("VR_SanityFixed");
        boolean inAttack = recruit.getPersistentData().m_128471_("VR_InAttack");
        long moveStart   = recruit.getPersistentData().m_128454_("VR_AttackMoveStart");
        int retries      = recruit.getPersistentData().m_128451_("VR_AttackRetries");
        // The § codes set chat colors; a null or empty ID shows as a red NONE.
        safe(src, "§bVillageFactionID: §f" + ((faction == null || faction.isEmpty()) ? "§cNONE" : faction));
        safe(src, "§bVR_Attacker: §f" + attacker);
        safe(src, "§bVR_SanityFixed: §f" + sanity);
        safe(src, "§bVR_InAttack: §f" + inAttack);
        safe(src, "§bVR_AttackMoveStart: §f" + moveStart);
        safe(src, "§bVR_AttackRetries: §f" + retries);
    }

    /**
     * Linear scan over every village group in the level that returns the first group whose members
     * hold the UUID, or null. A recruit listed in two groups is reported only under whichever one
     * the map iteration yields first.
     */
    private static NPCGroup findVillageGroup(ServerLevel level, UUID uuid) {
        for (NPCGroup g : VillageNPCGroupManager.getAllGroups(level).values()) {
            if (g.members.contains(uuid)) return g;
        }
        return null;
    }

    /** Lists movement flags, goals and target goals. */
    private static void printGoals(CommandSourceStack src, AbstractRecruitEntity recruit) {
        safe(src, "§e--- MOVEMENT FLAGS ---");
        // The flag getters are wrapped in a catch of Throwable, so an unreadable flag prints a
        // grey note instead of aborting the goal lists below.
        try {
            safe(src,
                "§bshouldHoldPos=§f" + recruit.getShouldHoldPos()
              + " §bshouldMovePos=§f" + recruit.getShouldMovePos()
              + " §bshouldFollow=§f" + recruit.getShouldFollow()
              + " §bshouldRest=§f" + recruit.getShouldRest()
              + " §bstate=§f" + recruit.getState());
        } catch (Throwable t) {
            safe(src, "§7(flags unreadable: " + t.getMessage() + ")");
        }

        safe(src, "§e--- GOAL LIST (●=running) ---");
        // Each goal in the recruit's goal selector prints a green filled dot if running or a grey
        // hollow dot if not, then the goal class's simple name and its priority.
        for (WrappedGoal w : recruit.f_21345_.m_148105_()) {
            String name = w.m_26015_().getClass().getSimpleName();
            String run = w.m_7620_() ? "§a● " : "§7○ ";
            safe(src, run + "§f" + name + "  §7(priority " + w.m_26012_() + ")");
        }
        safe(src, "§e--- TARGET GOAL LIST ---");
        // Target goals are listed by name and priority only, with no running marker.
        for (WrappedGoal w : recruit.f_21346_.m_148105_()) {
            String name = w.m_26015_().getClass().getSimpleName();
            safe(src, "§bTargetGoal: §f" + name + "  §7(priority " + w.m_26012_() + ")");
        }
    }

    private static int debugRecruit(CommandSourceStack source) {
        // Only a player source continues; any other source gets an error and a result of 0.
        Player player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Only a player can use this command."));
            return 0;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();

        // ── Find the nearest recruit ─────────────────────────────────────────
        AABB box = player.m_20191_().m_82400_(10.0);
        // Collects recruits in a box around the player padded by 10.0. The predicate accepts every
        // entity, so owned and unowned recruits are both candidates.
        List<AbstractRecruitEntity> list = level.m_6443_(
                AbstractRecruitEntity.class, box, e -> true
        );
        if (list.isEmpty()) {
            safe(source, "§cNo nearby recruit!");
            return 0;
        }
        AbstractRecruitEntity recruit = null;
        double best = Double.MAX_VALUE;
        // Keeps the recruit with the smallest distance value to the player. Because of the strict
        // less-than, the first of several equally distant recruits wins.
        for (AbstractRecruitEntity r : list) {
            double d = r.m_20280_(player);
            if (d < best) { best = d; recruit = r; }
        }
        if (recruit == null) {
            safe(source, "§cInternal error: recruit not found.");
            return 0;
        }

        safe(source, "§e=== DEBUG RECRUIT ===");
        safe(source, "§bName: §f" + recruit.m_7755_().getString());
        safe(source, "§bUUID: §f" + recruit.m_20148_());

        // ── Village faction (NBT) ────────────────────────────────────────────
        String faction = recruit.getPersistentData().m_128461_("VillageFactionID");
        // Applies the same null-or-empty rule as printNBT; the faction string is reused later for
        // the center-group scan.
        if (faction != null && !faction.isEmpty()) {
            safe(source, "§bFaction: §f" + faction);
        } else {
            safe(source, "§bFaction: §cNONE");
        }

        // ── Village group ────────────────────────────────────────────────────
        NPCGroup villageGroup = findVillageGroup(level, recruit.m_20148_());
        if (villageGroup != null) {
            safe(source, "§bVillage Group: §f" + villageGroup.groupID);
            // Calling equals on the recruit's UUID handles a null leader without throwing and
            // yields NO; the null case then gets its own warning.
            boolean isThisLeader = recruit.m_20148_().equals(villageGroup.leader);
            safe(source, "§bThis recruit is the leader: §f" + (isThisLeader ? "§aYES" : "§cNO"));
            if (villageGroup.leader == null) {
                safe(source, "§c⚠ The group has NO leader!");
            } else if (!isThisLeader) {
                // Looks the leader up by UUID in this level only, so an unloaded leader or one in
                // another dimension falls through to the red message.
                Entity le = level.m_8791_(villageGroup.leader);
                if (le instanceof AbstractRecruitEntity leader) {
                    safe(source, "§e--- LEADER'S GOALS (" + leader.m_7755_().getString() + ") ---");
                    boolean hasPatrol = false;
                    for (WrappedGoal w : leader.f_21345_.m_148105_()) {
                        String name = w.m_26015_().getClass().getSimpleName();
                        // Matches the exact simple class name, so a subclass or any other goal
                        // class name does not count as the patrol goal.
                        if (name.equals("PatrolVillageGoal")) hasPatrol = true;
                        String run = w.m_7620_() ? "§a● " : "§7○ ";
                        safe(source, run + "§f" + name + "  §7(priority " + w.m_26012_() + ")");
                    }
                    safe(source, "§bLeader has PatrolVillageGoal: §f" + (hasPatrol ? "§aYES" : "§cNO"));
                } else {
                    safe(source, "§cLeader UUID " + villageGroup.leader
                            + " not loaded/not found in this dimension!");
                }
            }
        } else {
            safe(source, "§bVillage Group: §cNONE");
        }

        // ── NBT tags ─────────────────────────────────────────────────────────
        printNBT(source, recruit);

        // ── Current combat target ────────────────────────────────────────────
        LivingEntity curTarget = recruit.m_5448_();
        // Prints the target's liveness flags so a stale target that is dead or removed can be told
        // apart from a live one.
        if (curTarget != null) {
            safe(source, "§bTarget recruit: §f" + curTarget.m_7755_().getString()
                    + " §7(alive=" + curTarget.m_6084_()
                    + " dyingOrDead=" + curTarget.m_21224_()
                    + " removed=" + curTarget.m_213877_() + ")");
        } else {
            safe(source, "§bTarget recruit: §7none");
        }

        // ── Faction group instances (check for duplicates / divergence) ──────
        if (faction != null && !faction.isEmpty()) {
            safe(source, "§e--- FACTION GROUP INSTANCES ---");
            String prefix = faction + "_center_";
            int count = 0;
            for (NPCGroup g : VillageNPCGroupManager.getAllGroups(level).values()) {
                if (g.groupID != null && g.groupID.startsWith(prefix) && !g.isAttackGroup) {
                    count++;
                    // A null shared target prints a grey null; a set target prints in red with the
                    // same liveness flags as the recruit's own target.
                    String shared = (g.sharedTarget == null) ? "§7null"
                            : "§c" + g.sharedTarget.m_7755_().getString()
                            + " (alive=" + g.sharedTarget.m_6084_()
                            + " dyingOrDead=" + g.sharedTarget.m_21224_()
                            + " removed=" + g.sharedTarget.m_213877_() + ")";
                    safe(source, "§b• " + g.groupID
                            + " §7center=" + g.patrolCenter
                            + " leader=" + (g.leader != null)
                            + " members=" + g.members.size()
                            + " inCombat=" + g.inCombat
                            + " §fsharedTarget=" + shared);
                }
            }
            // Warns only when more than one group matches. For example, groups "F_center_1" and
            // "F_center_2" for faction "F" give count 2 and trigger the warning.
            if (count > 1) safe(source, "§c⚠ " + count + " INSTANCES for the same village (divergence!)");
        }

        // ── Attack group ─────────────────────────────────────────────────────
        NPCGroup attackGroup = AttackGroupManager.getAttackGroupForRecruit(recruit.m_20148_());
        // The attack group is looked up by recruit UUID alone, independent of the level used for
        // the village groups.
        if (attackGroup != null) {
            safe(source, "§bAttack Group: §f" + attackGroup.groupID);
            safe(source, "§bAttackerFactionID: §f" + attackGroup.attackerFactionID);
            safe(source, "§bDefenderFactionID: §f" + attackGroup.defenderFactionID);
        } else {
            safe(source, "§bAttack Group: §cNONE");
        }

        // ── Goal lists ───────────────────────────────────────────────────────
        printGoals(source, recruit);

        // ── Goal injection diagnostic ────────────────────────────────────────
        printInjectionDiagnostic(source, level, recruit);

        safe(source, "§aDebug complete.");
        // Reached only after every section has printed; each early exit above returns 0.
        return 1;
    }

    /**
     * Diagnoses why a recruit may not receive the village goals: exclusion
     * of player-owned units, attacker/settler flags, the faction lookup via
     * the scoreboard team and NBT, and whether a nearest center exists.
     */
    private static void printInjectionDiagnostic(CommandSourceStack src,
                                                 ServerLevel level,
                                                 AbstractRecruitEntity recruit) {
        safe(src, "§e--- GOAL INJECTION DIAGNOSTIC ---");

        // player-owned exclusion (getIsOwned / getOwnerUUID / getGroupUUID)
        boolean owned = false;
        try {
            // Any one of the three ownership signals marks the recruit as owned. If a getter
            // throws, the assignment never happens, owned stays false, and the line reads NO.
            owned = recruit.getIsOwned()
                    || recruit.getOwnerUUID() != null
                    || recruit.getGroupUUID().isPresent();
        } catch (Throwable ignored) { }
        safe(src, "§bplayer-owned: §f" + (owned ? "§cYES (excluded from village system)" : "NO"));

        // flags settler / attacker / in-attack
        boolean settler = recruit.getPersistentData().m_128471_("VR_Settler");
        boolean attacker = recruit.getPersistentData().m_128471_("VR_Attacker");
        boolean inAttack = recruit.getPersistentData().m_128471_("VR_InAttack");
        safe(src, "§bVR_Settler=§f" + settler + " §bVR_Attacker=§f" + attacker
                + " §bVR_InAttack=§f" + inAttack);

        // scoreboard team
        Team team = recruit.m_5647_();
        // With no team, the name prints as NULL and the team-based faction lookup below is
        // skipped.
        String teamName = (team != null) ? team.m_5758_() : null;
        safe(src, "§bTeam scoreboard: §f" + (teamName == null ? "§cNULL" : teamName));

        // faction resolution
        String facOfRecruit = VillageFactionManager.getFactionOfRecruit(level, recruit);
        // Prints the manager's own resolution next to the separate lookups below, so a null here
        // can be compared with which source is missing.
        safe(src, "§bgetFactionOfRecruit: §f"
                + (facOfRecruit == null ? "§cNULL (→ NO village goal injected)" : facOfRecruit));

        // check store by scoreboard and by NBT (can diverge!)
        String nbtFac = recruit.getPersistentData().m_128461_("VillageFactionID");
        // The team and NBT lookups run separately so a mismatch shows, e.g. PRESENT for the team
        // and NULL for the NBT ID. The NBT ID is printed raw inside the quotes.
        VillageFaction facByTeam = (teamName != null) ? VillageFactionManager.getFaction(teamName) : null;
        VillageFaction facByNbt  = (nbtFac != null && !nbtFac.isEmpty()) ? VillageFactionManager.getFaction(nbtFac) : null;
        safe(src, "§bgetFaction(team)=§f" + (facByTeam != null ? "§aPRESENT" : "§cNULL")
                + " §bgetFaction(NBT '" + nbtFac + "')=§f" + (facByNbt != null ? "§aPRESENT" : "§cNULL"));

        // nearest center: assignVillageGoals needs a non-null center,
        // otherwise it exits and NO goal is injected.
        VillageFaction fac = (facByTeam != null) ? facByTeam : facByNbt;
        // The team-based faction takes precedence over the NBT one; when both are null, the center
        // line is not printed at all.
        if (fac != null) {
            // The nearest center is computed from the recruit's own position, not the player's.
            BlockPos center = VillageFactionManager.getNearestCenterOfFaction(
                    level, fac, recruit.m_20183_());
            safe(src, "§bfaction.center=§f" + fac.center
                    + " §baddCenters=§f" + fac.additionalCenters.size()
                    + " §bgetNearestCenter=§f"
                    + (center == null ? "§cNULL (→ assignVillageGoals exits)" : center.toString()));
        }

        // global state: factions in memory (if 0 the SaveData has not reloaded)
        int loaded = VillageFactionManager.getAllFactions().size();
        // A count of 0 is flagged in red as the save data not being reloaded.
        safe(src, "§bFactions in memory: §f" + loaded
                + (loaded == 0 ? " §c(SaveData NOT reloaded!)" : ""));
    }
}
