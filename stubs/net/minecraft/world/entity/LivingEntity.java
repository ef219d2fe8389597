// Stand-in for Minecraft's LivingEntity (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entity with health, attributes, equipment and effects. Each tick: LivingTickEvent, effects, then (alive)
 * its AI step and movement with gravity; once dead it is removed after 20 ticks, as vanilla's death animation.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    public int f_20916_; // hurtTime
    public int f_20919_; // deathTime
    public boolean f_20911_; // swinging
    public int f_20913_; // swingTime
    public InteractionHand f_20912_; // swingingArm

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        defineAttributes();
        health = m_21233_();
    }

    /** Sets this kind's base attribute values (called once from the constructor, before health is filled). */
    protected void defineAttributes() {}

    protected void setBaseAttribute(Attribute attribute, double value) { m_21051_(attribute).m_22100_(value); }

    // ---- attributes and health ----

    public AttributeInstance m_21051_(Attribute attribute) { // getAttribute
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); } // getAttributeValue

    public float m_21223_() { return health; } // getHealth

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); } // getMaxHealth

    public void m_21153_(float value) { health = Math.max(0f, Math.min(m_21233_(), value)); } // setHealth

    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); } // heal

    public boolean m_21224_() { return health <= 0f; } // isDeadOrDying

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0f; } // isAlive

    public RandomSource m_217043_() { return m_9236_().m_213780_(); } // getRandom

    public boolean m_6162_() { return false; } // isBaby

    public boolean m_6147_() { // onClimbable
        return m_9236_().m_8055_(m_20183_()).m_60734_() instanceof LadderBlock;
    }

    @Override
    public boolean m_6094_() { return m_6084_() && !m_6147_(); } // isPushable

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); } // getItemBySlot

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); } // setItemSlot

    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) { // addAdditionalSaveData: health and worn items
        tag.m_128350_("Health", health);
        net.minecraft.nbt.CompoundTag worn = new net.minecraft.nbt.CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!m_6844_(slot).m_41619_()) worn.m_128365_(slot.name(), m_6844_(slot).m_41739_(new net.minecraft.nbt.CompoundTag()));
        }
        tag.m_128365_("Equipment", worn);
    }

    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) { // readAdditionalSaveData
        net.minecraft.nbt.CompoundTag worn = tag.m_128469_("Equipment");
        for (String slot : worn.m_128431_()) m_8061_(EquipmentSlot.valueOf(slot), ItemStack.m_41712_(worn.m_128469_(slot)));
        m_21153_(tag.m_128457_("Health"));
    }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); } // getMainHandItem

    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); } // getOffhandItem

    public ItemStack m_21120_(InteractionHand hand) { // getItemInHand
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) { // setItemInHand
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** The slot an item is worn in: armor in its slot, shields in the off hand, the rest in the main hand. */
    public static EquipmentSlot m_147233_(ItemStack stack) { // getEquipmentSlotForItem
        if (stack.m_41720_() instanceof ArmorItem armor) return armor.m_40402_();
        if (stack.m_41720_() instanceof ShieldItem) return EquipmentSlot.OFFHAND;
        return EquipmentSlot.MAINHAND;
    }

    public int m_21230_() { // getArmorValue
        double armor = m_21133_(Attributes.f_22284_);
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (m_6844_(slot).m_41720_() instanceof ArmorItem a && a.m_40402_() == slot) armor += a.m_40404_();
        return (int) Math.min(30, Math.floor(armor));
    }

    private double armorToughness() {
        double t = m_21133_(Attributes.f_22285_);
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (m_6844_(slot).m_41720_() instanceof ArmorItem a && a.m_40402_() == slot) t += a.m_40405_();
        return t;
    }

    public void m_6674_(InteractionHand hand) { // swing
        f_20911_ = true;
        f_20913_ = 0;
        f_20912_ = hand;
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) { // addEffect
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            return true;
        }
        return old.m_19558_(effect);
    }

    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); } // hasEffect

    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); } // getEffect

    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); } // getActiveEffects

    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; } // removeEffect

    private void tickEffects() {
        for (Iterator<MobEffectInstance> it = activeEffects.values().iterator(); it.hasNext(); ) {
            MobEffectInstance e = it.next();
            if (e.m_19544_() == MobEffects.f_19605_) { // regeneration: 1 health every 50 >> amplifier ticks
                int every = 50 >> e.m_19564_();
                if (every <= 0 || e.m_19557_() % every == 0) m_5634_(1f);
            }
            if (!e.tickDown()) it.remove();
        }
    }

    // ---- damage ----

    public LivingEntity m_21188_() { return lastHurtByMob; } // getLastHurtByMob

    public int m_21213_() { return lastHurtByMobTimestamp; } // getLastHurtByMobTimestamp

    public void m_6703_(LivingEntity mob) { // setLastHurtByMob
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = f_19797_;
    }

    /**
     * Posts LivingAttackEvent (cancel = no hit); during the 10 ticks after a hit only a stronger hit lands (for the
     * difference); the damage goes through actuallyHurt; at zero health LivingDeathEvent is posted and the entity dies.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        if (m_9236_().m_5776_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_21224_() || m_213877_()) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
            Entity by = source.m_7639_();
            if (by != null) m_147240_(0.4, by.m_20185_() - m_20185_(), by.m_20189_() - m_20189_());
        }
        if (source.m_7639_() instanceof LivingEntity attacker) m_6703_(attacker);
        if (m_21224_() && !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) m_6667_(source);
        return true;
    }

    /** LivingKnockBackEvent (cancel = none), then a push away from (x, z) less knockback resistance, a hop when on the ground. */
    public void m_147240_(double strength, double x, double z) { // knockback
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength = event.getStrength() * (1.0 - m_21133_(Attributes.f_22278_));
        if (strength <= 0) return;
        f_19812_ = true;
        Vec3 v = m_20184_(), push = new Vec3(event.getRatioX(), 0, event.getRatioZ()).m_82541_().m_82490_(strength);
        m_20334_(v.f_82479_ / 2 - push.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2 + strength) : v.f_82480_, v.f_82481_ / 2 - push.f_82481_);
    }

    /** LivingHurtEvent (may change or cancel the amount), then armor and resistance, then health goes down. */
    protected void m_6475_(DamageSource source, float amount) { // actuallyHurt
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount <= 0) return;
        double armor = m_21230_();
        double f = 2.0 + armorToughness() / 4.0;
        double effective = Math.max(armor * 0.2, Math.min(20.0, armor - amount / f));
        amount *= (float) (1.0 - effective / 25.0);
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null) amount *= Math.max(0f, 1f - 0.2f * (resistance.m_19564_() + 1));
        if (amount <= 0) return;
        m_21153_(health - amount);
    }

    /** Called once when health reaches zero. */
    public void m_6667_(DamageSource source) {} // die

    /** Fall damage: LivingFallEvent (cancel = none), then (distance - 3) * multiplier, rounded up. */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { // causeFallDamage
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        int damage = (int) Math.ceil((event.getDistance() - 3.0f) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    @Override
    protected void onLanded() {
        if (f_19789_ > 0 && !m_9236_().m_5776_()) m_142535_(f_19789_, 1.0f, m_9236_().damageSources().fall());
        f_19789_ = 0;
    }

    // ---- tick ----

    @Override
    public void m_8119_() { // tick
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        if (f_20911_ && ++f_20913_ >= 6) {
            f_20911_ = false;
            f_20913_ = 0;
        }
        tickEffects();
        if (m_21224_()) {
            if (++f_20919_ >= 20 && removeWhenDead()) m_142687_(RemovalReason.KILLED);
            return;
        }
        m_8107_();
    }

    /** Whether the body goes away after dying (players stay). */
    protected boolean removeWhenDead() { return true; }

    /** The AI step (mobs think and steer here), then movement: gravity, velocity, pushing. */
    public void m_8107_() { // aiStep
        m_6140_();
        if (m_6147_()) f_19789_ = 0;
        applyMotion(0.08);
        pushEntities();
    }

    /** Server-side thinking; mobs tick their goals, navigation and controls here. */
    protected void m_6140_() {} // serverAiStep

    private void pushEntities() {
        if (!m_6094_()) return;
        for (LivingEntity other : m_9236_().m_6443_(LivingEntity.class, m_20191_(), e -> e != this && e.m_6094_())) {
            if (canPush(this, other)) m_7334_(other);
        }
    }

    /** Vanilla's team collision rules (EntitySelector.pushableBy). */
    private static boolean canPush(Entity a, Entity b) {
        Team ta = a.m_5647_(), tb = b.m_5647_();
        Team.CollisionRule ra = ta == null ? Team.CollisionRule.ALWAYS : ta.m_7156_();
        Team.CollisionRule rb = tb == null ? Team.CollisionRule.ALWAYS : tb.m_7156_();
        if (ra == Team.CollisionRule.NEVER || rb == Team.CollisionRule.NEVER) return false;
        boolean allied = ta != null && ta.m_83536_(tb);
        if ((ra == Team.CollisionRule.PUSH_OWN_TEAM || rb == Team.CollisionRule.PUSH_OWN_TEAM) && allied) return false;
        return ra != Team.CollisionRule.PUSH_OTHER_TEAMS && rb != Team.CollisionRule.PUSH_OTHER_TEAMS || allied;
    }
}
