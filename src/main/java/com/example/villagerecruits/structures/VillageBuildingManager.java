/*
 * Checks a village slot and starts a building on it. tryBuildStructure looks up the slot's
 * faction. When construction is enabled in VRConfig, it hands the whole job to
 * WorkerBuildDispatcher. Otherwise it finds a ground position from the slot, picks a facing from
 * where the slot lies relative to the faction center, and tests four points around that ground
 * position before calling VanillaStructurePlacer.placeAsync. The class has no fields, so each call
 * works only from the level, the faction registry and the config.
 */
package com.example.villagerecruits.structures;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.BlastFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CartographyTableBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FletchingTableBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.SmithingTableBlock;
import net.minecraft.world.level.block.SmokerBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.state.BlockState;

public class VillageBuildingManager {

    public enum FacingDirection {
        NORTH, SOUTH, EAST, WEST
    }

    /**
     * Tests only the state's block, not its properties. It is true when the block is an instance
     * of any listed block class, when its default state matches a listed Blocks entry through
     * m_60713_, or when it is the same object as one of the last four Blocks constants.
     */
    private static boolean isVillagerStructure(BlockState state) {
        Block block = state.m_60734_();

        return block instanceof BedBlock
                || block instanceof DoorBlock
                || block instanceof BellBlock
                || block instanceof TorchBlock
                || block instanceof LanternBlock
                || block instanceof LecternBlock
                || block instanceof BarrelBlock
                || block instanceof ChestBlock
                || block instanceof CampfireBlock
                || block instanceof ComposterBlock
                || block instanceof BlastFurnaceBlock
                || block instanceof SmokerBlock
                || block instanceof CraftingTableBlock
                || block instanceof GrindstoneBlock
                || block instanceof LoomBlock
                || block instanceof SmithingTableBlock
                || block instanceof StonecutterBlock
                || block instanceof FletchingTableBlock
                || block instanceof CartographyTableBlock
                || block.m_49966_().m_60713_(Blocks.f_50705_)
                || block.m_49966_().m_60713_(Blocks.f_50741_)
                || block.m_49966_().m_60713_(Blocks.f_50742_)
                || block.m_49966_().m_60713_(Blocks.f_50743_)
                || block.m_49966_().m_60713_(Blocks.f_50744_)
                || block.m_49966_().m_60713_(Blocks.f_50745_)
                || block.m_49966_().m_60713_(Blocks.f_220865_)
                || block.m_49966_().m_60713_(Blocks.f_271304_)
                || block.m_49966_().m_60713_(Blocks.f_244477_)
                || block.m_49966_().m_60713_(Blocks.f_50655_)
                || block.m_49966_().m_60713_(Blocks.f_50656_)
                || block == Blocks.f_50222_
                || block == Blocks.f_50224_
                || block == Blocks.f_50223_
                || block == Blocks.f_50225_;
    }

    /**
     * Steps from pos by m_7495_ while the y value stays above level.m_141937_() and m_60795_ holds
     * for the state there, then returns m_7494_ of the stop point. The y test ends the loop even
     * if every state passes.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos pos) {
        BlockPos current = pos;
        while (current.m_123342_() > level.m_141937_() && level.m_8055_(current).m_60795_()) {
            current = current.m_7495_();
        }
        return current.m_7494_();
    }

    /**
     * The larger horizontal offset decides. For example, dx = 5 and dz = -3 give EAST, and dx = -2
     * and dz = 7 give SOUTH. A tie goes to the z branch, so dx = 4 and dz = 4 give SOUTH, and a
     * slot on the center itself gives NORTH.
     */
    private static FacingDirection getFacingForSlot(BlockPos slot, BlockPos center) {
        int dx = slot.m_123341_() - center.m_123341_();
        int dz = slot.m_123343_() - center.m_123343_();

        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? FacingDirection.EAST : FacingDirection.WEST;
        } else {
            return dz > 0 ? FacingDirection.SOUTH : FacingDirection.NORTH;
        }
    }

    /**
     * An unknown faction, or one without a center, returns false before any check, since the
     * facing needs that center.
     */
    public static boolean tryBuildStructure(ServerLevel level, String factionID, BlockPos slot) {
        VillageFaction faction = VillageFactionManager.getFaction(factionID);
        if (faction == null || faction.center == null) return false;

        // On this path the result is whatever dispatch returns, and the ground, facing and area
        // checks below are skipped.
        if (VRConfig.COMMON.CONSTRUCTION_ENABLED.get()) {
            return WorkerBuildDispatcher.dispatch(level, factionID, slot);
        }

        BlockPos ground = findGround(level, slot);
        FacingDirection facing = getFacingForSlot(slot, faction.center);

        if (!isAreaClear(level, ground)) return false;

        // placeAsync gets the original slot, not the ground position used by the area check.
        // Nothing is read back from it, so true only means the placement was requested.
        VanillaStructurePlacer.placeAsync(level, slot, facing);

        return true;
    }

    /**
     * Samples four points on one y level: the origin and its offsets (12,0,0), (0,0,12) and
     * (12,0,12) through m_7918_. Each must pass m_60795_, and blocks between them are never
     * tested.
     */
    private static boolean isAreaClear(ServerLevel level, BlockPos origin) {
        BlockPos[] points = {
                origin,
                origin.m_7918_(12, 0, 0),
                origin.m_7918_(0, 0, 12),
                origin.m_7918_(12, 0, 12)
        };

        for (BlockPos p : points) {
            if (!level.m_8055_(p).m_60795_()) return false;
        }

        return true;
    }

}
