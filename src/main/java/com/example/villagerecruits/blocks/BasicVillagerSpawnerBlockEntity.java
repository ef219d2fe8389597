package com.example.villagerecruits.blocks;

import com.example.villagerecruits.faction.VillageFactionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The villager spawner: every {@link #SPAWN_INTERVAL} ticks it adds a villager beside itself while the village
 * around it (beds and villagers within the village radius) has fewer villagers than beds.
 * {@code /vr disable_spawner|enable_spawner} turns every spawner off or on.
 */
public class BasicVillagerSpawnerBlockEntity extends BlockEntity {
    public static boolean DISABLE_SPAWNER = false;
    /** Ticks between two looks at the village. */
    public static final int SPAWN_INTERVAL = 600;
    private static final Direction[] SIDES = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    public BasicVillagerSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(VRBlocks.BASIC_VILLAGER_SPAWNER_BE.get(), pos, state);
    }

    static void serverTick(Level level, BlockPos pos) {
        if (DISABLE_SPAWNER || level.m_46467_() % SPAWN_INTERVAL != 0 || !(level instanceof ServerLevel sl)) return;
        int r = VillageFactionManager.VILLAGE_RADIUS;
        long beds = sl.m_8904_().m_27121_(h -> h.m_203565_(PoiTypes.f_218060_), pos, r, PoiManager.Occupancy.ANY);
        if (sl.m_45976_(Villager.class, new AABB(pos).m_82377_(r, 24, r)).size() >= beds) return;
        BlockPos at = pos.m_7494_();
        for (Direction d : SIDES) {
            BlockPos side = pos.m_121945_(d);
            if (sl.m_8055_(side).m_60795_() && sl.m_8055_(side.m_7494_()).m_60795_()) {
                at = side;
                break;
            }
        }
        Villager v = EntityType.f_20492_.m_20615_(sl);
        if (v == null) return;
        v.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        sl.m_7967_(v);
    }
}
