package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.config.VRConfig;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * Summary of a set of source blocks: the material units (by {@link ResourceFamily})
 * and the count of blocks that cost money ({@code freeBlocks}).
 */
public class FamilyBill {

    /**
     * This map only ever holds positive counts, because add rejects null families and non-positive
     * amounts.
     */
    public final EnumMap<ResourceFamily, Integer> units = new EnumMap<>(ResourceFamily.class);
    public int freeBlocks = 0;

    public int get(ResourceFamily f) { return units.getOrDefault(f, 0); }

    public void add(ResourceFamily f, int n) {
        if (f == null || n <= 0) return;
        // Example: add(WOOD, 3) and then add(WOOD, 2) leaves WOOD=5.
        units.merge(f, n, Integer::sum);
    }

    public void add(FamilyBill other) {
        if (other == null) return;
        for (Map.Entry<ResourceFamily, Integer> e : other.units.entrySet()) add(e.getKey(), e.getValue());
        // freeBlocks is summed directly, with no sign check.
        freeBlocks += other.freeBlocks;
    }

    /** Money for free blocks = freeBlocks * baseCost. */
    public int freeMoneyCost() {
        double bc = VRConfig.COMMON.BLOCK_BASE_COST.get();
        // Math.round rounds halves up, for example 7 free blocks at base cost 1.5 gives 10.5,
        // rounded to 11.
        return (int) Math.round(freeBlocks * bc);
    }

    /** Number of units that cost (sum over all families). */
    public int totalUnits() {
        int t = 0;
        for (int v : units.values()) t += v;
        return t;
    }

    public boolean isEmpty() { return freeBlocks <= 0 && totalUnits() <= 0; }

    /* ================= persistencja =================
     * Klucze Paid<Rodzina> i PaidFree; zapisywane tylko wartosci > 0,
     * brak klucza = 0. */

    public void saveTo(CompoundTag tag) {
        for (ResourceFamily f : ResourceFamily.values()) {
            int v = get(f);
            if (v > 0) tag.m_128405_(keyFor(f), v);
        }
        if (freeBlocks > 0) tag.m_128405_("PaidFree", freeBlocks);
    }

    public static FamilyBill loadFrom(CompoundTag tag) {
        FamilyBill b = new FamilyBill();
        // Values go through add, so a zero or negative stored count is dropped. PaidFree is
        // assigned as read.
        for (ResourceFamily f : ResourceFamily.values()) b.add(f, tag.m_128451_(keyFor(f)));
        b.freeBlocks = tag.m_128451_("PaidFree");
        return b;
    }

    /** "WOOD" -> "PaidWood". */
    private static String keyFor(ResourceFamily f) {
        // Locale.ROOT keeps the key independent of the server's default locale.
        String s = f.name().toLowerCase(Locale.ROOT);
        return "Paid" + Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FamilyBill{");
        for (ResourceFamily f : ResourceFamily.values()) {
            int v = get(f); if (v > 0) sb.append(f.name()).append('=').append(v).append(' ');
        }
        sb.append("free=").append(freeBlocks).append('}');
        return sb.toString();
    }
}
