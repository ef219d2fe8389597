package com.example.villagerecruits.events;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.entities.ai.VRGateInteractGoal;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.ai.navigation.RecruitsDoorInteractGoal;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Swaps each recruit's door-opening goal {@link RecruitsDoorInteractGoal} to
 * {@link VRGateInteractGoal} when a recruit enters the world, if gate opening is enabled
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class RecruitGateGoalEvents
{
    private RecruitGateGoalEvents() {}

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event)
    {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof AbstractRecruitEntity recruit)) return;

        // Read on every join, so turning the option off stops new swaps but does not undo goals
        // already swapped.
        if (!VRConfig.COMMON.GATE_OPENING_ENABLED.get()) return;
        ensureGateGoal(recruit);
    }

    // Removes the base door goal and adds ours once; safe to call repeatedly
    public static void ensureGateGoal(AbstractRecruitEntity recruit)
    {
        // Collect first, modify after the loop, so the goal collection is never changed while it
        // is being iterated.
        boolean hasOurs = false;
        Goal baseGoal = null;
        for (WrappedGoal wrapped : recruit.f_21345_.m_148105_())
        {
            Goal g = wrapped.m_26015_();
            if (g instanceof VRGateInteractGoal) hasOurs = true;
            else if (g instanceof RecruitsDoorInteractGoal) baseGoal = g;
        }

        // Removes the base goal even when ours is already present, so a re-added base goal cannot
        // run alongside ours.
        if (baseGoal != null) recruit.f_21345_.m_25363_(baseGoal);

        // The hasOurs guard keeps repeated calls from stacking duplicate gate goals.
        if (!hasOurs) recruit.f_21345_.m_25352_(6, new VRGateInteractGoal(recruit));
    }
}
