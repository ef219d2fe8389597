/*
 * Builds, serializes and applies the Structure Editor snapshot that the server sends to the
 * client. On the server, build collects every pack entry with its verified flag, the player's two
 * corners and derived boxes, and optionally a requirement report. encode writes these field by
 * field, and decode reads the same fields in the same order. On the client, handle stores them in
 * VRClientCache on the game thread, turning positions into long triples, and opens the editor home
 * screen when open is true.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.client.structure.StructureEditorClient;
import com.example.villagerecruits.structures.ingame.InGameStructurePack;
import com.example.villagerecruits.structures.ingame.StructureRequirements;
import com.example.villagerecruits.structures.ingame.StructureSelection;
import com.example.villagerecruits.structures.meta.StructureMetaStore;
import com.example.villagerecruits.structures.production.ProductionSubtype;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: everything the Structure Editor GUI needs — the pack overview, the current 3D
 * selection, the derived boxes, requirement-check results and an open request.
 */
public class S2CStructureEditorData {

    /**
     * One pack entry as the editor lists it; verified is not part of the pack entry but is looked
     * up in StructureMetaStore by the entry's full key.
     */
    public record Entry(String id, String type, String subtype, List<String> categories, boolean hasNbt,
                        boolean verified) {}

    /**
     * Any of the six positions below may be null when the player has not set that corner or box;
     * writeCorner and readCorner carry that null across the wire.
     */
    private final List<Entry> entries;
    private final BlockPos cornerA;
    private final BlockPos cornerB;
    private final BlockPos boxMin;
    private final BlockPos boxMax;
    private final BlockPos areaMin;
    private final BlockPos areaMax;
    private final List<String> blocking;
    private final List<String> warnings;
    private final boolean open;

    public S2CStructureEditorData(List<Entry> entries, BlockPos cornerA, BlockPos cornerB, BlockPos boxMin,
                                  BlockPos boxMax, BlockPos areaMin, BlockPos areaMax,
                                  List<String> blocking, List<String> warnings, boolean open) {
        this.entries = entries;
        this.cornerA = cornerA;
        this.cornerB = cornerB;
        this.boxMin = boxMin;
        this.boxMax = boxMax;
        this.areaMin = areaMin;
        this.areaMax = areaMax;
        this.blocking = blocking;
        this.warnings = warnings;
        this.open = open;
    }

    /** Builds the payload without a requirement check (the report stays empty). */
    public static S2CStructureEditorData build(ServerPlayer player, boolean open) {
        // Passing a null type makes the other overload skip the check, so blocking and warnings
        // come from Report.empty().
        return build(player, open, null, null);
    }

    /**
     * Builds the payload for {@code player} — running the requirement check when a type is given
     * and a box is selected.
     *
     * @param open {@code true} to make the client open the Structure Editor GUI
     */
    public static S2CStructureEditorData build(ServerPlayer player, boolean open, String type, String subtype) {
        List<Entry> entries = new ArrayList<>();
        // Entries follow the iteration order of the map's values(), and the client keeps that
        // order.
        for (InGameStructurePack.Entry e : InGameStructurePack.list(player.m_20194_()).values()) {
            boolean verified = StructureMetaStore.isVerified(InGameStructurePack.fullKey(e.id()));
            entries.add(new Entry(e.id(), e.type(), e.subtype(), e.categories(), e.hasNbt(), verified));
        }
        StructureSelection.Box box = StructureSelection.box(player);
        StructureSelection.Box area = StructureSelection.areaBox(player);

        StructureRequirements.Report report = StructureRequirements.Report.empty();
        // The check runs only when type is non-null and non-empty and a box is selected; area may
        // still be null and is passed on as is. For example, a type with no box selected leaves
        // the empty report.
        if (type != null && !type.isEmpty() && box != null) {
            report = StructureRequirements.check(player.m_284548_(), type,
                    ProductionSubtype.parse(subtype), box, area);
        }
        // Each null box or area yields two null positions, which encode later sends as absent.
        return new S2CStructureEditorData(entries,
                StructureSelection.cornerA(player), StructureSelection.cornerB(player),
                box == null ? null : box.min(), box == null ? null : box.max(),
                area == null ? null : area.min(), area == null ? null : area.max(),
                report.blocking(), report.warnings(), open);
    }

