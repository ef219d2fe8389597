/*
 * Reports why recruit evolution may have stalled for the village faction nearest the calling
 * player. The command looks up the faction, walks each village center the claim system assigns to
 * it and counts the villagers now present around each one. It then reads the faction's treasuries
 * and derives the reserve, surplus, per-recruit budget and tier. Every value goes to chat as one
 * colored "label: value" line through the shared helper, ending with a running or stopped verdict.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.VillageEconomySpend;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Comando /vf economy — diagnostica por qué la evolución de los reclutas se
 * detiene. Muestra, para la facción más cercana al jugador:
 *
 *   - aldeas (centros) que la claim reconoce para esta facción
 *   - villagers vivos reales en el área de esas aldeas (entidades cargadas)
 *   - tesorerías (economyPoints, expansionPoints, constructionPoints)
 *   - reserva, surplus y presupuesto por recluta
 *   - tier actual
 *
 * Uso: /vf economy
 */
public class VillageEconomyCommand {

    /**
     * Passes the event's dispatcher to the overload below, so both entry points register the same
     * command tree.
     */
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the literal path vf economy is registered, with no arguments, so the command always
        // runs the full report for the nearest faction.
        dispatcher.register(Commands.m_82127_("vf")
                .then(Commands.m_82127_("economy")
                        .executes(ctx -> run(ctx.getSource()))));
    }

    /**
     * Returns 1 once the report is sent, or 0 when the source is not a player or no faction is
     * found; in both failure cases nothing else is printed.
     */
    private static int run(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        // Console or command-block sources have no player position to search from, so they get a
        // message and the command stops.
        if (player == null) {
            source.m_81352_(Component.m_237113_("Only usable by a player."));
            return 0;
        }
        ServerLevel level = player.m_284548_();
        BlockPos pos = player.m_20183_();

        // Facción más cercana a la posición actual del jugador.
        VillageFaction faction = VillageFactionManager.getNearestFaction(level, pos);
        if (faction == null) {
            source.m_81352_(Component.m_237113_("No village faction found."));
            return 0;
        }

        // Aldeas que la claim reconoce para esta facción.
        List<BlockPos> centers = VillageClaimIntegration.getCentersForFaction(level, faction.id);
        // A null list is treated as zero villages, and the loop below is guarded by the same null
        // check.
        int centerCount = centers == null ? 0 : centers.size();

        // Villagers vivos en el área de cada aldea.
        final int RADIUS = 112;
        int liveVillagers = 0;
        int loadedCenters = 0;
        StringBuilder perCenter = new StringBuilder();
        if (centers != null) {
            for (BlockPos center : centers) {
                // Null entries are skipped here but still count toward centerCount, so the owned
                // and loaded figures can differ.
                if (center == null) continue;
                // The loaded state only changes the label and loadedCenters; the entity query
                // still runs and can only find villagers that are in memory.
                boolean loaded = level.m_143340_(center);
                if (loaded) loadedCenters++;
                // The box is centered on the highest block at the center column, so its vertical
                // range follows the ground rather than the center's stored Y.
                int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE,
                        center.m_123341_(), center.m_123343_());
                Vec3 cv = new Vec3(center.m_123341_() + 0.5, surfaceY + 0.5, center.m_123343_() + 0.5);
                AABB box = AABB.m_82333_(cv).m_82400_(RADIUS);
                // Each center's box is counted on its own, so a villager inside two overlapping
                // boxes adds to both counts and to the total.
                int here = level.m_45976_(Villager.class, box).size();
                liveVillagers += here;
                perCenter.append("  (").append(center.m_123341_()).append(",").append(center.m_123343_())
                        .append(") ").append(loaded ? "loaded" : "UNLOADED")
                        .append(" villager=").append(here).append("\n");
            }
        }

        // A final copy of the text is needed because the chat lambda below can only capture
        // effectively final locals.
        final String perCenterF = perCenter.toString();
        final int recruits = faction.recruits.size();
        final int reserveFloor = VillageEconomySpend.reserveFloor(faction);
        final int surplus = VillageEconomySpend.surplus(faction);
        final int budgetMult = VRConfig.COMMON.EQUIPMENT_BUDGET_MULTIPLIER.get();
        // Integer division comes first; for example, surplus 250, 3 recruits and multiplier 2 give
        // (250 / 3) * 2 = 83 * 2 = 166, and with no recruits the budget is 0.
        final int budgetPerRecruit = recruits > 0 ? (surplus / recruits) * budgetMult : 0;
        // Each cached worker is worth 5 points; for example, 1000 economy points and 120 workers
        // give 1000 + 600 = 1600.
        final int realScore = faction.economyPoints + faction.workers * 5;
        // Tier del FACTION BALANCE (economyPoints + workers*5), limitado por MAX_TIER.
        int tier = 1;
        // Both thresholds are checked in turn, so 1600 gives tier 2, 6000 or more gives tier 3,
        // and anything below 1500 stays at tier 1.
        if (realScore >= 1500) tier = 2;
        if (realScore >= 6000) tier = 3;
        final int maxTier = VRConfig.COMMON.MAX_TIER.get();
        // The config cap is applied last; with MAX_TIER 2, a score of 7000 reports tier 2 instead
        // of 3.
        if (tier > maxTier) tier = maxTier;

        final int incomePerVillager = VRConfig.COMMON.VILLAGER_INCOME.get();
        // The verdict depends on the budget, not on the surplus alone; for example, surplus 2 with
        // 3 recruits gives 2 / 3 = 0, so it reports stopped.
        final boolean evolutionRuns = budgetPerRecruit > 0;

        // When the faction has no center the value is never shown, because the Center line prints
        // "null" instead.
        final double dist = Math.sqrt(faction.center != null ? faction.center.m_123331_(pos) : -1);

        source.m_288197_(() -> Component.m_237113_("=== Village Economy (nearest) ===")
                .m_130940_(ChatFormatting.GOLD), false);
        line(source, "Faction", faction.id, ChatFormatting.WHITE);
        line(source, "Center", faction.center != null
                ? faction.center.m_123341_() + "," + faction.center.m_123342_() + "," + faction.center.m_123343_()
                + "  (" + (int) dist + " blocks)" : "null", ChatFormatting.GRAY);
        line(source, "Villages owned (claim)", centerCount + " (" + loadedCenters + " loaded)",
                centerCount > 0 ? ChatFormatting.GREEN : ChatFormatting.RED);
        line(source, "Villager LIVE (count now)", String.valueOf(liveVillagers),
                liveVillagers > 0 ? ChatFormatting.GREEN : ChatFormatting.RED);
        line(source, "Villager cache (faction.workers)", String.valueOf(faction.workers),
                ChatFormatting.GRAY);
        // With no usable centers the builder stays empty and the per-village block is left out;
        // stripTrailing drops the last newline.
        if (!perCenterF.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_(perCenterF.stripTrailing())
                    .m_130940_(ChatFormatting.DARK_GRAY), false);
        }
        line(source, "Recruits", String.valueOf(recruits), ChatFormatting.WHITE);

        // Tesorerías
        source.m_288197_(() -> Component.m_237113_("-- Treasuries --")
                .m_130940_(ChatFormatting.AQUA), false);
        line(source, "Treasury (economyPoints)", String.valueOf(faction.economyPoints), ChatFormatting.YELLOW);
        line(source, "Expansion (expansionPoints)", String.valueOf(faction.expansionPoints), ChatFormatting.YELLOW);
        line(source, "Construction (constructionPoints)", String.valueOf(faction.constructionPoints), ChatFormatting.YELLOW);

        // Evolución
        source.m_288197_(() -> Component.m_237113_("-- Evolution --")
                .m_130940_(ChatFormatting.AQUA), false);
        line(source, "Reserve (40 x recruit)", String.valueOf(reserveFloor), ChatFormatting.GRAY);
        line(source, "Spendable surplus", String.valueOf(surplus),
                surplus > 0 ? ChatFormatting.GREEN : ChatFormatting.RED);
        line(source, "Budget per recruit", String.valueOf(budgetPerRecruit),
                budgetPerRecruit > 0 ? ChatFormatting.GREEN : ChatFormatting.RED);
        line(source, "Current tier", String.valueOf(tier), ChatFormatting.WHITE);
        // The income figure comes from config; the cycle length in the text is a fixed label, not
        // a value read by this code.
        line(source, "Income per villager", incomePerVillager + " / cycle (3000t)", ChatFormatting.GRAY);

        source.m_288197_(() -> Component.m_237113_(evolutionRuns
                        ? ">> Evolution IS RUNNING (surplus available)."
                        : ">> Evolution IS STOPPED: surplus <= 0 (too many recruits / too few villagers).")
                .m_130940_(evolutionRuns ? ChatFormatting.GREEN : ChatFormatting.RED), false);

        return 1;
    }

    /**
     * Sends one chat line with the label and colon in gray and the value appended in its own
     * color.
     */
    private static void line(CommandSourceStack source, String label, String value, ChatFormatting valueColor) {
        source.m_288197_(() -> Component.m_237113_(label + ": ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(value).m_130940_(valueColor)), false);
    }
}
