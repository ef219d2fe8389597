/*
 * Blocks player interaction with any work-area entity that VillageWorkAreas recognises as a
 * village area, cancelling the event with a FAIL result. A second handler runs the same check when
 * a work area joins a level.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.util.VillageWorkAreas;
import com.talhanation.workers.entities.workarea.AbstractWorkAreaEntity;

import net.minecraft.world.InteractionResult;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "village_recruits")
public final class WorkAreaInteractionEvents {

    private WorkAreaInteractionEvents() {}

    @SubscribeEvent
    public static void onInteractWorkArea(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof AbstractWorkAreaEntity area)) return;
        if (!VillageWorkAreas.isVillageArea(area)) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    @SubscribeEvent
    public static void onWorkAreaJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof AbstractWorkAreaEntity area)) return;
        // The boolean is ignored; only whatever work isVillageArea does during the call matters
        // here.
        VillageWorkAreas.isVillageArea(area);
    }
}
