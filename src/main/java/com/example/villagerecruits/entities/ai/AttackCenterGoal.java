package com.example.villagerecruits.entities.ai;

import com.example.villagerecruits.claim.VillageCivilianTransfer;
import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.diplomacy.AssaultRewardManager;
import com.example.villagerecruits.faction.FactionSplitManager;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.AttackGroupManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.entities.AbstractWorkerEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Marches a deployed attacker ({@code VR_Attacker}) on the village centre it was sent against
 * ({@code VR_AttackCX/CY/CZ}); fights go first (its target takes over). Once within {@code captureRadius} of the
 * centre with no defender (a fighting recruit of its owner) left within {@code clearRadius} of it, the village is
 * conquered: its claim, group and civilians pass to the attacker, the loser splits if that was its capital, joined
 * players are paid, and the attackers stay as the new garrison. When the last attacker sent against a centre dies,
 * the assault has failed.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public class AttackCenterGoal extends Goal {

    /** How far from the centre the rest of an assault is looked for when one attacker dies. */
    private static final double ASSAULT_SCAN_RADIUS = 160.0;

    private final AbstractRecruitEntity recruit;
    private final double speed;
    private final double captureRadius;
    private final double clearRadius;
    private BlockPos center;
    private boolean walking;

    public AttackCenterGoal(AbstractRecruitEntity recruit, double speed, double captureRadius, double clearRadius) {
        this.recruit = recruit;
        this.speed = speed;
        this.captureRadius = captureRadius;
        this.clearRadius = clearRadius;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    /** The centre an attacker was sent against, or null for a recruit that is not attacking. */
    static BlockPos attackCenterOf(AbstractRecruitEntity r) {
        CompoundTag d = r.getPersistentData();
        if (!d.m_128471_("VR_Attacker")) return null;
        return new BlockPos(d.m_128451_("VR_AttackCX"), d.m_128451_("VR_AttackCY"), d.m_128451_("VR_AttackCZ"));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = recruit.m_5448_();
        if (!recruit.m_6084_() || (target != null && target.m_6084_())) return false;
        center = attackCenterOf(recruit);
        return center != null;
    }

    @Override
    public void m_8056_() {
        CompoundTag d = recruit.getPersistentData();
        d.m_128379_("VR_InAttack", true);
        if (!d.m_128441_("VR_AttackMoveStart")) d.m_128356_("VR_AttackMoveStart", recruit.m_9236_().m_46467_());
        walking = false;
    }

    @Override
    public void m_8041_() {
        recruit.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        double cx = center.m_123341_() + 0.5, cz = center.m_123343_() + 0.5;
        if (recruit.m_20275_(cx, recruit.m_20186_(), cz) <= captureRadius * captureRadius) {
            recruit.m_21573_().m_26573_();
            if (recruit.f_19797_ % 20 == 0) tryCapture((ServerLevel) recruit.m_9236_(), recruit, center, clearRadius);
            return;
        }
        if (!recruit.m_21573_().m_26571_()) return;
        if (walking) { // the last walk stopped short of the centre: count the retry and walk on
            CompoundTag d = recruit.getPersistentData();
            d.m_128405_("VR_AttackRetries", d.m_128451_("VR_AttackRetries") + 1);
        }
        recruit.m_21573_().m_26519_(cx, center.m_123342_(), cz, speed);
        walking = true;
    }

    /** Conquers the centre when no living recruit of its owner (workers are civilians) is left within {@code clearRadius}. */
    private static void tryCapture(ServerLevel level, AbstractRecruitEntity attacker, BlockPos center, double clearRadius) {
        String att = FactionTargeting.factionOf(attacker);
        String def = VillageClaimIntegration.getFactionIdAtClaimCenter(level, center);
        if (att == null || def == null || def.equals(att)) {
            release(level, attacker, att, center); // already ours, or no longer anyone's: stand down here
            return;
        }
        if (!level.m_6443_(AbstractRecruitEntity.class, new AABB(center).m_82400_(clearRadius), r -> r.m_6084_()
                && !(r instanceof AbstractWorkerEntity) && def.equals(FactionTargeting.factionOf(r))).isEmpty()) return;
        conquer(level, att, def, center);
    }

    /** The village at {@code center} flips from {@code def} to {@code att}. */
    private static void conquer(ServerLevel level, String att, String def, BlockPos center) {
        VillageFaction winner = VillageFactionManager.getFaction(att);
        VillageFaction loser = VillageFactionManager.getFaction(def);
        if (winner == null || loser == null) return;
        VillageNPCGroupManager.NPCGroup group = VillageNPCGroupManager.findVillageGroupNear(level, def, center, 64.0);
        List<UUID> garrison = group == null ? List.of() : new ArrayList<>(group.members);
        VillageClaimIntegration.transferCenterClaimOwner(level, center, att);
        VillageNPCGroupManager.transferCenterGroup(level, def, att, center);
        VillageCivilianTransfer.transfer(level, def, att, center);
        boolean capital = center.equals(loser.center);
        synchronized (VillageFactionManager.FACTION_LOCK) {
            garrison.forEach(loser.recruits::remove);
            loser.additionalCenters.remove(center);
            if (capital) loser.center = null;
            if (winner.center == null) winner.center = center; // the first village a faction holds is its capital
            else if (!winner.additionalCenters.contains(center)) winner.additionalCenters.add(center);
        }
        if (group != null) {
            group.inCombat = false;
            group.sharedTarget = null;
        }
        for (AbstractRecruitEntity r : attackersOn(level, att, center)) release(level, r, att, center);
        VillageNPCGroupManager.ensureCenterLeader(level, winner, center);
        if (capital) FactionSplitManager.onCapitalLost(level, loser);
        VillageFactionManager.cleanupEmptyFactions(level);
        VillageFactionSaveData.get(level).m_77762_();
        AssaultRewardManager.onConquer(level, att, center);
        AttackGroupManager.onConquest(level, att);
        announce(level, att + " has conquered the village of " + def + " at " + center.m_123341_() + " " + center.m_123343_() + "!");
    }

    /** An attacker's assault is over: it drops its attack flags and joins the garrison of the centre, if any. */
    private static void release(ServerLevel level, AbstractRecruitEntity r, String faction, BlockPos center) {
        CompoundTag d = r.getPersistentData();
        for (String key : new String[]{"VR_Attacker", "VR_InAttack", "VR_AttackCX", "VR_AttackCY", "VR_AttackCZ",
                "VR_AttackMoveStart", "VR_AttackRetries"}) d.m_128473_(key);
        VillageFaction f = VillageFactionManager.getFaction(faction);
        VillageNPCGroupManager.NPCGroup group = f == null ? null : VillageNPCGroupManager.findVillageGroupNear(level, faction, center, 64.0);
        if (group != null) VillageNPCGroupManager.join(level, f, group, r);
    }

    /** Living attackers of a faction sent against {@code center}. */
    private static List<AbstractRecruitEntity> attackersOn(ServerLevel level, String faction, BlockPos center) {
        return level.m_6443_(AbstractRecruitEntity.class, new AABB(center).m_82400_(ASSAULT_SCAN_RADIUS),
                r -> r.m_6084_() && center.equals(attackCenterOf(r)) && faction.equals(FactionTargeting.factionOf(r)));
    }

    /** The last attacker sent against a centre has fallen: the defenders held. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof AbstractRecruitEntity dead) || !(dead.m_9236_() instanceof ServerLevel level)) return;
        BlockPos center = attackCenterOf(dead);
        String att = FactionTargeting.factionOf(dead);
        if (center == null || att == null || !attackersOn(level, att, center).isEmpty()) return;
        String def = VillageClaimIntegration.getFactionIdAtClaimCenter(level, center);
        VillageNPCGroupManager.NPCGroup group = def == null ? null : VillageNPCGroupManager.findVillageGroupNear(level, def, center, 64.0);
        if (group != null) {
            group.inCombat = false;
            group.sharedTarget = null;
        }
        AttackGroupManager.onGroupWiped(level, att);
        announce(level, "The assault of " + att + " on " + (def != null ? def : "the village") + " at "
                + center.m_123341_() + " " + center.m_123343_() + " has been repelled.");
    }

    private static void announce(ServerLevel level, String text) {
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_("[Village] " + text).m_130940_(ChatFormatting.GOLD), false);
    }
}
