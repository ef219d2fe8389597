/*
 * Prepares save data whenever a level loads: VillageFactionSaveData for every ServerLevel, and the
 * storage-chest, builder, city-plan and tower-footprint data only for the level whose key equals
 * Level.f_46428_. Levels that are not ServerLevel instances are skipped entirely. A debug line
 * with the level's key is printed after the data calls.
 */
package com.example.villagerecruits.events;

import com.example.villagerecruits.data.PlayerStorageChestSaveData;
import com.example.villagerecruits.data.TowerFootprintSaveData;
import com.example.villagerecruits.data.VillageBuilderSaveData;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "village_recruits")
public class VillageFactionWorldEvents {

    @SubscribeEvent
    public static void onWorldLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {

            // The returned instance is discarded, so this call matters only for whatever setup get
            // performs on this level.
            VillageFactionSaveData.get(level);

            // Overworld-only save data
            if (level.m_46472_() == Level.f_46428_) {
                PlayerStorageChestSaveData.get(level);
                VillageBuilderSaveData.get(level);
                CityPlanManager.ensureLoaded(level);
                TowerFootprintSaveData.get(level);
            }

            System.out.println("[VR DEBUG] VillageFactionSaveData CARICATO per il mondo: "
                    + level.m_46472_().m_135782_());
        }
    }
}
