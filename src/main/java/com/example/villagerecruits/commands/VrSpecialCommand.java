/*
 * Registers the /vrspecial admin command tree and runs its actions against the special-faction
 * archetypes held by SpecialFactionRegistry. Suggestions and lookups read the registry on every
 * call, so they follow whichever archetypes are loaded at that moment. next and clear only store
 * or drop an id through SpecialFactionManager. convert acts at once on the nearest village
 * faction: it assigns the archetype first, then re-skins the recruits faction, the scoreboard team
 * and the land claims from the result. Each handler returns 1 on success and 0 after sending an
 * error.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.special.SpecialFactionManager;
import com.example.villagerecruits.special.SpecialFactionRegistry;
import com.example.villagerecruits.special.SpecialFactionType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * <b>/vrspecial</b> — the god-mode surface over the special-faction
 * archetypes. Adding an archetype = dropping a JSON under
 * {@code data/.../vr_factions/}; suggestions are read from the live
 * {@link SpecialFactionRegistry}.
 *
 * <ul>
 *   <li>{@code list} — every loaded archetype + its selection weight</li>
 *   <li>{@code next <type>} — the next naturally-founded village becomes this type</li>
 *   <li>{@code clear} — disarm</li>
 *   <li>{@code convert <type>} — convert the nearest AI village faction to this
 *       type on the fly (rename + re-skin)</li>
 * </ul>
 */
public class VrSpecialCommand {

    /**
     * Builds the id list anew for each suggestion request, so archetypes loaded or removed after
     * registration show up without re-registering the command.
     */
    private static final SuggestionProvider<CommandSourceStack> TYPE_SUGGESTIONS = (ctx, builder) -> {
        List<String> ids = new ArrayList<>();
        for (SpecialFactionType t : SpecialFactionRegistry.all()) ids.add(t.id());
        return SharedSuggestionProvider.m_82970_(ids, builder);
    };

