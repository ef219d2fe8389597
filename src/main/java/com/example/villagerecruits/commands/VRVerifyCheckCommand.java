/*
 * Runs a per-player review session over every verified structure in StructureMetaStore. start
 * snapshots the verified keys into a queue, beginCurrent resolves each key through
 * WorkerStructureProvider, and placePreview writes its blocks into the world beside the player.
 * rotate re-places the same structure for the next road direction. accept, refuse and skip restore
 * the world through clear and then hand off to advance, which moves to the next key or ends the
 * session. Only refuse writes back to the store, and every world edit is recorded so that clear
 * can undo it.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.structures.meta.StructureMeta;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrverifycheck — walks through every verified structure in StructureMetaStore
 * (all biomes), places a preview of each next to the operator as the provider
 * resolves it for a road direction, and lets the operator keep or de-verify it.
 * /rotate = preview toward the next road direction.
 * /accept|/refuse → StructureMetaStore (verified). No auto-fix.
 *
 * ADMIN (op lv2): /vrverifycheck [start|status|rotate|accept|refuse|skip|stop]
 */
public final class VRVerifyCheckCommand {
    private VRVerifyCheckCommand() {}

    /** Block update flags used when placing and clearing the preview. */
    private static final int PAD_FLAGS = 18;

    /**
     * Holds one session per player UUID. start replaces any existing entry, while stop or reaching
     * the end of the queue removes it.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /** Road directions cycled by rotate, in order S, W, N, E. */
    private static final Direction[] ROADS =
            {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};

    private static final class Session {
        /**
         * A snapshot of the verified keys taken at start. Refusals clear the flag in the store but
         * never shrink this list, so index stays valid.
         */
        final List<String> queue = new ArrayList<>();
        /**
         * Zero-based position in queue of the structure under review. advance increments it, and
         * the session ends once it reaches queue.size().
         */
        int index;
        String currentKey;
        /**
         * Set once per structure in beginCurrent and reused by every rotate, so all orientations
         * are drawn at the same spot.
         */
        BlockPos padOrigin;
        int road;                                 // index in ROADS
        /**
         * Positions written by the preview blocks (placed) and by the marker row (markers), in
         * write order; clear walks both lists.
         */
        final List<BlockPos> placed = new ArrayList<>();
        final List<BlockPos> markers = new ArrayList<>();
        /**
         * putIfAbsent keeps the first state seen at each position. A position written twice, for
         * example by a block and then a marker, still restores to the world's original block.
         */
        final Map<BlockPos, BlockState> saved = new HashMap<>();  // world blocks under the preview
    }

    /**
     * All subcommands share the single requirement on the root, and the bare command behaves like
     * start.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("vrverifycheck")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> start(ctx.getSource()))
                .then(Commands.m_82127_("start").executes(ctx -> start(ctx.getSource())))
                .then(Commands.m_82127_("status").executes(ctx -> status(ctx.getSource())))
                .then(Commands.m_82127_("rotate").executes(ctx -> rotate(ctx.getSource())))
                .then(Commands.m_82127_("accept").executes(ctx -> accept(ctx.getSource())))
                .then(Commands.m_82127_("refuse").executes(ctx -> refuse(ctx.getSource())))
                .then(Commands.m_82127_("skip").executes(ctx -> skip(ctx.getSource())))
                .then(Commands.m_82127_("stop").executes(ctx -> stop(ctx.getSource()))));
    }

    /**
     * Returns 0 when the source is not a player, because placement and the session key both need a
     * player.
     */
    private static int start(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_();
        if (p == null) { msg(src, "§cOnly a player."); return 0; }
        // Every verified structure in the meta store, regardless of biome.
        List<String> keys = new ArrayList<>();
        // Null entries, unverified entries and entries with no key are left out, so the queue
        // holds only keys that can be looked up again.
        for (StructureMeta m : StructureMetaStore.all()) {
            if (m != null && m.verified && m.key != null && !m.key.isEmpty()) keys.add(m.key);
        }
        // An empty queue reports success without creating a session.
        if (keys.isEmpty()) { msg(src, "§7No verified structure to review."); return 1; }
        Session s = new Session();
        s.queue.addAll(keys);
        // The new session is installed before the old preview is cleared. clear only uses the old
        // session's lists, so running start twice restores the first preview's blocks and discards
        // its progress.
        Session old = SESSIONS.put(p.m_20148_(), s);
        if (old != null) clear(p, old);
        msg(src, "§e=== /vrverifycheck ===  §f" + s.queue.size() + " verified structures to review (all biomes).");
        beginCurrent(src, p, s);
        return 1;
    }

    private static int status(CommandSourceStack src) {
        // The total counts the whole store, not the session queue, so it drops as structures are
        // refused.
        long verified = StructureMetaStore.all().stream().filter(m -> m.verified).count();
        msg(src, "§eVerified (total in file): §f" + verified);
        Session s = session(src);
        if (s != null) {
            // Because index is zero-based, the first structure shows as 1/N.
            msg(src, "§eSession: §f" + (s.index + 1) + "/" + s.queue.size()
                    + " §7(current: " + s.currentKey + ", road: " + ROADS[s.road] + ")");
        } else {
            msg(src, "§7No active session. §f/vrverifycheck start");
        }
        return 1;
    }

