/*
 * Runs a verification session per operator for one structure key, held in a static map by player
 * UUID. startForKey places a preview a few blocks from the player and records the world blocks it
 * covers. Rotate turns the stored meta's facing by 90 degrees and places the preview again. Accept
 * and refuse write the verdict and size into the store, plus type and a meta file for in-game
 * keys, then stop. Stop puts the world blocks back and, when a rotate ran without a verdict, the
 * original facing.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.datapack.InGameWorldPack;
import com.example.villagerecruits.structures.ingame.InGameStructurePack;
import com.example.villagerecruits.structures.meta.StructureMeta;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.meta.StructureType;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;
import com.google.gson.Gson;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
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
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrtest &lt;key&gt; — the verification test of one structure (the structure editor's "Verify" starts it too):
 * a preview is placed next to the operator as villages place it for a road to the south (the gold row).
 * /vrtest rotate turns the structure's base facing until its entrance faces that road; accept verifies it with
 * that facing and its size (in-game structures also get their type and a meta file in the world pack),
 * refuse de-verifies it, stop leaves it as it was.
 */
public final class VRTestCommand {
    private VRTestCommand() {}

    /**
     * The same flags are used for placing the preview and for restoring, so both write blocks the
     * same way.
     */
    private static final int PAD_FLAGS = 18;
    /**
     * One session per player, and startForKey stops any earlier one first.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private static final class Session {
        String key;
        BlockPos origin;
        Integer facing;                           // the meta's facing before the first rotate, put back by stop
        /**
         * May list a position twice, because saved keeps only its first world state and restoring
         * writes that state each time.
         */
        final List<BlockPos> placed = new ArrayList<>();
        final Map<BlockPos, BlockState> saved = new HashMap<>();  // world blocks under the preview
    }

    /**
     * The key argument is greedy, so it takes the rest of the line, spaces included.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("vrtest")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("rotate").executes(ctx -> rotate(ctx.getSource())))
                .then(Commands.m_82127_("accept").executes(ctx -> verdict(ctx.getSource(), true)))
                .then(Commands.m_82127_("refuse").executes(ctx -> verdict(ctx.getSource(), false)))
                .then(Commands.m_82127_("stop").executes(ctx -> stop(ctx.getSource())))
                .then(Commands.m_82129_("key", StringArgumentType.greedyString())
                        .executes(ctx -> startForKey(ctx.getSource(), StringArgumentType.getString(ctx, "key")))));
    }

    /**
     * Returns 1 on start and 0 when the source is not a player or the key yields no base blocks.
     */
    public static int startForKey(CommandSourceStack src, String key) {
        ServerPlayer p = src.m_230896_();
        if (p == null) { msg(src, "§cOnly a player."); return 0; }
        ServerLevel level = (ServerLevel) p.m_9236_();
        // Checked before anything else, so a bad key leaves a running session untouched.
        if (WorkerStructureProvider.baseNbt(level, p.m_20183_(), key) == null) { msg(src, "§c" + key + " has no blocks to test."); return 0; }
        // Ends the old session, restoring its blocks and facing, before the new preview is placed.
        stop(src);
        Session s = new Session();
        s.key = key;
        // Three blocks toward +x and +z, at the surface height of that column, so the preview does
        // not enclose the operator.
        int ox = p.m_20183_().m_123341_() + 3, oz = p.m_20183_().m_123343_() + 3;
        s.origin = new BlockPos(ox, level.m_6924_(Heightmap.Types.WORLD_SURFACE, ox, oz), oz);
        SESSIONS.put(p.m_20148_(), s);
        preview(level, s);
        msg(src, "§e=== Verifying §b" + key + " §e===  §7Rotate it until its entrance faces the §6gold road§7, then accept.");
        controls(src);
        return 1;
    }

    private static int rotate(CommandSourceStack src) {
        Session s = session(src);
        if (s == null) { msg(src, "§cNo test running. /vrtest <key>"); return 0; }
        StructureMeta m = meta(s.key);
        // Recorded only on the first rotate, so stop puts back the facing from before the test and
        // not from an earlier turn.
        if (s.facing == null) s.facing = m.facing;
        // Cycles 0, 90, 180, 270 and back to 0; 270 + 90 = 360 % 360 = 0.
        m.facing = (m.facing + 90) % 360;
        // Placement reads the facing from the stored meta, so changing m is enough for the new
        // preview to turn.
        preview((ServerLevel) src.m_230896_().m_9236_(), s);
        msg(src, "§bBase facing now §f" + m.facing + "°");
        controls(src);
        return 1;
    }

    private static int verdict(CommandSourceStack src, boolean ok) {
        Session s = session(src);
        if (s == null) { msg(src, "§cNo test running. /vrtest <key>"); return 0; }
        ServerLevel level = (ServerLevel) src.m_230896_().m_9236_();
        StructureMeta m = meta(s.key);
        m.verified = ok;
        // Read again at the origin so the stored width, height and depth match what the verdict
        // was given on.
        CompoundTag base = WorkerStructureProvider.baseNbt(level, s.origin, s.key);
        m.width = base.m_128451_("width");
        m.height = base.m_128451_("height");
        m.depth = base.m_128451_("depth");
        String prefix = InGameWorldPack.NAMESPACE + ":";
        // Only keys in the in-game pack's namespace get a type, subtype and meta file; others
        // update the store alone.
        if (s.key.startsWith(prefix)) {
            String id = s.key.substring(prefix.length());
            InGameStructurePack.Entry e = InGameStructurePack.list(level.m_7654_()).get(id);
            if (e != null) {
                m.type = StructureType.parse(e.type());
                m.subtype = e.subtype();
            }
            // A failed write is reported, but the verdict still goes into the store below.
            try {
                InGameWorldPack.writeJson(InGameStructurePack.metaFile(level.m_7654_(), id), new Gson().toJsonTree(m));
            } catch (IOException ex) {
                msg(src, "§cCould not write the meta file: " + ex.getMessage());
            }
        }
        StructureMetaStore.put(m);
        // With facing null, stop below keeps the rotated facing instead of restoring it.
        s.facing = null;                          // the verdict keeps the facing
        msg(src, ok ? "§a✔ Verified: §f" + s.key + " §7(facing " + m.facing + "°) — villages build it."
                : "§c✗ Not verified: §f" + s.key + " §7— villages skip it.");
        // Returns stop's 1 and removes the preview.
        return stop(src);
    }

    /**
     * Returns 1 even when no session runs.
     */
    private static int stop(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_();
        Session s = p == null ? null : SESSIONS.remove(p.m_20148_());
        if (s != null) clear((ServerLevel) p.m_9236_(), s);
        // Only sessions that rotated and got no verdict still hold a facing to put back.
        if (s != null && s.facing != null) meta(s.key).facing = s.facing;
        return 1;
    }

    /** The structure as villages place it for a road to the south, with the road marked in gold. */
    private static void preview(ServerLevel level, Session s) {
        // Restoring first matters: otherwise saved would record the previous preview's blocks as
        // the world under it.
        clear(level, s);
        // Resolved for a road to the south, the side the marker row below is laid on.
        WorkerStructureProvider.Chosen ch = WorkerStructureProvider.resolveForRoad(level, s.origin, s.key, Direction.SOUTH);
        ListTag blocks = ch.nbt.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            BlockPos pos = s.origin.m_7918_(b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z"));
            // Keeps the first state seen, so a position placed twice still restores to the world
            // block.
            s.saved.putIfAbsent(pos, level.m_8055_(pos));
            level.m_7731_(pos, NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), b.m_128469_("state")), PAD_FLAGS);
            s.placed.add(pos);
        }
        // One row across the structure's width at z offset depth, on the origin's level.
        for (int x = 0; x < ch.width; x++) {
            BlockPos pos = s.origin.m_7918_(x, 0, ch.depth);
            s.saved.putIfAbsent(pos, level.m_8055_(pos));
            level.m_7731_(pos, Blocks.f_50074_.m_49966_(), PAD_FLAGS);
            s.placed.add(pos);
        }
    }

    private static void clear(ServerLevel level, Session s) {
        // Writes back each position's saved state, then empties both lists so the next preview
        // starts fresh.
        for (BlockPos pos : s.placed) level.m_7731_(pos, s.saved.get(pos), PAD_FLAGS);
        s.placed.clear();
        s.saved.clear();
    }

    /** The key's meta in the store (added unverified when it has none), which placement reads the facing from. */
    private static StructureMeta meta(String key) {
        StructureMeta m = StructureMetaStore.get(key);
        if (m == null) StructureMetaStore.put(m = new StructureMeta(key));
        return m;
    }

    /**
     * Null for non-player sources or players without a session.
     */
    private static Session session(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_();
        return p == null ? null : SESSIONS.get(p.m_20148_());
    }

    private static void msg(CommandSourceStack src, String s) {
        src.m_288197_(() -> Component.m_237113_(s), false);
    }

    /**
     * One chat line of four clickable entries, each running /vrtest with its subcommand.
     */
    private static void controls(CommandSourceStack src) {
        MutableComponent row = Component.m_237113_("  ");
        for (String[] b : new String[][] {{"[⟳ Rotate]", "rotate"}, {"[✔ Accept]", "accept"}, {"[✗ Refuse]", "refuse"}, {"[Stop]", "stop"}})
            row.m_7220_(Component.m_237113_(b[0] + " ").m_130938_(st -> st.m_131140_(ChatFormatting.AQUA)
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vrtest " + b[1]))));
        src.m_288197_(() -> row, false);
    }
}
