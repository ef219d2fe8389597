// Stand-in for Recruits' FactionEvents (not served by any registry): only the members this mod calls.
package com.talhanation.recruits;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.talhanation.recruits.world.RecruitsDiplomacyManager;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.recruits.world.RecruitsFactionManager;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import java.util.UUID;

/**
 * Recruits' faction side on the server: the faction and diplomacy managers (fresh for each world, read from its
 * data when the overworld loads), creating and removing a faction together with its scoreboard team, and the
 * faction screen (here the console form of it: {@code /recruits faction create <name>} and {@code leave}).
 */
@Mod.EventBusSubscriber(modid = "recruits")
public class FactionEvents {
    public static RecruitsFactionManager recruitsFactionManager = new RecruitsFactionManager();
    public static RecruitsDiplomacyManager recruitsDiplomacyManager = new RecruitsDiplomacyManager();

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLevelLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || level != level.m_7654_().m_129783_()) return;
        recruitsFactionManager = new RecruitsFactionManager();
        recruitsFactionManager.load(level);
        recruitsDiplomacyManager = new RecruitsDiplomacyManager();
        recruitsDiplomacyManager.load(level);
        // a faction always has its team
        Scoreboard board = level.m_6188_();
        for (RecruitsFaction f : recruitsFactionManager.getFactions()) {
            if (board.m_83489_(f.getStringID()) == null) {
                board.m_83492_(f.getStringID()).m_83353_(Component.m_237113_(f.getTeamDisplayName()));
            }
        }
    }

    /**
     * Creates a faction and its scoreboard team (the creator, if any, joins it) and posts
     * {@link FactionEvent.Created}; returns null if the name is taken or the event was canceled (then nothing stays).
     */
    public static RecruitsFaction createTeam(ServerLevel level, ServerPlayer creator, String teamName, String displayName,
                                             UUID leaderUUID, String leaderName) {
        Scoreboard board = level.m_6188_();
        if (teamName == null || teamName.isBlank() || recruitsFactionManager.getFactionByStringID(teamName) != null
                || board.m_83489_(teamName) != null) return null;
        PlayerTeam team = board.m_83492_(teamName);
        team.m_83353_(Component.m_237113_(displayName));
        RecruitsFaction faction = new RecruitsFaction(teamName, displayName, leaderUUID, leaderName);
        recruitsFactionManager.addFaction(faction);
        if (creator != null) board.m_6546_(creator.m_6302_(), team);
        if (MinecraftForge.EVENT_BUS.post(new FactionEvent.Created(level, faction, creator))) {
            recruitsFactionManager.removeFaction(teamName);
            board.m_83475_(team);
            return null;
        }
        recruitsFactionManager.save(level);
        return faction;
    }

    /** Disbands a faction: its team, its relations and its claims go. */
    public static void removeTeam(ServerLevel level, String teamName) {
        // The mod's FactionRemoveTeamMixin injects this at HEAD (cancellable); the stand-in host has no Mixin runtime to apply it.
        if (com.example.villagerecruits.faction.PlayerFactionFallback.tryRescue(level, teamName)) return;
        Scoreboard board = level.m_6188_();
        PlayerTeam team = board.m_83489_(teamName);
        if (team != null) board.m_83475_(team);
        recruitsFactionManager.removeFaction(teamName);
        recruitsFactionManager.save(level);
        recruitsDiplomacyManager.removeFaction(teamName, level);
        ClaimEvents.recruitsClaimManager.removeClaimsOf(level, teamName);
    }

    /** Opens the faction screen for the player: the stand-in's screen is the {@code /recruits faction} command. */
    public static void openTeamEditScreen(Player player) {
        player.m_213846_(Component.m_237113_("[Recruits] Found your faction: /recruits faction create <name>"));
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("recruits").then(Commands.m_82127_("faction")
                .then(Commands.m_82127_("create").then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> create(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(Commands.m_82127_("leave").executes(ctx -> leave(ctx.getSource())))));
    }

    private static int create(CommandSourceStack src, String name) {
        ServerPlayer player = src.m_230896_();
        if (player == null) return 0;
        if (player.m_5647_() != null) {
            src.m_81352_(Component.m_237113_("You are already in a faction."));
            return 0;
        }
        RecruitsFaction f = createTeam(player.m_284548_(), player, name, name, player.m_20148_(), player.m_7755_().getString());
        if (f == null) {
            src.m_81352_(Component.m_237113_("The faction " + name + " could not be created."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("Created the faction " + name + "."), false);
        return 1;
    }

    /** A member leaves the team; the leader leaving disbands the faction. */
    private static int leave(CommandSourceStack src) {
        ServerPlayer player = src.m_230896_();
        Team team = player == null ? null : player.m_5647_();
        if (team == null) {
            src.m_81352_(Component.m_237113_("You are not in a faction."));
            return 0;
        }
        ServerLevel level = player.m_284548_();
        RecruitsFaction f = recruitsFactionManager.getFactionByStringID(team.m_5758_());
        if (f != null && player.m_20148_().equals(f.getTeamLeaderUUID())) removeTeam(level, team.m_5758_());
        else level.m_6188_().m_83495_(player.m_6302_());
        src.m_288197_(() -> Component.m_237113_("You left " + team.m_5758_() + "."), false);
        return 1;
    }
}
