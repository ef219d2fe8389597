package com.example.villagerecruits.mixin;

import com.example.villagerecruits.faction.PlayerFactionFallback;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives {@link PlayerFactionFallback} a chance to rescue a Recruits team before
 * {@code FactionEvents.removeTeam} disbands it. A successful rescue skips the removal.
 */
@Mixin(targets = "com.talhanation.recruits.FactionEvents")
public abstract class FactionRemoveTeamMixin {

    /**
     * Runs before any disband step, so a cancel leaves the team fully intact. A false from
     * tryRescue lets removeTeam run exactly as it would without this hook.
     */
    @Inject(method = "removeTeam", at = @At("HEAD"), cancellable = true, remap = false)
    private static void vr$rescueBeforeDisband(ServerLevel level, String teamName, CallbackInfo ci) {
        if (PlayerFactionFallback.tryRescue(level, teamName)) {
            ci.cancel();
        }
    }
}
