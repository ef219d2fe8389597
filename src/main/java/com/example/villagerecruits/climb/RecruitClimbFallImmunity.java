package com.example.villagerecruits.climb;

import com.example.villagerecruits.config.VRConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Climb-fall immunity based on {@link AbstractRecruitEntity#m_6147_()}. While a recruit climbs its
 * timer is held full; once it stops climbing the timer counts down over
 * {@code CLIMB_FALL_IMMUNITY_SECONDS}. Getting hurt while climbing revokes the immunity for the
 * rest of that climb.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class RecruitClimbFallImmunity {
    private RecruitClimbFallImmunity() {}

    private static final class State {
        int ticks;
        boolean revoked;
    }

    // Weak so a despawned/unloaded recruit's entry is garbage-collected rather than
    // living in this static map forever.
    private static final WeakHashMap<AbstractRecruitEntity, State> STATES = new WeakHashMap<>();

    /** Advances the recruit's immunity timer; called once per recruit per server tick. */
    public static void tick(AbstractRecruitEntity recruit) {
        // State is kept only on the server side; other recruit copies never enter the map.
        if (!(recruit.m_9236_() instanceof ServerLevel)) return;
        // 20 ticks per second, so for example 3 seconds gives 60 ticks.
        int maxTicks = VRConfig.COMMON.CLIMB_FALL_IMMUNITY_SECONDS.get() * 20;
        if (maxTicks <= 0) {
            STATES.remove(recruit); // feature off — release any stale claim
            return;
        }
        State state = STATES.get(recruit);
        boolean climbing = recruit.m_6147_();
        if (climbing) {
            if (state == null) {
                state = STATES.computeIfAbsent(recruit, r -> new State());
            }
            // Held full while climbing, or at zero after a hit during this climb.
            state.ticks = state.revoked ? 0 : maxTicks;
        } else if (state != null) {
            // Off the wall: the revocation ends and the remaining window runs down.
            state.revoked = false;
            // The entry is dropped one tick after reaching zero; isImmune is already false at
            // zero.
            if (state.ticks > 0) state.ticks--;
            else STATES.remove(recruit);
        }
    }

    public static boolean isImmune(AbstractRecruitEntity recruit) {
        State state = STATES.get(recruit);
        // No entry means no climb since the last expiry.
        return state != null && state.ticks > 0;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent e) {
        // Returns early on the same side that tick ignores, so hits there never touch the map.
        if (e.getEntity().m_9236_().m_5776_()) return;
        // A hit while climbing revokes the immunity for the rest of the climb.
        if (e.getEntity() instanceof AbstractRecruitEntity recruit) {
            if (VRConfig.COMMON.CLIMB_FALL_IMMUNITY_SECONDS.get() <= 0) return;
            // Hits taken off the wall leave a running countdown untouched.
            if (!recruit.m_6147_()) return;
            // Creates the entry if tick has not yet, so the revocation holds from the very first
            // hit.
            State state = STATES.computeIfAbsent(recruit, r -> new State());
            state.revoked = true;
            state.ticks = 0;
        }
    }
}
