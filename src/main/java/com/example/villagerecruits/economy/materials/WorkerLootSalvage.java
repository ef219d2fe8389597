/*
 * Scans a level's entities for living workers whose owner is the village fake owner and whose team
 * names a known faction, and converts their armour, weapons and shields into faction stock. tick
 * filters the entities, factionOf resolves the faction from the team name, salvage walks the
 * inventory and then the WORN slots, and credit converts each matching stack through the yieldOf
 * table. Family yields go through VillageMaterialStock.add, so they are capped per family and,
 * when physical stock is enabled, queued as pending; counter-key yields go to
 * VillageEquipmentStock. No state is kept between calls.
 */
package com.example.villagerecruits.economy.materials;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.special.SpecialFactionManager;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.scores.Team;

/**
 * Strips armour, swords, bows, crossbows and shields from living village-owned
 * workers and credits their material yield to the worker's faction, unless the
 * config turned salvaging off.
 *
 * <p>Each item's yield is multiplied by the stack size and the configured salvage
 * rate, then scaled by the faction's cost modifier, and credited either to a
 * {@link ResourceFamily} or to an equipment counter key.
 */
public final class WorkerLootSalvage {

    private WorkerLootSalvage() {}

    /** Equipment slots scanned for salvageable gear. */
    private static final EquipmentSlot[] WORN = new EquipmentSlot[] {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    /** Salvages gear from every living fake-owned worker that belongs to a faction. */
    public static void tick(ServerLevel level) {
        if (level == null) return;
        // The config is read on every call, so turning salvage off takes effect on the next tick
        // without touching any worker.
        if (!VRConfig.COMMON.WORKER_SALVAGE_ENABLED.get()) return;

        for (Entity e : level.m_142646_().m_142273_()) {
            if (!(e instanceof AbstractWorkerEntity w)) continue;
            if (!w.m_6084_() || w.m_213877_()) continue;
            // Calling equals on FAKE_OWNER means a null owner UUID just fails the test instead of
            // throwing; workers with any other owner are never stripped.
            if (!VillageFactionManager.FAKE_OWNER.equals(w.getOwnerUUID())) continue;
            VillageFaction faction = factionOf(w);
            // A worker with no team, or whose team name matches no faction, keeps its gear because
            // there is no stock to credit.
            if (faction == null) continue;
            salvage(level, faction, w);
        }
    }

    /** The faction named by the worker's team, or null when it has none. */
    private static VillageFaction factionOf(AbstractWorkerEntity worker) {
        Team t = worker.m_5647_();
        if (t == null) return null;
        return VillageFactionManager.getFaction(t.m_5758_());
    }

    /**
     * The inventory is handled first, then the worn slots; a null inventory only skips the first
     * pass.
     */
    private static void salvage(ServerLevel level, VillageFaction faction, AbstractWorkerEntity worker) {
        SimpleContainer inv = worker.getInventory();
        if (inv != null) {
            for (int i = 0; i < inv.m_6643_(); i++) {
                ItemStack st = inv.m_8020_(i);
                if (st.m_41619_() || !isSalvageable(st)) continue;
                // The stack is credited before its slot is written, because credit reads the item
                // and count from this same stack.
                credit(level, faction, st);
                inv.m_6836_(i, ItemStack.f_41583_);
            }
        }
        for (EquipmentSlot slot : WORN) {
            ItemStack st = worker.m_6844_(slot);
            if (st.m_41619_() || !isSalvageable(st)) continue;
            credit(level, faction, st);
            worker.m_8061_(slot, ItemStack.f_41583_);
        }
    }

    /**
     * Because the test uses instanceof, subclasses of these item classes also qualify.
     */
    private static boolean isSalvageable(ItemStack st) {
        Item it = st.m_41720_();
        return it instanceof ArmorItem
                || it instanceof SwordItem
                || it instanceof BowItem
                || it instanceof CrossbowItem
                || it instanceof ShieldItem;
    }

    private static void credit(ServerLevel level, VillageFaction faction, ItemStack st) {
        Yield y = yieldOf(st.m_41720_());
        if (y == null) return;
        // Worked example: a yield of 8, a stack count of 1 and a rate of 0.5 give total 8 and
        // floor(8 * 0.5) = 4 units before scaleCost. Math.max keeps a count below 1 from zeroing
        // the total.
        int total = y.amount * Math.max(1, st.m_41613_());
        double rate = VRConfig.COMMON.WORKER_SALVAGE_RATE.get();
        int amount = (int) Math.floor(total * rate);
        int scaled = SpecialFactionManager.scaleCost(faction, amount);
        // A result of zero or less credits nothing; for example, a yield of 2 at rate 0.4 floors
        // to 0.
        if (scaled <= 0) return;
        if (y.family != null) {
            VillageMaterialStock.add(level, faction, y.family, scaled);
        } else {
            VillageEquipmentStock.add(level, faction, y.counterKey, scaled);
        }
    }

    /** One of the two salvage targets: a {@link ResourceFamily} OR an equipment counter key. */
    private static final class Yield {
        final ResourceFamily family;
        final String counterKey;
        final int amount;
        Yield(ResourceFamily family, String counterKey, int amount) {
            this.family = family; this.counterKey = counterKey; this.amount = amount;
        }
        static Yield fam(ResourceFamily fam, int n) { return new Yield(fam, null, n); }
        static Yield key(String k, int n) { return new Yield(null, k, n); }
    }

    /** Salvaged unit yield per item, or null when the item yields nothing. */
    private static Yield yieldOf(Item it) {
        if (it == Items.f_42407_) return Yield.key("leather", 5);
        if (it == Items.f_42408_) return Yield.key("leather", 8);
        if (it == Items.f_42462_) return Yield.key("leather", 7);
        if (it == Items.f_42463_) return Yield.key("leather", 4);
        if (it == Items.f_42464_) return Yield.key("copper_ingot", 5);
        if (it == Items.f_42465_) return Yield.key("copper_ingot", 8);
        if (it == Items.f_42466_) return Yield.key("copper_ingot", 7);
        if (it == Items.f_42467_) return Yield.key("copper_ingot", 4);
        if (it == Items.f_42468_) return Yield.key("iron_ingot", 5);
        if (it == Items.f_42469_) return Yield.key("iron_ingot", 8);
        if (it == Items.f_42470_) return Yield.key("iron_ingot", 7);
        if (it == Items.f_42471_) return Yield.key("iron_ingot", 4);
        if (it == Items.f_42476_) return Yield.key("gold_ingot", 5);
        if (it == Items.f_42477_) return Yield.key("gold_ingot", 8);
        if (it == Items.f_42478_) return Yield.key("gold_ingot", 7);
        if (it == Items.f_42479_) return Yield.key("gold_ingot", 4);
        // Each of these lines matches two items, and both give the same counter key and amount.
        if (it == Items.f_42472_ || it == Items.f_42480_) return Yield.key("minecraft:diamond", 5);
        if (it == Items.f_42473_ || it == Items.f_42481_) return Yield.key("minecraft:diamond", 8);
        if (it == Items.f_42474_ || it == Items.f_42482_) return Yield.key("minecraft:diamond", 7);
        if (it == Items.f_42475_ || it == Items.f_42483_) return Yield.key("minecraft:diamond", 4);
        if (it == Items.f_42420_) return Yield.fam(ResourceFamily.WOOD, 2);
        if (it == Items.f_42425_) return Yield.fam(ResourceFamily.STONE, 2);
        if (it == Items.f_42383_) return Yield.key("iron_ingot", 2);
        if (it == Items.f_42430_) return Yield.key("gold_ingot", 2);
        if (it == Items.f_42388_ || it == Items.f_42393_) return Yield.key("minecraft:diamond", 2);
        if (it == Items.f_42411_) return Yield.fam(ResourceFamily.WOOD, 3);
        if (it == Items.f_42717_) return Yield.fam(ResourceFamily.WOOD, 3);
        if (it == Items.f_42740_) return Yield.fam(ResourceFamily.WOOD, 6);
        return null;
    }
}