    /**
     * Wire order: entry count, then for each entry its id, type, subtype, category count,
     * categories, hasNbt and verified; then the six positions, the blocking list, the warnings
     * list and open. decode must mirror this exactly, so a field added here needs a read at the
     * same spot.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entries.size());
        for (Entry e : entries) {
            buf.m_130070_(e.id());
            buf.m_130070_(e.type());
            buf.m_130070_(e.subtype());
            buf.m_130130_(e.categories().size());
            for (String c : e.categories()) buf.m_130070_(c);
            buf.writeBoolean(e.hasNbt());
            buf.writeBoolean(e.verified());
        }
        writeCorner(buf, cornerA);
        writeCorner(buf, cornerB);
        writeCorner(buf, boxMin);
        writeCorner(buf, boxMax);
        writeCorner(buf, areaMin);
        writeCorner(buf, areaMax);
        writeStrings(buf, blocking);
        writeStrings(buf, warnings);
        buf.writeBoolean(open);
    }

    public static S2CStructureEditorData decode(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String id = buf.m_130277_();
            String type = buf.m_130277_();
            String subtype = buf.m_130277_();
            int catCount = buf.m_130242_();
            List<String> cats = new ArrayList<>();
            for (int c = 0; c < catCount; c++) cats.add(buf.m_130277_());
            // The two readBoolean calls are evaluated left to right, so the first fills hasNbt and
            // the second verified, matching encode.
            entries.add(new Entry(id, type, subtype, cats, buf.readBoolean(), buf.readBoolean()));
        }
        BlockPos a = readCorner(buf);
        BlockPos b = readCorner(buf);
        BlockPos min = readCorner(buf);
        BlockPos max = readCorner(buf);
        BlockPos amin = readCorner(buf);
        BlockPos amax = readCorner(buf);
        List<String> blocking = readStrings(buf);
        List<String> warnings = readStrings(buf);
        // open is the last value written, so it is read last, after every position and both lists.
        return new S2CStructureEditorData(entries, a, b, min, max, amin, amax, blocking, warnings,
                buf.readBoolean());
    }

    /**
     * Writes the size and then each string; an empty list is just a zero count, which readStrings
     * turns back into an empty list.
     */
    private static void writeStrings(FriendlyByteBuf buf, List<String> list) {
        buf.m_130130_(list.size());
        for (String s : list) buf.m_130070_(s);
    }

    private static List<String> readStrings(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(buf.m_130277_());
        return out;
    }

    /**
     * A presence flag precedes each position, so a null position is written as a single false and
     * read back as null.
     */
    private static void writeCorner(FriendlyByteBuf buf, BlockPos pos) {
        buf.writeBoolean(pos != null);
        if (pos != null) buf.m_130064_(pos);
    }

    private static BlockPos readCorner(FriendlyByteBuf buf) {
        return buf.readBoolean() ? buf.m_130135_() : null;
    }

    public static void handle(S2CStructureEditorData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // All cache writes happen on the game thread, and hasStructureEditor is set only after the
        // selection and report fields are stored.
        ctx.enqueueWork(() -> {
            VRClientCache.structureDrafts = msg.entries;
            VRClientCache.structureCornerA = pack(msg.cornerA);
            VRClientCache.structureCornerB = pack(msg.cornerB);
            VRClientCache.structureBoxMin = pack(msg.boxMin);
            VRClientCache.structureBoxMax = pack(msg.boxMax);
            VRClientCache.structureAreaMin = pack(msg.areaMin);
            VRClientCache.structureAreaMax = pack(msg.areaMax);
            VRClientCache.structureBlocking = msg.blocking;
            VRClientCache.structureWarnings = msg.warnings;
            VRClientCache.hasStructureEditor = true;
            // DistExecutor runs openHome only on the client dist, so the reference to the
            // client-only StructureEditorClient class is not reached on a dedicated server.
            if (msg.open) {
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> StructureEditorClient.openHome());
            }
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Copies the three coordinates into the {x,y,z} long layout that VRClientCache documents; a
     * null position stays null.
     */
    private static long[] pack(BlockPos pos) {
        return pos == null ? null : new long[]{pos.m_123341_(), pos.m_123342_(), pos.m_123343_()};
    }
}
