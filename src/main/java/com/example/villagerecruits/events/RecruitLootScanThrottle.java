package com.example.villagerecruits.events;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.UUID;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Loot pickup for recruits doesn't need to be live every tick.
 * For village-/faction-owned recruits (no owner, or the faction marker
 * {@link VillageFactionManager#FAKE_OWNER}) loot pickup is only enabled on every
 * N-th tick, staggered by entity id; all other recruits keep it always on.
 *
 * <p>NOT on the client (the client has no AI to throttle)
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class RecruitLootScanThrottle
{
    private RecruitLootScanThrottle() {}

    @SubscribeEvent
    public static void onRecruitTick(LivingEvent.LivingTickEvent event)
    {
        if (!(event.getEntity() instanceof AbstractRecruitEntity recruit)) return;
        if (recruit.m_9236_().m_5776_()) return;

        final int every;
        try { every = VRConfig.COMMON.LOOT_SCAN_INTERVAL_TICKS.get(); }
        catch (Throwable t) { return; }   // config not loaded yet — stay out of the way

        // Determine whether this recruit is village/faction-owned
        UUID owner = recruit.getOwnerUUID();
        // A recruit with no owner at all counts as village-owned and is throttled.
        boolean villageOwned = owner == null || owner.equals(VillageFactionManager.FAKE_OWNER);

        // every <= 1 also keeps the modulo below from ever running with a zero interval.
        if (every <= 1 || !villageOwned)
        {
            // Throttling disabled or not applicable — loot pickup always on
            if (!recruit.m_21531_()) recruit.m_21553_(true);
            return;
        }

        // Enable loot pickup only on this recruit's tick in each interval
        boolean scanThisTick = ((recruit.f_19797_ + recruit.m_19879_()) % every) == 0;
        // Example: interval 20, tick count 35, id 5 gives 40 % 20 == 0, so pickup is on now and
        // off for the next 19 ticks; the id staggers recruits across the interval. The setter is
        // called only on a change.
        if (recruit.m_21531_() != scanThisTick) recruit.m_21553_(scanThisTick);
    }
}
