/*
 * Bootstraps the mod. The constructor first migrates the old config, then registers five COMMON
 * config specs, each in its own file under the mod's config folder. It then attaches the block
 * registers to the mod bus and puts three listener objects, plus this instance, on the Forge game
 * bus. Through that registration this instance handles three game-bus events: building the command
 * tree, where it calls each command's static register; the end of every server tick, where it
 * drives static schedulers against the overworld; and server stop, where it resets them. The
 * nested class handles mod-bus common setup, which builds the network channel.
 */
package com.example.villagerecruits;

import com.example.villagerecruits.blocks.VRBlocks;
import com.example.villagerecruits.commands.ClimbTestCommand;
import com.example.villagerecruits.commands.DebugBuildCommand;
import com.example.villagerecruits.commands.DebugCombatCommand;
import com.example.villagerecruits.commands.DebugGroupTpCommand;
import com.example.villagerecruits.commands.DebugRecruitCommand;
import com.example.villagerecruits.commands.ForceAttackCommand;
import com.example.villagerecruits.commands.ForceExpansionCommand;
import com.example.villagerecruits.commands.ForceRebellionCommand;
import com.example.villagerecruits.commands.GivePointsCommand;
import com.example.villagerecruits.commands.JoinDefenseCommand;
import com.example.villagerecruits.commands.SquadDebugCommand;
import com.example.villagerecruits.commands.VRBoostCommand;
import com.example.villagerecruits.commands.VRBuildConsentCommand;
import com.example.villagerecruits.commands.VRBuildFastCommand;
import com.example.villagerecruits.commands.VRBuildTurboCommand;
import com.example.villagerecruits.commands.SpawnerControlCommand;
import com.example.villagerecruits.commands.VRCentersCommand;
import com.example.villagerecruits.commands.VRTestCommand;
import com.example.villagerecruits.commands.VRVerifyCheckCommand;
import com.example.villagerecruits.commands.VillageCenterCommand;
import com.example.villagerecruits.commands.VillageEconomyCommand;
import com.example.villagerecruits.commands.VillageEvolutionCommand;
import com.example.villagerecruits.commands.VillageLeaderCommand;
import com.example.villagerecruits.commands.VrProfilerCommand;
import com.example.villagerecruits.commands.VillageStatusCommand;
import com.example.villagerecruits.commands.VillagerStatusCommand;
import com.example.villagerecruits.commands.VrFactionCommand;
import com.example.villagerecruits.commands.VrFixAnimalCapCommand;
import com.example.villagerecruits.commands.VrFixExpansionDistCommand;
import com.example.villagerecruits.commands.VrPurgeGhostsCommand;
import com.example.villagerecruits.commands.VrSetStorageCommand;
import com.example.villagerecruits.commands.VrSpawnProtectCommand;
import com.example.villagerecruits.commands.VrSpecialCommand;
import com.example.villagerecruits.commands.VrStockCommand;
import com.example.villagerecruits.commands.VrStructureCommand;
import com.example.villagerecruits.economy.VillageConscriptionManager;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.config.VRConfigMigration;
import com.example.villagerecruits.diplomacy.AssaultManager;
import com.example.villagerecruits.diplomacy.DefenseManager;
import com.example.villagerecruits.diplomacy.VillageAutoTroopMovement;
import com.example.villagerecruits.diplomacy.WartimePeaceLock;
import com.example.villagerecruits.events.AnimalCapWarning;
import com.example.villagerecruits.events.RecruitFallDamageFix;
import com.example.villagerecruits.events.WorkerCombatEvacuation;
import com.example.villagerecruits.faction.PushDiagnostics;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.faction.TeamCollisionManager;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.profiler.VillageLoadTracker;
import com.example.villagerecruits.rebellion.PlayerRebellionManager;
import com.example.villagerecruits.structures.DoorwayClearance;
import com.example.villagerecruits.structures.RoadGenScheduler;
import com.example.villagerecruits.structures.RoadGround;
import com.example.villagerecruits.structures.RoadPlacer;
import com.example.villagerecruits.structures.VillageFireProtection;
import com.example.villagerecruits.structures.ingame.StructureSelection;
import com.example.villagerecruits.structures.repair.VillageRepairManager;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Village Recruits: natural villages become AI factions on top of Recruits and Workers.
 * Moves an old single config file over, registers the five config files, the instance
 * event handlers and, when the server builds its command tree, the mod's commands.
 */
@Mod(VillageRecruits.MOD_ID)
public class VillageRecruits {

    /**
     * Also the namespace of every entry in VRBlocks and the folder of the five config files.
     * VRClientEvents writes the same id as a literal, so the two have to stay equal.
     */
    public static final String MOD_ID = "village_recruits";
    private static final Logger LOGGER = LogUtils.getLogger();