    /**
     * The permission check sits on the root node, so it guards every subcommand. A bare /vrspecial
     * runs the same handler as list. The type arguments are greedy strings, so everything after
     * the subcommand, spaces included, becomes the id that resolve matches.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("vrspecial")
                        .requires(src -> src.m_6761_(2))
                        .executes(VrSpecialCommand::list)
                        .then(Commands.m_82127_("list").executes(VrSpecialCommand::list))
                        .then(Commands.m_82127_("clear").executes(VrSpecialCommand::clear))
                        .then(Commands.m_82127_("next")
                                .then(Commands.m_82129_("type", StringArgumentType.greedyString())
                                        .suggests(TYPE_SUGGESTIONS)
                                        .executes(VrSpecialCommand::next)))
                        .then(Commands.m_82127_("convert")
                                .then(Commands.m_82129_("type", StringArgumentType.greedyString())
                                        .suggests(TYPE_SUGGESTIONS)
                                        .executes(VrSpecialCommand::convert)))
        );
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        List<SpecialFactionType> all = SpecialFactionRegistry.all();
        // An empty registry still counts as success: the command returns 1 after printing a hint
        // instead of the table.
        if (all.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("No faction archetypes. Add one at data/<namespace>/vr_factions/<name>.json")
                    .m_130940_(ChatFormatting.YELLOW), false);
            return 1;
        }
        src.m_288197_(() -> Component.m_237113_("Faction archetypes:").m_130940_(ChatFormatting.GOLD), false);
        for (SpecialFactionType t : all) {
            // Unavailable archetypes are still listed, greyed out, so an admin can see that they
            // loaded even though next and convert will refuse them.
            boolean ok = t.isAvailable();
            String line = "  " + t.id() + "  weight " + t.weight() + (ok ? "" : "  (unavailable: a required mod is missing)");
            src.m_288197_(() -> Component.m_237113_(line)
                    .m_130940_(ok ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY), false);
        }
        // Shows the id currently stored by next, if any. clear removes it, so nothing is printed
        // after a clear.
        String armed = SpecialFactionManager.peekForcedNext();
        if (armed != null) {
            src.m_288197_(() -> Component.m_237113_("Next village minted will be: " + armed).m_130940_(ChatFormatting.AQUA), false);
        }
        return 1;
    }

    private static int next(CommandContext<CommandSourceStack> ctx) {
        SpecialFactionType type = resolve(ctx);
        if (type == null) return 0;
        // Only stores the id. Nothing changes in the world until a village is founded naturally.
        SpecialFactionManager.armNext(type.id());
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Armed: the next natural village founded will be '" + type.id() + "'. Walk to an unclaimed village to mint it.")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int clear(CommandContext<CommandSourceStack> ctx) {
        // Passing null is how the armed archetype is dropped. The command succeeds even if nothing
        // was armed.
        SpecialFactionManager.armNext(null);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared the armed archetype.").m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int convert(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        SpecialFactionType type = resolve(ctx);
        if (type == null) return 0;

        // Finding the nearest village needs a position, so console or command-block sources are
        // rejected here.
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Only a player can run convert: it acts on the nearest village."));
            return 0;
        }
        ServerLevel level = player.m_284548_();
        VillageFaction faction = VillageFactionManager.getNearestFaction(level, player.m_20183_());
        if (faction == null) {
            src.m_81352_(Component.m_237113_("No village faction found near you."));
            return 0;
        }
        // Only factions whose id starts with "village_" are treated as AI village factions. Any
        // other nearest faction is refused rather than skipped in favour of a farther one.
        if (!faction.id.startsWith("village_")) {
            src.m_81352_(Component.m_237113_("The nearest faction ('" + faction.id + "') is not an AI village faction."));
            return 0;
        }

        // Must run before the re-skin below, because the display name is read from
        // faction.specialName afterwards and so reflects whatever assign left there.
        SpecialFactionManager.assign(level, faction, type);

        // Re-skin the recruits-faction (display name, colors, banner), then save and
        // re-broadcast the faction registry so every client refreshes.
        String display = faction.specialName;
        RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(faction.id);
        if (rf != null) {
            rf.setTeamDisplayName(display);
            // Falls back to the faction's current unit colour when the archetype defines none. The
            // chosen value is also passed to the banner builder, so the banner matches the colour
            // actually set.
            byte unit = type.unitColor() != null ? type.unitColor() : rf.getUnitColor();
            rf.setUnitColor(unit);
            // The team colour changes only when the archetype gives a colour and its derived value
            // is non-null; otherwise the old colour stays.
            if (type.teamColor() != null && type.teamColor().m_126665_() != null) {
                rf.setTeamColor(type.teamColor().m_126665_());
            }
            CompoundTag banner = type.banner(level, unit);
            if (banner != null) rf.setBanner(banner);
            // Saving and broadcasting happen only when a recruits faction exists for this id. The
            // scoreboard team and claim renames below run either way.
            FactionEvents.recruitsFactionManager.save(level);
            FactionEvents.recruitsFactionManager.broadcastFactionsToAll(level);
        }
        // Vanilla scoreboard team of the faction.
        PlayerTeam team = level.m_6188_().m_83489_(faction.id);
        if (team != null) team.m_83353_(Component.m_237113_(display));
        // Rename the village's land claims to match.
        VillageClaimIntegration.renameClaims(level, faction);

        src.m_288197_(() -> Component.m_237113_("Converted " + faction.id + " -> '" + type.id() + "' (" + display
                + "). Its soldiers re-equip on the next evolution pass.")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /** Reads the greedy "type" argument, tolerating a single pair of wrapping quotes. */
    private static String cleanId(String raw) {
        String id = raw.trim();
        // Example: the input "\"bandits\"" becomes bandits, and " \"bandits \" " becomes bandits
        // after both trims. A lone quote character is too short to be stripped and is kept as is.
        if (id.length() >= 2 && id.startsWith("\"") && id.endsWith("\"")) {
            id = id.substring(1, id.length() - 1).trim();
        }
        return id;
    }

    /** Finds the archetype the admin named, or sends an error and returns null. */
    private static SpecialFactionType resolve(CommandContext<CommandSourceStack> ctx) {
        // Matching is exact and case-sensitive after cleanId, and the first registry entry with an
        // equal id wins.
        String id = cleanId(StringArgumentType.getString(ctx, "type"));
        for (SpecialFactionType t : SpecialFactionRegistry.all()) {
            if (!t.id().equals(id)) continue;
            if (!t.isAvailable()) {
                ctx.getSource().m_81352_(Component.m_237113_(
                        "Archetype '" + id + "' exists but is unavailable: a mod it requires is missing."));
                return null;
            }
            return t;
        }
        ctx.getSource().m_81352_(Component.m_237113_("Unknown archetype '" + id + "'. Use /vrspecial list."));
        return null;
    }
}
