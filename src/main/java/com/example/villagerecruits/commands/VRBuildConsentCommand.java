/*
 * Lets a player-faction leader, or a source for which m_6761_(2) holds, switch building on or off
 * for one village, identified by the exact block of its center. run reads the position argument
 * and finds the owning faction id with factionAtCenter. It rejects ids that
 * PlayerBuildConsent.isPlayerFaction refuses, then compares the player with the recruits faction's
 * team leader UUID. Finally it stores the choice through PlayerBuildConsent.set for that center.
 * The command has no requires gate, so every permission decision is made inside run, after the
 * faction lookup.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.workers.PlayerBuildConsent;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrbuildconsent on|off &lt;centerPos&gt;
 *
 * Per-village build consent for player-faction villages. Settable by
 * the player-faction leader or an operator.
 */
public class VRBuildConsentCommand {
    public static void register(RegisterCommandsEvent event) {
        // Both branches take the same pos argument and differ only in the boolean passed to run.
        event.getDispatcher().register(Commands.m_82127_("vrbuildconsent")
            .then(Commands.m_82127_("on")
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                    .executes(ctx -> run(ctx, true))))
            .then(Commands.m_82127_("off")
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                    .executes(ctx -> run(ctx, false)))));
    }

    private static int run(com.mojang.brigadier.context.CommandContext<CommandSourceStack> ctx,
                           boolean on) {
        CommandSourceStack source = ctx.getSource();
        net.minecraft.server.level.ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Only a player can use this command."));
            return 0;
        }
        // The level comes from the server object rather than from the player entity.
        net.minecraft.server.level.ServerLevel level = source.m_81377_().m_129783_();
        // The position is not checked for distance from the player; only an exact match with a
        // registered center matters below.
        BlockPos center = BlockPosArgument.m_264582_(ctx, "pos");

        String factionId = factionAtCenter(level, center);
        // Only a player-faction village may be marked.
        if (factionId == null || !PlayerBuildConsent.isPlayerFaction(factionId)) {
            source.m_81352_(Component.m_237113_("No player-faction village at that center."));
            return 0;
        }
        // The leader test comes first and the level-2 test is a fallback, so an operator who is
        // not the leader still passes.
        if (!isFactionLeader(player, factionId) && !source.m_6761_(2)) {
            source.m_81352_(Component.m_237113_("Only the faction leader can change this setting."));
            return 0;
        }
        // The setting is recorded against this center position.
        PlayerBuildConsent.set(level, center, on);
        // Immediate, unambiguous confirmation of what was just set.
        player.m_213846_(Component.m_237113_(on
            ? "Understood, I'll start building and expanding this village!"
            : "Understood, I won't build anything in this village.")
            .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.RED));
        return 1;
    }

    /** Faction that owns the village at this exact center (main center or an additional one), or the Claim there. */
    private static String factionAtCenter(ServerLevel level, BlockPos center) {
        // Positions are compared by their centerKey longs, so two positions match exactly when
        // their keys are equal.
        long key = VillageFaction.centerKey(center);
        // Factions are checked in the order getAllFactions returns them, and the first match wins.
        // Within a faction, the main center is tested before the additional ones.
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            // only the village whose center IS this exact block — no radius
            if (f.center != null && VillageFaction.centerKey(f.center) == key) return f.id;
            if (f.additionalCenters != null)
                for (BlockPos c : f.additionalCenters)
                    if (c != null && VillageFaction.centerKey(c) == key) return f.id;
        }
        // fallback: a Claim at that center
        return VillageClaimIntegration.getFactionIdAt(level, center);
    }

    private static boolean isFactionLeader(net.minecraft.server.level.ServerPlayer player, String factionId) {
        // Any Throwable from the recruits lookup, for instance when the static manager is null,
        // becomes false, leaving only level-2 sources able to change the setting.
        try {
            RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(factionId);
            // A missing recruits faction or a different UUID also gives false.
            return rf != null && player.m_20148_().equals(rf.getTeamLeaderUUID());
        } catch (Throwable t) {
            return false;
        }
    }
}
