/*
 * Produces the blocking problems and warnings for a production building, picked by its
 * ProductionSubtype. check is the only entry point; StructureRequirements calls it with the chest
 * count it already scanned. Mines need an open pair of floor blocks near the centre. Forges need
 * nothing beyond the chest rule. Every other subtype needs a work area of at least MIN_AREA_SIDE
 * on both horizontal sides, and farms and pens get further warnings. All findings are collected
 * into two lists and returned as one StructureRequirements.Report.
 */
package com.example.villagerecruits.structures.ingame;

import com.example.villagerecruits.structures.production.ProductionSubtype;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Checks what a production building needs, chosen by what it produces.
 */
public final class ProductionRequirements {
    private ProductionRequirements() {}

    /**
     * Smallest side a work area may have; also how far from the middle of a
     * mine's floor the shaft opening is looked for.
     */
    private static final int MIN_AREA_SIDE = 3;

    /**
     * The chest count is supplied by the caller rather than scanned here. A missing subtype or box
     * ends the check at once with that single blocking entry, so later rules never see null.
     * Otherwise the chest rule runs first and the subtype rule adds to the same lists.
     */
    public static StructureRequirements.Report check(
            ServerLevel level,
            ProductionSubtype subtype,
            StructureSelection.Box box,
            StructureSelection.Box areaBox,
            int chests) {
        List<String> blocking = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        if (subtype == null) {
            blocking.add("Pick what this building produces.");
            return new StructureRequirements.Report(blocking, warnings);
        }
        if (box == null) {
            blocking.add("Set both corners of the building.");
            return new StructureRequirements.Report(blocking, warnings);
        }

        // Zero chests blocks use, while two or more only warns, because a deposit chest still
        // exists.
        if (chests == 0) {
            blocking.add("No chest inside. Put one where the worker should drop what it produces.");
        } else if (chests > 1) {
            warnings.add(chests + " chests inside — the deposit chest will be one of them, and which one is not predictable. One is better.");
        }

        // Each subtype other than MINE and FORGE falls through to checkWorkArea, including FARM,
        // WOOL, COW and LUMBER.
        switch (subtype) {
            case MINE -> checkMine(level, box, blocking);
            case FORGE -> {
                // A forge has no worker, so a work area means nothing here.
                if (areaBox != null) {
                    warnings.add("A forge has no worker, so the work area is ignored.");
                }
            }
            default -> checkWorkArea(level, subtype, box, areaBox, blocking, warnings);
        }
        return new StructureRequirements.Report(blocking, warnings);
    }

    private static void checkMine(ServerLevel level, StructureSelection.Box box, List<String> blocking) {
        // Integer division truncates toward zero. A span of 0..5 gives 2, and a span of -5..-2
        // gives -7/2 = -3.
        int cx = (box.min().m_123341_() + box.max().m_123341_()) / 2;
        int cz = (box.min().m_123343_() + box.max().m_123343_()) / 2;
        // The opening is only looked for in the lowest layer of the box.
        int floorY = box.min().m_123342_();

        if (!hasShaftMouth(level, box, cx, cz, floorY)) {
            blocking.add("No shaft opening. Leave two side-by-side blocks of the floor open "
                    + "within " + MIN_AREA_SIDE + " blocks of the middle — that is where the miner digs down.");
        }
    }

