// Stand-in for Minecraft's ForcedChunksSavedData (not served by any registry): only the members this mod calls.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.world.ForgeChunkManager;

import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The level's force-loaded chunks, saved as data/chunks.dat: vanilla's /forceload set
 * (ServerLevel.setChunkForced) plus Forge's block- and entity-owned mod tickets.
 */
public class ForcedChunksSavedData extends SavedData {
    public static final String FILE_ID = "chunks";

    private final LongSet chunks = new LongOpenHashSet();
    private final ForgeChunkManager.TicketTracker<BlockPos> blockForcedChunks = new ForgeChunkManager.TicketTracker<>();
    private final ForgeChunkManager.TicketTracker<UUID> entityForcedChunks = new ForgeChunkManager.TicketTracker<>();

    /** The level's instance (created empty when nothing was ever forced). */
    public static ForcedChunksSavedData of(ServerLevel level) {
        return level.m_8895_().m_164861_(ForcedChunksSavedData::m_151483_, ForcedChunksSavedData::new, FILE_ID);
    }

    public LongSet m_46116_() { return chunks; } // getChunks

    public ForgeChunkManager.TicketTracker<BlockPos> getBlockForcedChunks() { return blockForcedChunks; }

    public ForgeChunkManager.TicketTracker<UUID> getEntityForcedChunks() { return entityForcedChunks; }

    /** Whether anything forces the chunk; with {@code tickingOnly}, whether it keeps it entity-ticking. */
    public boolean isForced(long chunk, boolean tickingOnly) {
        return chunks.contains(chunk) || blockForcedChunks.covers(chunk, tickingOnly) || entityForcedChunks.covers(chunk, tickingOnly);
    }

    public static ForcedChunksSavedData m_151483_(CompoundTag tag) { // load
        ForcedChunksSavedData data = new ForcedChunksSavedData();
        for (long c : tag.m_128467_("Forced")) data.chunks.add(c);
        readTickets(tag.m_128437_("BlockForced", Tag.TAG_COMPOUND), data.blockForcedChunks, t -> BlockPos.m_122022_(t.m_128454_("Owner")));
        readTickets(tag.m_128437_("EntityForced", Tag.TAG_COMPOUND), data.entityForcedChunks, t -> t.m_128342_("Owner"));
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) { // save
        tag.m_128388_("Forced", chunks.toLongArray());
        tag.m_128365_("BlockForced", writeTickets(blockForcedChunks, (t, pos) -> t.m_128356_("Owner", pos.m_121878_())));
        tag.m_128365_("EntityForced", writeTickets(entityForcedChunks, (t, id) -> t.m_128362_("Owner", id)));
        return tag;
    }

    private static <T extends Comparable<? super T>> ListTag writeTickets(ForgeChunkManager.TicketTracker<T> tracker,
                                                                         BiConsumer<CompoundTag, T> writeOwner) {
        ListTag list = new ListTag();
        write(list, tracker.getChunks(), false, writeOwner);
        write(list, tracker.getTickingChunks(), true, writeOwner);
        return list;
    }

    private static <T extends Comparable<? super T>> void write(ListTag list, Map<ForgeChunkManager.TicketOwner<T>, LongSet> map,
                                                               boolean ticking, BiConsumer<CompoundTag, T> writeOwner) {
        for (Map.Entry<ForgeChunkManager.TicketOwner<T>, LongSet> e : map.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Mod", e.getKey().getModId());
            writeOwner.accept(t, e.getKey().getOwner());
            t.m_128379_("Ticking", ticking);
            t.m_128388_("Chunks", e.getValue().toLongArray());
            list.add(t);
        }
    }

    private static <T extends Comparable<? super T>> void readTickets(ListTag list, ForgeChunkManager.TicketTracker<T> tracker,
                                                                     Function<CompoundTag, T> readOwner) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            ForgeChunkManager.TicketOwner<T> owner = new ForgeChunkManager.TicketOwner<>(t.m_128461_("Mod"), readOwner.apply(t));
            for (long c : t.m_128467_("Chunks")) tracker.add(owner, c, t.m_128471_("Ticking"));
        }
    }
}
