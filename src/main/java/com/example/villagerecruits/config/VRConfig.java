/*
 * Defines every option of the mod's settings and builds them into five separate Forge config
 * specs, one per file. The static initializer creates one builder per file, hands all five to the
 * Common constructor, and only then builds each spec. The constructor registers every option into
 * its builder, each under a pushed section name, and keeps the returned value handles as public
 * final fields. Other code reads a setting through COMMON's handle with get(), which returns the
 * value Forge loaded for that spec.
 */
package com.example.villagerecruits.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The mod's settings, split over five COMMON files under {@code config/village_recruits/}
 * (economy, military, politics, building, general). Every option is read as
 * {@code VRConfig.COMMON.NAME}; keys are the lowerCamel form of the constant, two levels deep
 * (section, key).
 */
public final class VRConfig {

    /**
     * Built from the economy builder after Common has defined the income, population,
     * conscription, pens, materials and farmerFood sections.
     */
    public static final ForgeConfigSpec ECONOMY_SPEC;
    /**
     * Holds the evolution, elites, attack, defense, troops, rewards, combat and soldiers sections.
     */
    public static final ForgeConfigSpec MILITARY_SPEC;
    /**
     * Holds the expansion, rebellion, diplomacy and special sections.
     */
    public static final ForgeConfigSpec POLITICS_SPEC;
    /**
     * Holds the construction, mining and repair sections.
     */
    public static final ForgeConfigSpec BUILDING_SPEC;
    /**
     * Holds the claims, performance, travel and spawnprotect sections.
     */
    public static final ForgeConfigSpec GENERAL_SPEC;
    /**
     * The single holder of all value handles; each handle is tied to the spec whose builder
     * defined it, so it reports the value from that spec's file.
     */
    public static final Common COMMON;

