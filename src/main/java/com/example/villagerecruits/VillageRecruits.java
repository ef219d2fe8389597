package com.example.villagerecruits;

import com.example.villagerecruits.commands.DebugCombatCommand;
import com.example.villagerecruits.commands.DebugGroupTpCommand;
import com.example.villagerecruits.commands.GivePointsCommand;
import com.example.villagerecruits.commands.VRCentersCommand;
import com.example.villagerecruits.commands.VillageCenterCommand;
import com.example.villagerecruits.commands.VillageEconomyCommand;
import com.example.villagerecruits.commands.VillageStatusCommand;
import com.example.villagerecruits.commands.VillagerStatusCommand;
import com.example.villagerecruits.commands.VrFixAnimalCapCommand;
import com.example.villagerecruits.commands.VrFixExpansionDistCommand;
import com.example.villagerecruits.commands.VrPurgeGhostsCommand;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.config.VRConfigMigration;
import com.example.villagerecruits.events.AnimalCapWarning;
import com.example.villagerecruits.events.RecruitFallDamageFix;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;

/**
 * Village Recruits: natural villages become AI factions on top of Recruits and Workers.
 * Moves an old single config file over, registers the five config files, the instance
 * event handlers and, when the server builds its command tree, the mod's commands.
 */
@Mod(VillageRecruits.MOD_ID)
public class VillageRecruits {

    public static final String MOD_ID = "village_recruits";
    private static final Logger LOGGER = LogUtils.getLogger();

    public VillageRecruits() {
        VRConfigMigration.runOnce();
        ModLoadingContext context = ModLoadingContext.get();
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.ECONOMY_SPEC, MOD_ID + "/economy.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.MILITARY_SPEC, MOD_ID + "/military.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.POLITICS_SPEC, MOD_ID + "/politics.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.BUILDING_SPEC, MOD_ID + "/building.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.GENERAL_SPEC, MOD_ID + "/general.toml");

        MinecraftForge.EVENT_BUS.register(new AnimalCapWarning());
        MinecraftForge.EVENT_BUS.register(new RecruitFallDamageFix());
        MinecraftForge.EVENT_BUS.register(this);
        LOGGER.info("[village_recruits] loaded");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        VrFixAnimalCapCommand.register(event);
        VrFixExpansionDistCommand.register(event);
        VillageCenterCommand.register(event);
        VRCentersCommand.register(event.getDispatcher());
        VillageStatusCommand.register(event);
        VillagerStatusCommand.register(event);
        GivePointsCommand.register(event);
        VrPurgeGhostsCommand.register(event);
        DebugCombatCommand.register(event);
        DebugGroupTpCommand.register(event);
        VillageEconomyCommand.register(event);
    }
}
