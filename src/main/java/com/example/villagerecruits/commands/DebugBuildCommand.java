/*
 * Registers the /debugbuild command, which starts a single builder job at the village nearest the
 * calling player. It finds the nearest faction, prepares that faction's slots, takes a free slot,
 * picks a structure for the slot's biome and hands the level, faction, slot and structure to the
 * builder manager. Each step is reported in chat. A missing player or village returns 0. A later
 * stop returns 1 after a message explaining why.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.VillageSlots;
import com.example.villagerecruits.structures.workers.VillageBuilderManager;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /debugbuild
 *
 * Comando de DEBUG: o builder FREE constrói UMA estrutura no slot livre da
 * aldeia mais próxima, escolhendo a estrutura do bioma.
 */
public class DebugBuildCommand {

    /**
     * Any exception from sending is swallowed, so a failed chat message cannot abort the command
     * partway through the build steps.
     */
    private static void safe(CommandSourceStack src, String msg) {
        try { src.m_288197_(() -> Component.m_237113_(msg), false); } catch (Exception ignored) {}
    }

    public static void register(RegisterCommandsEvent event) {
        // Requires permission level 2 and takes no arguments.
        event.getDispatcher().register(Commands.m_82127_("debugbuild")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> run(ctx.getSource())));
    }

    private static int run(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            safe(source, "§cOnly a player can use this command.");
            return 0;
        }

        ServerLevel level = (ServerLevel) player.m_9236_();

        VillageFaction faction = VillageFactionManager.getNearestFaction(level, player.m_20183_());
        // A faction without a center is treated as no village, because the center is needed to
        // generate the slots below.
        if (faction == null || faction.center == null) {
            safe(source, "§cNo village found nearby!");
            return 0;
        }

        safe(source, "§e=== DEBUG BUILD (free) ===");
        safe(source, "§bFaction: §f" + faction.id + " §7@ " + faction.center);

        // Gera os slots da aldeia
        VillageSlots.generateSlots(level, faction.id, faction.center);

        BlockPos slot = VillageSlots.getFreeSlot(faction.id);
        if (slot == null) {
            safe(source, "§cNo free slot available (village already full of buildings?).");
            // From here on, early exits return 1 rather than 0: the command ran but could not
            // proceed. Only the missing player or village cases return 0.
            return 1;
        }
        safe(source, "§bSlot chosen: §f" + slot);

        // Estrutura do bioma
        WorkerStructureProvider.Chosen chosen = WorkerStructureProvider.choose(level, slot);
        if (chosen == null) {
            safe(source, "§cNo structure available for this biome.");
            return 1;
        }
        safe(source, "§bStructure: §f" + chosen.width + "x" + chosen.height + "x" + chosen.depth);

        // The structure's size was printed just before this call, so a refused build can be
        // compared with the dimensions that were tried.
        boolean ok = VillageBuilderManager.debugForceBuild(level, faction, slot, chosen);
        if (!ok) {
            safe(source, "§cBuild not started (worksite already active or BuildArea cannot be placed).");
            return 1;
        }

        // The slot is marked used only after the builder accepted the job, so a refused build
        // leaves the slot free for the next attempt.
        VillageSlots.markUsed(faction.id, slot);
        safe(source, "§aFree builder build started. Watch the builder place blocks on the slot.");
        return 1;
    }
}
