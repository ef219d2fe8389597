/*
 * Decides which recruits count as village soldiers and, on each living tick, gives them slow
 * out-of-combat healing and morale recovery. isVillageSoldier is the shared test behind both
 * suppressSleep and the tick handler. VRConfig options switch each feature on and set its interval
 * and amount.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageSoldierSupport {

    private VillageSoldierSupport() {}

    /**
     * A recruit qualifies only when VillageNPCGroupManager does not flag it as a non-soldier and
     * its persistent data holds a non-empty VillageFactionID string; any other entity returns
     * false.
     */
    public static boolean isVillageSoldier(LivingEntity e) {
        if (e instanceof AbstractRecruitEntity recruit) {
            if (VillageNPCGroupManager.isNonSoldierRecruit(recruit)) return false;
            String fac = recruit.getPersistentData().m_128461_("VillageFactionID");
            return fac != null && !fac.isEmpty();
        }
        return false;
    }

    /**
     * The SOLDIER_NO_SLEEP option is checked first, so isVillageSoldier runs only when that option
     * is on.
     */
    public static boolean suppressSleep(AbstractRecruitEntity recruit) {
        return VRConfig.COMMON.SOLDIER_NO_SLEEP.get() && isVillageSoldier(recruit);
    }

    /**
     * Counts as fighting when m_5448_ returns a non-null entity for which m_6084_ is true, or when
     * either the VR_Attacker or VR_InAttack flag is set in persistent data.
     */
    private static boolean isFighting(AbstractRecruitEntity recruit) {

        if (recruit.m_5448_() != null && recruit.m_5448_().m_6084_()) return true;
        CompoundTag pd = recruit.getPersistentData();
        return pd.m_128471_("VR_Attacker") || pd.m_128471_("VR_InAttack");
    }

    @SubscribeEvent
    public static void onSoldierTick(LivingEvent.LivingTickEvent event) {
        if (!VRConfig.COMMON.SOLDIER_PASSIVE_REGEN_ENABLED.get()) return;
        LivingEntity e = event.getEntity();
        if (e.m_9236_().m_5776_()) return;
        if (!(e instanceof AbstractRecruitEntity recruit)) return;
        if (!isVillageSoldier(recruit)) return;

        int interval = VRConfig.COMMON.SOLDIER_REGEN_INTERVAL_TICKS.get();
        // stagger the check across entities by their id
        if (((recruit.f_19797_ + (recruit.m_19879_() & 31)) % interval) != 0) return;
        if (isFighting(recruit)) return;

        float max = recruit.m_21233_();
        if (recruit.m_21223_() < max) {
            // Healing needs a positive configured amount, so zero or a negative value turns
            // healing off while morale still recovers below.
            float amount = (float) VRConfig.COMMON.SOLDIER_REGEN_AMOUNT.get().doubleValue();
            if (amount > 0) recruit.m_5634_(amount);
        }

        // Morale rises by one point per qualifying check and is capped at 100; any Throwable from
        // these calls is caught here, so healing already applied stands.
        try {
            float morale = recruit.getMorale();
            if (morale < 100f) recruit.setMoral(Math.min(100f, morale + 1f));
        } catch (Throwable ignored) {

        }
    }
}