    private static int rotate(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_();
        Session s = session(src);
        if (s == null || p == null) { msg(src, "§cNo session. /vrverifycheck start"); return 0; }
        // Cycles 0→1→2→3→0: from EAST (3), (3 + 1) % 4 = 0 gives SOUTH again.
        s.road = (s.road + 1) % ROADS.length;     // next road direction
        // Redraws at the unchanged pad origin. The index does not move, so the same structure is
        // shown.
        placePreview(src, p, s);
        msg(src, "§bRoad facing §f" + ROADS[s.road] + "§b: the entrance should face the §6golden road§b.");
        controls(src, s);
        return 1;
    }

    private static int accept(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_();
        Session s = session(src);
        if (s == null || p == null) { msg(src, "§cNo session. /vrverifycheck start"); return 0; }
        // Accept only reports; the store is not touched because the entry is already verified.
        msg(src, "§a✔ Accepted (stays verified): §f" + s.currentKey);
        clear(p, s);
        advance(src, p, s);
        return 1;
    }

    private static int refuse(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_();
        Session s = session(src);
        if (s == null || p == null) { msg(src, "§cNo session. /vrverifycheck start"); return 0; }
        // A key that is no longer in the store is still reported as refused, and the session moves
        // on.
        StructureMeta m = StructureMetaStore.get(s.currentKey);
        // The changed entry is written back through put. The queue is not edited, and since index
        // only moves forward the key is not revisited.
        if (m != null) { m.verified = false; StructureMetaStore.put(m); }
        msg(src, "§c✗ Refused → de-verified and saved: §f" + s.currentKey);
        clear(p, s);
        advance(src, p, s);
        return 1;
    }

    private static int skip(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_();
        Session s = session(src);
        if (s == null || p == null) { msg(src, "§cNo session. /vrverifycheck start"); return 0; }
        msg(src, "§7Skipped (unchanged): §f" + s.currentKey);
        clear(p, s);
        advance(src, p, s);
        return 1;
    }

    private static int stop(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_();
        Session s = session(src);
        // Clearing needs both a player and a session. Without a player nothing is removed, but the
        // closing message is still sent.
        if (s != null && p != null) clear(p, s);
        if (p != null) SESSIONS.remove(p.m_20148_());
        msg(src, "§7/vrverifycheck session closed.");
        return 1;
    }

    private static void advance(CommandSourceStack src, ServerPlayer p, Session s) {
        // Increments before checking: with 3 keys and index 2, the new index 3 ends the session.
        s.index++;
        if (s.index >= s.queue.size()) {
            // Removing the entry ends the session. The callers have already cleared the preview or
            // placed nothing.
            SESSIONS.remove(p.m_20148_());
            long verified = StructureMetaStore.all().stream().filter(m -> m.verified).count();
            msg(src, "§e=== Done ===  §aAll verified structures have been reviewed.");
            msg(src, "§7File: §fconfig/village_recruits/structure_meta.json §7("
                    + verified + " still verified).");
            return;
        }
        // advance and beginCurrent call each other, so each unresolvable key adds another pair of
        // frames until a key resolves or the queue runs out.
        beginCurrent(src, p, s);
    }

    /** Opens the current structure toward the first road direction, places its
     *  preview next to the player and shows the controls; structures that
     *  cannot be resolved are skipped. */
    private static void beginCurrent(CommandSourceStack src, ServerPlayer p, Session s) {
        s.currentKey = s.queue.get(s.index);
        // Each structure starts from SOUTH, whatever road the previous one ended on.
        s.road = 0;                                   // start with the first road direction
        // This resolution only decides whether to skip; placePreview resolves again for the actual
        // placement.
        WorkerStructureProvider.Chosen ch = resolve(p, s.currentKey, ROADS[s.road]);
        if (ch == null) {
            msg(src, "§c[" + (s.index + 1) + "/" + s.queue.size() + "] " + s.currentKey
                    + " not resolvable — skipping.");
            advance(src, p, s);
            return;
        }
        // The pad origin is offset by 3 on x and z from the position read from the player. Its
        // height comes from the WORLD_SURFACE heightmap of that column.
        int ox = p.m_20183_().m_123341_() + 3;
        int oz = p.m_20183_().m_123343_() + 3;
        int oy = level(p).m_6924_(Heightmap.Types.WORLD_SURFACE, ox, oz);
        s.padOrigin = new BlockPos(ox, oy, oz);
        placePreview(src, p, s);
        StructureMeta meta = StructureMetaStore.get(s.currentKey);
        // Missing metadata shows a facing of 0.
        int facing = meta != null ? meta.facing : 0;
        msg(src, "§e[" + (s.index + 1) + "/" + s.queue.size() + "] §b" + s.currentKey);
        msg(src, "§7  placed as §fthe mod rotates it§7 (entrance toward the golden road, base facing "
                + facing + "°). Inspect: does it break when rotated?");
        controls(src, s);
    }