    static {
        // One builder per file keeps each spec limited to its own sections, so an option lands in
        // the file of the builder its define call used.
        ForgeConfigSpec.Builder economy = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.Builder military = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.Builder politics = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.Builder building = new ForgeConfigSpec.Builder();
        ForgeConfigSpec.Builder general = new ForgeConfigSpec.Builder();
        // Common must be constructed before any build call, because its constructor is what
        // registers the entries; a spec built first would hold none of them.
        COMMON = new Common(economy, military, politics, building, general);
        // Each build takes the entries registered so far, which by now is the full set for that
        // builder.
        ECONOMY_SPEC = economy.build();
        MILITARY_SPEC = military.build();
        POLITICS_SPEC = politics.build();
        BUILDING_SPEC = building.build();
        GENERAL_SPEC = general.build();
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private VRConfig() {}

    /**
     * Groups the handles by target file; every field is assigned exactly once in the constructor,
     * in the same section order as the builders receive them.
     */
    public static final class Common {
        // ── economy.toml ──
        public final ForgeConfigSpec.IntValue VILLAGER_INCOME;
        /**
         * Default 40, range 0 to 100000; with the default garrison target of 6 recruits this keeps
         * 6 × 40 = 240 points back before any spending.
         */
        public final ForgeConfigSpec.IntValue ECONOMY_RESERVE_PER_RECRUIT;
        /**
         * Default 10000; the upper bound of Integer.MAX_VALUE leaves the pool effectively uncapped
         * by the range check.
         */
        public final ForgeConfigSpec.IntValue MAX_ECONOMY_POINTS;
        public final ForgeConfigSpec.IntValue MAX_EXPANSION_POINTS;
        public final ForgeConfigSpec.IntValue MAX_CONSTRUCTION_POINTS;
        /**
         * Default 0.25 within 0 to 1; a villager sold at the default 20 points gives 20 × 0.25 = 5
         * points to expansion.
         */
        public final ForgeConfigSpec.DoubleValue EXPANSION_INCOME_FRACTION;
        /**
         * Same default and range as the expansion share; the two shares are checked separately, so
         * together they may exceed 1.0.
         */
        public final ForgeConfigSpec.DoubleValue CONSTRUCTION_INCOME_FRACTION;
        /**
         * Default on; the start, max and per-bed values below are the inputs for the bed-based
         * cap.
         */
        public final ForgeConfigSpec.BooleanValue POPULATION_CAP_ENABLED;
        /**
         * Default 10, range 0 to 1000.
         */
        public final ForgeConfigSpec.IntValue POPULATION_CAP_START;
        /**
         * Default 60; the lower bound 1 keeps this maximum from being set to zero.
         */
        public final ForgeConfigSpec.IntValue POPULATION_CAP_MAX;
        /**
         * Default 1.0, range 0 to 10; at 0.5 thirty beds count for 15 people, at 0 beds add
         * nothing.
         */
        public final ForgeConfigSpec.DoubleValue POPULATION_PER_BED;
        /**
         * Default 20 points per surplus villager; 0 disables the sale per the option's own
         * comment.
         */
        public final ForgeConfigSpec.IntValue POPULATION_SELL_VALUE;
        public final ForgeConfigSpec.BooleanValue CONSCRIPTION_ENABLED;
        /**
         * Default 6 recruits per centre, range 0 to 1000.
         */
        public final ForgeConfigSpec.IntValue CONSCRIPTION_MIN_RECRUITS;
        /**
         * Default 4; drafting stops once this many villagers would be left.
         */
        public final ForgeConfigSpec.IntValue CONSCRIPTION_KEEP_VILLAGERS;
        /**
         * Default 1, range 1 to 100, so a pass can never be configured to draft nobody.
         */
        public final ForgeConfigSpec.IntValue CONSCRIPTION_PER_PASS;
        public final ForgeConfigSpec.BooleanValue OFFLINE_CONSCRIPTION_ENABLED;
        /**
         * Default 0.25 within 0 to 1, applied to centres that are not loaded.
         */
        public final ForgeConfigSpec.DoubleValue OFFLINE_CONSCRIPTION_FRACTION;
        /**
         * Default 6, range 1 to 1000.
         */
        public final ForgeConfigSpec.IntValue ANIMAL_HARD_CAP;
        public final ForgeConfigSpec.IntValue COWS_PER_PEN;
        public final ForgeConfigSpec.IntValue SHEEP_MAX_BEFORE_SLAUGHTER;
        public final ForgeConfigSpec.BooleanValue MATERIALS_ENABLED;
        public final ForgeConfigSpec.BooleanValue EQUIPMENT_MATERIALS_ENABLED;
        public final ForgeConfigSpec.BooleanValue PHYSICAL_STORAGE;
        /**
         * Default 2000 units per material family, bounded only by Integer.MAX_VALUE.
         */
        public final ForgeConfigSpec.IntValue MAX_MATERIAL_STOCK;
        /**
         * Default 1.0 money per free block, range 0 to 1000; a bill of 150 free blocks costs 150
         * at the default and 375 at 2.5.
         */
        public final ForgeConfigSpec.DoubleValue BLOCK_BASE_COST;
        public final ForgeConfigSpec.BooleanValue WORKER_SALVAGE_ENABLED;
        /**
         * Default 0.5 within 0 to 1.
         */
        public final ForgeConfigSpec.DoubleValue WORKER_SALVAGE_RATE;
        public final ForgeConfigSpec.BooleanValue FARMER_FOOD_ENABLED;
        /**
         * Default 3 bread, range 1 to 64.
         */
        public final ForgeConfigSpec.IntValue FARMER_FOOD_BREAD_AMOUNT;
        /**
         * Default 2, range 0 to 64; at 0 the threshold check has nothing below it in whole
         * numbers.
         */
        public final ForgeConfigSpec.IntValue FARMER_FOOD_HUNGRY_BELOW;
        /**
         * Default 1200 ticks, which is one minute at the standard 20 ticks per second; the floor
         * of 20 ticks is one second.
         */
        public final ForgeConfigSpec.IntValue FARMER_FOOD_INTERVAL_TICKS;
        /**
         * Default 600 ticks, half a minute at 20 ticks per second, with the same 20-tick floor.
         */
        public final ForgeConfigSpec.IntValue FARMER_FOOD_TIMEOUT_TICKS;
        /**
         * Default 32 blocks, range 1 to 256.
         */
        public final ForgeConfigSpec.DoubleValue FARMER_FOOD_RADIUS;
        /**
         * Default 1.0, range 0.1 to 4.0.
         */
        public final ForgeConfigSpec.DoubleValue FARMER_FOOD_SPEED;

        // ── military.toml ──
        public final ForgeConfigSpec.IntValue MAX_TIER;
        /**
         * Default 1, range 0 to 100.
         */
        public final ForgeConfigSpec.IntValue EQUIPMENT_BUDGET_MULTIPLIER;
        /**
         * Default 1.0, range 0 to 100.
         */
        public final ForgeConfigSpec.DoubleValue EQUIPMENT_COST_MULTIPLIER;
        /**
         * Default 0.2, so about one recruit in five prefers an axe.
         */
        public final ForgeConfigSpec.DoubleValue RECRUIT_AXE_FRACTION;
        /**
         * A free string defined without a validator; the accepted names are listed only in the
         * option's comment, and the default is leather.
         */
        public final ForgeConfigSpec.ConfigValue<String> TIER1_ARMOR;
        public final ForgeConfigSpec.ConfigValue<String> TIER2_ARMOR;
        public final ForgeConfigSpec.ConfigValue<String> TIER3_ARMOR;
        /**
         * Free string like the armor options, default stone; tier 2 defaults to iron and tier 3 to
         * diamond.
         */
        public final ForgeConfigSpec.ConfigValue<String> TIER1_WEAPON;
        public final ForgeConfigSpec.ConfigValue<String> TIER2_WEAPON;
        public final ForgeConfigSpec.ConfigValue<String> TIER3_WEAPON;
        public final ForgeConfigSpec.BooleanValue ELITE_ENABLED;
        /**
         * Default 0.05, one spawn in twenty on average, within 0 to 1.
         */
        public final ForgeConfigSpec.DoubleValue ELITE_SPAWN_CHANCE;
        /**
         * Default 1.5; this and the damage, attack speed and speed multipliers share a lower bound
         * of 1.0, so none can be set below 1.
         */
        public final ForgeConfigSpec.DoubleValue ELITE_HEALTH_MULT;
        public final ForgeConfigSpec.DoubleValue ELITE_DAMAGE_MULT;
        public final ForgeConfigSpec.DoubleValue ELITE_ATTACK_SPEED_MULT;
        public final ForgeConfigSpec.DoubleValue ELITE_SPEED_MULT;
        /**
         * Default 4.0, range 0 to 30; toughness below defaults to 2.0 within 0 to 20.
         */
        public final ForgeConfigSpec.DoubleValue ELITE_ARMOR_BONUS;
        public final ForgeConfigSpec.DoubleValue ELITE_ARMOR_TOUGHNESS_BONUS;
        /**
         * Default 0.3 within 0 to 1.
         */
        public final ForgeConfigSpec.DoubleValue ELITE_KNOCKBACK_RESIST;
        public final ForgeConfigSpec.BooleanValue ELITE_GIVE_EQUIPMENT;
        public final ForgeConfigSpec.BooleanValue ELITE_ABILITIES_ENABLED;
        /**
         * Default 3, range 1 to 1000.
         */
        public final ForgeConfigSpec.IntValue ATTACK_MIN_ATTACKERS;
        /**
         * Default 2, recruits always left at home per the option's comment.
         */
        public final ForgeConfigSpec.IntValue ATTACK_MIN_GARRISON;
        /**
         * Default 0.4 within 0 to 1; the max fraction below defaults to 0.8 and is range-checked
         * on its own.
         */
        public final ForgeConfigSpec.DoubleValue ATTACK_PARTY_MIN_FRACTION;
        public final ForgeConfigSpec.DoubleValue ATTACK_PARTY_MAX_FRACTION;
        public final ForgeConfigSpec.BooleanValue ATTACK_EQUIP_ON_DEPLOY;
        public final ForgeConfigSpec.BooleanValue ATTACK_REINFORCE_ENABLED;
        /**
         * Default 0.5 within 0 to 1; the radius below defaults to 64 blocks within 0 to 512.
         */
        public final ForgeConfigSpec.DoubleValue ATTACK_REINFORCE_FRACTION;
        public final ForgeConfigSpec.IntValue ATTACK_REINFORCE_RADIUS;
        /**
         * Default 6000 ticks, five minutes at 20 ticks per second; 0 disables the lock per the
         * option's comment.
         */
        public final ForgeConfigSpec.IntValue ATTACK_TARGET_LOCK_TICKS;
        public final ForgeConfigSpec.BooleanValue ATTACK_PLAYER_JOIN_ENABLED;
        /**
         * Default 400 ticks, twenty seconds at 20 ticks per second.
         */
        public final ForgeConfigSpec.IntValue ATTACK_JOIN_DELAY_TICKS;
        /**
         * Default 32 blocks, range 0 to 256.
         */
        public final ForgeConfigSpec.IntValue ATTACK_JOIN_RECRUIT_RADIUS;
        public final ForgeConfigSpec.BooleanValue OFFLINE_BATTLE_LOADING_ENABLED;
        /**
         * Default 100 ticks, five seconds at 20 ticks per second, range 0 to 100000.
         */
        public final ForgeConfigSpec.IntValue OFFLINE_BATTLE_WARMUP_TICKS;
        /**
         * Default 6000 ticks, five minutes at 20 ticks per second.
         */
        public final ForgeConfigSpec.IntValue OFFLINE_BATTLE_LOAD_TICKS;
        /**
         * Default 600 ticks, thirty seconds at 20 ticks per second.
         */
        public final ForgeConfigSpec.IntValue OFFLINE_BATTLE_READY_TIMEOUT_TICKS;
        public final ForgeConfigSpec.BooleanValue DEFENSE_PLAYER_JOIN_ENABLED;
        /**
         * Default 1200 ticks, one minute at 20 ticks per second.
         */
        public final ForgeConfigSpec.IntValue DEFENSE_JOIN_WINDOW_TICKS;
        public final ForgeConfigSpec.IntValue DEFENSE_JOIN_RECRUIT_RADIUS;
        /**
         * Default 48.0 blocks, range 0 to 512.
         */
        public final ForgeConfigSpec.DoubleValue GARRISON_DEFENSE_RADIUS;
        public final ForgeConfigSpec.BooleanValue TROOP_MOVE_ENABLED;
        public final ForgeConfigSpec.IntValue TROOP_MOVE_MIN_GARRISON;
        public final ForgeConfigSpec.BooleanValue AUTO_BALANCE_ENABLED;
        /**
         * Default 2400 ticks, two minutes at 20 ticks per second; the floor is 20 ticks.
         */
        public final ForgeConfigSpec.IntValue AUTO_BALANCE_COOLDOWN;
        /**
         * Default 256 blocks; the frontline range below defaults to 192, both within 0 to 4096.
         */
        public final ForgeConfigSpec.DoubleValue AUTO_BALANCE_RADIUS;
        public final ForgeConfigSpec.DoubleValue AUTO_BALANCE_FRONTLINE_RANGE;
        /**
         * Default 1.0, while neutral weight below defaults to 0.25, both within 0 to 100.
         */
        public final ForgeConfigSpec.DoubleValue AUTO_BALANCE_WEIGHT_ENEMY;
        public final ForgeConfigSpec.DoubleValue AUTO_BALANCE_WEIGHT_NEUTRAL;
        /**
         * Default 0.5 within 0 to 1; per the option's comment a donor with a surplus of 6 moves 3
         * per pass.
         */
        public final ForgeConfigSpec.DoubleValue AUTO_BALANCE_FRACTION;
        public final ForgeConfigSpec.BooleanValue CAPITAL_DEFENSE_ENABLED;
        /**
         * Default 96 blocks, range 0 to 1024.
         */
        public final ForgeConfigSpec.DoubleValue CAPITAL_DEFENSE_THREAT_RADIUS;
        /**
         * Default 0.25 within 0 to 10; the capital weight below defaults to 2.0 within 0 to 100.
         */
        public final ForgeConfigSpec.DoubleValue CAPITAL_DEFENSE_NEUTRAL_WEIGHT;
        public final ForgeConfigSpec.DoubleValue CAPITAL_DEFENSE_WEIGHT;
        public final ForgeConfigSpec.BooleanValue ASSAULT_REWARD_ENABLED;
        /**
         * Default 5, range 0 to 10000.
         */
        public final ForgeConfigSpec.IntValue ASSAULT_REWARD_PER_DEFENDER;
        public final ForgeConfigSpec.BooleanValue RECRUIT_KNOCKBACK_REDUCTION_ENABLED;
        /**
         * Default 0.5 within 0 to 1; the vertical value below defaults to 0.2 in the same range.
         */
        public final ForgeConfigSpec.DoubleValue RECRUIT_KNOCKBACK_MULT;
        public final ForgeConfigSpec.DoubleValue RECRUIT_KNOCKBACK_VERTICAL;
        public final ForgeConfigSpec.BooleanValue RECRUIT_NO_INVULN_FRAMES;
        public final ForgeConfigSpec.BooleanValue GATE_OPENING_ENABLED;
        /**
         * Default 3 blocks, range 1 to 64; per the option's comment the same number bounds both
         * the path drop and the fall survived unhurt.
         */
        public final ForgeConfigSpec.IntValue RECRUIT_MAX_PATH_DROP;
        /**
         * Default 5 seconds, which is 100 ticks at 20 ticks per second, range 0 to 600.
         */
        public final ForgeConfigSpec.IntValue CLIMB_FALL_IMMUNITY_SECONDS;
        /**
         * Default off; RecruitClimbManager.debug reads it on every message and, only when it is
         * on, logs one info line tagged [VR-CLIMB] with the recruit's name and the decision.
         */
        public final ForgeConfigSpec.BooleanValue CLIMB_DEBUG;
        public final ForgeConfigSpec.BooleanValue SOLDIER_NO_SLEEP;
        public final ForgeConfigSpec.BooleanValue SOLDIER_PASSIVE_REGEN_ENABLED;
        /**
         * Default 100 ticks, five seconds at 20 ticks per second, with a floor of 1.
         */
        public final ForgeConfigSpec.IntValue SOLDIER_REGEN_INTERVAL_TICKS;
        /**
         * Default 1.0, range 0 to 100.
         */
        public final ForgeConfigSpec.DoubleValue SOLDIER_REGEN_AMOUNT;
        public final ForgeConfigSpec.BooleanValue WORKER_ALERT_ENABLED;
        /**
         * Default 24 blocks, range 0 to 256.
         */
        public final ForgeConfigSpec.DoubleValue WORKER_ALERT_RADIUS;
        public final ForgeConfigSpec.BooleanValue WORKER_EVACUATE_ENABLED;
        /**
         * Default 1.2, range 0.1 to 4.0.
         */
        public final ForgeConfigSpec.DoubleValue WORKER_EVACUATE_SPEED;

        // ── politics.toml ──
        public final ForgeConfigSpec.IntValue EXPANSION_MIN_DISTANCE;
        public final ForgeConfigSpec.BooleanValue LEADER_REBEL_ENABLED;
        /**
         * Default 0.5 within 0 to 1.
         */
        public final ForgeConfigSpec.DoubleValue PLAYER_REBEL_THRESHOLD;
        /**
         * Default 5, range 0 to 1000.
         */
        public final ForgeConfigSpec.IntValue PLAYER_REBEL_MIN_RECRUITS;
        /**
         * Default 0.5 within 0 to 1.
         */
        public final ForgeConfigSpec.DoubleValue PLAYER_REBEL_MAX_DEFECTOR_FRACTION;
        /**
         * Default 6000 ticks, five minutes at 20 ticks per second, with a floor of 20.
         */
        public final ForgeConfigSpec.IntValue PLAYER_REBEL_ACCEPT_EXPIRY_TICKS;
        /**
         * Default 72000 ticks, one hour at 20 ticks per second.
         */
        public final ForgeConfigSpec.IntValue PLAYER_REBEL_COOLDOWN_TICKS;
        /**
         * Default 0.4; with war and frontier at 0.3 each the three defaults add to 1.0, but each
         * is checked only against 0 to 1 on its own.
         */
        public final ForgeConfigSpec.DoubleValue REBELLION_WEIGHT_POVERTY;
        public final ForgeConfigSpec.DoubleValue REBELLION_WEIGHT_WAR;
        public final ForgeConfigSpec.DoubleValue REBELLION_WEIGHT_FRONTIER;
        /**
         * Default on, per its comment a player faction whose leader leaves carries on under the
         * village owner.
         */
        public final ForgeConfigSpec.BooleanValue PLAYER_FACTION_ORPHAN_TO_FAKE_OWNER;
        /**
         * Default 0.01, one new village faction in a hundred on average.
         */
        public final ForgeConfigSpec.DoubleValue SPECIAL_FACTION_CHANCE;
        /**
         * Default 1.5, range 0 to 100.
         */
        public final ForgeConfigSpec.DoubleValue SPECIAL_FACTION_COST_MULTIPLIER;
        public final ForgeConfigSpec.BooleanValue SPECIAL_WARIUM_FREE_AMMO;
        /**
         * A list of strings; its elements are checked by the validator given in defineList.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> SPECIAL_WARIUM_NAMES;

        // ── building.toml ──
        public final ForgeConfigSpec.BooleanValue CONSTRUCTION_ENABLED;
        /**
         * Default on, like every boolean in the building file.
         */
        public final ForgeConfigSpec.BooleanValue FIRE_PROTECTION_ENABLED;
        public final ForgeConfigSpec.BooleanValue DOOR_CLEAR_ENABLED;
        /**
         * Default 8 columns per pass, range 1 to 1000.
         */
        public final ForgeConfigSpec.IntValue DOOR_CLEAR_COLUMNS_PER_PASS;
        /**
         * Default 3, range 1 to 16.
         */
        public final ForgeConfigSpec.IntValue DOOR_CLEAR_DEPTH;
        /**
         * Default 20, range 1 to 128; branch length below defaults to 12 in the same range.
         */
        public final ForgeConfigSpec.IntValue MINE_SHAFT_DEPTH;
        public final ForgeConfigSpec.IntValue MINE_BRANCH_LENGTH;
        public final ForgeConfigSpec.BooleanValue REPAIR_BUILDER_ENABLED;
        public final ForgeConfigSpec.BooleanValue OFFLINE_REPAIR_ENABLED;
        /**
         * Default 6, range 1 to 64.
         */
        public final ForgeConfigSpec.IntValue REPAIR_MAX_DEPTH;
        /**
         * Default 16 columns per tick, range 1 to 4096.
         */
        public final ForgeConfigSpec.IntValue REPAIR_SCAN_COLUMNS_PER_TICK;
        /**
         * Default 8, range 0 to 128.
         */
        public final ForgeConfigSpec.IntValue REPAIR_SCAN_MARGIN;
        /**
         * Default 6000 ticks, five minutes at 20 ticks per second, with a floor of 20.
         */
        public final ForgeConfigSpec.IntValue BUILDER_RESPAWN_TICKS;

        // ── general.toml ──
        public final ForgeConfigSpec.BooleanValue DISABLE_VILLAGE_CHUNK_LOADING;
        /**
         * Default 40 ticks, two seconds at 20 ticks per second, range 1 to 12000.
         */
        public final ForgeConfigSpec.IntValue LOOT_SCAN_INTERVAL_TICKS;
        public final ForgeConfigSpec.BooleanValue CLAIM_TELEPORT_ENABLED;
        /**
         * Default 16 blocks; 0 means no recruits come along per the option's comment.
         */
        public final ForgeConfigSpec.IntValue CLAIM_TELEPORT_RECRUIT_RADIUS;
        public final ForgeConfigSpec.BooleanValue MOB_SPAWN_BLOCK_ENABLED;
        /**
         * Default 48 blocks, range 0 to 512.
         */
        public final ForgeConfigSpec.IntValue MOB_SPAWN_BLOCK_RADIUS;
        /**
         * Default 16 blocks, range 0 to 256.
         */
        public final ForgeConfigSpec.IntValue MOB_SPAWN_BLOCK_BUILDING_RADIUS;
        /**
         * Default 2, range 0 to 64.
         */
        public final ForgeConfigSpec.IntValue MOB_SPAWN_BLOCK_PER_BUILDING;
        /**
         * Default 128 blocks, range 0 to 1024.
         */
        public final ForgeConfigSpec.IntValue MOB_SPAWN_BLOCK_MAX_RADIUS;

        /**
         * Each builder gets only its own file's sections, and every push is matched by a pop
         * before the next section opens, so each key sits exactly two levels deep as section.key.
         */
        Common(ForgeConfigSpec.Builder e, ForgeConfigSpec.Builder m, ForgeConfigSpec.Builder p,
               ForgeConfigSpec.Builder b, ForgeConfigSpec.Builder g) {
            // The comment call before push attaches its text to the section itself, not to the
            // first option in it.
            e.comment("Village treasury: income per villager each economy cycle (3000 ticks) and the point pools").push("income");
            VILLAGER_INCOME = e.comment("Economy points a villager brings in per cycle (3000t)").defineInRange("villagerIncome", 2, 0, 1000);
            ECONOMY_RESERVE_PER_RECRUIT = e.comment("Points kept in reserve for each recruit before any spending").defineInRange("economyReservePerRecruit", 40, 0, 100000);
            MAX_ECONOMY_POINTS = e.defineInRange("maxEconomyPoints", 10000, 0, Integer.MAX_VALUE);
            MAX_EXPANSION_POINTS = e.defineInRange("maxExpansionPoints", 5000, 0, Integer.MAX_VALUE);
            MAX_CONSTRUCTION_POINTS = e.defineInRange("maxConstructionPoints", 5000, 0, Integer.MAX_VALUE);
            EXPANSION_INCOME_FRACTION = e.comment("Share of a villager sale that feeds expansion").defineInRange("expansionIncomeFraction", 0.25, 0.0, 1.0);
            CONSTRUCTION_INCOME_FRACTION = e.comment("Share of a villager sale that feeds construction").defineInRange("constructionIncomeFraction", 0.25, 0.0, 1.0);
            // Closing the section here is what lets the next push open a sibling rather than a
            // nested section.
            e.pop();

            e.comment("Population cap from the village's beds; surplus villagers are moved or sold").push("population");
            POPULATION_CAP_ENABLED = e.define("populationCapEnabled", true);
            POPULATION_CAP_START = e.defineInRange("populationCapStart", 10, 0, 1000);
            POPULATION_CAP_MAX = e.defineInRange("populationCapMax", 60, 1, 1000);
            POPULATION_PER_BED = e.defineInRange("populationPerBed", 1.0, 0.0, 10.0);
            POPULATION_SELL_VALUE = e.comment("Points credited for each surplus villager sold (0 = no sale)").defineInRange("populationSellValue", 20, 0, 100000);
            e.pop();

            e.comment("Villagers become recruits while a centre is short of its garrison").push("conscription");
            CONSCRIPTION_ENABLED = e.define("conscriptionEnabled", true);
            CONSCRIPTION_MIN_RECRUITS = e.comment("Garrison target per centre").defineInRange("conscriptionMinRecruits", 6, 0, 1000);
            CONSCRIPTION_KEEP_VILLAGERS = e.comment("Villagers never drafted below this floor").defineInRange("conscriptionKeepVillagers", 4, 0, 1000);
            CONSCRIPTION_PER_PASS = e.defineInRange("conscriptionPerPass", 1, 1, 100);
            OFFLINE_CONSCRIPTION_ENABLED = e.comment("Centres that are not loaded draft from the population ledger").define("offlineConscriptionEnabled", true);
            OFFLINE_CONSCRIPTION_FRACTION = e.defineInRange("offlineConscriptionFraction", 0.25, 0.0, 1.0);
            e.pop();

            e.comment("Animal pens").push("pens");
            ANIMAL_HARD_CAP = e.comment("Most animals one pen of a village may hold").defineInRange("animalHardCap", 6, 1, 1000);
            COWS_PER_PEN = e.defineInRange("cowsPerPen", 4, 1, 1000);
            SHEEP_MAX_BEFORE_SLAUGHTER = e.defineInRange("sheepMaxBeforeSlaughter", 5, 1, 1000);
            e.pop();

            e.comment("Construction materials and equipment stock").push("materials");
            MATERIALS_ENABLED = e.define("materialsEnabled", true);
            EQUIPMENT_MATERIALS_ENABLED = e.define("equipmentMaterialsEnabled", true);
            PHYSICAL_STORAGE = e.comment("Materials are real items in the village chests (false = abstract counters only)").define("physicalStorage", true);
            MAX_MATERIAL_STOCK = e.comment("Most units one material family may hold").defineInRange("maxMaterialStock", 2000, 0, Integer.MAX_VALUE);
            BLOCK_BASE_COST = e.comment("Money per free block of a construction bill").defineInRange("blockBaseCost", 1.0, 0.0, 1000.0);
            WORKER_SALVAGE_ENABLED = e.define("workerSalvageEnabled", true);
            WORKER_SALVAGE_RATE = e.defineInRange("workerSalvageRate", 0.5, 0.0, 1.0);
            e.pop();

            e.comment("Farmers carry bread to hungry villagers").push("farmerFood");
            FARMER_FOOD_ENABLED = e.define("farmerFoodEnabled", true);
            FARMER_FOOD_BREAD_AMOUNT = e.defineInRange("farmerFoodBreadAmount", 3, 1, 64);
            FARMER_FOOD_HUNGRY_BELOW = e.defineInRange("farmerFoodHungryBelow", 2, 0, 64);
            FARMER_FOOD_INTERVAL_TICKS = e.defineInRange("farmerFoodIntervalTicks", 1200, 20, 1000000);
            FARMER_FOOD_TIMEOUT_TICKS = e.defineInRange("farmerFoodTimeoutTicks", 600, 20, 1000000);
            FARMER_FOOD_RADIUS = e.defineInRange("farmerFoodRadius", 32.0, 1.0, 256.0);
            FARMER_FOOD_SPEED = e.defineInRange("farmerFoodSpeed", 1.0, 0.1, 4.0);
            e.pop();

            // The military builder starts here with its first section; the economy builder is
            // finished and receives nothing more.
            m.comment("Recruit equipment evolution paid from the village treasury").push("evolution");
            // Default 3 within 0 to 3, matching the three tier armor and weapon options defined
            // below.
            MAX_TIER = m.defineInRange("maxTier", 3, 0, 3);
            EQUIPMENT_BUDGET_MULTIPLIER = m.defineInRange("equipmentBudgetMultiplier", 1, 0, 100);
            EQUIPMENT_COST_MULTIPLIER = m.defineInRange("equipmentCostMultiplier", 1.0, 0.0, 100.0);
            RECRUIT_AXE_FRACTION = m.comment("Share of recruits that prefer an axe to a sword").defineInRange("recruitAxeFraction", 0.2, 0.0, 1.0);
            TIER1_ARMOR = m.comment("leather, chainmail, iron, gold or diamond").define("tier1Armor", "leather");
            TIER2_ARMOR = m.define("tier2Armor", "chainmail");
            TIER3_ARMOR = m.define("tier3Armor", "iron");
            TIER1_WEAPON = m.comment("wood, stone, iron, gold or diamond").define("tier1Weapon", "stone");
            TIER2_WEAPON = m.define("tier2Weapon", "iron");
            TIER3_WEAPON = m.define("tier3Weapon", "diamond");
            m.pop();

            m.comment("Elite recruits").push("elites");
            ELITE_ENABLED = m.define("eliteEnabled", true);
            ELITE_SPAWN_CHANCE = m.defineInRange("eliteSpawnChance", 0.05, 0.0, 1.0);
            ELITE_HEALTH_MULT = m.defineInRange("eliteHealthMult", 1.5, 1.0, 10.0);
            ELITE_DAMAGE_MULT = m.defineInRange("eliteDamageMult", 1.3, 1.0, 10.0);
            ELITE_ATTACK_SPEED_MULT = m.defineInRange("eliteAttackSpeedMult", 1.2, 1.0, 10.0);
            ELITE_SPEED_MULT = m.defineInRange("eliteSpeedMult", 1.1, 1.0, 10.0);
            ELITE_ARMOR_BONUS = m.defineInRange("eliteArmorBonus", 4.0, 0.0, 30.0);
            ELITE_ARMOR_TOUGHNESS_BONUS = m.defineInRange("eliteArmorToughnessBonus", 2.0, 0.0, 20.0);
            ELITE_KNOCKBACK_RESIST = m.defineInRange("eliteKnockbackResist", 0.3, 0.0, 1.0);
            ELITE_GIVE_EQUIPMENT = m.define("eliteGiveEquipment", true);
            ELITE_ABILITIES_ENABLED = m.define("eliteAbilitiesEnabled", true);
            m.pop();

            m.comment("Assaults on other villages").push("attack");
            ATTACK_MIN_ATTACKERS = m.defineInRange("attackMinAttackers", 3, 1, 1000);
            ATTACK_MIN_GARRISON = m.comment("Recruits always left at home").defineInRange("attackMinGarrison", 2, 0, 1000);
            ATTACK_PARTY_MIN_FRACTION = m.defineInRange("attackPartyMinFraction", 0.4, 0.0, 1.0);
            ATTACK_PARTY_MAX_FRACTION = m.defineInRange("attackPartyMaxFraction", 0.8, 0.0, 1.0);
            ATTACK_EQUIP_ON_DEPLOY = m.define("attackEquipOnDeploy", true);
            ATTACK_REINFORCE_ENABLED = m.define("attackReinforceEnabled", true);
            ATTACK_REINFORCE_FRACTION = m.defineInRange("attackReinforceFraction", 0.5, 0.0, 1.0);
            ATTACK_REINFORCE_RADIUS = m.defineInRange("attackReinforceRadius", 64, 0, 512);
            ATTACK_TARGET_LOCK_TICKS = m.comment("How long a target stays locked to its attacker (0 = no lock)").defineInRange("attackTargetLockTicks", 6000, 0, 1000000);
            ATTACK_PLAYER_JOIN_ENABLED = m.define("attackPlayerJoinEnabled", true);
            ATTACK_JOIN_DELAY_TICKS = m.defineInRange("attackJoinDelayTicks", 400, 0, 100000);
            ATTACK_JOIN_RECRUIT_RADIUS = m.defineInRange("attackJoinRecruitRadius", 32, 0, 256);
            OFFLINE_BATTLE_LOADING_ENABLED = m.comment("Keep both centres loaded while a battle is fought").define("offlineBattleLoadingEnabled", true);
            OFFLINE_BATTLE_WARMUP_TICKS = m.defineInRange("offlineBattleWarmupTicks", 100, 0, 100000);
            OFFLINE_BATTLE_LOAD_TICKS = m.defineInRange("offlineBattleLoadTicks", 6000, 0, 1000000);
            OFFLINE_BATTLE_READY_TIMEOUT_TICKS = m.defineInRange("offlineBattleReadyTimeoutTicks", 600, 0, 100000);
            m.pop();

            m.comment("Defence of villages").push("defense");
            DEFENSE_PLAYER_JOIN_ENABLED = m.define("defensePlayerJoinEnabled", true);
            DEFENSE_JOIN_WINDOW_TICKS = m.defineInRange("defenseJoinWindowTicks", 1200, 0, 100000);
            DEFENSE_JOIN_RECRUIT_RADIUS = m.defineInRange("defenseJoinRecruitRadius", 32, 0, 256);
            GARRISON_DEFENSE_RADIUS = m.defineInRange("garrisonDefenseRadius", 48.0, 0.0, 512.0);
            CAPITAL_DEFENSE_ENABLED = m.define("capitalDefenseEnabled", true);
            CAPITAL_DEFENSE_THREAT_RADIUS = m.defineInRange("capitalDefenseThreatRadius", 96.0, 0.0, 1024.0);
            CAPITAL_DEFENSE_NEUTRAL_WEIGHT = m.defineInRange("capitalDefenseNeutralWeight", 0.25, 0.0, 10.0);
            CAPITAL_DEFENSE_WEIGHT = m.defineInRange("capitalDefenseWeight", 2.0, 0.0, 100.0);
            m.pop();

            m.comment("Troop movement between a faction's centres").push("troops");
            TROOP_MOVE_ENABLED = m.define("troopMoveEnabled", true);
            TROOP_MOVE_MIN_GARRISON = m.defineInRange("troopMoveMinGarrison", 2, 0, 1000);
            AUTO_BALANCE_ENABLED = m.define("autoBalanceEnabled", true);
            AUTO_BALANCE_COOLDOWN = m.defineInRange("autoBalanceCooldown", 2400, 20, 1000000);
            AUTO_BALANCE_RADIUS = m.defineInRange("autoBalanceRadius", 256.0, 0.0, 4096.0);
            AUTO_BALANCE_FRONTLINE_RANGE = m.defineInRange("autoBalanceFrontlineRange", 192.0, 0.0, 4096.0);
            AUTO_BALANCE_WEIGHT_ENEMY = m.defineInRange("autoBalanceWeightEnemy", 1.0, 0.0, 100.0);
            AUTO_BALANCE_WEIGHT_NEUTRAL = m.defineInRange("autoBalanceWeightNeutral", 0.25, 0.0, 100.0);
            AUTO_BALANCE_FRACTION = m.comment("Fraction of the donor's surplus moved per balance pass").defineInRange("autoBalanceFraction", 0.5, 0.0, 1.0);
            m.pop();

            m.comment("Rewards for conquering a village").push("rewards");
            ASSAULT_REWARD_ENABLED = m.define("assaultRewardEnabled", true);
            ASSAULT_REWARD_PER_DEFENDER = m.defineInRange("assaultRewardPerDefender", 5, 0, 10000);
            m.pop();

            // The combat section also holds the gate, path drop and climb options read by recruit
            // movement.
            m.comment("Recruit combat tweaks").push("combat");
            RECRUIT_KNOCKBACK_REDUCTION_ENABLED = m.define("recruitKnockbackReductionEnabled", true);
            RECRUIT_KNOCKBACK_MULT = m.defineInRange("recruitKnockbackMult", 0.5, 0.0, 1.0);
            RECRUIT_KNOCKBACK_VERTICAL = m.defineInRange("recruitKnockbackVertical", 0.2, 0.0, 1.0);
            RECRUIT_NO_INVULN_FRAMES = m.define("recruitNoInvulnFrames", true);
            GATE_OPENING_ENABLED = m.define("gateOpeningEnabled", true);
            // Default 3 within 1 to 64, so a recruit's path can never be set to allow no drop at
            // all.
            RECRUIT_MAX_PATH_DROP = m.comment("Highest drop a recruit's path may take, and the fall it survives unhurt").defineInRange("recruitMaxPathDrop", 3, 1, 64);
            CLIMB_FALL_IMMUNITY_SECONDS = m.defineInRange("climbFallImmunitySeconds", 5, 0, 600);
            CLIMB_DEBUG = m.comment("Log recruits' climb decisions").define("climbDebug", false);
            m.pop();

            m.comment("Village soldiers and workers").push("soldiers");
            SOLDIER_NO_SLEEP = m.define("soldierNoSleep", true);
            SOLDIER_PASSIVE_REGEN_ENABLED = m.define("soldierPassiveRegenEnabled", true);
            SOLDIER_REGEN_INTERVAL_TICKS = m.defineInRange("soldierRegenIntervalTicks", 100, 1, 100000);
            SOLDIER_REGEN_AMOUNT = m.defineInRange("soldierRegenAmount", 1.0, 0.0, 100.0);
            WORKER_ALERT_ENABLED = m.define("workerAlertEnabled", true);
            WORKER_ALERT_RADIUS = m.defineInRange("workerAlertRadius", 24.0, 0.0, 256.0);
            WORKER_EVACUATE_ENABLED = m.define("workerEvacuateEnabled", true);
            WORKER_EVACUATE_SPEED = m.defineInRange("workerEvacuateSpeed", 1.2, 0.1, 4.0);
            m.pop();

            // Politics options start here; the military builder is complete.
            p.comment("Expansion to new centres").push("expansion");
            EXPANSION_MIN_DISTANCE = p.comment("Fewest blocks between a faction's centres").defineInRange("expansionMinDistance", 320, 16, 10000);
            p.pop();

            p.comment("Rebellion").push("rebellion");
            LEADER_REBEL_ENABLED = p.define("leaderRebelEnabled", true);
            PLAYER_REBEL_THRESHOLD = p.defineInRange("playerRebelThreshold", 0.5, 0.0, 1.0);
            PLAYER_REBEL_MIN_RECRUITS = p.defineInRange("playerRebelMinRecruits", 5, 0, 1000);
            PLAYER_REBEL_MAX_DEFECTOR_FRACTION = p.defineInRange("playerRebelMaxDefectorFraction", 0.5, 0.0, 1.0);
            PLAYER_REBEL_ACCEPT_EXPIRY_TICKS = p.defineInRange("playerRebelAcceptExpiryTicks", 6000, 20, 10000000);
            PLAYER_REBEL_COOLDOWN_TICKS = p.defineInRange("playerRebelCooldownTicks", 72000, 0, 10000000);
            REBELLION_WEIGHT_POVERTY = p.defineInRange("rebellionWeightPoverty", 0.4, 0.0, 1.0);
            REBELLION_WEIGHT_WAR = p.defineInRange("rebellionWeightWar", 0.3, 0.0, 1.0);
            REBELLION_WEIGHT_FRONTIER = p.defineInRange("rebellionWeightFrontier", 0.3, 0.0, 1.0);
            p.pop();

            p.comment("Relations between factions").push("diplomacy");
            PLAYER_FACTION_ORPHAN_TO_FAKE_OWNER = p.comment("A player faction whose leader leaves goes on under the village owner").define("playerFactionOrphanToFakeOwner", true);
            p.pop();

            p.comment("Special factions").push("special");
            SPECIAL_FACTION_CHANCE = p.comment("Chance that a new village faction is special").defineInRange("specialFactionChance", 0.01, 0.0, 1.0);
            SPECIAL_FACTION_COST_MULTIPLIER = p.defineInRange("specialFactionCostMultiplier", 1.5, 0.0, 100.0);
            SPECIAL_WARIUM_FREE_AMMO = p.define("specialWariumFreeAmmo", true);
            // The validator accepts any String element, and the default list holds three names.
            SPECIAL_WARIUM_NAMES = p.defineList("specialWariumNames", List.of("Iron Legion", "Steel Syndicate", "Brass Republic"), o -> o instanceof String);
            p.pop();

            // Building options start here; politics is complete.
            b.comment("Village construction").push("construction");
            CONSTRUCTION_ENABLED = b.define("constructionEnabled", true);
            FIRE_PROTECTION_ENABLED = b.define("fireProtectionEnabled", true);
            DOOR_CLEAR_ENABLED = b.define("doorClearEnabled", true);
            DOOR_CLEAR_COLUMNS_PER_PASS = b.defineInRange("doorClearColumnsPerPass", 8, 1, 1000);
            DOOR_CLEAR_DEPTH = b.defineInRange("doorClearDepth", 3, 1, 16);
            b.pop();

            b.comment("Mines").push("mining");
            MINE_SHAFT_DEPTH = b.defineInRange("mineShaftDepth", 20, 1, 128);
            MINE_BRANCH_LENGTH = b.defineInRange("mineBranchLength", 12, 1, 128);
            b.pop();

            b.comment("Repair of holes and lost builders").push("repair");
            REPAIR_BUILDER_ENABLED = b.define("repairBuilderEnabled", true);
            OFFLINE_REPAIR_ENABLED = b.define("offlineRepairEnabled", true);
            REPAIR_MAX_DEPTH = b.defineInRange("repairMaxDepth", 6, 1, 64);
            REPAIR_SCAN_COLUMNS_PER_TICK = b.defineInRange("repairScanColumnsPerTick", 16, 1, 4096);
            REPAIR_SCAN_MARGIN = b.defineInRange("repairScanMargin", 8, 0, 128);
            BUILDER_RESPAWN_TICKS = b.defineInRange("builderRespawnTicks", 6000, 20, 10000000);
            b.pop();

            // General options start here; each of its four sections is opened and closed in turn.
            g.comment("Claims").push("claims");
            DISABLE_VILLAGE_CHUNK_LOADING = g.comment("Stop village claims from keeping their chunks loaded").define("disableVillageChunkLoading", false);
            g.pop();

            g.comment("Performance").push("performance");
            LOOT_SCAN_INTERVAL_TICKS = g.defineInRange("lootScanIntervalTicks", 40, 1, 12000);
            g.pop();

            g.comment("Travel between claims").push("travel");
            CLAIM_TELEPORT_ENABLED = g.define("claimTeleportEnabled", true);
            CLAIM_TELEPORT_RECRUIT_RADIUS = g.comment("Recruits this close come along (0 = none)").defineInRange("claimTeleportRecruitRadius", 16, 0, 128);
            g.pop();

            g.comment("Hostile mob spawns blocked around villages").push("spawnprotect");
            MOB_SPAWN_BLOCK_ENABLED = g.define("mobSpawnBlockEnabled", true);
            MOB_SPAWN_BLOCK_RADIUS = g.defineInRange("mobSpawnBlockRadius", 48, 0, 512);
            MOB_SPAWN_BLOCK_BUILDING_RADIUS = g.defineInRange("mobSpawnBlockBuildingRadius", 16, 0, 256);
            MOB_SPAWN_BLOCK_PER_BUILDING = g.defineInRange("mobSpawnBlockPerBuilding", 2, 0, 64);
            MOB_SPAWN_BLOCK_MAX_RADIUS = g.defineInRange("mobSpawnBlockMaxRadius", 128, 0, 1024);
            g.pop();
        }
    }
}