    public VillageRecruits() {
        // Called before any registerConfig, so whatever it moves out of the old single file is in
        // place before the five new files are registered.
        VRConfigMigration.runOnce();
        ModLoadingContext context = ModLoadingContext.get();
        // Paths are relative to the config folder, giving files such as
        // village_recruits/economy.toml. COMMON configs are loaded on both the client and the
        // server.
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.ECONOMY_SPEC, MOD_ID + "/economy.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.MILITARY_SPEC, MOD_ID + "/military.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.POLITICS_SPEC, MOD_ID + "/politics.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.BUILDING_SPEC, MOD_ID + "/building.toml");
        context.registerConfig(ModConfig.Type.COMMON, VRConfig.GENERAL_SPEC, MOD_ID + "/general.toml");
        // Deferred registers must be attached to the FML mod bus while the mod is being
        // constructed. Here that is the mod bus, not MinecraftForge.EVENT_BUS as used below.
        VRBlocks.register(FMLJavaModLoadingContext.get().getModEventBus());

        // Registering instances makes Forge call their non-static @SubscribeEvent methods on the
        // game bus.
        MinecraftForge.EVENT_BUS.register(new AnimalCapWarning());
        MinecraftForge.EVENT_BUS.register(new RecruitFallDamageFix());
        MinecraftForge.EVENT_BUS.register(new WartimePeaceLock());
        // Without this line none of the handlers below fire, so no commands exist and no server
        // tick reaches the schedulers.
        MinecraftForge.EVENT_BUS.register(this);
        LOGGER.info("[village_recruits] loaded");
    }

    /**
     * Runs each time the server builds its command tree. Most commands take the event, but three
     * take its dispatcher directly.
     */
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
        VrSpecialCommand.register(event);
        VRBoostCommand.register(event);
        VRBuildConsentCommand.register(event);
        VRVerifyCheckCommand.register(event);
        VrSetStorageCommand.register(event);
        VrSpawnProtectCommand.register(event);
        VrStockCommand.register(event);
        DebugBuildCommand.register(event);
        VRBuildFastCommand.register(event);
        VRBuildTurboCommand.register(event);
        VRTestCommand.register(event);
        SpawnerControlCommand.register(event.getDispatcher());
        ForceAttackCommand.register(event);
        JoinDefenseCommand.register(event);
        ClimbTestCommand.register(event);
        DebugRecruitCommand.register(event);
        SquadDebugCommand.register(event);
        VillageEvolutionCommand.register(event.getDispatcher());
        ForceRebellionCommand.register(event);
        ForceExpansionCommand.register(event);
        VillageLeaderCommand.register(event);
        VrProfilerCommand.register(event);
        VrFactionCommand.register(event);
        VrStructureCommand.register(event);
    }

    /** The schedulers with no tick of their own: battles, troops, evacuation, doorways, repair, rebellions, load tracking, team rules, selection outlines. */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in a START and an END phase. Keeping only END makes each scheduler
        // run once per tick, after the levels have ticked.
        if (event.phase != TickEvent.Phase.END) return;
        // Every scheduler below receives only the overworld; the outline pass further down is the
        // one step that visits each level.
        ServerLevel overworld = event.getServer().m_129783_();
        AssaultManager.tick(overworld);
        DefenseManager.tick(overworld);
        VillageAutoTroopMovement.tick(overworld);
        WorkerCombatEvacuation.tick(overworld);
        DoorwayClearance.tick(overworld);
        VillageRepairManager.tick(overworld);
        PlayerRebellionManager.tick(overworld);
        VillageLoadTracker.tick(overworld);
        TeamCollisionManager.enforce(overworld);
        PushDiagnostics.tick(overworld);
        // With a period P, outlines refresh on ticks 0, P, 2P and so on. For example, P = 10 gives
        // two refreshes a second at 20 ticks per second.
        if (event.getServer().m_129921_() % StructureSelection.OUTLINE_PERIOD == 0) {
            event.getServer().m_129785_().forEach(StructureSelection::tickOutlines);
        }
    }

    /** Forgets per-world state once the world is left. */
    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // Each call clears static state that would otherwise outlive the server. In single player
        // the same JVM loads the next world, so stale entries would carry over into it.
        VillageConscriptionManager.reset();
        WorkerCombatEvacuation.reset();
        RoadGenScheduler.reset();
        RoadGround.reset();
        RoadPlacer.reset();
        VillageFireProtection.reset();
        StructureSelection.clearAll();
        DoorwayClearance.reset();
        VillageRepairManager.reset();
        VillageFactionManager.reset();
        WartimePeaceLock.clearAll();
        VillageLoadTracker.reset();
    }

    /** Mod-bus setup: the packet channel. */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBusEvents {
        /**
         * Fires once on the mod bus after registration. The channel has to exist before any packet
         * is sent or received.
         */
        @SubscribeEvent
        public static void onCommonSetup(FMLCommonSetupEvent event) {
            VRNetwork.register();
        }
    }
}
