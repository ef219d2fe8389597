/*
 * Registers the mod's commands when Forge fires RegisterCommandsEvent, each gated by m_6761_(2) on
 * the source. build_barracks builds on a free slot of the village nearest the calling player, and
 * two vf subcommands print faction state. build_barracks runs generateSlots, getFreeSlot and
 * tryBuildStructure in that order, calling markUsed only after a successful build, so a failed
 * attempt never consumes a slot. Brigadier merges a literal registered twice, so debug and
 * evolution both end up under one vf node.
 */
package com.example.villagerecruits.structures;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.events.VillageRecruitEvolution;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "village_recruits",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class VillageCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {

        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(
            Commands.m_82127_("build_barracks")
                .requires(source -> source.m_6761_(2))
                .executes(ctx -> {

                    CommandSourceStack source = ctx.getSource();
                    Entity entity = source.m_81373_();

                    // Only a Player source runs the build. Any other source, including one with no
                    // entity, falls through to return 0 with no message.
                    if (entity instanceof Player player) {

                        ServerLevel level = (ServerLevel) player.m_9236_();

                        VillageFaction faction =
                            VillageFactionManager.getNearestFaction(level, player.m_20183_());

                        // A missing faction or center ends the command with a message, but it
                        // still returns 1.
                        if (faction == null || faction.center == null) {
                            source.m_288197_(() -> Component.m_237113_("No village found nearby!"), false);
                            return 1;
                        }

                        // 🔥 GENERAZIONE SLOT AL VOLO
                        VillageSlots.generateSlots(level, faction.id, faction.center);

                        // generateSlots only ensures the faction's list and index exist and passes
                        // generation to VillageSlotQueue.enqueue. getFreeSlot reads whatever slots
                        // the list holds now, scanning round-robin from the faction's next index
                        // and moving that index past the slot it returns.
                        BlockPos slot = VillageSlots.getFreeSlot(faction.id);

                        if (slot == null) {
                            source.m_81352_(Component.m_237113_("No slot available!"));
                            return 1;
                        }

                        boolean built = VillageBuildingManager.tryBuildStructure(level, faction.id, slot);

                        // On failure the slot stays unused, but the index has already moved past
                        // it. With three free slots and slot 0 failing, the next call offers slot
                        // 1 first, and slot 0 comes back only after the others.
                        if (!built) {
                            source.m_288197_(() -> Component.m_237113_("Invalid slot!"), false);
                            return 1;
                        }

                        VillageSlots.markUsed(faction.id, slot);
                        source.m_288197_(() -> Component.m_237113_("Barracks built in village " + faction.id), false);
                        return 1;
                    }

                    return 0;
                })
        );
        // 🔥 COMANDO DEBUG: /vf debug
dispatcher.register(
    Commands.m_82127_("vf")
        .requires(source -> source.m_6761_(2))
        .then(
            Commands.m_82127_("debug")
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    // Uses the source's own level and never checks its entity, so any source can
                    // run the listing.
                    ServerLevel level = source.m_81372_();

                    source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("=== VillageRecruits DEBUG ==="), false);

                    // With no factions, only the header is sent, and the command still returns 1.
                    for (VillageFaction faction : VillageFactionManager.getAllFactions()) {
                        BlockPos c = faction.center;

boolean hasOwnClaim = VillageClaimIntegration.hasClaim(level, faction.id);
// claimAtCenter is null when the center is unset. Otherwise it holds getFactionIdAt's answer, and
// any non-null value counts as the center lying in a claim.
String claimAtCenter = (c != null) ? VillageClaimIntegration.getFactionIdAt(level, c) : null;
boolean isInsideAnyClaim = (claimAtCenter != null);
boolean centerInsideForeignClaim = isInsideAnyClaim && !claimAtCenter.equals(faction.id);

// These flags only predict; nothing here deletes or moves a faction. Take a faction with a set
// center, no claim of its own and an unclaimed center: with three recruits it gives true, but with
// zero recruits it gives false. A null center is always true.
boolean wouldBeEliminated = c == null
        || (!hasOwnClaim
            && !isInsideAnyClaim
            && !faction.recruits.isEmpty());

// A faction that has its own claim and a set center is flagged for neither deletion nor transfer.
boolean wouldBeTransferred = !hasOwnClaim
        && centerInsideForeignClaim
        && !faction.recruits.isEmpty();

String msg = "Faction: " + faction.id + "\n"
        + "Center: " + faction.center + "\n"
        + "Economy: " + faction.economyPoints + "\n"
        + "Expansion treasury: " + faction.expansionPoints + "\n"
        + "Recruit: " + faction.recruits.size() + "\n"
        + "--- CLAIM INFO ---\n"
        + "Has own claim: " + hasOwnClaim + "\n"
        + "Claim at center: " + claimAtCenter + "\n"
        + "Center inside a claim: " + isInsideAnyClaim + "\n"
        + "Center inside someone else's claim: " + centerInsideForeignClaim + "\n"
        + "--- CLEANUP CHECK ---\n"
        + "Would be deleted: " + wouldBeEliminated + "\n"
        + "Would be transferred: " + wouldBeTransferred;

                        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_(msg), false);
                        source.m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("-----------------------------"), false);
                    }

                    return 1;
                })
        )
);
// 🔥 COMANDO: /vf evolution → mostra l'ultima evoluzione
dispatcher.register(
    Commands.m_82127_("vf")
        .requires(source -> source.m_6761_(2))
        .then(
            Commands.m_82127_("evolution")
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    ServerLevel level = source.m_81372_();
                    Entity entity = source.m_81373_();

                    // Unlike debug, evolution needs a Player source to find the nearest faction.
                    // Other sources get an error and 0.
                    if (entity instanceof Player player) {
                        VillageFaction faction =
                            VillageFactionManager.getNearestFaction(level, player.m_20183_());

                        // The center is not checked here, so a faction without one can still show
                        // its log.
                        if (faction == null) {
                            source.m_81352_(Component.m_237113_("No faction found nearby."));
                            return 0;
                        }

                        String log = VillageRecruitEvolution.getLastEvolutionLog(faction.id);

                        // A null log is reported as a normal outcome returning 1, while a missing
                        // faction above returns 0.
                        if (log == null) {
                            source.m_288197_(() -> Component.m_237113_(
                                "No evolution recorded for faction " + faction.id), false);
                            return 1;
                        }

                        source.m_288197_(() -> Component.m_237113_(
                            "=== Last Evolution ===\n" +
                            "Faction: " + faction.id + "\n\n" +
                            log
                        ), false);

                        return 1;
                    }

                    source.m_81352_(Component.m_237113_("Command available to players only."));
                    return 0;
                })
        )
);
    }
}
