package com.example.villagerecruits.special.warium;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.special.SpecialFactionManager;
import com.example.villagerecruits.special.SpecialFactionType;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The <b>Warium</b> special faction: recruits' ranged weapon is replaced with a Warium gun and
 * they get Warium armor, both bought from the faction's equipment stock.
 *
 * <p><b>Tiers.</b> Tier 1 revolver + chestplate → tier 2 automatic rifle + helmet/chestplate →
 * tier 3 battle rifle + full set. Upgrading recycles the previous piece's price back into the
 * stock. Gun prices are a blend of iron, gold and diamond; armor costs iron. All prices are scaled
 * by {@link SpecialFactionManager#scaleCost}.</p>
 *
 * <p>When free ammo is enabled in {@link VRConfig}, the ammo slots are refilled with the held
 * gun's ammo.</p>
 */
public class WariumSpecialType implements SpecialFactionType {

    public static final String ID = "warium";

    @Override
    public String id() { return ID; }

    @Override
    public boolean isAvailable() { return WariumItems.modsPresent() && WariumItems.gunForTier(1) != null; }

    @Override
    public List<? extends String> nameCandidates() { return VRConfig.COMMON.SPECIAL_WARIUM_NAMES.get(); }


    /** Iron component of a Warium gun price: tier 1 5, tier 2 10, tier 3 15. */
    private static int gunIron(int t) { return t == 1 ? 5 : t == 2 ? 10 : 15; }
    /** Gold-ingot component of a Warium gun price (tier 1 none, tiers 2/3 more). */
    private static int gunGold(int t) { return t == 1 ? 0 : t == 2 ? 2 : 5; }
    /** Diamond component of a Warium gun price (tier 3 only). */
    private static int gunDiamond(int t) { return t >= 3 ? 1 : 0; }

    @Override
    public boolean equipRangedWeapon(ServerLevel level, VillageFaction faction, AbstractRecruitEntity recruit,
                                     int tier, StringBuilder log) {
        ItemStack main = recruit.m_21205_();
        Item current = main.m_41720_();
        int currentRank = WariumItems.gunRank(current);
        // Try the target tier, stepping down if the gun is missing from the registry or unaffordable.
        for (int t = Math.min(tier, 3); t >= 1; t--) {
            // Every lower tier is also at or below currentRank, so a held gun is never downgraded.
            if (t <= currentRank) continue;   // already at least this rank
            Item gun = WariumItems.gunForTier(t);
            if (gun == null) continue;        // item absent in this build — try a lower tier
            // Affordability check on every counter BEFORE any side effect, so a blocked upgrade
            // mutates nothing.
            int iron = SpecialFactionManager.scaleCost(faction, gunIron(t));
            int gold = SpecialFactionManager.scaleCost(faction, gunGold(t));
            int dia = SpecialFactionManager.scaleCost(faction, gunDiamond(t));
            boolean afford = VillageEquipmentStock.canAfford(faction, "iron_ingot", iron)
                    && VillageEquipmentStock.canAfford(faction, "gold_ingot", gold)
                    && VillageEquipmentStock.canAfford(faction, "minecraft:diamond", dia);
            if (!afford) continue;
            // The full new price is debited before the old gun's price comes back. With unscaled
            // prices, going from tier 1 to tier 2 needs 10 iron in stock and leaves a net cost of
            // 5 iron.
            VillageEquipmentStock.spend(level, faction, "iron_ingot", iron);
            VillageEquipmentStock.spend(level, faction, "gold_ingot", gold);
            VillageEquipmentStock.spend(level, faction, "minecraft:diamond", dia);
            // Recycle the previous (lesser) gun's total blend.
            if (currentRank > 0) {
                // The refund is priced at today's scale, not at what was originally paid. A held
                // non-Warium weapon earns no refund.
                VillageEquipmentStock.add(level, faction, "iron_ingot",
                        SpecialFactionManager.scaleCost(faction, gunIron(currentRank)));
                VillageEquipmentStock.add(level, faction, "gold_ingot",
                        SpecialFactionManager.scaleCost(faction, gunGold(currentRank)));
                VillageEquipmentStock.add(level, faction, "minecraft:diamond",
                        SpecialFactionManager.scaleCost(faction, gunDiamond(currentRank)));
                log.append("  + Recycled previous Warium gun\n");
            }
            recruit.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(gun));
            // Runs after the swap, so the ammo matches the new gun.
            refillAmmo(recruit);
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(gun);
            log.append("  + Warium gun -> ").append(key != null ? key.m_135815_() : "unknown")
                    .append(" (iron ").append(iron).append(" gold ").append(gold)
                    .append(" diamond ").append(dia).append(")\n");
            return true;
        }
        // Already holding a Warium gun counts as equipped.
        if (currentRank > 0) return true;
        return false;
    }

    /** Iron price of an armor piece: tier 3 pieces by slot, every lower-tier piece 5. */
    private static int armorIron(int tier, EquipmentSlot slot) {
        // Tier-3 prices by slot add up to 32 iron for a full set. Both lower-tier chestplates cost
        // 5, as does the helmet.
        if (tier < 3) return 5;
        return switch (slot) {
            case HEAD -> 8;
            case CHEST -> 10;
            case LEGS -> 8;
            case FEET -> 6;
            default -> 0;
        };
    }

    @Override
    public boolean equipArmorPiece(ServerLevel level, VillageFaction faction, AbstractRecruitEntity recruit,
                                   EquipmentSlot slot, int tier, StringBuilder log) {
        ItemStack current = recruit.m_6844_(slot);
        // The highest tier this item appears in for the slot, so a worn body_armor_chestplate
        // counts as tier 2.
        int currentTier = WariumItems.armorTierOf(current.m_41720_(), slot);
        for (int t = Math.min(tier, 3); t >= 1; t--) {
            Item piece = WariumItems.armorForTier(t, slot);
            // A slot not granted at this tier falls through to lower tiers. Legs or boots below
            // tier 3 end at false.
            if (piece == null) continue;
            if (current.m_41720_() == piece) return true;   // already this class
            // Returns rather than continuing, so lower tiers are never tried and nothing is
            // downgraded.
            if (t <= currentTier) return true;              // already at least this class
            int ironPiece = SpecialFactionManager.scaleCost(faction, armorIron(t, slot));
            // If this tier is unaffordable, a cheaper tier is tried next.
            if (!VillageEquipmentStock.canAfford(faction, "iron_ingot", ironPiece)) continue;
            VillageEquipmentStock.spend(level, faction, "iron_ingot", ironPiece);
            // Example: chest from tier 2 to tier 3 debits 10 iron, then credits 5 back, unscaled.
            if (currentTier > 0) {
                VillageEquipmentStock.add(level, faction, "iron_ingot",
                        SpecialFactionManager.scaleCost(faction, armorIron(currentTier, slot)));
                log.append("  + Recycled previous Warium armor (").append(slot.m_20751_()).append(")\n");
            }
            recruit.m_8061_(slot, new ItemStack(piece));
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(piece);
            log.append("  + Warium armor -> ").append(key != null ? key.m_135815_() : "unknown")
                    .append(" (").append(slot.m_20751_()).append(", iron ").append(ironPiece).append(")\n");
            return true;
        }
        return false;
    }

    // ================= Ammo =================

    /** Inventory slots 6..8 hold the refilled ammo stacks. */
    private static final int AMMO_SLOT_FIRST = 6;
    /**
     * The ammo slots are 6, 7 and 8.
     */
    private static final int AMMO_SLOT_COUNT = 3;

    /** When free ammo is enabled, fills each empty or non-full ammo slot with a full stack of the held gun's ammo. */
    @Override
    public void refillAmmo(AbstractRecruitEntity recruit) {
        if (!VRConfig.COMMON.SPECIAL_WARIUM_FREE_AMMO.get()) return;
        Item ammo = WariumItems.ammoForGun(recruit.m_21205_().m_41720_());
        if (ammo == null) return;
        SimpleContainer inv = recruit.getInventory();
        for (int i = 0; i < AMMO_SLOT_COUNT; i++) {
            int slot = AMMO_SLOT_FIRST + i;
            // Recruits with smaller inventories simply get fewer ammo slots.
            if (slot >= inv.m_6643_()) break;
            ItemStack cur = inv.m_8020_(slot);
            boolean sameAmmo = !cur.m_41619_() && cur.m_41720_() == ammo;
            // Only empty slots or slots already holding this ammo are touched.
            if (cur.m_41619_() || sameAmmo) {
                // Any slot that is not full is replaced by a fresh max-size stack, not topped up
                // by the difference. Slots holding other items are left alone.
                if (!sameAmmo || cur.m_41613_() < cur.m_41741_()) {
                    inv.m_6836_(slot, new ItemStack(ammo, new ItemStack(ammo).m_41741_()));
                }
            }
        }
    }
}
