/*
 * Validates a recorded structure against its declared category and returns a Report of blocking
 * problems and warnings. check first walks the box once in scan, tallying the relevant blocks into
 * a Scan. It then dispatches on the lower-cased type to the tower rules, the production rules, or
 * the house and other rules. The production branch forwards the scanned chest count to
 * ProductionRequirements.check and merges its lists. Only blocking entries make a Report fail
 * ok(); warnings never do.
 */
package com.example.villagerecruits.structures.ingame;

import com.example.villagerecruits.structures.production.ProductionSubtype;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Checks whether a structure being recorded actually is what it claims to
 * be.
 *
 * <p>Two kinds of finding exist: what makes the structure unfit to be used
 * at all, and what is merely suspicious.
 */
public final class StructureRequirements {
    private StructureRequirements() {}

    /**
     * Blocks are matched by registry key, so these identifiers must equal the keys returned by
     * ForgeRegistries.BLOCKS.
     */
    private static final ResourceLocation RECRUIT_BLOCK =
            ResourceLocation.fromNamespaceAndPath("recruits", "recruit_block");
    private static final ResourceLocation TOWER_SPAWNER =
            ResourceLocation.fromNamespaceAndPath("village_recruits", "tower_spawner");
    private static final ResourceLocation VILLAGER_SPAWNER =
            ResourceLocation.fromNamespaceAndPath("village_recruits", "basic_villager_spawner");

    /**
     * How many blocks above the tower's base the recruit block may sit.
     */
    private static final int MAX_CENTER_Y_OFFSET = 6;

    /**
     * ok() looks only at blocking, so a report with warnings alone still passes.
     */
    public record Report(List<String> blocking, List<String> warnings) {
        public boolean ok() {
            return blocking.isEmpty();
        }

        public static Report empty() {
            // List.of gives unmodifiable lists, so callers must not add to an empty report.
            return new Report(List.of(), List.of());
        }
    }

    /**
     * Holds per-structure tallies filled in a single pass by scan. The check methods only read it.
     */
    private static final class Scan {
        int chests;
        int beds;
        int recruitBlocks;
        /**
         * These start at the opposite extremes so the first recruit block found sets both. They
         * are meaningful only when recruitBlocks > 0, which checkTower tests before using them.
         */
        int recruitBlockMinY = Integer.MAX_VALUE;
        int recruitBlockMaxY = Integer.MIN_VALUE;
        int towerSpawners;
        int villagerSpawners;
        int waterSources;
    }

    /**
     * The checks that apply depend on the category: a recruit block makes a
     * village centre, so only a tower may carry one.
     */
    public static Report check(ServerLevel level, String type, ProductionSubtype subtype,
                               StructureSelection.Box box, StructureSelection.Box areaBox) {
        List<String> blocking = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        // Returning before scan means a missing box costs no block lookups.
        if (box == null) {
            blocking.add("Set both corners of the building.");
            return new Report(blocking, warnings);
        }

        Scan scan = scan(level, box);

        // true for every category: the tower spawner founds a village where it is placed.
        if (scan.towerSpawners > 0) {
            blocking.add("Contains a Tower Spawner. That block founds a whole village where it is placed — remove it.");
        }

        // A null type becomes "", which lands in the default branch. There,
        // "house".equalsIgnoreCase(null) is false, so no bed warning is raised.
        switch (type == null ? "" : type.toLowerCase(Locale.ROOT)) {
            case "tower" -> checkTower(scan, box, blocking, warnings);
            case "production" -> {
                checkNotACenter(scan, blocking);
                // A null subtype is reported by ProductionRequirements itself, so it is passed
                // through unchecked.
                Report p = ProductionRequirements.check(level, subtype, box, areaBox, scan.chests);
                blocking.addAll(p.blocking());
                warnings.addAll(p.warnings());
            }
            // Any type other than tower or production, including unknown ones, gets the house and
            // other rules.
            default -> checkHouseOrWork(type, scan, blocking, warnings);
        }
        return new Report(blocking, warnings);
    }

    /** Rejects the village-centre markers in anything that is not a tower. */
    private static void checkNotACenter(Scan scan, List<String> blocking) {
        if (scan.recruitBlocks > 0) {
            blocking.add("Contains a recruit block. That is the marker for a village CENTRE "
                    + "and belongs only to a tower — a house carrying one would plant a second centre.");
        }
        if (scan.villagerSpawners > 0) {
            blocking.add("Contains a villager spawner. Only the village's tower should have one.");
        }
    }

