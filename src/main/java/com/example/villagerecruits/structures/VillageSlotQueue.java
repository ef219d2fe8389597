package com.example.villagerecruits.structures;

import com.example.villagerecruits.structures.cityplan.CityPlanManager;

import java.util.ArrayDeque;
import java.util.Iterator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Slot generation for {@link VillageSlots}: along the four roads out of a centre, from MIN_DISTANCE to ROAD_LENGTH
 * every SLOT_DISTANCE, a slot SIDE_OFFSET to either side, on the ground (not above the centre's, nor on a city plot).
 * Candidates in loaded chunks are taken at once; the others wait here until their chunk is loaded.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageSlotQueue {
    private VillageSlotQueue() {}

    private record Candidate(String factionID, int x, int y, int z) {}

    private static final ArrayDeque<Candidate> QUEUE = new ArrayDeque<>();

    public static void enqueue(ServerLevel level, String factionID, BlockPos center) {
        for (Direction d : Direction.Plane.HORIZONTAL)
            for (int dist = VillageSlots.MIN_DISTANCE; dist <= VillageSlots.ROAD_LENGTH; dist += VillageSlots.SLOT_DISTANCE)
                for (int side = -1; side <= 1; side += 2)
                    QUEUE.add(new Candidate(factionID,
                            center.m_123341_() + d.m_122429_() * dist - d.m_122431_() * side * VillageSlots.SIDE_OFFSET, center.m_123342_(),
                            center.m_123343_() + d.m_122431_() * dist + d.m_122429_() * side * VillageSlots.SIDE_OFFSET));
        drain(level);
    }

    private static void drain(ServerLevel level) {
        for (Iterator<Candidate> it = QUEUE.iterator(); it.hasNext(); ) {
            Candidate c = it.next();
            if (!level.m_7232_(c.x() >> 4, c.z() >> 4)) continue;
            it.remove();
            int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, c.x(), c.z());
            // Not on a building, nor where its building (half the slots' spacing across) would reach a planned lot.
            if (y > c.y() || CityPlanManager.onPlot(c.x(), c.z(), (int) (VillageSlots.SLOT_DISTANCE * 0.8) / 2)) continue;
            VillageSlots.addSlotIfNew(level, c.factionID(), new BlockPos(c.x(), y, c.z()));
        }
    }

    /** The saved slots replace whatever the last world left behind. */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        QUEUE.clear();
        VillageSlots.reset();
        VillageSlotsSaveData.get(event.getServer().m_129783_());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !QUEUE.isEmpty() && event.getServer().m_129921_() % 20 == 0)
            drain(event.getServer().m_129783_());
    }
}
