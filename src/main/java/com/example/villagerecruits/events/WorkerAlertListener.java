/*
 * Turns threats against village workers into a target for the nearest village garrison group. Two
 * triggers feed alertGarrison: a hurt event, which also records the attacking player or the
 * attacker's owner as hostile in PlayerHostilityTracker, and a staggered periodic scan that picks
 * the closest enemy within WORKER_ALERT_RADIUS. alertGarrison finds the faction center nearest the
 * worker, requires it within GARRISON_DEFENSE_RADIUS, and hands the enemy to the group near that
 * center unless that group already holds a live target.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.announce.VillageEnemyAlert;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.entities.ai.FactionTargeting;
import com.example.villagerecruits.entities.ai.PlayerHostilityTracker;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.workers.entities.AbstractWorkerEntity;
import com.talhanation.workers.entities.MinerEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "village_recruits")
public final class WorkerAlertListener {

    private WorkerAlertListener() {}

    /**
     * Scan period in ticks for onWorkerTick, offset per worker by its id.
     */
    private static final int TICK_INTERVAL = 40;

    private static double localResponseRange() {
        return VRConfig.COMMON.GARRISON_DEFENSE_RADIUS.get();
    }

    /**
     * Village workers are recognised by an owner UUID equal to FAKE_OWNER, not by their team.
     */
    private static boolean isVillageWorker(Entity e) {
        return (e instanceof AbstractWorkerEntity w)
                && VillageFactionManager.FAKE_OWNER.equals(w.getOwnerUUID());
    }

    /**
     * The faction is looked up by the team's m_5758_ value; a worker with no team yields null,
     * which stops all alert handling in both handlers.
     */
    private static VillageFaction factionOf(AbstractWorkerEntity worker) {
        Team t = worker.m_5647_();
        if (t == null) return null;
        return VillageFactionManager.getFaction(t.m_5758_());
    }

    /**
     * Rejects null entities, those failing m_6084_ or with m_213877_ true, and the Drowned,
     * Guardian and ElderGuardian types, so these never raise an alert or hostility mark.
     */
    private static boolean alertable(LivingEntity e) {
        return e != null && e.m_6084_() && !e.m_213877_()
                && !(e instanceof Drowned)
                && !(e instanceof Guardian) && !(e instanceof ElderGuardian);
    }

    @SubscribeEvent
    public static void onWorkerHurt(LivingHurtEvent event) {
        if (!VRConfig.COMMON.WORKER_ALERT_ENABLED.get()) return;
        if (!isVillageWorker(event.getEntity())) return;
        AbstractWorkerEntity worker = (AbstractWorkerEntity) event.getEntity();
        if (worker.m_9236_().m_5776_()) return;

        Entity src = event.getSource().m_7639_();
        // The entity from the source's m_7639_ must be a LivingEntity that passes alertable;
        // otherwise the hurt is ignored.
        if (!(src instanceof LivingEntity attacker) || !alertable(attacker)) return;

        ServerLevel level = (ServerLevel) worker.m_9236_();
        VillageFaction faction = factionOf(worker);
        if (faction == null) return;

        // A non-allied player attacker is marked hostile to the faction at the current game time,
        // unless m_7500_ or m_5833_ is true for that player.
        if (attacker instanceof Player p && !p.m_7500_() && !p.m_5833_()
                && !FactionTargeting.areAllied(worker, attacker)) {
            PlayerHostilityTracker.markHostile(faction.id, p.m_20148_(), level.m_46467_());
        }
        // Separately, if realOwnerOf finds an owner and the attacker is not allied, that owner
        // UUID is marked too, so one hurt can produce two marks.
        UUID attackerOwner = FactionTargeting.realOwnerOf(attacker);
        if (attackerOwner != null && !FactionTargeting.areAllied(worker, attacker)) {
            PlayerHostilityTracker.markHostile(faction.id, attackerOwner, level.m_46467_());
        }

        // Hostility is recorded before this check, so an attacker that is not an enemy can still
        // be marked without the garrison being alerted.
        if (!FactionTargeting.isEnemy(worker, attacker)) return;

        alertGarrison(level, faction, worker.m_20183_(), attacker);
    }

    @SubscribeEvent
    public static void onWorkerTick(LivingEvent.LivingTickEvent event) {
        if (!VRConfig.COMMON.WORKER_ALERT_ENABLED.get()) return;
        if (!isVillageWorker(event.getEntity())) return;
        // Miners are left out of the periodic scan but still raise alerts when hurt.
        if (event.getEntity() instanceof MinerEntity) return;
        AbstractWorkerEntity worker = (AbstractWorkerEntity) event.getEntity();
        if (worker.m_9236_().m_5776_()) return;
        // stagger the scan across workers by their id
        if (((worker.f_19797_ + (worker.m_19879_() & 31)) % TICK_INTERVAL) != 0) return;
        if (!(worker.m_9236_() instanceof ServerLevel level)) return;
        VillageFaction faction = factionOf(worker);
        if (faction == null) return;

        double radius = VRConfig.COMMON.WORKER_ALERT_RADIUS.get();
        AABB box = worker.m_20191_().m_82400_(radius);
        // The box is the worker's bounds grown by radius on every side, so its corners reach
        // farther than radius from the worker.
        List<LivingEntity> enemies = level.m_6443_(LivingEntity.class, box, target ->
                alertable(target) && FactionTargeting.isEnemy(worker, target));
        if (enemies.isEmpty()) return;
        // Picks the candidate with the smallest m_20280_ value; on a tie the first one found is
        // kept.
        LivingEntity nearest = null;
        double bd = Double.MAX_VALUE;
        for (LivingEntity e : enemies) {
            double d = worker.m_20280_(e);
            if (d < bd) { bd = d; nearest = e; }
        }
        if (nearest != null) alertGarrison(level, faction, worker.m_20183_(), nearest);
    }

    private static void alertGarrison(ServerLevel level, VillageFaction faction,
                                      BlockPos where, LivingEntity enemy) {
        // Without any faction center, no alert is raised.
        BlockPos center = VillageFactionManager.getNearestCenterOfFaction(level, faction, where);
        if (center == null) return;

        double range = localResponseRange();
        // Compared as squared distance: with range 48, the center's value must be at most 2304.
        if (center.m_123331_(where) > range * range) return;
        // Only a group that findVillageGroupNear finds within 64.0 of that center is alerted.
        VillageNPCGroupManager.NPCGroup group = VillageNPCGroupManager.findVillageGroupNear(level, faction.id, center, 64.0);
        if (group == null) return;
        // keep an existing live target
        LivingEntity shared = group.sharedTarget;
        // The current target stays when m_6084_ is true and m_213877_ and m_21224_ are false; the
        // new enemy is then dropped.
        if (shared != null && shared.m_6084_() && !shared.m_213877_() && !shared.m_21224_()) return;
        group.sharedTarget = enemy;
        // Clearing targetFinder and setting inCombat before the announcement means
        // VillageEnemyAlert already sees the group in combat.
        group.targetFinder = null;
        group.inCombat = true;
        VillageEnemyAlert.onDetected(level, group, enemy);
    }
}
