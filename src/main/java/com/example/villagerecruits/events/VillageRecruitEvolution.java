/*
 * Runs a server-tick loop that walks each village faction's recruits a few at a time and spends
 * faction resources to keep them fed and equipped, and offers prepareForDeploy to do the same for
 * one recruit on demand. onServerTick keeps a shared cursor over a faction list and a per-faction
 * queue of recruit UUIDs, both rebuilt by reloadFactionQueue once a pass ends, and hands each
 * recruit to processSingleRecruit. The EQUIPMENT_MATERIALS_ENABLED config picks one of two paths:
 * a materials path that pays from the material and equipment stocks, and a money path that pays
 * from a per-recruit budget cut from the faction surplus. Both paths give food, try a promotion,
 * then upgrade the weapon (or the bow or firearm for ranged units) and the four armor pieces,
 * ranking gear by the tier whose configured material it matches. Runs that pass their early checks
 * mark the save data as changed and keep their text log as the faction's last evolution log.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.economy.VillageEconomySpend;
import com.example.villagerecruits.economy.VillageEquipmentTiers;
import com.example.villagerecruits.economy.materials.FamilyBill;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageEquipmentStock;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.example.villagerecruits.promotion.RecruitPromotionManager;
import com.example.villagerecruits.special.SpecialFactionManager;
import com.example.villagerecruits.special.SpecialFactionType;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.BowmanEntity;
import com.talhanation.recruits.entities.CrossBowmanEntity;
import com.talhanation.recruits.entities.NomadEntity;
import com.talhanation.recruits.entities.RecruitEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered on the Forge event bus so the static onServerTick handler receives server ticks; all
 * state below is static, shared by every level and every caller.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public class VillageRecruitEvolution {

    /**
     * When true, debug() echoes messages to standard output and to the level's players; setDebug
     * flips it for the whole server because the field is static.
     */
    private static boolean DEBUG = false;

    public static void setDebug(boolean value) {
        DEBUG = value;
    }

    /**
     * Ids of the factions that had recruits at the last reload, in the order getAllFactions gave
     * them; currentFactionIndex is the cursor into this list, and reaching its size triggers a
     * rebuild.
     */
    private static final List<String> factionQueue = new ArrayList<>();
    private static int currentFactionIndex = 0;

    /**
     * Per-faction queue of recruit UUIDs still to visit in the current pass; each visit polls a
     * few, and an empty or missing queue is refilled from faction.recruits when the faction is
     * reached again.
     */
    private static final Map<String, Queue<UUID>> recruitQueueMap = new HashMap<>();
    /**
     * Most recent non-empty upgrade log per faction id, replaced by each run that logs something;
     * read and written only inside FACTION_LOCK.
     */
    private static final Map<String, String> lastEvolutionLog = new HashMap<>();
    /**
     * Key in the recruit's persistent entity data that holds its rolled axe-or-sword preference,
     * so the roll carries over from one call to the next.
     */
    private static final String WEAPON_PREF_AXE_KEY = "VR_WeaponPrefAxe";

    /**
     * Returns null when no run has logged anything for that faction, as nothing in this class
     * stores the map anywhere but in memory.
     */
    public static String getLastEvolutionLog(String factionId) {
        synchronized (VillageFactionManager.FACTION_LOCK) {
            return lastEvolutionLog.get(factionId);
        }
    }

    /**
     * Does nothing unless DEBUG is set; otherwise prints the text with a fixed prefix and sends
     * the same text as a chat message to each player in the given level.
     */
    private static void debug(ServerLevel level, String msg) {
        if (!DEBUG) return;
        System.out.println("[VR EVOL] " + msg);
        for (Player p : level.m_6907_())
            p.m_213846_(Component.m_237113_("[VR EVOL] " + msg));
    }

    /**
     * Clamps to the three tiers the config defines, so 0 becomes 1 and 5 becomes 3; callers apply
     * MAX_TIER after this.
     */
    private static int validateTier(int tier) {
        if (tier < 1) return 1;
        if (tier > 3) return 3;
        return tier;
    }

    /**
     * Reads the configured armor material name for a tier; a tier outside 1 to 3 yields "none",
     * which matches no material case in this class, so such a tier never finds gear or a cost.
     */
    private static String getTierArmorMaterial(int tier) {
        return switch (tier) {
            case 1 -> VRConfig.COMMON.TIER1_ARMOR.get();
            case 2 -> VRConfig.COMMON.TIER2_ARMOR.get();
            case 3 -> VRConfig.COMMON.TIER3_ARMOR.get();
            default -> "none";
        };
    }

    private static String getTierWeaponMaterial(int tier) {
        return switch (tier) {
            case 1 -> VRConfig.COMMON.TIER1_WEAPON.get();
            case 2 -> VRConfig.COMMON.TIER2_WEAPON.get();
            case 3 -> VRConfig.COMMON.TIER3_WEAPON.get();
            default -> "none";
        };
    }

    /**
     * Matches the four armor items of a material, the same items getArmorForTier returns for HEAD,
     * CHEST, LEGS and FEET; an unknown material name matches nothing.
     */
    private static boolean isArmorOfMaterial(Item item, String material) {
        return switch (material) {
            case "leather" -> item == Items.f_42407_ || item == Items.f_42408_ || item == Items.f_42462_ || item == Items.f_42463_;
            case "chainmail" -> item == Items.f_42464_ || item == Items.f_42465_ || item == Items.f_42466_ || item == Items.f_42467_;
            case "iron" -> item == Items.f_42468_ || item == Items.f_42469_ || item == Items.f_42470_ || item == Items.f_42471_;
            case "gold" -> item == Items.f_42476_ || item == Items.f_42477_ || item == Items.f_42478_ || item == Items.f_42479_;
            case "diamond" -> item == Items.f_42472_ || item == Items.f_42473_ || item == Items.f_42474_ || item == Items.f_42475_;
            case "netherite" -> item == Items.f_42480_ || item == Items.f_42481_ || item == Items.f_42482_ || item == Items.f_42483_;
            default -> false;
        };
    }

    /**
     * Each material pairs the sword-side item with the axe-side item that getWeaponForTier chooses
     * between; isAxe lists the second item of every pair.
     */
    private static boolean isWeaponOfMaterial(Item item, String material) {
        return switch (material) {
            case "wood" -> item == Items.f_42420_ || item == Items.f_42423_;
            case "stone" -> item == Items.f_42425_ || item == Items.f_42428_;
            case "iron" -> item == Items.f_42383_ || item == Items.f_42386_;
            case "gold" -> item == Items.f_42430_ || item == Items.f_42433_;
            case "diamond" -> item == Items.f_42388_ || item == Items.f_42391_;
            case "netherite" -> item == Items.f_42393_ || item == Items.f_42396_;
            default -> false;
        };
    }

    /**
     * Finds the lowest configured tier whose material covers the item, checking every armor
     * material before any weapon material, and returns 0 for anything not listed, such as the bow
     * and crossbow items compared later. If two tiers share a material, the lower tier wins.
     */
    private static int getItemTierFromConfig(Item item) {
        for (int tier = 1; tier <= 3; tier++) {
            String mat = getTierArmorMaterial(tier);
            if (isArmorOfMaterial(item, mat)) return tier;
        }
        for (int tier = 1; tier <= 3; tier++) {
            String mat = getTierWeaponMaterial(tier);
            if (isWeaponOfMaterial(item, mat)) return tier;
        }
        return 0;
    }

    /**
     * Turns the item's config tier into 2, 4 or 8 points, or 1 for unranked items; the same number
     * serves as purchase price and as refund, so swapping tier 1 gear for tier 2 costs 4 and
     * returns 2 before any scaling.
     */
    private static int getSellValue(Item item) {
        int tier = getItemTierFromConfig(item);
        return switch (tier) {
            case 1 -> 2;
            case 2 -> 4;
            case 3 -> 8;
            default -> 1;
        };
    }

    /**
     * Only the END phase runs, so the work happens once per tick and not twice. The outer loop
     * runs once per loaded level, but the cursor and queues are shared, so each level iteration
     * only advances the same pass; with three levels, three batches run per tick.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        for (ServerLevel level : event.getServer().m_129785_()) {
            if (currentFactionIndex >= factionQueue.size()) { // a pass is over (or none started): re-read the factions
                reloadFactionQueue();
            }
            // No faction has recruits: skip this level, and the cursor, still at or past the list
            // size, makes the next iteration try a reload again.
            if (factionQueue.isEmpty()) continue;

            // Process more factions per tick as their number grows
            int factionsPerTick = 1;
            // Steps by list size: up to 10 factions gives 1 per batch, 11 to 25 gives 2, 26 to 50
            // gives 4, and more than 50 gives 8.
            int totalFactions = factionQueue.size();
            if (totalFactions > 10) factionsPerTick = 2;
            if (totalFactions > 25) factionsPerTick = 4;
            if (totalFactions > 50) factionsPerTick = 8;

            for (int f = 0; f < factionsPerTick; f++) {
                if (factionQueue.isEmpty()) break;
                // The cursor can pass the end inside a batch; wrapping to 0 here starts the next
                // pass without a reload, unlike the check at the top of the level loop.
                if (currentFactionIndex >= factionQueue.size()) {
                    currentFactionIndex = 0;
                }
                String factionId = factionQueue.get(currentFactionIndex);
                VillageFaction faction = VillageFactionManager.getFaction(factionId);

                // Factions removed or emptied since the reload are stepped over without touching
                // their queue.
                if (faction == null || faction.recruits.isEmpty()) {
                    currentFactionIndex++;
                    continue;
                }

                Queue<UUID> rq = recruitQueueMap.get(factionId);
                // A queue drained in an earlier pass, or one never built, is rebuilt from a
                // snapshot of the faction's current recruit list.
                if (rq == null || rq.isEmpty()) {
                    rq = new ArrayDeque<>(faction.recruits);
                    recruitQueueMap.put(factionId, rq);
                }

                // The number of recruits handled per visit follows the queue's remaining size:
                // above 100 gives 2, above 300 gives 4, above 800 gives 8, so a 150-entry queue
                // drains two per visit until 100 remain.
                int perTick = 1;
                int size = rq.size();
                if (size > 100) perTick = 2;
                if (size > 300) perTick = 4;
                if (size > 800) perTick = 8;

                for (int i = 0; i < perTick; i++) {
                    // poll returns null once the queue runs dry mid-batch, which ends the batch
                    // early.
                    UUID uuid = rq.poll();
                    if (uuid == null) break;
                    for (ServerLevel in : event.getServer().m_129785_()) // the queue is shared: find the recruit's own level
                        if (in.m_8791_(uuid) != null) processSingleRecruit(in, faction, uuid);
                }
                // The cursor moves on only when the queue is empty, so a large faction holds the
                // cursor over several ticks until each of its recruits has had a turn.
                if (rq.isEmpty()) {
                    currentFactionIndex++;
                }
            }
        }
    }

    /**
     * Skips the village leader and recruits that isPlayerOwned reports as owned or grouped,
     * refills special-faction ammo on every visit, then reads the config on each call to pick the
     * path, so a config change applies from the next recruit on.
     */
    private static void processSingleRecruit(ServerLevel level, VillageFaction faction, UUID uuid) {
        if (!(level.m_8791_(uuid) instanceof AbstractRecruitEntity recruit)) return;
        if (isPlayerOwned(recruit)) return;
        if (VillageNPCGroupManager.isVillageLeader(level, uuid)) return;

        SpecialFactionType specialType = SpecialFactionManager.typeOf(faction);
        if (specialType != null) specialType.refillAmmo(recruit);

        if (VRConfig.COMMON.EQUIPMENT_MATERIALS_ENABLED.get()) {
            processSingleRecruitMaterials(level, faction, recruit);
        } else {
            processSingleRecruitLegacyMoney(level, faction, recruit);
        }
    }

    /**
     * Equips a recruit before deployment. Returns the UUID of the resulting unit,
     * which differs from the given one if the recruit was promoted.
     */
    public static UUID prepareForDeploy(ServerLevel level, VillageFaction faction, UUID uuid) {
        // A null argument, a UUID that is not a loaded recruit, a player-owned unit or the village
        // leader returns the input UUID unchanged and spends nothing.
        if (level == null || faction == null || uuid == null) return uuid;
        if (!(level.m_8791_(uuid) instanceof AbstractRecruitEntity recruit)) return uuid;
        if (isPlayerOwned(recruit)) return uuid;
        if (VillageNPCGroupManager.isVillageLeader(level, uuid)) return uuid;

        int maxTier = VRConfig.COMMON.MAX_TIER.get();
        StringBuilder log = new StringBuilder();

        // Tracks the unit being equipped; after a promotion it points to the new entity, and all
        // later food, gear and ammo go to that one.
        AbstractRecruitEntity unit = recruit;
        SpecialFactionType deploySpecial = SpecialFactionManager.typeOf(faction);

        if (VRConfig.COMMON.EQUIPMENT_MATERIALS_ENABLED.get()) {
            // The tier is what bestTierFor reports, clamped to 1 to 3 and then to MAX_TIER; unlike
            // the tick path, promotion comes before food and gear here.
            int tier = Math.min(validateTier(VillageEquipmentTiers.bestTierFor(faction)), maxTier);

            if (unit instanceof RecruitEntity) {
                AbstractRecruitEntity promoted = RecruitPromotionManager.tryPromoteAndGet(unit, faction, tier, log);
                if (promoted != null) unit = promoted;
            }

            // Food is bought only when none is carried, so repeated deploys do not pile up food.
            if (!hasFood(unit)) giveFoodMaterials(level, faction, unit, tier, log);
            evolveRecruitUpgradesMaterials(level, faction, unit, tier, log);
        } else {
            // Score adds five points per worker: 1000 points and 100 workers make 1500, which
            // reaches tier 2, and 6000 or more reaches tier 3.
            int realScore = faction.economyPoints + faction.workers * 5;
            int tier = 1;
            if (realScore >= 1500) tier = 2;
            if (realScore >= 6000) tier = 3;
            tier = Math.min(validateTier(tier), maxTier);

            // Dividing by at least 1 keeps an empty recruit list from dividing by zero. The
            // division comes before the multiplier: a surplus of 3 over 4 recruits gives 0
            // whatever the multiplier, and the method returns before any promotion.
            int recruitCount = Math.max(1, faction.recruits.size());
            int budget = (VillageEconomySpend.surplus(faction) / recruitCount)
                    * VRConfig.COMMON.EQUIPMENT_BUDGET_MULTIPLIER.get();
            if (budget <= 0) return unit.m_20148_();

            if (unit instanceof RecruitEntity) {
                AbstractRecruitEntity promoted = RecruitPromotionManager.tryPromoteAndGet(unit, faction, tier, log);
                if (promoted != null) unit = promoted;
            }

            // half(2) is 1, so food takes one point of the local budget and one point of faction
            // spending.
            int foodCost = half(2);
            if (!hasFood(unit) && budget >= foodCost && VillageEconomySpend.spend(level, faction, foodCost)) {
                unit.getInventory().m_19173_(getFoodForTier(tier));
                budget -= foodCost;
            }

            evolveRecruitUpgrades(faction, unit, tier, budget, log);
        }

        // Ammo is refilled after any promotion so that the unit whose UUID is returned gets it.
        if (deploySpecial != null) deploySpecial.refillAmmo(unit);

        // Marks the faction save data as changed even when nothing was bought.
        VillageFactionSaveData.get(level).m_77762_();
        synchronized (VillageFactionManager.FACTION_LOCK) {
            if (log.length() > 0) lastEvolutionLog.put(faction.id, log.toString());
        }
        return unit.m_20148_();
    }

    /**
     * Money path for one tick visit. It needs at least one recruit in the faction, which
     * onServerTick checks before dispatching; a per-recruit budget of zero or less ends the visit
     * with no food, promotion, save or log.
     */
    private static void processSingleRecruitLegacyMoney(ServerLevel level, VillageFaction faction,
                                                        AbstractRecruitEntity recruit) {
        int realScore = faction.economyPoints + faction.workers * 5;
        int tier = 1;
        if (realScore >= 1500) tier = 2;
        if (realScore >= 6000) tier = 3;
        tier = validateTier(tier);

        int maxTier = VRConfig.COMMON.MAX_TIER.get();
        if (tier > maxTier) tier = maxTier;

        int recruitCount = faction.recruits.size();
        int budgetMult = VRConfig.COMMON.EQUIPMENT_BUDGET_MULTIPLIER.get();
        int surplus = VillageEconomySpend.surplus(faction);
        // Example: a surplus of 500 over 5 recruits with multiplier 3 gives (500 / 5) * 3 = 300
        // for this recruit alone, while the faction itself is charged through VillageEconomySpend
        // as each item is bought.
        int budgetPerRecruit = (surplus / recruitCount) * budgetMult;
        if (budgetPerRecruit <= 0) return;

        int budget = budgetPerRecruit;
        StringBuilder log = new StringBuilder();

        int foodCost = half(2);
        // Food is bought only when no known food item is carried, and only if both the local
        // budget and the faction-wide spend allow it.
        if (!hasFood(recruit)) {
            ItemStack food = getFoodForTier(tier);
            if (budget >= foodCost && VillageEconomySpend.spend(level, faction, foodCost)) {
                recruit.getInventory().m_19173_(food);
                budget -= foodCost;
                log.append("Recruit ").append(recruit.m_20148_())
                        .append(": + Food (tier ").append(tier).append(")\n");
            }
        }

        // A successful promotion ends the visit, saving and logging at once; no weapon or armor is
        // bought in the same visit.
        if (recruit instanceof RecruitEntity) {
            if (RecruitPromotionManager.tryPromote(recruit, faction, tier, log)) {
                VillageFactionSaveData.get(level).m_77762_();
                synchronized (VillageFactionManager.FACTION_LOCK) {
                    if (log.length() > 0) lastEvolutionLog.put(faction.id, log.toString());
                }
                return;
            }
        }

        // Weapon and armor spending draws on whatever budget the food step left.
        budget = evolveRecruitUpgrades(faction, recruit, tier, budget, log);

        VillageFactionSaveData.get(level).m_77762_();
        synchronized (VillageFactionManager.FACTION_LOCK) {
            if (log.length() > 0) lastEvolutionLog.put(faction.id, log.toString());
        }
    }

    /**
     * Materials path for one tick visit: the tier is clamped as in prepareForDeploy, then food,
     * then a promotion attempt that ends the visit if it succeeds, then gear.
     */
    private static void processSingleRecruitMaterials(ServerLevel level, VillageFaction faction,
                                                      AbstractRecruitEntity recruit) {
        int tier = VillageEquipmentTiers.bestTierFor(faction);
        if (tier < 1) tier = 1;
        tier = validateTier(tier);

        int maxTier = VRConfig.COMMON.MAX_TIER.get();
        if (tier > maxTier) tier = maxTier;

        StringBuilder log = new StringBuilder();

        if (!hasFood(recruit)) {
            giveFoodMaterials(level, faction, recruit, tier, log);
        }

        if (recruit instanceof RecruitEntity) {
            if (RecruitPromotionManager.tryPromote(recruit, faction, tier, log)) {
                VillageFactionSaveData.get(level).m_77762_();
                synchronized (VillageFactionManager.FACTION_LOCK) {
                    if (log.length() > 0) lastEvolutionLog.put(faction.id, log.toString());
                }
                return;
            }
        }

        evolveRecruitUpgradesMaterials(level, faction, recruit, tier, log);

        VillageFactionSaveData.get(level).m_77762_();
        synchronized (VillageFactionManager.FACTION_LOCK) {
            if (log.length() > 0) lastEvolutionLog.put(faction.id, log.toString());
        }
    }

    private static void giveFoodMaterials(ServerLevel level, VillageFaction faction,
                                          AbstractRecruitEntity recruit, int tier, StringBuilder log) {
        // Tier 1 food draws from the food_grain counter and higher tiers from food_meat, at a base
        // of 5, 8 or 10 scaled by the special-faction rule; a failed spend gives nothing and logs
        // nothing.
        String counterKey = (tier == 1) ? "food_grain" : "food_meat";
        int baseCost = switch (tier) {
            case 1 -> 5;
            case 2 -> 8;
            default -> 10;
        };
        int cost = scaled(faction, baseCost);
        ItemStack food = getFoodForTierMaterials(tier);
        if (VillageEquipmentStock.spend(level, faction, counterKey, cost)) {
            recruit.getInventory().m_19173_(food);
            log.append("Recruit ").append(recruit.m_20148_())
               .append(": + Food (tier ").append(tier).append(", -")
               .append(cost).append(" ").append(counterKey).append(")\n");
        }
    }

    /**
     * Stacks of ten at every tier; the tier 3 item differs from getFoodForTier's, and hasFood
     * counts both.
     */
    private static ItemStack getFoodForTierMaterials(int tier) {
        return switch (tier) {
            case 1 -> new ItemStack(Items.f_42406_, 10);
            case 2 -> new ItemStack(Items.f_42580_, 10);
            case 3 -> new ItemStack(Items.f_42659_, 10);
            default -> new ItemStack(Items.f_42406_, 10);
        };
    }

    /** Material source for a piece of gear: either a resource family or an equipment stock counter. */
    private static final class MatCost {
        final ResourceFamily family;
        final String counterKey;
        MatCost(ResourceFamily family, String counterKey) {
            this.family = family;
            this.counterKey = counterKey;
        }
        /**
         * With neither source set the material cannot be paid for, as with netherite or an unknown
         * name, and callers skip that tier.
         */
        boolean supported() { return family != null || counterKey != null; }
    }

    /**
     * Wood and stone weapons are paid from resource families, metals and diamond from equipment
     * stock counters; netherite has no source, so a tier configured as netherite is never bought
     * or refunded.
     */
    private static MatCost weaponCost(String mat) {
        return switch (mat) {
            case "wood" -> new MatCost(ResourceFamily.WOOD, null);
            case "stone" -> new MatCost(ResourceFamily.STONE, null);
            case "iron" -> new MatCost(null, "iron_ingot");
            case "gold" -> new MatCost(null, "gold_ingot");
            case "diamond" -> new MatCost(null, "minecraft:diamond");
            default -> new MatCost(null, null);
        };
    }

    /**
     * Chainmail is paid with the copper_ingot counter; every armor material draws from an
     * equipment stock counter, none from a resource family.
     */
    private static MatCost armorCost(String mat) {
        return switch (mat) {
            case "leather" -> new MatCost(null, "leather");
            case "chainmail" -> new MatCost(null, "copper_ingot");
            case "iron" -> new MatCost(null, "iron_ingot");
            case "gold" -> new MatCost(null, "gold_ingot");
            case "diamond" -> new MatCost(null, "minecraft:diamond");
            default -> new MatCost(null, null);
        };
    }

    /**
     * Each check, spend and refund passes its unscaled amount through here exactly once, so all
     * three agree on the scaled price.
     */
    private static int scaled(VillageFaction faction, int amount) {
        return SpecialFactionManager.scaleCost(faction, amount);
    }

    /**
     * Scales before comparing, so this check and spendCost use the same number; an unsupported
     * cost is never affordable.
     */
    private static boolean canAffordCost(VillageFaction faction, MatCost c, int amount) {
        if (!c.supported()) return false;
        amount = scaled(faction, amount);
        if (c.family != null) return VillageMaterialStock.get(faction, c.family) >= amount;
        return VillageEquipmentStock.canAfford(faction, c.counterKey, amount);
    }

    /**
     * Reports no result, so callers must first pass canAffordCost with the same unscaled amount.
     */
    private static void spendCost(ServerLevel level, VillageFaction faction, MatCost c, int amount) {
        amount = scaled(faction, amount);
        if (c.family != null) {
            FamilyBill bill = new FamilyBill();
            bill.add(c.family, amount);
            VillageMaterialStock.spend(level, faction, bill);
        } else {
            VillageEquipmentStock.spend(level, faction, c.counterKey, amount);
        }
    }

    /**
     * Mirrors spendCost, adding the scaled amount back to the same family or counter.
     */
    private static void refundCost(ServerLevel level, VillageFaction faction, MatCost c, int amount) {
        amount = scaled(faction, amount);
        if (c.family != null) {
            VillageMaterialStock.add(level, faction, c.family, amount);
        } else {
            VillageEquipmentStock.add(level, faction, c.counterKey, amount);
        }
    }

    /**
     * Recycles the gear being replaced: its config tier picks the material source and getSellValue
     * the amount, so a tier 1 item returns 2 units and a tier 3 item 8 before scaling. Empty slots
     * and unranked items return nothing, and the log shows the unscaled amount.
     */
    private static void refundOldGear(ServerLevel level, VillageFaction faction, ItemStack old,
                                      boolean isWeapon, StringBuilder log) {
        if (old.m_41619_()) return;
        int oldTier = getItemTierFromConfig(old.m_41720_());
        if (oldTier <= 0) return;
        String mat = isWeapon ? getTierWeaponMaterial(oldTier) : getTierArmorMaterial(oldTier);
        MatCost cost = isWeapon ? weaponCost(mat) : armorCost(mat);
        if (!cost.supported()) return;
        int amount = getSellValue(old.m_41720_());
        refundCost(level, faction, cost, amount);
        log.append("  + Recycled previous ").append(isWeapon ? "weapon" : "armor")
                .append(" (+").append(amount).append(")\n");
    }

    /**
     * Ranged units get a free backup melee weapon, then a special-faction ranged weapon, a firearm
     * for crossbowmen when the musket mod is present, or Power levels on a bow or crossbow, and in
     * every case armor; other units get a melee weapon, then armor.
     */
    private static void evolveRecruitUpgradesMaterials(ServerLevel level, VillageFaction faction,
                                                       AbstractRecruitEntity recruit, int tier, StringBuilder log) {
        if (isRanged(recruit)) {
            boolean hasMelee = false;
            // Only a sword or axe of the tier 1 material counts as the backup weapon, in any
            // inventory slot; higher-tier melee items do not.
            for (int i = 0; i < recruit.getInventory().m_6643_(); i++) {
                ItemStack stack = recruit.getInventory().m_8020_(i);
                if (isWeaponOfMaterial(stack.m_41720_(), getTierWeaponMaterial(1))) {
                    hasMelee = true;
                    break;
                }
            }
            if (!hasMelee) {
                // The backup weapon costs no materials and follows the recruit's axe preference.
                ItemStack dagger = getWeaponForTier(1, prefersAxe(recruit));
                recruit.getInventory().m_19173_(dagger);
                log.append("  + Emergency dagger (Tier1 config)\n");
            }

            // When the special type equips a ranged weapon it takes over the whole ranged step, so
            // the firearm and Power logic below is skipped.
            SpecialFactionType specialType = SpecialFactionManager.typeOf(faction);
            if (specialType != null
                    && specialType.equipRangedWeapon(level, faction, recruit, tier, log)) {
                specialType.refillAmmo(recruit);
                giveArmorSmartMaterials(level, faction, recruit, tier, log);
                return;
            }

            ItemStack main = recruit.m_21205_();
            Item currentItem = main.m_41720_();

            if (MusketCompatFlag.MUSKET_MOD_PRESENT && recruit instanceof CrossBowmanEntity) {
                Item musket = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("musketmod", "musket"));
                Item blunder = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("musketmod", "blunderbuss"));
                Item scoped = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("musketmod", "musket_with_scope"));

                ResourceLocation currentKey = ForgeRegistries.ITEMS.getKey(currentItem);
                boolean isFirearm = currentKey != null && "musketmod".equals(currentKey.m_135827_());
                boolean isCrossbow = currentItem == Items.f_42717_;

                // Rank 0 means no known firearm in hand, so every firearm tier counts as an
                // upgrade.
                int currentRank = (currentItem == scoped) ? 3
                        : (currentItem == blunder) ? 2
                        : (currentItem == musket) ? 1 : 0;

                // Only firearms with a durability bar can count as worn; the remaining fraction is
                // (max - damage) / max, so 60 damage on an 80 maximum leaves 0.25, below the 0.3
                // line.
                boolean lowDurability = isFirearm && main.m_41776_() > 0
                        && ((float) (main.m_41776_() - main.m_41773_()) / main.m_41776_()) < 0.3f;

                // Try the best affordable firearm, falling back to lower tiers
                for (int t = tier; t >= 1; t--) {
                    Item desired = null;
                    int iron = 0, gold = 0, diamond = 0;
                    if (t == 1) { desired = musket; iron = 5; }
                    if (t == 2) { desired = blunder; iron = 5; gold = 5; }
                    if (t == 3) { desired = scoped; iron = 5; gold = 5; diamond = 1; }
                    if (desired == null) continue;

                    // A crossbow is always replaced; otherwise only a higher tier, or the same
                    // tier when worn out. Example: holding a musket (rank 1) at tier 3 with 10
                    // iron, 10 gold and no diamond, t=3 fails the price check and t=2 buys the
                    // blunderbuss.
                    boolean isUpgrade = isCrossbow || t > currentRank;
                    boolean isRepair = t == currentRank && lowDurability;
                    if (!isUpgrade && !isRepair) continue;

                    // Zero amounts are checked and spent too, so one path serves every tier: tier
                    // 1 costs 5 iron, tier 2 adds 5 gold, tier 3 adds 1 diamond, none of it
                    // scaled.
                    boolean afford = VillageEquipmentStock.canAfford(faction, "iron_ingot", iron)
                            && VillageEquipmentStock.canAfford(faction, "gold_ingot", gold)
                            && VillageEquipmentStock.canAfford(faction, "minecraft:diamond", diamond);
                    if (!afford) continue;

                    VillageEquipmentStock.spend(level, faction, "iron_ingot", iron);
                    VillageEquipmentStock.spend(level, faction, "gold_ingot", gold);
                    VillageEquipmentStock.spend(level, faction, "minecraft:diamond", diamond);

                    // The old firearm returns its full price, so in the example above musket to
                    // blunderbuss costs 5 gold net, and a same-tier repair costs nothing net.
                    if (!main.m_41619_()) {
                        if (currentItem == musket) {
                            VillageEquipmentStock.add(level, faction, "iron_ingot", 5);
                        } else if (currentItem == blunder) {
                            VillageEquipmentStock.add(level, faction, "iron_ingot", 5);
                            VillageEquipmentStock.add(level, faction, "gold_ingot", 5);
                        } else if (currentItem == scoped) {
                            VillageEquipmentStock.add(level, faction, "iron_ingot", 5);
                            VillageEquipmentStock.add(level, faction, "gold_ingot", 5);
                            VillageEquipmentStock.add(level, faction, "minecraft:diamond", 1);
                        }
                        log.append("  + Recycled previous firearm\n");
                    }

                    // The firearm is a fresh stack, so nothing from the old item's enchantments or
                    // damage carries over.
                    recruit.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(desired));
                    ResourceLocation desiredKey = ForgeRegistries.ITEMS.getKey(desired);
                    log.append("  + Firearm upgrade -> ")
                       .append(desiredKey != null ? desiredKey.m_135815_() : "unknown")
                       .append(" (iron ").append(iron)
                       .append(" gold ").append(gold)
                       .append(" diamond ").append(diamond).append(")\n");
                    // Armor uses the full tier, and the early return keeps the Power step below
                    // from touching the new firearm.
                    giveArmorSmartMaterials(level, faction, recruit, tier, log);
                    return;
                }
            }

            ItemStack bow = recruit.m_21205_();
            boolean isCrossbowItem = (bow.m_41720_() == Items.f_42717_);
            // With the musket mod present a crossbow is left to the firearm step and gets no
            // Power; without it, bows and crossbows both qualify.
            boolean crossbowLocked = isCrossbowItem && MusketCompatFlag.MUSKET_MOD_PRESENT;
            if (!crossbowLocked && (bow.m_41720_() == Items.f_42411_ || isCrossbowItem)) {
                // The three levels build on each other in one visit: a tier 3 faction with stock
                // goes from none to Power III at once for 10 copper ingots, 5 iron ingots and 1
                // diamond. Each spend runs only after its level test passes, as && stops early.
                if (tier >= 1
                        && bow.getEnchantmentLevel(Enchantments.f_44988_) < 1
                        && VillageEquipmentStock.spend(level, faction, "copper_ingot", 10)) {
                    bow.m_41663_(Enchantments.f_44988_, 1);
                    log.append("  + POWER I (10 copper ingot)\n");
                }
                if (tier >= 2
                        && bow.getEnchantmentLevel(Enchantments.f_44988_) < 2
                        && VillageEquipmentStock.spend(level, faction, "iron_ingot", 5)) {
                    setPower(bow, 2);
                    log.append("  + POWER II (5 iron ingot)\n");
                }
                if (tier >= 3
                        && bow.getEnchantmentLevel(Enchantments.f_44988_) < 3
                        && VillageEquipmentStock.spend(level, faction, "minecraft:diamond", 1)) {
                    setPower(bow, 3);
                    log.append("  + POWER III (1 diamond)\n");
                }
            }

            giveArmorSmartMaterials(level, faction, recruit, tier, log);
            return;
        }

        // Melee units take the weapon first and armor second, the same order as the money path.
        giveWeaponSmartMaterials(level, faction, recruit, tier, log);
        giveArmorSmartMaterials(level, faction, recruit, tier, log);
    }

    /**
     * Tries tiers from capTier down and buys the first one that is both worth buying and
     * affordable, so a shortage at the top tier falls back to a cheaper one instead of buying
     * nothing.
     */
    private static void giveWeaponSmartMaterials(ServerLevel level, VillageFaction faction,
                                                 AbstractRecruitEntity recruit, int capTier, StringBuilder log) {
        SpecialFactionType specialType = SpecialFactionManager.typeOf(faction);
        if (specialType != null
                && specialType.equipMeleeWeapon(level, faction, recruit, capTier, log)) return;

        ItemStack current = recruit.m_21205_();
        // Read once so every tier tried asks for the same weapon kind.
        boolean wantAxe = prefersAxe(recruit);

        for (int t = capTier; t >= 1; t--) {
            ItemStack weapon = getWeaponForTier(t, wantAxe);
            MatCost cost = weaponCost(getTierWeaponMaterial(t));
            if (!cost.supported()) continue;
            int amount = getSellValue(weapon.m_41720_());
            // Forces a swap to the preferred kind when the offered item ranks at least as high: a
            // recruit with a tier 2 sword that prefers axes gets a tier 2 axe, but a lower-ranked
            // axe is never offered in its place.
            boolean wrongType = !current.m_41619_()
                    && isAxe(current.m_41720_()) != wantAxe
                    && getMaterialRank(weapon.m_41720_()) >= getMaterialRank(current.m_41720_());

            // Example: holding an intact tier 2 weapon of the preferred kind with tier 3
            // unaffordable, tiers 2 and 1 fail shouldReplace and nothing changes. The new item is
            // paid for before the old one is recycled.
            if ((shouldReplace(current, weapon.m_41720_()) || wrongType)
                    && canAffordCost(faction, cost, amount)) {
                spendCost(level, faction, cost, amount);
                refundOldGear(level, faction, current, true, log);
                recruit.m_21008_(InteractionHand.MAIN_HAND, weapon);
                log.append("  + Tier ").append(t).append(" weapon\n");
                return;
            }
        }
    }

    private static void giveArmorSmartMaterials(ServerLevel level, VillageFaction faction,
                                                AbstractRecruitEntity recruit, int tier, StringBuilder log) {
        giveArmorPieceMaterials(level, faction, recruit, EquipmentSlot.HEAD, tier, log);
        giveArmorPieceMaterials(level, faction, recruit, EquipmentSlot.CHEST, tier, log);
        giveArmorPieceMaterials(level, faction, recruit, EquipmentSlot.LEGS, tier, log);
        giveArmorPieceMaterials(level, faction, recruit, EquipmentSlot.FEET, tier, log);
    }

    /**
     * Same descending search as the weapon, once per slot; a special faction can handle the slot
     * first, and a tier with no item for the slot is skipped.
     */
    private static void giveArmorPieceMaterials(ServerLevel level, VillageFaction faction,
                                                AbstractRecruitEntity recruit, EquipmentSlot slot,
                                                int capTier, StringBuilder log) {
        SpecialFactionType specialType = SpecialFactionManager.typeOf(faction);
        if (specialType != null
                && specialType.equipArmorPiece(level, faction, recruit, slot, capTier, log)) return;

        ItemStack current = recruit.m_6844_(slot);
        for (int t = capTier; t >= 1; t--) {
            ItemStack newArmor = getArmorForTier(t, slot);
            if (newArmor.m_41619_()) continue;
            MatCost cost = armorCost(getTierArmorMaterial(t));
            if (!cost.supported()) continue;
            int amount = getSellValue(newArmor.m_41720_());
            if (shouldReplace(current, newArmor.m_41720_())
                    && canAffordCost(faction, cost, amount)) {
                spendCost(level, faction, cost, amount);
                refundOldGear(level, faction, current, false, log);
                recruit.m_8061_(slot, newArmor);
                log.append("  + Tier ").append(t).append(" armor (")
                        .append(slot.m_20751_()).append(")\n");
                return;
            }
        }
    }

    /**
     * Rebuilds the faction list and every recruit queue from the current factions under
     * FACTION_LOCK, dropping the progress of any pass in flight; factions with no recruits are
     * left out.
     */
    private static void reloadFactionQueue() {
        synchronized (VillageFactionManager.FACTION_LOCK) {
            factionQueue.clear();
            recruitQueueMap.clear();
            for (VillageFaction f : VillageFactionManager.getAllFactions()) {
                if (!f.recruits.isEmpty()) {
                    factionQueue.add(f.id);
                    recruitQueueMap.put(f.id, new ArrayDeque<>(f.recruits));
                }
            }
        }
        currentFactionIndex = 0;
    }

    /**
     * Scans every inventory slot for any of the four food items the two paths hand out; one match
     * anywhere is enough.
     */
    private static boolean hasFood(AbstractRecruitEntity recruit) {
        SimpleContainer inv = recruit.getInventory();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_150930_(Items.f_42406_)
                    || stack.m_150930_(Items.f_42580_)
                    || stack.m_150930_(Items.f_42576_) || stack.m_150930_(Items.f_42659_)) return true;
        }
        return false;
    }

    /** Rolls and stores a persistent axe-vs-sword preference on first use. */
    private static boolean prefersAxe(AbstractRecruitEntity recruit) {
        // RECRUIT_AXE_FRACTION is the chance of true, so with 0.25 about a quarter of recruits
        // prefer axes. Once stored the value is reused, so later config changes leave recruits
        // already rolled as they are.
        CompoundTag pd = recruit.getPersistentData();
        if (!pd.m_128441_(WEAPON_PREF_AXE_KEY)) {
            double axeFrac = VRConfig.COMMON.RECRUIT_AXE_FRACTION.get();
            pd.m_128379_(WEAPON_PREF_AXE_KEY, new Random().nextDouble() < axeFrac);
        }
        return pd.m_128471_(WEAPON_PREF_AXE_KEY);
    }

    /**
     * Lists the axe-side item of every material pair in getWeaponForTier, so the wrongType checks
     * can tell the two kinds apart.
     */
    private static boolean isAxe(Item item) {
        return item == Items.f_42423_ || item == Items.f_42428_ || item == Items.f_42386_
                || item == Items.f_42433_ || item == Items.f_42391_ || item == Items.f_42396_;
    }

    /**
     * An unknown material name falls back to the stone pair, while armor falls back to an empty
     * stack.
     */
    private static ItemStack getWeaponForTier(int tier, boolean axe) {
        String mat = getTierWeaponMaterial(tier);
        return switch (mat) {
            case "wood" -> axe ? new ItemStack(Items.f_42423_) : new ItemStack(Items.f_42420_);
            case "stone" -> axe ? new ItemStack(Items.f_42428_) : new ItemStack(Items.f_42425_);
            case "iron" -> axe ? new ItemStack(Items.f_42386_) : new ItemStack(Items.f_42383_);
            case "gold" -> axe ? new ItemStack(Items.f_42433_) : new ItemStack(Items.f_42430_);
            case "diamond" -> axe ? new ItemStack(Items.f_42391_) : new ItemStack(Items.f_42388_);
            case "netherite" -> axe ? new ItemStack(Items.f_42396_) : new ItemStack(Items.f_42393_);
            default -> axe ? new ItemStack(Items.f_42428_) : new ItemStack(Items.f_42425_);
        };
    }

    /**
     * Returns the empty stack for non-armor slots and unknown materials; callers test for empty
     * and skip those.
     */
    private static ItemStack getArmorForTier(int tier, EquipmentSlot slot) {
        String mat = getTierArmorMaterial(tier);
        return switch (mat) {
            case "leather" -> switch (slot) {
                case HEAD -> new ItemStack(Items.f_42407_);
                case CHEST -> new ItemStack(Items.f_42408_);
                case LEGS -> new ItemStack(Items.f_42462_);
                case FEET -> new ItemStack(Items.f_42463_);
                default -> ItemStack.f_41583_;
            };
            case "chainmail" -> switch (slot) {
                case HEAD -> new ItemStack(Items.f_42464_);
                case CHEST -> new ItemStack(Items.f_42465_);
                case LEGS -> new ItemStack(Items.f_42466_);
                case FEET -> new ItemStack(Items.f_42467_);
                default -> ItemStack.f_41583_;
            };
            case "iron" -> switch (slot) {
                case HEAD -> new ItemStack(Items.f_42468_);
                case CHEST -> new ItemStack(Items.f_42469_);
                case LEGS -> new ItemStack(Items.f_42470_);
                case FEET -> new ItemStack(Items.f_42471_);
                default -> ItemStack.f_41583_;
            };
            case "gold" -> switch (slot) {
                case HEAD -> new ItemStack(Items.f_42476_);
                case CHEST -> new ItemStack(Items.f_42477_);
                case LEGS -> new ItemStack(Items.f_42478_);
                case FEET -> new ItemStack(Items.f_42479_);
                default -> ItemStack.f_41583_;
            };
            case "diamond" -> switch (slot) {
                case HEAD -> new ItemStack(Items.f_42472_);
                case CHEST -> new ItemStack(Items.f_42473_);
                case LEGS -> new ItemStack(Items.f_42474_);
                case FEET -> new ItemStack(Items.f_42475_);
                default -> ItemStack.f_41583_;
            };
            case "netherite" -> switch (slot) {
                case HEAD -> new ItemStack(Items.f_42480_);
                case CHEST -> new ItemStack(Items.f_42481_);
                case LEGS -> new ItemStack(Items.f_42482_);
                case FEET -> new ItemStack(Items.f_42483_);
                default -> ItemStack.f_41583_;
            };
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * Money-path food; at tier 3 it gives a stack of 64 of an item that the materials path never
     * hands out.
     */
    private static ItemStack getFoodForTier(int tier) {
        return switch (tier) {
            case 1 -> new ItemStack(Items.f_42406_, 10);
            case 2 -> new ItemStack(Items.f_42580_, 10);
            case 3 -> new ItemStack(Items.f_42576_, 64);
            default -> new ItemStack(Items.f_42406_, 10);
        };
    }

    /**
     * Takes this recruit's budget and returns what remains. Each purchase needs both the local
     * budget and VillageEconomySpend.spend to agree, so a faction short of funds stops buying even
     * when the local budget would allow it.
     */
    private static int evolveRecruitUpgrades(VillageFaction faction, AbstractRecruitEntity recruit, int tier,
                                             int budget, StringBuilder log) {
        if (isRanged(recruit)) {
            boolean hasMelee = false;
            for (int i = 0; i < recruit.getInventory().m_6643_(); i++) {
                ItemStack stack = recruit.getInventory().m_8020_(i);
                if (isWeaponOfMaterial(stack.m_41720_(), getTierWeaponMaterial(1))) {
                    hasMelee = true;
                    break;
                }
            }
            if (!hasMelee) {
                ItemStack dagger = getWeaponForTier(1, prefersAxe(recruit));
                recruit.getInventory().m_19173_(dagger);
                log.append("  + Emergency dagger (Tier1 config)\n");
            }

            ItemStack main = recruit.m_21205_();
            Item currentItem = main.m_41720_();

            if (MusketCompatFlag.MUSKET_MOD_PRESENT && recruit instanceof CrossBowmanEntity) {
                Item musket = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("musketmod", "musket"));
                Item blunder = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("musketmod", "blunderbuss"));
                Item scoped = ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("musketmod", "musket_with_scope"));

                Item desired = null;
                int cost = 0;
                // Firearm prices are 10, 15 or 20 scaled by the equipment multiplier, and only the
                // tier's own firearm is offered, with no fallback to a lower tier.
                if (tier == 1) { desired = musket; cost = scaleCost(10); }
                if (tier == 2) { desired = blunder; cost = scaleCost(15); }
                if (tier == 3) { desired = scoped; cost = scaleCost(20); }

                ResourceLocation currentKey = ForgeRegistries.ITEMS.getKey(currentItem);
                boolean isFirearm = currentKey != null && "musketmod".equals(currentKey.m_135827_());
                boolean isCrossbow = currentItem == Items.f_42717_;
                boolean shouldUpgrade = false;

                // An upgrade is due for a crossbow, for any firearm that is not the tier's own, or
                // for a firearm below 30% durability.
                if (isCrossbow) shouldUpgrade = true;
                if (isFirearm && currentItem != desired) shouldUpgrade = true;
                if (isFirearm && main.m_41776_() > 0) {
                    float durability = (float) (main.m_41776_() - main.m_41773_()) / main.m_41776_();
                    if (durability < 0.3f) shouldUpgrade = true;
                }

                if (shouldUpgrade && desired != null && budget >= cost
                        && VillageEconomySpend.spend(faction, cost)) {
                    // Refunds are fixed unscaled amounts for the three firearms and the sell value
                    // of anything else, so a crossbow returns 1; they go straight into
                    // economyPoints under the lock.
                    int refund = 0;
                    if (!main.m_41619_()) {
                        if (currentItem == musket) refund = 10;
                        else if (currentItem == blunder) refund = 15;
                        else if (currentItem == scoped) refund = 20;
                        else refund = getSellValue(currentItem);
                        synchronized (VillageFactionManager.FACTION_LOCK) {
                            faction.economyPoints += refund;
                        }
                        log.append("  + Sold previous weapon (+").append(refund).append(")\n");
                    }

                    recruit.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(desired));
                    ResourceLocation desiredKey = ForgeRegistries.ITEMS.getKey(desired);
                    log.append("  + Firearm upgrade \u2192 ")
                       .append(desiredKey != null ? desiredKey.m_135815_() : "unknown")
                       .append(" (cost ").append(cost).append(")\n");
                    budget -= cost;
                    return giveArmorSmart(faction, recruit, tier, budget, log);
                }
            }

            ItemStack bow = recruit.m_21205_();
            if (bow.m_41720_() == Items.f_42411_ || bow.m_41720_() == Items.f_42717_) {
                // Power prices are halved then scaled: with a multiplier of 1.0 they are 3, 5 and
                // 10, and with 1.5 they are 5, 8 and 15.
                int c1 = scaleCost(half(5));
                int c2 = scaleCost(half(10));
                int c3 = scaleCost(half(20));
                if (tier >= 1 && budget >= c1
                        && bow.getEnchantmentLevel(Enchantments.f_44988_) < 1
                        && VillageEconomySpend.spend(faction, c1)) {
                    bow.m_41663_(Enchantments.f_44988_, 1);
                    budget -= c1;
                    log.append("  + POWER I\n");
                }
                if (tier >= 2 && budget >= c2
                        && bow.getEnchantmentLevel(Enchantments.f_44988_) < 2
                        && VillageEconomySpend.spend(faction, c2)) {
                    setPower(bow, 2);
                    budget -= c2;
                    log.append("  + POWER II\n");
                }
                if (tier >= 3 && budget >= c3
                        && bow.getEnchantmentLevel(Enchantments.f_44988_) < 3
                        && VillageEconomySpend.spend(faction, c3)) {
                    setPower(bow, 3);
                    budget -= c3;
                    log.append("  + POWER III\n");
                }
            }

            return giveArmorSmart(faction, recruit, tier, budget, log);
        }

        // Melee units buy the weapon first, so armor gets whatever budget the weapon leaves.
        budget = giveWeaponSmart(faction, recruit, tier, budget, log);
        budget = giveArmorSmart(faction, recruit, tier, budget, log);
        return budget;
    }

    /** Raises the bow's Power entry: enchanting again would add a second one, and only the first is read. */
    private static void setPower(ItemStack bow, int level) {
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(bow);
        enchantments.put(Enchantments.f_44988_, level);
        EnchantmentHelper.m_44865_(enchantments, bow);
    }

    /**
     * Each accessor is tried on its own, so one that throws is passed over and the next is tried;
     * an owner flag, an owner UUID, a group or an owner entity each count as owned, and the result
     * is false only when none applies.
     */
    private static boolean isPlayerOwned(AbstractRecruitEntity recruit) {
        try { if (recruit.getIsOwned()) return true; } catch (Throwable ignored) {}
        try { if (recruit.getOwnerUUID() != null) return true; } catch (Throwable ignored) {}
        try { if (recruit.getGroupUUID().isPresent()) return true; } catch (Throwable ignored) {}
        try { return recruit.getOwner() != null; } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Only these three recruit classes take the ranged branches; every other recruit gets melee
     * gear.
     */
    private static boolean isRanged(AbstractRecruitEntity recruit) {
        return recruit instanceof BowmanEntity
                || recruit instanceof CrossBowmanEntity
                || recruit instanceof NomadEntity;
    }

    /**
     * Offers only the exact tier, with no fallback. At multiplier 1.0 a tier 2 weapon costs 4
     * while the old tier 1 weapon sells for an unscaled 2, so the faction pays 2 net.
     */
    private static int giveWeaponSmart(VillageFaction faction, AbstractRecruitEntity recruit, int tier,
                                       int budget, StringBuilder log) {
        ItemStack current = recruit.m_21205_();
        boolean wantAxe = prefersAxe(recruit);
        ItemStack weapon = getWeaponForTier(tier, wantAxe);
        int cost = scaleCost(getSellValue(weapon.m_41720_()));
        boolean wrongType = !current.m_41619_()
                && isAxe(current.m_41720_()) != wantAxe
                && getMaterialRank(weapon.m_41720_()) >= getMaterialRank(current.m_41720_());

        if ((shouldReplace(current, weapon.m_41720_()) || wrongType)
                && budget >= cost
                && VillageEconomySpend.spend(faction, cost)) {
            if (!current.m_41619_()) {
                int refund = getSellValue(current.m_41720_());
                synchronized (VillageFactionManager.FACTION_LOCK) {
                    faction.economyPoints += refund;
                }
                log.append("  + Sold previous weapon (+").append(refund).append(")\n");
            }
            recruit.m_21008_(InteractionHand.MAIN_HAND, weapon);
            budget -= cost;
            log.append("  + Tier ").append(tier).append(" weapon\n");
        }
        return budget;
    }

    private static int giveArmorSmart(VillageFaction faction, AbstractRecruitEntity recruit, int tier,
                                      int budget, StringBuilder log) {
        // The slots share one budget in a fixed order, so with 8 points and tier 2 pieces at 4
        // each only HEAD and CHEST are bought.
        budget = giveArmorPiece(faction, recruit, EquipmentSlot.HEAD, tier, budget, log);
        budget = giveArmorPiece(faction, recruit, EquipmentSlot.CHEST, tier, budget, log);
        budget = giveArmorPiece(faction, recruit, EquipmentSlot.LEGS, tier, budget, log);
        budget = giveArmorPiece(faction, recruit, EquipmentSlot.FEET, tier, budget, log);
        return budget;
    }

    /**
     * Same rules as giveWeaponSmart without the kind check: one tier only, skipped when the slot
     * or material has no item, with the old piece sold back at its unscaled value.
     */
    private static int giveArmorPiece(VillageFaction faction, AbstractRecruitEntity recruit,
                                      EquipmentSlot slot, int tier, int budget, StringBuilder log) {
        ItemStack current = recruit.m_6844_(slot);
        ItemStack newArmor = getArmorForTier(tier, slot);
        if (newArmor.m_41619_()) return budget;
        int cost = scaleCost(getSellValue(newArmor.m_41720_()));
        if (shouldReplace(current, newArmor.m_41720_())
                && budget >= cost
                && VillageEconomySpend.spend(faction, cost)) {
            if (!current.m_41619_()) {
                int refund = getSellValue(current.m_41720_());
                synchronized (VillageFactionManager.FACTION_LOCK) {
                    faction.economyPoints += refund;
                }
                log.append("  + Sold previous armor (+").append(refund).append(")\n");
            }
            recruit.m_8061_(slot, newArmor);
            budget -= cost;
            log.append("  + Tier ").append(tier).append(" armor (")
                    .append(slot.m_20751_()).append(")\n");
        }
        return budget;
    }

    /** True if the slot is empty, the item is below 30% durability, or the offered item ranks higher. */
    private static boolean shouldReplace(ItemStack current, Item betterItem) {
        // An empty slot is always filled.
        if (current.m_41619_()) return true;
        // Items with no durability bar skip this test. Example: 200 damage on a 250 maximum leaves
        // 50 / 250 = 0.2, below 0.3, so the item is replaced even by one of the same or a lower
        // tier.
        if (current.m_41776_() > 0) {
            float durability = (float) (current.m_41776_() - current.m_41773_()) / current.m_41776_();
            if (durability < 0.3f) return true;
        }
        int currentRank = getMaterialRank(current.m_41720_());
        int betterRank = getMaterialRank(betterItem);
        if (betterRank > currentRank) return true;
        return false;
    }

    /**
     * Rank is the config tier, and unranked items get 0, so any configured item outranks them.
     */
    private static int getMaterialRank(Item item) {
        return getItemTierFromConfig(item);
    }

    /**
     * Rounds up: half(5) is 3 and half(2) is 1.
     */
    private static int half(int cost) {
        return (int) Math.ceil(cost / 2.0);
    }

    /**
     * Applies EQUIPMENT_COST_MULTIPLIER, rounds up and never returns less than 1: base 3 at 0.1
     * gives ceil(0.3) = 1. Only the money path uses it; the materials path scales through
     * SpecialFactionManager.
     */
    private static int scaleCost(int base) {
        double mult = VRConfig.COMMON.EQUIPMENT_COST_MULTIPLIER.get();
        return Math.max(1, (int) Math.ceil(base * mult));
    }
}
