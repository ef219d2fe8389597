package com.example.villagerecruits.special.warium;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Optional-integration helper for the <b>Warium</b> special faction.
 *
 * <p>The Warium faction is active only when BOTH the bridge mod and the base content mod are
 * loaded. Missing either ⇒ the Warium pack reports itself unavailable (via
 * {@link com.example.villagerecruits.special.SpecialFactionType#isAvailable()}).</p>
 *
 * <p>No compile-time dependency on either mod — gun/ammo/armor items are looked up by registry id
 * at runtime.</p>
 *
 * <p><b>Tiers.</b> Each tier maps to a better gun and its ammo; armor is a chestplate at tier 1,
 * helmet + chestplate at tier 2, and a full set (helmet/chest/legs/boots) at tier 3.</p>
 */
public final class WariumItems {

    /** The base content mod. */
    public static final String BASE_MOD = "crusty_chunks";
    /** The bridge mod whose presence marks the active integration. */
    public static final String BRIDGE_MOD = "recruitswr";

    private WariumItems() {}

    /**
     * Index is tier - 1. This array and AMMO_BY_TIER are parallel, so ammoForGun relies on a gun
     * and its ammo sharing an index.
     */
    private static final String[] GUN_BY_TIER = { "revolver_animated", "automatic_rifle", "battle_rifle" };
    private static final String[] AMMO_BY_TIER = { "smallbullet", "bullet", "large_bullet" };

    /** True only when both the base mod and the bridge mod are installed. */
    public static boolean modsPresent() {
        try {
            ModList ml = ModList.get();
            // The null check and the catch-all make any failure to query the mod list read as "not
            // present".
            return ml != null && ml.isLoaded(BASE_MOD) && ml.isLoaded(BRIDGE_MOD);
        } catch (Throwable t) {
            return false;
        }
    }

    private static Item item(String path) {
        if (path == null) return null;
        return ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath(BASE_MOD, path));
    }

    public static Item gunForTier(int tier) {
        // Tiers outside 1..3, including 0, give null.
        if (tier < 1 || tier > GUN_BY_TIER.length) return null;
        return item(GUN_BY_TIER[tier - 1]);
    }

    public static Item ammoForTier(int tier) {
        if (tier < 1 || tier > AMMO_BY_TIER.length) return null;
        return item(AMMO_BY_TIER[tier - 1]);
    }

    /** The gun tier (1..N) a held item represents, 0 if it isn't a known Warium gun. */
    public static int gunRank(Item held) {
        if (held == null) return 0;
        for (int t = 1; t <= GUN_BY_TIER.length; t++) {
            // Compared by reference against each tier's registry entry.
            if (held == gunForTier(t)) return t;
        }
        return 0;
    }

    /** Ammo item for the gun a recruit holds (null if not a Warium gun). */
    public static Item ammoForGun(Item held) {
        int rank = gunRank(held);
        return rank == 0 ? null : ammoForTier(rank);
    }

    /**
     * The armor item for (tier, slot), or null if that slot isn't granted at this tier.
     * Tier 1 = chestplate, 2 = helmet + chestplate, 3+ = full set.
     */
    public static Item armorForTier(int tier, EquipmentSlot slot) {
        // Every tier above 3 gets the tier-3 full set.
        if (tier >= 3) {
            return switch (slot) {
                case HEAD -> item("blast_armor_helmet");
                case CHEST -> item("blast_armor_chestplate");
                case LEGS -> item("blast_armor_leggings");
                case FEET -> item("blast_armor_boots");
                default -> null;
            };
        }
        if (tier == 2) {
            return switch (slot) {
                case HEAD -> item("bullet_resistant_helmet_helmet");
                case CHEST -> item("body_armor_chestplate");
                default -> null;
            };
        }
        // Tier 0 or below grants nothing.
        if (tier == 1) {
            return slot == EquipmentSlot.CHEST ? item("body_armor_chestplate") : null;
        }
        return null;
    }

    /** The highest tier (1..3) a worn item represents for its slot, 0 if it isn't a known Warium armor piece. */
    public static int armorTierOf(Item worn, EquipmentSlot slot) {
        if (worn == null) return 0;
        // Searching from tier 3 down reports the highest tier a piece appears in.
        // body_armor_chestplate is both the tier 1 and tier 2 chestplate, so it reports 2.
        for (int t = 3; t >= 1; t--) {
            if (armorForTier(t, slot) == worn) return t;
        }
        return 0;
    }

    /** The registry paths of every Warium armor piece. */
    public static List<String> armorPaths() {
        // Must list the same paths armorForTier uses.
        return List.of(
                "body_armor_chestplate",
                "bullet_resistant_helmet_helmet",
                "blast_armor_helmet",
                "blast_armor_chestplate",
                "blast_armor_leggings",
                "blast_armor_boots");
    }

    /** True when {@code item} belongs to the base content mod's namespace. */
    public static boolean isWariumItem(Item item) {
        if (item == null) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // An item with no registry key counts as not Warium.
        return key != null && BASE_MOD.equals(key.m_135827_());
    }
}
