/*
 * Turns recruits into elites by setting a persistent flag, adding attribute modifiers under fixed
 * UUIDs, healing to full, giving a random name, optional gear and long-lasting effects.
 * maybeMakeElite gates the upgrade on config and a random roll before calling makeElite, while
 * tickEliteAbilities, meant to be called per recruit each tick, reads the same flag to decide
 * whether Second Wind may fire. Shared state is one static Random, used for both the roll and the
 * name pick, plus an in-memory cooldown map keyed by entity UUID, which tickEliteAbilities prunes
 * and refills.
 */
package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.config.VRConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Elite recruits: any recruit can roll to become an "elite" - a stronger unit
 * with a visible name, boosted attributes and optional abilities.
 *
 * Behaviour (see {@link VRConfig}):
 *  - {@link #maybeMakeElite} rolls the configured chance and upgrades the entity.
 *  - The {@code VR_Elite} flag in persistent data marks the elite state.
 *  - {@link #tickEliteAbilities} runs the abilities on a throttled cadence
 *    (currently "Second Wind" below 40% HP).
 */
public final class EliteRecruitManager {

    /**
     * Persistent-data key read by isElite and tickEliteAbilities; a recruit without the key reads
     * as not elite.
     */
    public static final String ELITE_FLAG = "VR_Elite";

    /**
     * One shared generator for the elite chance roll and the name pick.
     */
    private static final Random RANDOM = new Random();

    // Attribute modifier UUIDs - stable per role so re-applying is idempotent.
    private static final UUID MOD_HEALTH = UUID.fromString("b1e5c0de-0000-4000-8000-000000000001");
    private static final UUID MOD_DAMAGE = UUID.fromString("b1e5c0de-0000-4000-8000-000000000002");
    private static final UUID MOD_ATKSPD = UUID.fromString("b1e5c0de-0000-4000-8000-000000000003");
    private static final UUID MOD_SPEED = UUID.fromString("b1e5c0de-0000-4000-8000-000000000004");
    private static final UUID MOD_ARMOR = UUID.fromString("b1e5c0de-0000-4000-8000-000000000005");
    private static final UUID MOD_TOUGH = UUID.fromString("b1e5c0de-0000-4000-8000-000000000006");
    private static final UUID MOD_KBRES = UUID.fromString("b1e5c0de-0000-4000-8000-000000000007");

    /**
     * Maps a recruit's UUID to the game time its Second Wind last fired; held only in memory and
     * pruned only when an ability fires.
     */
    private static final Map<UUID, Long> SECOND_WIND_COOLDOWN = new HashMap<>();
    /**
     * 600 ticks at 20 ticks per second: a Second Wind at tick 1000 blocks the next one until tick
     * 1600.
     */
    private static final long SECOND_WIND_COOLDOWN_TICKS = 600L; // 30 s

    /** Name pool for elites. */
    private static final List<String> ELITE_NAMES = List.of(
            "Bloodfang", "The Undying", "Ironclad", "Warbringer", "Skullcrusher",
            "The Butcher", "Dreadlord", "Ravager", "Doomhammer", "The Immortal",
            "Deathwarden", "Stormblade", "The Relentless", "Grimjaw"
    );

    private EliteRecruitManager() { }

    /** Whether the recruit (entity) is flagged elite. */
    public static boolean isElite(Entity e) {
        // Null-safe, so callers may pass any entity lookup result directly.
        return e != null && e.getPersistentData().m_128471_(ELITE_FLAG);
    }

    /**
     * Roll an elite upgrade for a recruit. No-op if already elite or disabled.
     */
    public static void maybeMakeElite(ServerLevel level, AbstractRecruitEntity recruit) {
        if (!VRConfig.COMMON.ELITE_ENABLED.get()) return;
        if (recruit == null) return;
        if (isElite(recruit)) return;
        // nextDouble is in [0, 1), so a chance of 0.05 upgrades about one recruit in twenty; 0
        // never upgrades and 1 or more always does.
        if (RANDOM.nextDouble() >= VRConfig.COMMON.ELITE_SPAWN_CHANCE.get()) return;
        makeElite(level, recruit);
    }

    /**
     * Does not check isElite itself, so a direct second call rolls a new name and re-equips,
     * though the modifiers are not stacked again.
     */
    public static void makeElite(ServerLevel level, AbstractRecruitEntity recruit) {
        recruit.getPersistentData().m_128379_(ELITE_FLAG, true);

        // Attribute multipliers/flat bonuses (stable UUIDs => idempotent).
        applyMult(recruit, Attributes.f_22276_, MOD_HEALTH, VRConfig.COMMON.ELITE_HEALTH_MULT.get());
        applyMult(recruit, Attributes.f_22281_, MOD_DAMAGE, VRConfig.COMMON.ELITE_DAMAGE_MULT.get());
        applyMult(recruit, Attributes.f_22283_, MOD_ATKSPD, VRConfig.COMMON.ELITE_ATTACK_SPEED_MULT.get());
        applyMult(recruit, Attributes.f_22279_, MOD_SPEED, VRConfig.COMMON.ELITE_SPEED_MULT.get());
        applyAdd(recruit, Attributes.f_22284_, MOD_ARMOR, VRConfig.COMMON.ELITE_ARMOR_BONUS.get());
        applyAdd(recruit, Attributes.f_22285_, MOD_TOUGH, VRConfig.COMMON.ELITE_ARMOR_TOUGHNESS_BONUS.get());
        applyAdd(recruit, Attributes.f_22278_, MOD_KBRES, VRConfig.COMMON.ELITE_KNOCKBACK_RESIST.get());

        // Runs after the modifiers so the heal fills the boosted maximum, e.g. 20 base health with
        // a 1.5 multiplier heals to 30.
        recruit.m_21153_(recruit.m_21233_());

        applyName(recruit);

        if (VRConfig.COMMON.ELITE_GIVE_EQUIPMENT.get()) {
            equipElite(recruit);
        }

        // Permanent buff effect.
        recruit.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 999999, 0, false, false));

        // Permanent perks.
        if (VRConfig.COMMON.ELITE_ABILITIES_ENABLED.get()) {
            // 999999 ticks is about 13.9 hours of game time, long enough to act as permanent.
            recruit.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 999999, 0, false, false));
        }
    }

    /**
     * Cheap early-outs keep the per-tick cost tiny; abilities fire on a
     * throttled cadence.
     */
    public static void tickEliteAbilities(ServerLevel level, AbstractRecruitEntity recruit) {
        if (recruit == null) return;
        // The flag test comes before the config read so non-elites, the common case, leave
        // immediately.
        if (!recruit.getPersistentData().m_128471_(ELITE_FLAG)) return;
        if (!VRConfig.COMMON.ELITE_ABILITIES_ENABLED.get()) return;

        long now = level.m_46467_();
        // Game time divisible by 20 means the rest runs at most once per second for each recruit.
        if ((now % 20L) != 0L) return; // only think once a second

        LivingEntity target = recruit.m_5448_();
        if (target == null || target.m_21224_()) return;
        if (recruit.m_21224_()) return;

        // Second Wind: low-HP buff, once per cooldown.
        float maxHp = recruit.m_21233_();
        // Fires only at or below 40% health: with 20 max health, at 8 or less.
        if (recruit.m_21223_() > maxHp * 0.4f) return;

        UUID id = recruit.m_20148_();
        Long last = SECOND_WIND_COOLDOWN.get(id);
        // A missing entry means this recruit has never fired or its entry was pruned.
        if (last != null && now < last + SECOND_WIND_COOLDOWN_TICKS) return;

        recruit.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 120, 1, false, false));
        recruit.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 0, false, false));
        // Drops every entry whose cooldown has passed before storing the new one, so the map only
        // grows with recruits on active cooldown.
        SECOND_WIND_COOLDOWN.values().removeIf(t -> now >= t + SECOND_WIND_COOLDOWN_TICKS); // past cooldowns
        SECOND_WIND_COOLDOWN.put(id, now);
        level.m_6263_(null, recruit.m_20185_(), recruit.m_20186_(), recruit.m_20189_(),
                SoundEvents.f_12513_, SoundSource.HOSTILE, 0.7f, 1.2f);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static void applyAdd(AbstractRecruitEntity recruit, net.minecraft.world.entity.ai.attributes.Attribute attr,
                                 UUID id, double amount) {
        // Zero or negative bonuses from config add no modifier at all.
        if (amount <= 0) return;
        AttributeInstance inst = recruit.m_21051_(attr);
        if (inst == null) return;
        // An existing modifier with this UUID is kept as is, so a changed config value does not
        // update recruits that are already elite.
        if (inst.m_22111_(id) != null) return;
        inst.m_22125_(new AttributeModifier(id, "vr_elite", amount, AttributeModifier.Operation.ADDITION));
    }

    private static void applyMult(AbstractRecruitEntity recruit, net.minecraft.world.entity.ai.attributes.Attribute attr,
                                  UUID id, double mult) {
        AttributeInstance inst = recruit.m_21051_(attr);
        if (inst == null) return;
        if (inst.m_22111_(id) != null) return;
        // MULTIPLY_TOTAL scales by 1 + amount, so a configured 1.5 becomes 0.5; a multiplier of
        // 1.0 adds a modifier that changes nothing.
        inst.m_22125_(new AttributeModifier(id, "vr_elite", mult - 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    private static void applyName(AbstractRecruitEntity recruit) {
        String name = ELITE_NAMES.get(RANDOM.nextInt(ELITE_NAMES.size()));
        recruit.m_6593_(Component.m_237113_("\u00A74" + name)); // dark red name text
        recruit.m_20340_(true);
    }

    /**
     * Replaces whatever is in these five slots; boots get a different enchantment from the other
     * armor, and the weapon gets two.
     */
    private static void equipElite(AbstractRecruitEntity recruit) {
        // Any failure is swallowed, leaving the slots filled before it equipped and the rest
        // unchanged.
        try {
            ItemStack helm = new ItemStack(Items.f_42480_);
            helm.m_41663_(Enchantments.f_44965_, 4);
            recruit.m_8061_(EquipmentSlot.HEAD, helm);

            ItemStack chest = new ItemStack(Items.f_42481_);
            chest.m_41663_(Enchantments.f_44965_, 4);
            recruit.m_8061_(EquipmentSlot.CHEST, chest);

            ItemStack legs = new ItemStack(Items.f_42482_);
            legs.m_41663_(Enchantments.f_44965_, 4);
            recruit.m_8061_(EquipmentSlot.LEGS, legs);

            ItemStack boots = new ItemStack(Items.f_42483_);
            boots.m_41663_(Enchantments.f_44967_, 4);
            recruit.m_8061_(EquipmentSlot.FEET, boots);

            ItemStack sword = new ItemStack(Items.f_42393_);
            sword.m_41663_(Enchantments.f_44977_, 5);
            sword.m_41663_(Enchantments.f_44981_, 2);
            recruit.m_8061_(EquipmentSlot.MAINHAND, sword);
        } catch (Throwable ignored) { }
    }
}
