// Stand-in for Recruits' AbstractRecruitEntity (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.entities;

import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.entities.ai.RecruitFollowOwnerGoal;
import com.talhanation.recruits.entities.ai.RecruitHoldPosGoal;
import com.talhanation.recruits.entities.ai.RecruitMeleeAttackGoal;
import com.talhanation.recruits.entities.ai.RecruitMoveToPosGoal;
import com.talhanation.recruits.entities.ai.RestGoal;
import com.talhanation.recruits.world.RecruitsDiplomacyManager.DiplomacyStatus;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

import java.util.Optional;
import java.util.UUID;

/**
 * A recruit: an owner (player UUID), a group, an inventory whose slots 0–5 are its equipment (head, chest, legs,
 * feet, offhand, mainhand) and 6+ its storage, morale and hunger, a combat state and a follow state that its goals
 * act on: 0 wander, 1 follow the owner, 2 hold here, 3 go back to the hold position, 4 hold the owner's position,
 * 5 protect the owner (follow), 6 work (workers). A move order (move pos) goes first; arriving there holds it.
 */
public abstract class AbstractRecruitEntity extends PathfinderMob {
    private static final EquipmentSlot[] SLOT_ORDER = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.OFFHAND, EquipmentSlot.MAINHAND };

    private final SimpleContainer inventory = new SimpleContainer(15);
    private UUID ownerUUID;
    private boolean isOwned;
    private UUID groupUUID;
    private int followState;
    private int state; // combat: 0 neutral, 1 aggressive, 2 raid, 3 passive
    private boolean shouldFollow, shouldHoldPos, shouldMovePos, shouldMount, shouldRest;
    private Vec3 holdPos;
    private BlockPos movePos;
    private float morale = 50f;
    private float hunger = 50f;
    public float moveSpeed = 1.0F;
    public boolean holdFormation;

    protected AbstractRecruitEntity(EntityType<? extends AbstractRecruitEntity> type, Level level) { super(type, level); }

    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) { // addAdditionalSaveData: orders, owner, group, inventory
        super.m_7380_(tag);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        if (groupUUID != null) tag.m_128362_("Group", groupUUID);
        tag.m_128379_("IsOwned", isOwned);
        tag.m_128405_("FollowState", followState);
        tag.m_128405_("State", state);
        if (holdPos != null) {
            tag.m_128347_("HoldX", holdPos.f_82479_);
            tag.m_128347_("HoldY", holdPos.f_82480_);
            tag.m_128347_("HoldZ", holdPos.f_82481_);
        }
        tag.m_128350_("Morale", morale);
        tag.m_128350_("Hunger", hunger);
        tag.m_128365_("Items", inventory.save());
    }

    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) { // readAdditionalSaveData
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
        if (tag.m_128403_("Group")) groupUUID = tag.m_128342_("Group");
        isOwned = tag.m_128471_("IsOwned");
        followState = tag.m_128451_("FollowState");
        state = tag.m_128451_("State");
        if (tag.m_128441_("HoldX")) holdPos = new Vec3(tag.m_128459_("HoldX"), tag.m_128459_("HoldY"), tag.m_128459_("HoldZ"));
        morale = tag.m_128457_("Morale");
        hunger = tag.m_128457_("Hunger");
        inventory.load(tag.m_128437_("Items", 10));
    }

    @Override
    protected void defineAttributes() {
        setBaseAttribute(Attributes.f_22276_, 20);
        setBaseAttribute(Attributes.f_22279_, 0.3);
        setBaseAttribute(Attributes.f_22281_, 1.0);
        setBaseAttribute(Attributes.f_22277_, 32);
    }

    @Override
    protected void m_8099_() { // registerGoals
        f_21345_.m_25352_(0, new RestGoal(this));
        f_21345_.m_25352_(1, new RecruitMoveToPosGoal(this));
        f_21345_.m_25352_(2, new RecruitMeleeAttackGoal(this));
        f_21345_.m_25352_(3, new RecruitHoldPosGoal(this));
        f_21345_.m_25352_(4, new RecruitFollowOwnerGoal(this));
    }

    /** Spawn set-up: equipment of its kind, full morale and hunger, never despawns. */
    public void initSpawn() {
        setEquipment();
        hunger = 50f;
        morale = 50f;
        m_21530_();
    }

    /** The kind's starting equipment. */
    protected void setEquipment() {}

    @Override
    public SpawnGroupData m_6518_(ServerLevel level, DifficultyInstance difficulty, MobSpawnType reason, // finalizeSpawn
                                  SpawnGroupData spawnData, CompoundTag dataTag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        initSpawn();
        return data;
    }

    // ---- inventory (equipment lives in slots 0-5) ----

    public SimpleContainer getInventory() { return inventory; }

    private static int slotOf(EquipmentSlot slot) {
        for (int i = 0; i < SLOT_ORDER.length; i++) if (SLOT_ORDER[i] == slot) return i;
        return -1;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        return inventory == null ? super.m_6844_(slot) : inventory.m_8020_(slotOf(slot));
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        if (inventory == null) super.m_8061_(slot, stack);
        else inventory.m_6836_(slotOf(slot), stack);
    }

    // ---- owner and group ----

    public UUID getOwnerUUID() { return ownerUUID; }

    public void setOwnerUUID(Optional<UUID> owner) { ownerUUID = owner.orElse(null); }

    public boolean getIsOwned() { return isOwned; }

    public void setIsOwned(boolean owned) { isOwned = owned; }

    /** The owner if they are in this level. */
    public LivingEntity getOwner() { return ownerUUID == null ? null : m_9236_().m_46003_(ownerUUID); }

    public Optional<UUID> getGroupUUID() { return Optional.ofNullable(groupUUID); }

    public void setGroupUUID(UUID group) { groupUUID = group; }

    // ---- orders ----

    public int getFollowState() { return followState; }

    public void setFollowState(int state) {
        followState = state;
        shouldMovePos = false;
        switch (state) {
            case 1, 5 -> { shouldFollow = true; shouldHoldPos = false; }
            case 2 -> { shouldFollow = false; shouldHoldPos = true; holdPos = m_20182_(); }
            case 3 -> { shouldFollow = false; shouldHoldPos = true; if (holdPos == null) holdPos = m_20182_(); }
            case 4 -> {
                shouldFollow = false;
                shouldHoldPos = true;
                LivingEntity owner = getOwner();
                holdPos = owner != null ? owner.m_20182_() : m_20182_();
            }
            default -> { shouldFollow = false; shouldHoldPos = false; } // 0 wander, 6 work
        }
    }

    public Vec3 getHoldPos() { return holdPos; }

    public void setHoldPos(Vec3 pos) { holdPos = pos; }

    public BlockPos getMovePos() { return movePos; }

    public void setMovePos(BlockPos pos) { movePos = pos; }

    public boolean getShouldMovePos() { return shouldMovePos; }

    public void setShouldMovePos(boolean move) { shouldMovePos = move; }

    public boolean getShouldHoldPos() { return shouldHoldPos; }

    public void setShouldHoldPos(boolean hold) { shouldHoldPos = hold; }

    public boolean getShouldFollow() { return shouldFollow; }

    public void setShouldFollow(boolean follow) { shouldFollow = follow; }

    /** Following an owner who is here. */
    public boolean isFollowing() { return shouldFollow && getOwner() != null; }

    public boolean getShouldMount() { return shouldMount; }

    public void setShouldMount(boolean mount) { shouldMount = mount; }

    public boolean getShouldRest() { return shouldRest; }

    public void setShouldRest(boolean rest) { shouldRest = rest; }

    public int getState() { return state; }

    public void setState(int state) { this.state = state; }

    // ---- morale and hunger ----

    public float getMorale() { return morale; }

    public void setMoral(float value) { morale = Math.max(0f, Math.min(100f, value)); }

    public float getHunger() { return hunger; }

    public void setHunger(float value) { hunger = Math.max(0f, Math.min(100f, value)); }

    public boolean needsToGetFood() { return hunger <= 20f; }

    // ---- combat ----

    /** Whether it picks fights at all (workers don't). */
    protected boolean canFight() { return state != 3; }

    /** Ranged kinds shoot from afar with a bow or crossbow in hand. */
    public boolean isRangedAttacker() { return false; }

    @Override
    public void m_8107_() { // aiStep
        if (!m_9236_().m_5776_() && m_9236_() instanceof ServerLevel sl && (f_19797_ + m_19879_()) % 20 == 0) {
            searchForTargetsSync(sl);
        }
        super.m_8107_();
        // The mod's RecruitClimbMixin injects these at this method's TAIL; the stand-in host has no Mixin runtime to apply it.
        com.example.villagerecruits.climb.RecruitClimbManager.serverTick(this);
        com.example.villagerecruits.climb.RecruitClimbFallImmunity.tick(this);
    }

    /** Drops a target that is gone or no longer hostile, then picks the nearest hostile one in follow range. */
    private void searchForTargetsSync(ServerLevel level) {
        LivingEntity target = m_5448_();
        if (target != null && (!target.m_6084_() || m_20280_(target) > 48 * 48 || !isHostileTo(target))) {
            m_6710_(null);
            target = null;
        }
        if (target != null || !canFight()) return;
        double range = m_21133_(Attributes.f_22277_) / 2.0;
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(range), e -> e != this && e.m_6084_())) {
            if (!isHostileTo(e)) continue;
            double d = m_20280_(e);
            if (d < bestDist) {
                bestDist = d;
                best = e;
            }
        }
        if (best != null) m_6710_(best);
    }

    /** Who it fights: whoever hurt it lately, monsters, and members of factions its own faction is at war with. */
    public boolean isHostileTo(LivingEntity e) {
        if (e == this || !canFight()) return false;
        if (e instanceof Player p && (p.m_20148_().equals(ownerUUID))) return false;
        if (e.m_7307_(this)) return false;
        if (e == m_21188_() && f_19797_ - m_21213_() < 200) return true;
        if (e instanceof Enemy) return true;
        Team mine = m_5647_(), theirs = e.m_5647_();
        if (mine == null || theirs == null) return false;
        return FactionEvents.recruitsDiplomacyManager.getRelation(mine.m_5758_(), theirs.m_5758_()) == DiplomacyStatus.ENEMY;
    }
}
