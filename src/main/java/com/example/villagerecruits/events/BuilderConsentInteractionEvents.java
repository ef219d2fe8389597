package com.example.villagerecruits.events;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.repair.VillageRepairManager;
import com.example.villagerecruits.structures.workers.PlayerBuildConsent;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.workers.entities.BuilderEntity;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles right-clicking a village builder of a player faction. The builder reports whether it
 * is building in its village; the faction leader additionally gets buttons that run
 * "/vrbuildconsent on|off" for that village. Both hands are cancelled so the interaction is
 * only handled once.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class BuilderConsentInteractionEvents {

    private BuilderConsentInteractionEvents() {}

    @SubscribeEvent
    public static void onInteractBuilder(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof BuilderEntity builder)) return;
        // Builders not owned by FAKE_OWNER are left to their normal interaction; the event stays
        // uncancelled.
        if (!VillageFactionManager.FAKE_OWNER.equals(builder.getOwnerUUID())) return;

        // Only player-faction village Wardens act as a consent point.
        Team team = builder.m_5647_();
        // With no team, or a non-player faction, the event is left untouched.
        if (team == null) return;
        String factionId = team.m_5758_();
        if (!PlayerBuildConsent.isPlayerFaction(factionId)) return;

        // Repairmen are not a consent point: they only say what they do.
        if (VillageRepairManager.isRepairman(builder)) {
            // Both hands are cancelled, but the line is sent only for the main hand, so the player
            // sees it once.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (event.getHand() == InteractionHand.MAIN_HAND && event.getEntity() instanceof ServerPlayer sp) {
                sp.m_213846_(Component.m_237113_("<" + builder.m_7755_().getString() + "> ")
                        .m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_("I fill in holes and craters around the village.")
                                .m_130940_(ChatFormatting.GRAY)));
            }
            return;
        }

        // Independent of the main-hand gate so the *off*-hand interaction is also suppressed.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // Checked only after cancelling, so off-hand and client-side calls are still suppressed
        // but send nothing.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos center = centerOfBuilder(builder, factionId);
        // With no center found, both hands stay cancelled and no message is sent.
        if (center == null) return;

        boolean enabled = PlayerBuildConsent.isEnabled(level, center);
        String name = builder.m_7755_().getString();

        // ── Status line ───────────────────────────────────────────────────────
        MutableComponent status = Component.m_237113_("<" + name + "> ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(enabled
                        ? "I'm building and expanding this village."
                        : "I'm currently NOT building anything in this village.")
                        .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
        player.m_213846_(status);

        // ── Toggle buttons (faction leader only) ─────────────────────────────
        if (isFactionLeader(player, factionId)) {
            // Three integers joined by spaces become the command arguments, for example
            // "/vrbuildconsent on 120 64 -35".
            String pos = center.m_123341_() + " " + center.m_123342_() + " " + center.m_123343_();
            Component onBtn = Component.m_237113_("[\u2714 Build]")
                    .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN).m_131136_(true)
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vrbuildconsent on " + pos))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237113_("Enable automatic construction in this village"))));
            Component offBtn = Component.m_237113_("[\u2716 Don't build]")
                    .m_130938_(s -> s.m_131140_(ChatFormatting.RED).m_131136_(true)
                            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vrbuildconsent off " + pos))
                            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                    Component.m_237113_("Stop automatic construction in this village"))));
            MutableComponent row = Component.m_237113_("   ")
                    .m_7220_(onBtn)
                    .m_7220_(Component.m_237113_("   "))
                    .m_7220_(offBtn);
            player.m_213846_(row);
        } else {
            player.m_213846_(Component.m_237113_(
                    "Only the faction leader can change this setting.")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Resolve the village's center for this builder. Prefer the builder registry record whose
     * {@code builderId} matches this entity; otherwise fall back to the faction center nearest
     * to the builder. Returns null when the faction is unknown or has no center.
     */
    private static BlockPos centerOfBuilder(BuilderEntity builder, String factionId) {
        // Fast path: this Warden owns a registry record.
        for (Map.Entry<BlockPos, VillageBuilderManager.BuilderRecord> e : VillageBuilderManager.BUILDERS.entrySet()) {
            if (builder.m_20148_().equals(e.getValue().builderId)) return e.getKey();
        }
        // Fallback: nearest faction center to the Warden's position.
        VillageFaction faction = null;
        // Linear search by id; the first match is used.
        for (VillageFaction vf : VillageFactionManager.getAllFactions()) {
            if (factionId.equals(vf.id)) { faction = vf; break; }
        }
        if (faction == null) return null;
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // The primary center seeds the best distance. An additional center replaces it only when
        // strictly closer, so ties keep the primary.
        if (faction.center != null) {
            best = faction.center;
            bestD = faction.center.m_123331_(builder.m_20183_());
        }
        if (faction.additionalCenters != null) {
            for (BlockPos c : faction.additionalCenters) {
                // Null entries are skipped. With no primary center and no usable additional
                // centers, null is returned.
                if (c == null) continue;
                double d = c.m_123331_(builder.m_20183_());
                if (d < bestD) { bestD = d; best = c; }
            }
        }
        return best;
    }

    /** True when {@code player} is the recorded leader of {@code factionId}. */
    private static boolean isFactionLeader(ServerPlayer player, String factionId) {
        // Any throwable during the lookup is treated as "not the leader".
        try {
            RecruitsFaction rf = FactionEvents.recruitsFactionManager.getFactionByStringID(factionId);
            // A missing faction or a null leader UUID both give false.
            return rf != null && player.m_20148_().equals(rf.getTeamLeaderUUID());
        } catch (Throwable ignored) {
            return false;
        }
    }
}