    /**
     * Looks for two side-by-side open blocks in the floor near the middle, inside the building.
     */
    private static boolean hasShaftMouth(ServerLevel level, StructureSelection.Box box, int cx, int cz, int y) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The search square reaches MIN_AREA_SIDE blocks either way from the centre, clipped to
        // the box. For a box spanning 0..4 with cx = 2, dx runs from max(-3, -2) = -2 to min(3, 2)
        // = 2.
        int maxDx = Math.min(MIN_AREA_SIDE, box.max().m_123341_() - cx), maxDz = Math.min(MIN_AREA_SIDE, box.max().m_123343_() - cz);
        for (int dx = Math.max(-MIN_AREA_SIDE, box.min().m_123341_() - cx); dx <= maxDx; dx++) {
            for (int dz = Math.max(-MIN_AREA_SIDE, box.min().m_123343_() - cz); dz <= maxDz; dz++) {
                // Only the +x and +z neighbours are tried, because the pair in the other direction
                // is found when the loop reaches the other block of the pair.
                if (isOpen(level, p.m_122178_(cx + dx, y, cz + dz))) {
                    // the neighbour in +x or +z, still inside the search square and the building, must be open too
                    if (dx + 1 <= maxDx && isOpen(level, p.m_122178_(cx + dx + 1, y, cz + dz))) return true;
                    if (dz + 1 <= maxDz && isOpen(level, p.m_122178_(cx + dx, y, cz + dz + 1))) return true;
                }
            }
        }
        // An open block without an open neighbour inside the clipped square does not count, so a
        // lone hole fails.
        return false;
    }

    private static boolean isOpen(ServerLevel level, BlockPos pos) {
        // A block counts as open exactly when its state passes the m_60795_ test. The mine check,
        // and blocksAnimal through the same test, rely on this.
        return level.m_8055_(pos).m_60795_();
    }

    private static void checkWorkArea(ServerLevel level, ProductionSubtype subtype,
                                      StructureSelection.Box box, StructureSelection.Box areaBox,
                                      List<String> blocking, List<String> warnings) {
        // With no area selected, the size and contents checks cannot run, so this is the only
        // finding added for the area.
        if (areaBox == null) {
            blocking.add("No work area. Select the " + areaNoun(subtype)
                    + " with the two green corner buttons.");
            return;
        }
        // Sides are inclusive block counts. Corners at 10 and 11 give w = 2, which is blocked as
        // too small. Height is never measured.
        int w = areaBox.max().m_123341_() - areaBox.min().m_123341_() + 1;
        int d = areaBox.max().m_123343_() - areaBox.min().m_123343_() + 1;
        if (w < MIN_AREA_SIDE || d < MIN_AREA_SIDE) {
            blocking.add("The work area is " + w + "x" + d + " — too small to work. At least "
                    + MIN_AREA_SIDE + "x" + MIN_AREA_SIDE + ".");
            // Returning here skips the water, soil and fence checks on an undersized area.
            return;
        }

        switch (subtype) {
            case FARM -> {
                if (!hasWater(level, areaBox)) {
                    warnings.add("No water in or next to the field — crops will dry out. Put water within 4 blocks of the soil.");
                }
                if (!mostlyFarmable(level, areaBox)) {
                    warnings.add("Most of the field is not dirt or grass, so there is little for the farmer to plow.");
                }
            }
            case WOOL, COW -> {
                if (!fenced(level, areaBox)) {
                    warnings.add("The pen does not look closed — animals will wander off. Fence it in (a gate is fine).");
                }
            }
            default -> { }
        }
    }

    private static String areaNoun(ProductionSubtype subtype) {
        return switch (subtype) {
            case FARM -> "field to plow";
            case WOOL, COW -> "pen the animals live in";
            case LUMBER -> "patch of ground to grow and fell trees on";
            default -> "area the worker works in";
        };
    }

    private static boolean hasWater(ServerLevel level, StructureSelection.Box area) {
        // The area is grown by 4 on every axis and then scanned block by block for a fluid
        // matching the tag. That gives the "within 4 blocks" promised by the warning.
        return count(level, inflate(area, 4), s -> s.m_60819_().m_205070_(FluidTags.f_13131_)) > 0;
    }

    private static boolean mostlyFarmable(ServerLevel level, StructureSelection.Box area) {
        int total = 0;
        int good = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = area.min().m_123341_(); x <= area.max().m_123341_(); x++) {
            for (int z = area.min().m_123343_(); z <= area.max().m_123343_(); z++) {
                // total counts columns, not blocks, so the ratio below is per column of the area.
                total++;
                // A column counts if any block in it, at any height of the area, is soil.
                for (int y = area.min().m_123342_(); y <= area.max().m_123342_(); y++) {
                    BlockState s = level.m_8055_(p.m_122178_(x, y, z));
                    if (s.m_60713_(Blocks.f_50493_) || s.m_60713_(Blocks.f_50440_)
                            || s.m_60713_(Blocks.f_50093_)) {
                        good++;
                        break;
                    }
                    if (s.m_60713_(Blocks.f_50546_) || s.m_60713_(Blocks.f_152549_)) {
                        good++;
                        break;
                    }
                }
            }
        }
        // Half or more of the columns must qualify. For a 3x3 field, total = 9 and good must be at
        // least 5, since 5*2 = 10 >= 9.
        return total == 0 || good * 2 >= total;
    }

    private static boolean fenced(ServerLevel level, StructureSelection.Box area) {
        // A fence should run along the border. Count border columns that have
        // a solid block at floor level or one above; require at least 80% of them.
        int total = 0;
        int closed = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Only the bottom layer of the area and the layer above it are tested for each border
        // column.
        int y = area.min().m_123342_();
        for (int x = area.min().m_123341_(); x <= area.max().m_123341_(); x++) {
            // The first pass takes the whole min-z and max-z rows, corners included.
            for (int z : new int[]{area.min().m_123343_(), area.max().m_123343_()}) {
                total++;
                if (blocksAnimal(level, p.m_122178_(x, y, z)) || blocksAnimal(level, p.m_122178_(x, y + 1, z))) {
                    closed++;
                }
            }
        }
        // This pass excludes the first and last z so the corners are not counted twice. A 5x5 area
        // gives 10 + 6 = 16 border columns. The earlier size check keeps both sides at 3 or more,
        // so the two rows never coincide.
        for (int z = area.min().m_123343_() + 1; z < area.max().m_123343_(); z++) {
            for (int x : new int[]{area.min().m_123341_(), area.max().m_123341_()}) {
                total++;
                if (blocksAnimal(level, p.m_122178_(x, y, z)) || blocksAnimal(level, p.m_122178_(x, y + 1, z))) {
                    closed++;
                }
            }
        }
        // At least 80% must be closed, in integer form. With 16 columns, 10*closed >= 128 needs
        // closed >= 13, so up to three gaps, such as a gate, still pass.
        return total == 0 || closed * 10 >= total * 8;
    }

    private static boolean blocksAnimal(ServerLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // A block stops animals only when it fails the open test and the value from m_60812_ at
        // that position fails m_83281_.
        return !s.m_60795_() && !s.m_60812_(level, pos).m_83281_();
    }

    private static StructureSelection.Box inflate(StructureSelection.Box b, int by) {
        // The min corner is shifted by -by and the max by +by on all three axes, keeping the box
        // ordered for positive by.
        return new StructureSelection.Box(b.min().m_7918_(-by, -by, -by), b.max().m_7918_(by, by, by));
    }

    /**
     * Visits every block of the box, inclusive on all axes, so cost grows with volume. A 5x2x5
     * area inflated by 4 is 13x10x13 = 1690 lookups.
     */
    private static int count(ServerLevel level, StructureSelection.Box box, Predicate<BlockState> test) {
        int n = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = box.min().m_123341_(); x <= box.max().m_123341_(); x++) {
            for (int y = box.min().m_123342_(); y <= box.max().m_123342_(); y++) {
                for (int z = box.min().m_123343_(); z <= box.max().m_123343_(); z++) {
                    if (test.test(level.m_8055_(p.m_122178_(x, y, z)))) n++;
                }
            }
        }
        return n;
    }
}
