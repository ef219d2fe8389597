package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.structures.production.VillageProductionManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The physical warehouse behind the material counters: the village's chests hold real items.
 * Units credited before they could be put in a chest wait in the pending pool; units spent that
 * could not be taken out of a chest are recorded as debt. {@link #settle} squares both with the
 * chests whenever a centre is loaded.
 */
public final class VillagePhysicalStock {

    /** Blocks around a centre searched for the village's chests. */
    public static final int CHEST_RADIUS = 24;

    /** The item stored in the chests for each family. */
    private static final Map<ResourceFamily, String> CANONICAL = Map.of(
            ResourceFamily.WOOD, "minecraft:oak_planks", // one unit a plank, as the bills and yields count
            ResourceFamily.STONE, "minecraft:cobblestone",
            ResourceFamily.SAND, "minecraft:sand",
            ResourceFamily.WOOL, "minecraft:white_wool");

    /** The village's chests around one centre. */
    public static final class ChestScan {
        public final List<Container> chests = new ArrayList<>();
        /** True when the chests are production-site chests used for want of warehouse chests. */
        public boolean productionFallback;
        /** False when part of the searched area was not loaded. */
        public boolean complete = true;
    }

    private VillagePhysicalStock() {}

    public static boolean enabled() {
        return VRConfig.COMMON.PHYSICAL_STORAGE.get();
    }

    // ── Pending pool and debt ───────────────────────────────────────────────

    public static int pendingGet(VillageFaction faction, ResourceFamily family) {
        // A negative stored value reads as 0.
        return Math.max(0, faction.pendingMaterials.getOrDefault(family, 0));
    }

    public static void pendingAdd(VillageFaction faction, ResourceFamily family, int delta) {
        // Clamped at 0: pending 5 with delta -8 stores 0. debtAdd and the ore variants clamp the
        // same way.
        faction.pendingMaterials.put(family, Math.max(0, pendingGet(faction, family) + delta));
    }

    public static void debtAdd(VillageFaction faction, ResourceFamily family, int delta) {
        faction.materialDebt.put(family, Math.max(0, faction.materialDebt.getOrDefault(family, 0) + delta));
    }

    public static int pendingOreGet(VillageFaction faction, String oreKey) {
        return Math.max(0, faction.pendingOreCounts.getOrDefault(oreKey, 0));
    }

    public static void pendingOreAdd(VillageFaction faction, String oreKey, int delta) {
        faction.pendingOreCounts.put(oreKey, Math.max(0, pendingOreGet(faction, oreKey) + delta));
    }

    public static void oreDebtAdd(VillageFaction faction, String oreKey, int delta) {
        faction.oreDebt.put(oreKey, Math.max(0, faction.oreDebt.getOrDefault(oreKey, 0) + delta));
    }

    // ── Chests ──────────────────────────────────────────────────────────────

    /** Chests designated for the centre (/vrsetstorage) and every chest within {@link #CHEST_RADIUS} of it; without any, its production sites' chests. */
    public static ChestScan chestsOf(ServerLevel level, BlockPos center) {
        ChestScan scan = new ChestScan();
        List<BlockPos> seen = new ArrayList<>();
        // Designated chests go in first, so they are filled and emptied before those found by the
        // search.
        for (long packed : PlayerStorageChest.chestsOf(VillageFaction.centerKey(center))) {
            addChest(level, BlockPos.m_122022_(packed), scan, seen);
        }
        // A 49 by 49 square of columns, each searched from 4 below the centre to 8 above it (13
        // layers).
        for (int x = -CHEST_RADIUS; x <= CHEST_RADIUS; x++) {
            for (int z = -CHEST_RADIUS; z <= CHEST_RADIUS; z++) {
                BlockPos column = center.m_7918_(x, 0, z);
                // An unloaded column is skipped and marks the scan incomplete.
                if (!level.m_46749_(column)) {
                    scan.complete = false;
                    continue;
                }
                for (int y = -4; y <= 8; y++) addChest(level, column.m_6630_(y), scan, seen);
            }
        }
        // The fallback applies only when neither designated nor nearby chests were found.
        if (scan.chests.isEmpty()) {
            // no warehouse chest: the chests of the centre's production sites stand in
            for (VillageProductionManager.Site s : VillageProductionManager.SITES.values())
                if (center.equals(s.center) && s.chestRel != null && s.chestRel.length == 3 && level.m_46749_(s.anchor))
                    addChest(level, s.anchor.m_7918_(s.chestRel[0], s.chestRel[1], s.chestRel[2]), scan, seen);
            scan.productionFallback = !scan.chests.isEmpty();
        }
        return scan;
    }

    private static void addChest(ServerLevel level, BlockPos pos, ChestScan scan, List<BlockPos> seen) {
        // seen stops a chest that is both designated and within the radius from being listed
        // twice.
        if (seen.contains(pos) || !(level.m_8055_(pos).m_60734_() instanceof ChestBlock)) return;
        if (level.m_7702_(pos) instanceof Container c) {
            seen.add(pos);
            scan.chests.add(c);
        }
    }

    /** Puts up to {@code units} canonical items of the family into free chest space; returns how many went in. */
    public static int placeCanonical(ServerLevel level, VillageFaction faction, List<Container> chests, ResourceFamily family, int units) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(CANONICAL.get(family)));
        int left = units;
        for (Container c : chests) {
            for (int slot = 0; slot < c.m_6643_() && left > 0; slot++) {
                ItemStack s = c.m_8020_(slot);
                int max = item.m_41459_();
                // Slots are visited in order: an empty slot gets a new stack, and a stack of the
                // same item is topped up to its maximum stack size.
                if (s.m_41619_()) {
                    int n = Math.min(max, left);
                    c.m_6836_(slot, new ItemStack(item, n));
                    left -= n;
                } else if (s.m_41720_() == item && s.m_41613_() < max) {
                    int n = Math.min(max - s.m_41613_(), left);
                    s.m_41769_(n);
                    c.m_6596_();
                    left -= n;
                }
            }
        }
        // For example, 100 units with room for 40 returns 40; the caller keeps the other 60.
        return units - left;
    }

    /** Takes up to {@code units} items of the family out of the faction's loaded chests; returns how many. */
    public static int removeUnits(ServerLevel level, VillageFaction faction, ResourceFamily family, int units) {
        return remove(level, faction, stack -> familyOf(stack) == family, units);
    }

    /** Takes up to {@code units} of an equipment material ({@code iron_ingot}, {@code minecraft:diamond}...) out of the chests. */
    public static int removeOreUnits(ServerLevel level, VillageFaction faction, String oreKey, int units) {
        ResourceLocation id = new ResourceLocation(oreKey);
        return remove(level, faction, stack -> id.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_())), units);
    }

    private static int remove(ServerLevel level, VillageFaction faction, Predicate<ItemStack> match, int units) {
        int left = units;
        // Takes from the chests of every loaded centre of the faction, not just one.
        for (BlockPos center : VillageClaimIntegration.getCentersForFaction(level, faction.id)) {
            if (!level.m_46749_(center)) continue;
            for (Container c : chestsOf(level, center).chests) {
                for (int slot = 0; slot < c.m_6643_() && left > 0; slot++) {
                    ItemStack s = c.m_8020_(slot);
                    if (s.m_41619_() || !match.test(s)) continue;
                    int n = Math.min(s.m_41613_(), left);
                    s.m_41774_(n);
                    // An emptied slot is set to the empty stack; otherwise the container is only
                    // marked changed.
                    if (s.m_41619_()) c.m_6836_(slot, ItemStack.f_41583_);
                    else c.m_6596_();
                    left -= n;
                }
            }
        }
        return units - left;
    }

    private static ResourceFamily familyOf(ItemStack stack) {
        if (!(stack.m_41720_() instanceof BlockItem)) return null;
        FamilyBill bill = new FamilyBill();
        MaterialFamilies.accumulate(stack, bill);
        // Only block items whose bill holds exactly one family count; other items and mixed bills
        // give null.
        return bill.units.size() == 1 ? bill.units.keySet().iterator().next() : null;
    }

    /**
     * Squares the faction's ledgers with the chests of a loaded centre: pending units go into the
     * chests, debt is taken out of them, and what the chests hold is recorded for the centre.
     */
    public static void settle(ServerLevel level, VillageFaction faction, BlockPos center) {
        if (!enabled()) return;
        ChestScan scan = chestsOf(level, center);
        for (ResourceFamily family : ResourceFamily.values()) {
            int pending = pendingGet(faction, family);
            // Pending units go only into this centre's chests; whatever fits comes off the pool,
            // the rest waits for the next settle.
            if (pending > 0 && !scan.chests.isEmpty()) pendingAdd(faction, family, -placeCanonical(level, faction, scan.chests, family, pending));
            int debt = faction.materialDebt.getOrDefault(family, 0);
            // Debt is taken from every loaded centre of the faction, not just this one.
            if (debt > 0) debtAdd(faction, family, -removeUnits(level, faction, family, debt));
        }
        // Iterates a copy, so the writes oreDebtAdd makes do not affect the loop.
        for (Map.Entry<String, Integer> e : new HashMap<>(faction.oreDebt).entrySet()) {
            if (e.getValue() > 0) oreDebtAdd(faction, e.getKey(), -removeOreUnits(level, faction, e.getKey(), e.getValue()));
        }
        // Counted after placing and removing, so the record shows the chests as they now stand.
        EnumMap<ResourceFamily, Integer> held = new EnumMap<>(ResourceFamily.class);
        Map<String, Integer> ores = new HashMap<>();
        for (Container c : scan.chests) {
            for (int slot = 0; slot < c.m_6643_(); slot++) {
                ItemStack s = c.m_8020_(slot);
                if (s.m_41619_()) continue;
                ResourceFamily family = familyOf(s);
                if (family != null) held.merge(family, s.m_41613_(), Integer::sum);
                else ores.merge(ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString(), s.m_41613_(), Integer::sum);
            }
        }
        // Replaces the centre's earlier record on every settle.
        faction.physicalByCenter.put(VillageFaction.centerKey(center), held);
        faction.physicalOreByCenter.put(VillageFaction.centerKey(center), ores);
    }
}
