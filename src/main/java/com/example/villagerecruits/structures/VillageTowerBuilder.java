package com.example.villagerecruits.structures;

import com.example.villagerecruits.data.TowerFootprintSaveData;
import com.example.villagerecruits.structures.ingame.InGameStructureLoader;
import com.example.villagerecruits.structures.workers.WorkerStructureProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;

/**
 * A new centre gets a tower saved in the building editor (verified or not; a verified one faces south, as
 * verification fixed it): built with its recruit block on the centre's column and its base at the centre's Y,
 * the columns it stands on recorded in {@link TowerFootprint}. With no tower saved nothing is built.
 */
public final class VillageTowerBuilder {
    private VillageTowerBuilder() {}

    private static final String RECRUIT_BLOCK = "recruits:recruit_block";

    /** Builds a saved tower at {@code center}; false when there is none. */
    public static boolean build(ServerLevel level, BlockPos center) {
        List<WorkerStructureProvider.Chosen> saved = new ArrayList<>();
        for (String key : InGameStructureLoader.towers()) {
            WorkerStructureProvider.Chosen ch = WorkerStructureProvider.resolveForRoad(level, center, key, Direction.SOUTH);
            if (ch != null) saved.add(ch);
        }
        if (saved.isEmpty()) return false;
        WorkerStructureProvider.Chosen tower = saved.get(level.f_46441_.m_188503_(saved.size()));
        ListTag blocks = tower.nbt.m_128437_("blocks", 10);
        int ax = tower.width / 2, az = tower.depth / 2;
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            if (RECRUIT_BLOCK.equals(b.m_128461_("block"))) {
                ax = b.m_128451_("x");
                az = b.m_128451_("z");
            }
        }
        BlockPos origin = center.m_7918_(-ax, 0, -az);
        long[] columns = new long[(tower.width * tower.depth + 63) >> 6];
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            int x = b.m_128451_("x"), z = b.m_128451_("z"), col = z * tower.width + x;
            level.m_7731_(origin.m_7918_(x, b.m_128451_("y"), z),
                    NbtUtils.m_247651_(level.m_246945_(Registries.f_256747_), b.m_128469_("state")), 18);
            columns[col >> 6] |= 1L << (col & 63);
        }
        TowerFootprint.BY_CENTER.put(center.m_121878_(), new TowerFootprint.Print(origin.m_123341_(), origin.m_123343_(),
                origin.m_123342_(), tower.width, tower.height, tower.depth, columns));
        TowerFootprint.invalidateIndex();
        TowerFootprintSaveData.get(level).m_77762_();
        return true;
    }
}
