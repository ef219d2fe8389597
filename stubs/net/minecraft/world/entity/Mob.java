// Stand-in for Minecraft's Mob (not served by any registry): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * A living entity with AI: goal and target selectors (goals registered in registerGoals), a target, navigation
 * and look/move/jump controls, all ticked in serverAiStep; it may pick up items it walks over.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_; // goalSelector
    public final GoalSelector f_21346_; // targetSelector
    protected LookControl f_21365_; // lookControl
    protected MoveControl f_21342_; // moveControl
    protected JumpControl f_21343_; // jumpControl
    protected PathNavigation f_21344_; // navigation
    private final Sensing sensing;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21345_ = new GoalSelector();
        f_21346_ = new GoalSelector();
        f_21365_ = new LookControl(this);
        f_21342_ = new MoveControl(this);
        f_21343_ = new JumpControl(this);
        f_21344_ = m_6037_(level);
        sensing = new Sensing(this);
        if (level != null && !level.m_5776_()) m_8099_();
    }

    /** Adds this mob's goals to the selectors (called once from the constructor on the server). */
    protected void m_8099_() {} // registerGoals

    protected PathNavigation m_6037_(Level level) { return new PathNavigation(this, level); } // createNavigation

    public PathNavigation m_21573_() { return f_21344_; } // getNavigation

    public LookControl m_21563_() { return f_21365_; } // getLookControl

    public MoveControl m_21566_() { return f_21342_; } // getMoveControl

    public JumpControl m_21569_() { return f_21343_; } // getJumpControl

    public Sensing m_21574_() { return sensing; } // getSensing

    public LivingEntity m_5448_() { return target; } // getTarget

    /** Posts LivingChangeTargetEvent (cancel = keep the old target), then takes its new target. */
    public void m_6710_(LivingEntity target) { // setTarget
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (!MinecraftForge.EVENT_BUS.post(event)) this.target = event.getNewTarget();
    }

    public void m_21530_() { persistenceRequired = true; } // setPersistenceRequired

    public boolean m_21532_() { return persistenceRequired; } // isPersistenceRequired

    public boolean m_21531_() { return canPickUpLoot; } // canPickUpLoot

    public void m_21553_(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; } // setCanPickUpLoot

    /** How far it will drop while walking: 3, more while it has a target and health to spare. */
    @Override
    public int m_6056_() { // getMaxFallDistance
        if (m_5448_() == null) return 3;
        int spare = (int) (m_21223_() - m_21233_() * 0.33f) - 4; // normal difficulty
        return Math.max(0, spare) + 3;
    }

    /** Spawn set-up (Forge calls it through ForgeEventFactory.onFinalizeSpawn); returns the group data. */
    public SpawnGroupData m_6518_(ServerLevel level, DifficultyInstance difficulty, MobSpawnType reason, // finalizeSpawn
                                  SpawnGroupData spawnData, CompoundTag dataTag) {
        return spawnData;
    }

    /** A melee hit: attack damage plus the held weapon's and strength's, as a mob attack. */
    public boolean m_7327_(Entity target) { // doHurtTarget
        float damage = (float) m_21133_(Attributes.f_22281_) + m_21205_().m_41720_().attackDamageBonus();
        MobEffectInstance strength = m_21124_(MobEffects.f_19600_);
        if (strength != null) damage += 3f * (strength.m_19564_() + 1);
        return target.m_6469_(m_9236_().damageSources().mobAttack(this), damage);
    }

    @Override
    protected void m_6140_() { // serverAiStep
        sensing.tick();
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
        f_21343_.m_8124_();
    }

    @Override
    public void m_8107_() { // aiStep
        super.m_8107_();
        if (canPickUpLoot && m_6084_() && !m_9236_().m_5776_()) {
            for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, m_20191_().m_82377_(1.0, 0.0, 1.0),
                    e -> !e.m_213877_() && !e.m_32055_().m_41619_() && !e.m_32063_())) {
                if (m_7243_(item.m_32055_())) m_7581_(item);
            }
        }
    }

    /** Whether it picks this stack up: equipment for an empty slot. */
    public boolean m_7243_(ItemStack stack) { // wantsToPickUp
        return m_6844_(m_147233_(stack)).m_41619_();
    }

    /** Takes one of the item into its slot. */
    protected void m_7581_(ItemEntity entity) { // pickUpItem
        ItemStack stack = entity.m_32055_();
        ItemStack one = stack.m_41777_();
        one.m_41764_(1);
        m_8061_(m_147233_(stack), one);
        stack.m_41774_(1);
        if (stack.m_41619_()) entity.m_146870_();
    }
}