    private static void checkHouseOrWork(String type, Scan scan,
                                         List<String> blocking, List<String> warnings) {
        checkNotACenter(scan, blocking);

        boolean house = "house".equalsIgnoreCase(type);
        // Only a type of exactly "house", ignoring case, is expected to hold a bed.
        if (house && scan.beds == 0) {
            warnings.add("No bed. Beds are what raise the village's population cap, so a house without one takes up a plot without letting the village grow.");
        }
        if (scan.waterSources > 0) {
            warnings.add("Contains water. A plot is skipped when the building would place a block in water, so this one may be skipped on some ground.");
        }
    }

    private static void checkTower(Scan scan, StructureSelection.Box box,
                                   List<String> blocking, List<String> warnings) {
        if (scan.recruitBlocks == 0) {
            blocking.add("No recruit block. That block is the village CENTRE — without it the tower is just a building and no village is founded.");
        } else {
            if (scan.recruitBlocks > 1) {
                warnings.add(scan.recruitBlocks + " recruit blocks. One of them becomes the centre and which one is not predictable — keep a single one.");
            }
            // Offsets are measured from the box's lowest layer. Since scan only visits the box,
            // they are never negative.
            int lowFromBase = scan.recruitBlockMinY - box.min().m_123342_();
            int highFromBase = scan.recruitBlockMaxY - box.min().m_123342_();
            // Base y = 64 with a recruit block at y = 72 gives 8 > 6, so the tower is blocked and
            // the message reports the larger offset, 8.
            if (lowFromBase > MAX_CENTER_Y_OFFSET || highFromBase > MAX_CENTER_Y_OFFSET) {
                blocking.add("The recruit block is " + Math.max(lowFromBase, highFromBase)
                        + " blocks above the tower's base — keep it within " + MAX_CENTER_Y_OFFSET
                        + ", or the registered centre no longer lines up with the building.");
            }
        }
        if (scan.villagerSpawners == 0) {
            warnings.add("No villager spawner. The tower is what populates a new village — without one it starts empty.");
        }
        if (scan.chests == 0) {
            warnings.add("No chest. The village's starting storage lives in the tower.");
        } else if (scan.chests > 1) {
            warnings.add(scan.chests + " chests — keep one, or which is the village's storage is not predictable.");
        }
        if (scan.beds == 0) {
            warnings.add("No bed. Beds set the village's starting population cap.");
        }
    }

    private static Scan scan(ServerLevel level, StructureSelection.Box box) {
        Scan s = new Scan();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = box.min().m_123341_(); x <= box.max().m_123341_(); x++) {
            for (int y = box.min().m_123342_(); y <= box.max().m_123342_(); y++) {
                for (int z = box.min().m_123343_(); z <= box.max().m_123343_(); z++) {
                    BlockState st = level.m_8055_(p.m_122178_(x, y, z));
                    // Blocks passing the m_60795_ test are skipped before any counting, so none of
                    // the tallies include them.
                    if (st.m_60795_()) continue;

                    if (st.m_60713_(Blocks.f_50087_)) {
                        s.chests++;
                    }
                    // Only the head part is counted, so each two-block bed adds one.
                    if (st.m_60734_() instanceof BedBlock && st.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) {
                        s.beds++;
                    }
                    if (st.m_60819_().m_76170_()) {
                        s.waterSources++;
                    }
                    // The else-if chain means a block adds to at most one of the three
                    // registry-based tallies.
                    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(st.m_60734_());
                    if (RECRUIT_BLOCK.equals(id)) {
                        s.recruitBlocks++;
                        // Min and max are tracked over all recruit blocks, so checkTower can
                        // reject a tower if any one of them sits too high.
                        s.recruitBlockMinY = Math.min(s.recruitBlockMinY, y);
                        s.recruitBlockMaxY = Math.max(s.recruitBlockMaxY, y);
                    } else if (TOWER_SPAWNER.equals(id)) {
                        s.towerSpawners++;
                    } else if (VILLAGER_SPAWNER.equals(id)) {
                        s.villagerSpawners++;
                    }
                }
            }
        }
        return s;
    }
}
