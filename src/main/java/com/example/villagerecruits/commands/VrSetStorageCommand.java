package com.example.villagerecruits.commands;

import com.example.villagerecruits.economy.materials.PlayerStorageChest;
import com.example.villagerecruits.faction.PlayerVillageResolver;
import com.example.villagerecruits.structures.workers.PlayerBuildConsent;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrsetstorage add | remove — mark (or unmark) the chest/barrel you're LOOKING
 * AT as the village-materials storage.
 *
 * It lands in the resolved village's designated set (keyed by the village
 * center), not in a per-player list.
 */
public class VrSetStorageCommand {

    public static void register(RegisterCommandsEvent event) {
        // No permission requirement at registration; access is decided in run by the leader-or-op
        // check.
        event.getDispatcher().register(
            Commands.m_82127_("vrsetstorage")
                .then(Commands.m_82127_("add").executes(ctx -> run(ctx, true)))
                .then(Commands.m_82127_("remove").executes(ctx -> run(ctx, false)))
        );
    }

    private static int run(CommandContext<CommandSourceStack> ctx, boolean add) {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Only a player can use this command."));
            return 0;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();

        // There must be a (resolvable, player-faction) village nearby.
        PlayerVillageResolver.Target target = PlayerVillageResolver.resolve(level, player);
        // A null target or a non-player faction stops the command before any permission or ray
        // check.
        if (target == null || !PlayerBuildConsent.isPlayerFaction(target.factionId())) {
            source.m_81352_(Component.m_237113_("You're not in a player-faction village."));
            return 0;
        }

        // Only the leader of THIS village's faction, or an op (level >= 2),
        // can designate storage.
        if (!isFactionLeader(player, target.factionId()) && !source.m_6761_(2)) {
            source.m_81352_(Component.m_237113_("Only the faction leader can change this setting."));
            return 0;
        }

        // Block being looked at (eye -> far along look vector), max ~6 blocks.
        Vec3 eye = player.m_146892_();
        // The ray ends 6 blocks from the eye, matching the "within 6 blocks" message.
        Vec3 look = eye.m_82549_(player.m_20154_().m_82490_(6.0));
        // Blocks are hit by their outline shape and fluids are ignored, so the ray passes through
        // water.
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, look,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            source.m_81352_(Component.m_237113_("Look at a chest within 6 blocks first."));
            return 0;
        }
        BlockPos pos = hit.m_82425_().m_7949_();
        // Any block entity that implements Container is accepted, not only chests and barrels.
        if (!(level.m_7702_(pos) instanceof Container)) {
            source.m_81352_(Component.m_237113_("That's not a chest or barrel."));
            return 0;
        }

        // Update the designated set of the RESOLVED VILLAGE (not the player).
        BlockPos center = target.center();
        // add/remove return whether the set changed. False means already designated or not
        // designated, which selects the second message.
        boolean changed = add
                ? PlayerStorageChest.add(level, center, pos)
                : PlayerStorageChest.remove(level, center, pos);

        if (add) {
            // Counted under centerKey(center), the same village center the chest was just added
            // to.
            int total = PlayerStorageChest.countContainersOf(level,
                    com.example.villagerecruits.faction.VillageFaction.centerKey(center));
            player.m_213846_(Component.m_237113_(changed
                    ? "This chest is now village storage (" + total + " designated here) — building materials can be donated/taken here."
                    : "This chest was already the village storage.")
                .m_130940_(ChatFormatting.GREEN));
        } else {
            player.m_213846_(Component.m_237113_(changed
                    ? "This chest is no longer the village storage."
                    : "This chest wasn't designated as village storage.")
                .m_130940_(ChatFormatting.YELLOW));
        }
        return 1;
    }

    /** Whether the player is the team leader of the given faction, looked up
     *  through the recruits faction manager. */
    private static boolean isFactionLeader(ServerPlayer player, String factionId) {
        // Any Throwable from the lookup, linkage errors included, means "not leader". Ops still
        // pass through the level-2 check in run.
        try {
            com.talhanation.recruits.world.RecruitsFaction rf =
                    com.talhanation.recruits.FactionEvents.recruitsFactionManager
                            .getFactionByStringID(factionId);
            // A null leader UUID never equals the player's UUID.
            return rf != null && player.m_20148_().equals(rf.getTeamLeaderUUID());
        } catch (Throwable t) {
            return false;
        }
    }
}
