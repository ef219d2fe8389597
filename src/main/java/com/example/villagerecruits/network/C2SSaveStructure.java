/*
 * Carries a request from the editor to save one in-game structure, and does the save on the
 * server. encode and decode move the id, type, categories, capture flag and subtype in one fixed
 * order. handle runs on the server thread. It checks the sender, then normalizes and validates the
 * id, type and subtype, and stops with a failure reply at the first problem. With capture set, it
 * needs a selection, passes the requirements check, writes the blocks and clears any old
 * verification. Without capture, the block file must already exist. It then builds on any existing
 * descriptor, saves it, reloads the world pack, replies and sends a fresh editor snapshot.
 */
package com.example.villagerecruits.network;

import com.example.villagerecruits.datapack.InGameWorldPack;
import com.example.villagerecruits.structures.ingame.InGameStructurePack;
import com.example.villagerecruits.structures.ingame.StructureRequirements;
import com.example.villagerecruits.structures.ingame.StructureSelection;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Save a structure from the in-game editor.
 *
 * <p>The server validates the request, optionally captures the selected blocks
 * after running the {@link StructureRequirements} check, then writes the
 * descriptor and reloads the world pack.
 */
public class C2SSaveStructure {

    private final String id;
    private final String type;
    /**
     * The list is sent as a count followed by each entry. It is passed to saveDescriptor as
     * received; nothing here checks the entries.
     */
    private final List<String> categories;
    /**
     * True replaces the stored blocks with the current selection. False rewrites only the
     * descriptor over blocks that must already be saved.
     */
    private final boolean capture;
    /**
     * Never null. It is only validated when the type is a production type.
     */
    private final String subtype;

    public C2SSaveStructure(String id, String type, List<String> categories, boolean capture) {
        // Delegates with an empty subtype. That passes validation only for types where
        // isProduction is false.
        this(id, type, categories, capture, "");
    }

    public C2SSaveStructure(String id, String type, List<String> categories, boolean capture,
                            String subtype) {
        this.id = id;
        this.type = type;
        this.categories = categories;
        this.capture = capture;
        // A null subtype becomes "" so that encode always has a value to write.
        this.subtype = subtype == null ? "" : subtype;
    }

    /**
     * The write order is id, type, category count, each category, capture, subtype. decode must
     * read in exactly this order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(id);
        buf.m_130070_(type);
        buf.m_130130_(categories.size());
        for (String c : categories) buf.m_130070_(c);
        buf.writeBoolean(capture);
        buf.m_130070_(subtype);
    }

    /**
     * The category count read here decides how many strings follow. A count of 0 gives an empty
     * list.
     */
    public static C2SSaveStructure decode(FriendlyByteBuf buf) {
        String id = buf.m_130277_();
        String type = buf.m_130277_();
        int count = buf.m_130242_();
        List<String> cats = new ArrayList<>();
        for (int i = 0; i < count; i++) cats.add(buf.m_130277_());
        // Java evaluates arguments left to right. So readBoolean runs before the subtype read,
        // matching encode.
        return new C2SSaveStructure(id, type, cats, buf.readBoolean(), buf.m_130277_());
    }

