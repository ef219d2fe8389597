/*
 * Queues whole-building placements and places them a fixed batch of blocks per server tick, oldest
 * first. placeAsync chooses a building key for the slot, resolves it toward the facing, sets the
 * origin at the world-surface height of the slot's column and appends the building's block list.
 * onServerTick works only on the placement at the head of the queue, placing each block at its
 * stored offset from the origin and advancing that placement's cursor. It removes the placement
 * once its last block is down.
 */
package com.example.villagerecruits.structures;

import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Puts a building on a slot without builders, the way world generation places structures: a verified building
 * (a barracks when there is one), entrance toward the facing, its corner on the slot's ground, a batch of blocks per
 * tick. Used when construction by workers is off.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VanillaStructurePlacer {
    private VanillaStructurePlacer() {}

    /**
     * With 64 per tick, a building of 200 blocks takes four ticks: 64, 64, 64, then 8.
     */
    public static final int BLOCKS_PER_TICK = 64;

    private static final class Placement {
        final ServerLevel level;
        final BlockPos origin;
        final ListTag blocks;
        /**
         * Index of the next block entry to place; it keeps its value between ticks, so a placement
         * resumes where it stopped.
         */
        int next;

        Placement(ServerLevel level, BlockPos origin, ListTag blocks) {
            this.level = level;
            this.origin = origin;
            this.blocks = blocks;
        }
    }

    /**
     * Later placements wait until the head one is finished.
     */
    private static final ArrayDeque<Placement> QUEUE = new ArrayDeque<>();

    public static void placeAsync(ServerLevel level, BlockPos slot, VillageBuildingManager.FacingDirection facing) {
        String key = WorkerBuildDispatcher.chooseKey(level, slot, WorkerStructureProvider.Category.BARRACKS);
        WorkerStructureProvider.Chosen ch = key == null ? null
                : WorkerStructureProvider.resolveForRoad(level, slot, key, Direction.valueOf(facing.name()));
        // With no key or no resolved building, nothing is queued and the caller is not told.
        if (ch == null) return;
        // The origin's Y comes from the surface of the slot's column, not from the slot's own Y.
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, slot.m_123341_(), slot.m_123343_());
        QUEUE.add(new Placement(level, new BlockPos(slot.m_123341_(), y, slot.m_123343_()), ch.nbt.m_128437_("blocks", 10)));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        Placement p = QUEUE.peek();
        if (event.phase != TickEvent.Phase.END || p == null) return;
        // The loop ends at whichever comes first: the batch limit or the end of the block list.
        for (int n = 0; n < BLOCKS_PER_TICK && p.next < p.blocks.size(); n++, p.next++) {
            CompoundTag b = p.blocks.m_128728_(p.next);
            p.level.m_7731_(p.origin.m_7918_(b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z")),
                    NbtUtils.m_247651_(p.level.m_246945_(Registries.f_256747_), b.m_128469_("state")), 18);
        }
        // The next placement starts only on a later tick, even when this batch was short.
        if (p.next >= p.blocks.size()) QUEUE.poll();
    }
}
