package com.example.villagerecruits.events;

import com.example.villagerecruits.climb.RecruitClimbFallImmunity;
import com.example.villagerecruits.config.VRConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Fall damage
 *
 *  - Recruits flagged immune by the climb system                  → immune entirely
 *  - Falls within {@code recruitMaxPathDrop}                       → cancelled
 *  - Falls beyond {@code recruitMaxPathDrop}                       → vanilla
 *  - Player or other non-recruit fall damage is completely untouched by this patch of code
 */
public class RecruitFallDamageFix
{
    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event)
    {
        if (!(event.getEntity() instanceof AbstractRecruitEntity recruit)) return;

        // Recruits marked immune by the climb system take no fall damage
        if (RecruitClimbFallImmunity.isImmune(recruit))
        {
            // Checked before the distance test, so immunity holds however far the recruit fell.
            event.setCanceled(true);
            return;
        }

        // Inclusive limit: with a max drop of 3, a fall distance of exactly 3.0 is cancelled and
        // 3.5 is left to vanilla damage.
        if (event.getDistance() <= VRConfig.COMMON.RECRUIT_MAX_PATH_DROP.get()) event.setCanceled(true);
    }
}
