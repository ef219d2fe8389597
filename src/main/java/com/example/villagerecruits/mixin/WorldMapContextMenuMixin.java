/*
 * Registers this mod's extra entries on every world-map context menu right after it is
 * constructed.
 */
package com.example.villagerecruits.mixin;

import com.example.villagerecruits.client.VRClaimTeleport;
import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;
import com.talhanation.recruits.client.gui.worldmap.ui.WorldMapContextMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds the world-map claim "Teleport" right-click entry. */
@Mixin(value = WorldMapContextMenu.class, remap = false)
public abstract class WorldMapContextMenuMixin {
    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void vr$addSurvivalTeleport(WorldMapScreen screen, CallbackInfo ci) {
        // Both installers receive the finished menu and its screen. Injecting at TAIL lets the
        // menu's own constructor finish first, and the teleport entry is installed before the map
        // interaction.
        VRClaimTeleport.install((WorldMapContextMenu) (Object) this, screen);
        com.example.villagerecruits.client.VRMapInteraction.install((WorldMapContextMenu) (Object) this, screen);
    }
}
