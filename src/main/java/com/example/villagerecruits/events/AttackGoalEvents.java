/*
 * Installs village AI goals on recruits as they join a level: a defend goal for any recruit tied
 * to a village, and attacker goals for recruits tagged VR_Attacker. The village comes from the
 * recruit's saved VillageFactionID tag or, on a server level, from the claim at its position.
 * ensureAttackerGoals is public and can be called again safely, because it only adds goals the
 * selector lacks.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.entities.ai.AttackCenterGoal;
import com.example.villagerecruits.entities.ai.AttackTargetAcquireGoal;
import com.example.villagerecruits.entities.ai.HuntDefendersGoal;
import com.example.villagerecruits.entities.ai.VillageDefendGoal;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Attack goals for addon-assigned raiders only: recruits tagged {@code VR_Attacker} get their
 * attacker goals installed when they join the level.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public class AttackGoalEvents {

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof AbstractRecruitEntity recruit)) return;
        // A missing tag reads as an empty string here, which triggers the claim lookup on the next
        // line.
        String village = recruit.getPersistentData().m_128461_("VillageFactionID"); // else the village it is about to join
        if (village.isEmpty() && event.getLevel() instanceof ServerLevel level) village = VillageClaimIntegration.getFactionIdAt(level, recruit.m_20183_());
        // Priority 2 runs ahead of the attacker goals at 3 and 4. The defend goal's own start
        // check rejects VR_Attacker recruits, so raiders carry it without using it.
        if (village != null && !village.isEmpty()) recruit.f_21345_.m_25352_(2, new VillageDefendGoal(recruit, village, VRConfig.COMMON.GARRISON_DEFENSE_RADIUS.get()));
        if (!recruit.getPersistentData().m_128471_("VR_Attacker")) return;
        ensureAttackerGoals(recruit);
    }

    /**
     * Install attack-center, target-acquire and hunt-defenders goals on one recruit.
     * Idempotent: goals already present are not added again.
     */
    public static void ensureAttackerGoals(AbstractRecruitEntity recruit) {
        // Each check scans the selector's registered goals by type, so a recruit that already got
        // a goal on an earlier join keeps just one copy.
        boolean hasCenter = recruit.f_21345_.m_148105_().stream()
                .anyMatch(g -> g.m_26015_() instanceof AttackCenterGoal);
        boolean hasAcquire = recruit.f_21345_.m_148105_().stream()
                .anyMatch(g -> g.m_26015_() instanceof AttackTargetAcquireGoal);
        boolean hasHunt = recruit.f_21345_.m_148105_().stream()
                .anyMatch(g -> g.m_26015_() instanceof HuntDefendersGoal);

        if (!hasCenter) recruit.f_21345_.m_25352_(4, new AttackCenterGoal(recruit, 0.9, 10.0, 24.0));
        if (!hasAcquire) recruit.f_21345_.m_25352_(3, new AttackTargetAcquireGoal(recruit, 24.0));
        if (!hasHunt) recruit.f_21345_.m_25352_(3, new HuntDefendersGoal(recruit, 28.0, 1.0));
    }

}