    public static void handle(C2SSaveStructure msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // enqueueWork defers the body to the server thread. setPacketHandled below runs straight
        // after queuing, not after the work finishes.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = ctx.getSender();
            // With no sender there is no player to check or to reply to, so the packet is dropped
            // silently.
            if (sp == null) return;
            if (!sp.m_20310_(2)) {
                reply(sp, false, List.of("You need permission level 2 to save a structure."));
                return;
            }

            // ── validate everything up front, so a rejected save changes nothing ──
            String id = InGameStructurePack.sanitize(msg.id);
            // sanitize returns null for an id it cannot use. The reply echoes the raw id and
            // describes the accepted form.
            if (id == null) {
                reply(sp, false, List.of(
                        "'" + msg.id + "' is not a usable structure id.",
                        "Use lowercase letters, numbers, _ and - (max 32)."));
                return;
            }
            // Lowercasing with Locale.ROOT makes the type check case-insensitive and unaffected by
            // the server's default locale. A null type becomes "" and then fails the TYPES check.
            String type = msg.type == null ? "" : msg.type.toLowerCase(java.util.Locale.ROOT);
            if (!InGameStructurePack.TYPES.contains(type)) {
                reply(sp, false, List.of(
                        "'" + msg.type + "' is not a structure type.",
                        "Use one of: " + String.join(", ", InGameStructurePack.TYPES) + "."));
                return;
            }
            // A production house has to say what it produces.
            String subtype = msg.subtype == null ? "" : msg.subtype.toLowerCase(java.util.Locale.ROOT);
            // For non-production types the subtype is not checked, and whatever was sent is still
            // passed on.
            if (InGameStructurePack.isProduction(type) && !InGameStructurePack.SUBTYPES.contains(subtype)) {
                reply(sp, false, List.of(
                        "'" + msg.subtype + "' is not something a village produces.",
                        "Use one of: "
                                + String.join(", ", InGameStructurePack.SUBTYPES) + "."));
                return;
            }

            // Holds the success lines in the order they are added. It is only sent when the whole
            // save gets through; each failure sends its own list.
            List<String> out = new ArrayList<>();
            try {
                if (msg.capture) {
                    StructureSelection.Box box = StructureSelection.box(sp);
                    // A null box means not both corners are set, so there is nothing to capture.
                    if (box == null) {
                        reply(sp, false, List.of("Set both corners of the area first."));
                        return;
                    }

                    // ── safety: refuse to save a building a village cannot use ──
                    StructureRequirements.Report report = StructureRequirements.check(
                            sp.m_284548_(), type, ProductionSubtype.parse(subtype), box,
                            StructureSelection.areaBox(sp));
                    // The check runs before capture, so a building that fails it writes no blocks.
                    // The reply is a heading line followed by every blocking reason.
                    if (!report.ok()) {
                        List<String> why = new ArrayList<>();
                        why.add("This building is missing something:");
                        why.addAll(report.blocking());
                        reply(sp, false, why);
                        return;
                    }

                    // capture writes the blocks between the two corners under this id and returns
                    // the size, whose three components appear in the message below.
                    net.minecraft.core.Vec3i size = InGameStructurePack.capture(
                            sp.m_20194_(), sp.m_284548_(), box.min(), box.max(),
                            id, sp.m_36316_().getName());

                    out.add("Captured " + size.m_123341_() + "x" + size.m_123342_()
                            + "x" + size.m_123343_() + " into "
                            + InGameStructurePack.displayPath(id));

                    // New blocks make any earlier verdict stale, so it is always cleared. The
                    // extra line is shown only when a verified state existed.
                    if (unverify(sp, id)) {
                        out.add("The old verification was cleared — verify it again below.");
                    }
                } else if (!java.nio.file.Files.exists(
                        InGameStructurePack.nbtFile(sp.m_20194_(), id))) {
                    // A descriptor-only save is refused unless blocks for this id already exist on
                    // disk.
                    reply(sp, false, List.of(
                            "There are no blocks saved for '" + id + "' yet.",
                            "Select an area and capture it first."));
                    return;
                }

                // Read the existing descriptor *before* overwriting it, so the
                // save can build on what was already there.
                JsonObject original = null;
                // This runs before saveDescriptor overwrites the file. For a new id there is no
                // entry and original stays null.
                InGameStructurePack.Entry existing =
                        InGameStructurePack.list(sp.m_20194_()).get(id);
                if (existing != null) {
                    original = InGameWorldPack.parseJson(existing.rawDescriptor());
                }

                // The current selection's minimum corner and the area selection's
                // two corners are written with the descriptor.
                StructureSelection.Box saveBox = StructureSelection.box(sp);
                // These selections are read again here because on the non-capture path no box was
                // fetched, and either may be null.
                StructureSelection.Box areaSel = StructureSelection.areaBox(sp);
                // Three ints for the selection's minimum corner, or null when there is no
                // selection.
                int[] boxMin = saveBox == null ? null : new int[] {
                        saveBox.min().m_123341_(), saveBox.min().m_123342_(), saveBox.min().m_123343_() };
                // Six ints: the area's minimum corner, then its maximum corner. Null when no area
                // is selected.
                int[] area = areaSel == null ? null : new int[] {
                        areaSel.min().m_123341_(), areaSel.min().m_123342_(), areaSel.min().m_123343_(),
                        areaSel.max().m_123341_(), areaSel.max().m_123342_(), areaSel.max().m_123343_() };
                // Passing original lets saveDescriptor keep what the old descriptor already held.
                InGameStructurePack.saveDescriptor(sp.m_20194_(), id, type, msg.categories, original,
                        subtype, boxMin, area);

                // A production type adds its subtype in parentheses. Any other type ends straight
                // after the type name.
                out.add("Saved " + InGameStructurePack.fullKey(id) + " as a " + type
                        + (InGameStructurePack.isProduction(type) ? " (" + subtype + ")" : "") + ".");

                // Reload so the saved files take effect.
                com.example.villagerecruits.datapack.InGameWorldPack.reload(sp.m_20194_());

                // ── the next step is part of the save, not something to remember ──
                // Towers get no reminder to verify.
                if (!InGameStructurePack.isTower(type)
                        && !com.example.villagerecruits.structures.meta.StructureMetaStore
                                .isVerified(InGameStructurePack.fullKey(id))) {
                    // This runs after the reload, checking the full key. On a capture save the
                    // verdict was just cleared, so this line always appears for non-tower types.
                    out.add("Not verified yet — villages will skip it until you verify it.");
                }

                // The result reply goes out before the snapshot, so the client sees the messages
                // and then the refreshed data.
                reply(sp, true, out);

                // Send the editor a fresh snapshot.
                VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                        S2CStructureEditorData.build(sp, false));

            } catch (IllegalArgumentException e) {
                // This catch must stay ahead of the general one. Its message is shown as it is,
                // with no prefix.
                reply(sp, false, List.of(e.getMessage()));
            } catch (Exception e) {
                // Any other failure, such as a file error, is reported with a prefix. Work already
                // done before the failure is not undone here.
                reply(sp, false, List.of("Could not write the files: " + e.getMessage()));
            }
        });
        // Marks the packet handled at once, even though the queued work may not have run yet.
        ctx.setPacketHandled(true);
    }

    /**
     * Clears this id's verification after its blocks have been replaced: the
     * meta file is deleted and the stored meta is marked unverified.
     *
     * @return whether there was a verdict to clear
     */
    private static boolean unverify(ServerPlayer sp, String id) {
        // The meta store is keyed by the full key, not the bare id.
        String key = InGameStructurePack.fullKey(id);
        // Read before anything is cleared, so the return value reports the state from before this
        // call.
        boolean was = com.example.villagerecruits.structures.meta.StructureMetaStore
                .isVerified(key);
        // A failed file delete is swallowed. The in-memory meta is still marked unverified below.
        try {
            java.nio.file.Files.deleteIfExists(
                    InGameStructurePack.metaFile(sp.m_20194_(), id));
        } catch (Exception ignored) {
            // the in-memory clear below still runs
        }
        com.example.villagerecruits.structures.meta.StructureMeta cleared =
                com.example.villagerecruits.structures.meta.StructureMetaStore.get(key);
        // When no meta is stored, a new one is created so the unverified state is still recorded.
        if (cleared == null) cleared = new com.example.villagerecruits.structures.meta.StructureMeta(key);
        cleared.verified = false;
        com.example.villagerecruits.structures.meta.StructureMetaStore.put(cleared);
        return was;
    }

    /** Sends the editor a result with its messages. */
    static void reply(ServerPlayer sp, boolean ok, List<String> messages) {
        // Sent only to this player, as an S2CEditorResult carrying the given flag and lines.
        VRNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new S2CEditorResult(ok, messages));
    }
}
