package com.example.villagerecruits.commands;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Comandi {@code /vrprofiler ...} — diagnostica lag per Village Recruits.
 *
 * <pre>
 *   /vrprofiler start [periodMs]   avvia il profiler (periodMs default 10)
 *   /vrprofiler stop               ferma (i dati restano per un report)
 *   /vrprofiler report             stampa il riepilogo in chat E scrive il file
 *   /vrprofiler reset              azzera i contatori
 *   /vrprofiler status             mostra se e' attivo e da quanto
 * </pre>
 *
 * Richiede perm 2 (op). Usa {@code /vrprofiler start}, lascialo girare per
 * qualche minuto, poi {@code /vrprofiler report} e apri il file indicato.
 */
public final class VrProfilerCommand {
    private VrProfilerCommand() {}

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("vrprofiler")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("start")
                    .executes(ctx -> start(ctx, 10L))
                    .then(Commands.m_82129_("periodMs", LongArgumentType.longArg(1, 1000))
                        .executes(ctx -> start(ctx, LongArgumentType.getLong(ctx, "periodMs")))))
                .then(Commands.m_82127_("stop").executes(VrProfilerCommand::stop))
                .then(Commands.m_82127_("report").executes(VrProfilerCommand::report))
                .then(Commands.m_82127_("reset").executes(VrProfilerCommand::reset))
                .then(Commands.m_82127_("status").executes(VrProfilerCommand::status)));
    }

    private static int start(CommandContext<CommandSourceStack> ctx, long periodMs) {
        ServerLevel level = ctx.getSource().m_81372_();
        com.example.villagerecruits.profiler.VRProfiler.start(level, periodMs);
        msg(ctx, ChatFormatting.GREEN, "Profiler STARTED (sampler every " + periodMs
            + " ms). Play/let it run, then /vrprofiler report.");
        // Tell the user where the village online/offline log is being written.
        java.nio.file.Path log = com.example.villagerecruits.profiler.VillageLoadTracker.currentFile();
        msg(ctx, ChatFormatting.AQUA, log != null
            ? "Village online/offline log recording to: " + log
            : "Village online/offline log could NOT be opened (see server log).");
        return 1;
    }

    private static int stop(CommandContext<CommandSourceStack> ctx) {
        // Captured before stop so the path can still be named after stopping. It is only shown
        // when non-null.
        java.nio.file.Path log = com.example.villagerecruits.profiler.VillageLoadTracker.currentFile();
        com.example.villagerecruits.profiler.VRProfiler.stop();
        msg(ctx, ChatFormatting.YELLOW, "Profiler STOPPED. Data kept — use /vrprofiler report.");
        if (log != null) msg(ctx, ChatFormatting.AQUA, "Village online/offline log closed: " + log);
        return 1;
    }

    private static int reset(CommandContext<CommandSourceStack> ctx) {
        com.example.villagerecruits.profiler.VRProfiler.reset();
        msg(ctx, ChatFormatting.AQUA, "Profiler counters RESET.");
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        // Elapsed milliseconds are divided by 1000.0 for display, e.g. 12345 ms shows as "12.3s".
        msg(ctx, ChatFormatting.AQUA, String.format(
            "Profiler: %s | window %.1fs (~%d ticks) | %d samples",
            com.example.villagerecruits.profiler.VRProfiler.isEnabled() ? "RUNNING" : "stopped",
            com.example.villagerecruits.profiler.VRProfiler.elapsedMillis() / 1000.0,
            com.example.villagerecruits.profiler.VRProfiler.elapsedTicks(),
            com.example.villagerecruits.profiler.VRProfiler.sampleCount()));
        return 1;
    }

    private static int report(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().m_81372_();
        // A Report comes back even when the file could not be written. In that case r.file is null
        // and r.error carries the reason (see below).
        com.example.villagerecruits.profiler.VRProfiler.Report r =
            com.example.villagerecruits.profiler.VRProfiler.buildAndWrite(level);
        msg(ctx, ChatFormatting.GOLD, "=== Village Recruits profile ===");
        // Stampa in chat il report riga per riga, saltando le righe di cornice
        // e quelle vuote.
        int printed = 0;
        for (String line : r.text.split("\n")) {
            // Frame lines starting with "====" and blank lines are skipped and do not count toward
            // the 40-line cap.
            if (line.startsWith("====") || line.isBlank()) continue;
            ctx.getSource().m_288197_(() -> Component.m_237113_(line)
                .m_130940_(ChatFormatting.GRAY), false);
            // The truncation note follows the 40th printed line whether or not more lines remain.
            if (++printed >= 40) { // cap di sicurezza per non floodare la chat
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "… (truncated — see file for full report)")
                    .m_130940_(ChatFormatting.DARK_GRAY), false);
                break;
            }
        }
        // The chat summary comes from r.text, so it was already printed even when writing the file
        // failed.
        if (r.file != null) {
            msg(ctx, ChatFormatting.GREEN, "Full report written to: " + r.file);
        } else {
            msg(ctx, ChatFormatting.RED, "Could not write report file: " + r.error
                + " (chat summary above is still valid)");
        }
        return 1;
    }

    private static void msg(CommandContext<CommandSourceStack> ctx, ChatFormatting color, String text) {
        ctx.getSource().m_288197_(() -> Component.m_237113_(text).m_130940_(color), false);
    }
}