    /**
     * Replaces the previous preview with the structure as the provider resolves
     * it for the current road direction, placed at the pad origin, plus a row
     * of marker blocks across its width at z = depth.
     */
    private static void placePreview(CommandSourceStack src, ServerPlayer p, Session s) {
        ServerLevel level = level(p);
        // clear runs first so the previous orientation is restored before saved is refilled.
        // Otherwise saved would record preview blocks as the world's state.
        clear(p, s);
        WorkerStructureProvider.Chosen ch = resolve(p, s.currentKey, ROADS[s.road]);
        // When resolution fails here, the old preview has already been removed and nothing
        // replaces it.
        if (ch == null) { msg(src, "§cPreview not available."); return; }
        ListTag blocks = ch.nbt.m_128437_("blocks", 10);
        HolderLookup<Block> lookup = level.m_246945_(Registries.f_256747_);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            // Each entry's integer x, y and z values place it relative to the pad origin.
            BlockPos wp = s.padOrigin.m_7918_(b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z"));
            BlockState st;
            // An entry whose state cannot be read is skipped before anything is saved or placed,
            // so it leaves no trace in placed or saved.
            try { st = NbtUtils.m_247651_(lookup, b.m_128469_("state")); }
            catch (Throwable t) { continue; }
            s.saved.putIfAbsent(wp, level.m_8055_(wp));
            level.m_7731_(wp, st, PAD_FLAGS);
            s.placed.add(wp);
        }
        int depth = ch.depth;
        // The marker row covers x = 0..width-1 at y offset 0 and z = depth. With width 5 and depth
        // 7 that is five blocks from (0,0,7) to (4,0,7) relative to the pad origin.
        for (int x = 0; x < ch.width; x++) {
            BlockPos mp = s.padOrigin.m_7918_(x, 0, depth);
            s.saved.putIfAbsent(mp, level.m_8055_(mp));
            level.m_7731_(mp, Blocks.f_50074_.m_49966_(), PAD_FLAGS);
            s.markers.add(mp);
        }
    }

    /**
     * Restores each recorded position to its saved state, then empties all three collections so
     * the next preview starts fresh. A position that appears in both lists is written twice with
     * the same original state.
     */
    private static void clear(ServerPlayer p, Session s) {
        ServerLevel level = level(p);
        for (BlockPos pos : s.placed) level.m_7731_(pos, s.saved.get(pos), PAD_FLAGS);
        for (BlockPos pos : s.markers) level.m_7731_(pos, s.saved.get(pos), PAD_FLAGS);
        s.placed.clear();
        s.markers.clear();
        s.saved.clear();
    }

    /** Resolves the structure through the provider for the given road direction. */
    private static WorkerStructureProvider.Chosen resolve(ServerPlayer p, String key, Direction roadDir) {
        // The provider receives the player's position, not the pad origin.
        return WorkerStructureProvider.resolveForRoad(level(p), p.m_20183_(), key, roadDir);
    }

    private static ServerLevel level(ServerPlayer p) {
        return (ServerLevel) p.m_9236_();
    }

    private static Session session(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_();
        return p == null ? null : SESSIONS.get(p.m_20148_());
    }

    private static void msg(CommandSourceStack src, String s) {
        // Failures while sending feedback are swallowed, so a chat message never aborts a command
        // step.
        try { src.m_288197_(() -> Component.m_237113_(s), false); } catch (Exception ignored) {}
    }

    private static void send(CommandSourceStack src, Component c) {
        try { src.m_288197_(() -> c, false); } catch (Exception ignored) {}
    }

    /** [Rotate][Skip][Stop] + [✔ Accept] [✗ Refuse]. */
    private static void controls(CommandSourceStack src, Session s) {
        // Sends the two button rows; every button re-enters this command with a subcommand.
        send(src, Component.m_237113_("  ")
                .m_7220_(btn("[⟳ Rotate]", "/vrverifycheck rotate",
                        "Show the orientation toward the next road (S→W→N→E)", ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_("  "))
                .m_7220_(btn("[Skip »]", "/vrverifycheck skip", "Leave unchanged and move to the next", ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("  "))
                .m_7220_(btn("[Stop]", "/vrverifycheck stop", "Close the session", ChatFormatting.RED)));
        send(src, Component.m_237113_("  Does it break when rotated? ")
                .m_7220_(btn("[✔ Accept]", "/vrverifycheck accept", "It's fine: stays verified", ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("   "))
                .m_7220_(btn("[✗ Refuse]", "/vrverifycheck refuse", "It breaks: de-verify it (won't be built anymore)", ChatFormatting.RED)));
    }

    private static MutableComponent btn(String label, String cmd, String hover, ChatFormatting color) {
        // A command ending in a space would only be suggested. None of the commands built in
        // controls ends with one, so each button runs its command when clicked.
        ClickEvent.Action action = cmd.endsWith(" ") ? ClickEvent.Action.SUGGEST_COMMAND : ClickEvent.Action.RUN_COMMAND;
        return Component.m_237113_(label).m_130938_(st -> st
                .m_131140_(color).m_131136_(true)
                .m_131142_(new ClickEvent(action, cmd))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hover))));
    }
}
