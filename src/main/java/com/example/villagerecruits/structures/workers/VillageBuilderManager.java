package com.example.villagerecruits.structures.workers;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.CityPlanSaveData;
import com.example.villagerecruits.data.VillageBuilderSaveData;
import com.example.villagerecruits.economy.VillageConstructionSpend;
import com.example.villagerecruits.economy.materials.FamilyBill;
import com.example.villagerecruits.economy.materials.MaterialFamilies;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.RoadGenScheduler;
import com.example.villagerecruits.structures.RoadPlacer;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.production.ProductionStructurePool;
import com.example.villagerecruits.util.VRSpawn;
import com.talhanation.workers.entities.BuilderEntity;
import com.talhanation.workers.entities.workarea.BuildArea;
import com.talhanation.workers.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The builder worker of every village centre and the building it puts up. While construction by workers is on,
 * each online centre keeps one builder, owned by the village and on its team (a dead one comes back after
 * builderRespawnTicks). Where the village builds (AI villages always, player villages with build consent) the
 * builder takes the city plan's next plot: the structure, turned toward its street, is paid for (material units
 * from the stock, free blocks from construction points; production sites are free, they are what brings materials
 * in), set out as a build area, and its blocks are handed to the builder as items, which it places. Once every
 * block stands, the plot is built.
 */
@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillageBuilderManager {
    private VillageBuilderManager() {}

    public static final int PASS_TICKS = 20;
    private static final int SPAWN_RADIUS = 6;
    public static final long TURBO_TICKS = 1200;
    public static final int TURBO_BLOCKS_PER_PASS = 64;

    public static final Map<BlockPos, BuilderRecord> BUILDERS = new HashMap<>();
    public static final Map<BlockPos, WorkerJob> WORKER_JOBS = new HashMap<>();
    private static final Map<BlockPos, Long> TURBO_UNTIL = new HashMap<>();

    public static final class BuilderRecord {
        public UUID builderId;
        public long deadSinceTick; // 0 = alive / not spawned yet
    }

    /** A centre's worksite: its build area, the items not yet handed to the builder, and what is built where. */
    public static final class WorkerJob {
        public UUID buildAreaId;
        public final List<ItemStack> pending;
        public String structureKey;
        /** Footprint centre of the building (a plot's anchor). */
        public BlockPos slotPos;
        /** Clockwise turn of the structure, -1 = unknown. */
        public int rotationDeg = -1;

        public WorkerJob(UUID buildAreaId, List<ItemStack> pending) {
            this.buildAreaId = buildAreaId;
            this.pending = pending;
        }
    }

    private record Cell(BlockPos pos, BlockState state) {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % PASS_TICKS != 0
                || !VRConfig.COMMON.CONSTRUCTION_ENABLED.get()) return;
        ServerLevel level = event.getServer().m_129783_();
        VillageBuilderSaveData.get(level);
        for (VillageFaction f : new ArrayList<>(VillageFactionManager.getAllFactions()))
            for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f))
                if (c != null && WorkerBuildDispatcher.isVillageOnline(level, c)) handleCenter(level, f, c);
    }

    private static void handleCenter(ServerLevel level, VillageFaction f, BlockPos c) {
        BuilderEntity b = builder(level, f, c);
        WorkerJob job = WORKER_JOBS.get(c);
        if (job == null) {
            if (b != null && !RoadGenScheduler.isBusy() && !RoadPlacer.isBusy() // roads clear the core: build after them
                    && (!PlayerBuildConsent.isPlayerFaction(f.id) || PlayerBuildConsent.isEnabled(level, c))) startNextPlot(level, f, c);
            return;
        }
        BuildArea area = area(level, f, job);
        if (area == null) {
            WORKER_JOBS.remove(c);
            dirty(level);
            return;
        }
        int turbo = TURBO_UNTIL.getOrDefault(c, 0L) > level.m_46467_() ? TURBO_BLOCKS_PER_PASS : 0;
        if (build(level, area, turbo) <= turbo) finish(level, c, job, area);
        else if (b != null && deliver(b, job)) dirty(level);
    }

    /** A free build of {@code chosen} centred on {@code slot}, by the builder of the faction's centre nearest to it. */
    public static boolean debugForceBuild(ServerLevel level, VillageFaction faction, BlockPos slot, WorkerStructureProvider.Chosen chosen) {
        BlockPos c = VillageFactionManager.getNearestCenterOfFaction(level, faction, slot);
        return c != null && start(level, faction, c, slot, chosen, false) != null;
    }

    /** Finishes the capital's build at once (starting the next plot's if there is none); null when there is nothing to build. */
    public static String rushNearest(ServerLevel level, VillageFaction faction) {
        WorkerJob job = jobOf(level, faction);
        BuildArea area = job == null ? null : area(level, faction, job);
        if (area == null) return null;
        int placed = build(level, area, Integer.MAX_VALUE);
        finish(level, faction.center, job, area);
        return "§aRushed " + describe(job, area) + ": " + placed + " blocks placed.";
    }

    /** For a while the capital's build (started from the next plot if there is none) also goes up a batch per pass. */
    public static String turboNearest(ServerLevel level, VillageFaction faction) {
        WorkerJob job = jobOf(level, faction);
        BuildArea area = job == null ? null : area(level, faction, job);
        if (area == null) return null;
        TURBO_UNTIL.put(faction.center, level.m_46467_() + TURBO_TICKS);
        return "§aTurbo for " + TURBO_TICKS / 20 + "s on " + describe(job, area) + ".";
    }

    private static WorkerJob jobOf(ServerLevel level, VillageFaction f) {
        VillageBuilderSaveData.get(level);
        WorkerJob job = WORKER_JOBS.get(f.center);
        return job != null ? job : startNextPlot(level, f, f.center);
    }

    private static String describe(WorkerJob job, BuildArea area) {
        CompoundTag nbt = area.getStructureNBT();
        return (job.structureKey == null ? "the build" : job.structureKey) + " at " + job.slotPos
                + " (" + nbt.m_128451_("width") + "x" + nbt.m_128451_("height") + "x" + nbt.m_128451_("depth") + ")";
    }

    private static WorkerJob startNextPlot(ServerLevel level, VillageFaction f, BlockPos c) {
        CityPlan plan = PlayerBuildConsent.isPlayerFaction(f.id) ? CityPlanManager.ensurePlan(level, f, c) : CityPlanManager.getByCenter(c);
        Plot p = plan == null ? null : plan.nextBuildablePlot();
        if (p == null) return null;
        if (p.structureKey == null) p.structureKey = WorkerBuildDispatcher.chooseKey(level, p.anchor, null); // planned before anything was verified
        if (p.structureKey == null) return null;
        Direction road = p.roadConnect == null ? Direction.SOUTH : WorkerBuildDispatcher.toward(p.anchor, p.roadConnect);
        return startAt(level, f, c, p.anchor, p.structureKey, road, true);
    }

    /** Starts the build of {@code key} centred on {@code anchor}, its entrance toward {@code road}. */
    static WorkerJob startAt(ServerLevel level, VillageFaction f, BlockPos c, BlockPos anchor, String key, Direction road, boolean charge) {
        WorkerStructureProvider.Chosen ch = WorkerStructureProvider.resolveForRoad(level, anchor, key, road);
        WorkerJob job = ch == null ? null : start(level, f, c, anchor, ch, charge && !ProductionStructurePool.isProduction(key));
        if (job != null) {
            job.structureKey = key;
            job.rotationDeg = WorkerStructureProvider.rotationFor(level, anchor, key, road);
        }
        return job;
    }

    private static WorkerJob start(ServerLevel level, VillageFaction f, BlockPos c, BlockPos anchor, WorkerStructureProvider.Chosen ch, boolean charge) {
        VillageBuilderSaveData.get(level);
        if (WORKER_JOBS.containsKey(c)) return null; // one worksite per centre
        List<ItemStack> pending = items(level, ch.nbt);
        FamilyBill bill = new FamilyBill();
        if (charge) pending.forEach(s -> MaterialFamilies.accumulate(s, bill));
        if (!VillageMaterialStock.canAfford(f, bill) || !VillageConstructionSpend.canAfford(f, bill.freeMoneyCost())) return null;
        BuildArea area = placeArea(level, f, anchor, ch.nbt);
        if (area == null) return null;
        VillageMaterialStock.spend(level, f, bill);
        VillageConstructionSpend.spend(level, f, bill.freeMoneyCost());
        WorkerJob job = new WorkerJob(area.m_20148_(), pending);
        job.slotPos = anchor;
        WORKER_JOBS.put(c, job);
        dirty(level);
        return job;
    }

    /** The build area: its corner puts the footprint's centre on the anchor, as production sites reckon it. */
    private static BuildArea placeArea(ServerLevel level, VillageFaction f, BlockPos anchor, CompoundTag nbt) {
        int w = nbt.m_128451_("width"), d = nbt.m_128451_("depth");
        BuildArea area = ModEntityTypes.BUILD_AREA.get().m_20615_(level);
        area.m_7678_(anchor.m_123341_() - (w - 1 - (w - 1) / 2), anchor.m_123342_(), anchor.m_123343_() - (d - 1) / 2, 0f, 0f);
        area.setPlayerUUID(VillageFactionManager.FAKE_OWNER);
        area.setTeamStringID(f.id);
        area.setStructureNBT(nbt);
        return level.m_7967_(area) ? area : null;
    }

    /** The job's build area; set out again from the job when it is gone (areas may not outlive a restart). */
    private static BuildArea area(ServerLevel level, VillageFaction f, WorkerJob job) {
        if (job.buildAreaId != null && level.m_8791_(job.buildAreaId) instanceof BuildArea a) return a;
        if (job.structureKey == null || job.slotPos == null) return null;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            if (WorkerStructureProvider.rotationFor(level, job.slotPos, job.structureKey, d) != job.rotationDeg) continue;
            WorkerStructureProvider.Chosen ch = WorkerStructureProvider.resolveForRoad(level, job.slotPos, job.structureKey, d);
            BuildArea a = ch == null ? null : placeArea(level, f, job.slotPos, ch.nbt);
            if (a != null) job.buildAreaId = a.m_20148_();
            dirty(level);
            return a;
        }
        return null;
    }

    /** Counts the area's blocks not standing yet and places up to {@code max} of them, lowest first. */
    private static int build(ServerLevel level, BuildArea area, int max) {
        HolderLookup<Block> lookup = level.m_246945_(Registries.f_256747_);
        ListTag blocks = area.getStructureNBT().m_128437_("blocks", 10);
        List<Cell> missing = new ArrayList<>();
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            BlockPos pos = area.m_20183_().m_7918_(b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z"));
            BlockState state = NbtUtils.m_247651_(lookup, b.m_128469_("state"));
            if (level.m_8055_(pos).m_60734_() != state.m_60734_()) missing.add(new Cell(pos, state));
        }
        missing.sort(Comparator.comparingInt(cell -> cell.pos().m_123342_()));
        for (int i = 0; i < Math.min(max, missing.size()); i++) level.m_7731_(missing.get(i).pos(), missing.get(i).state(), 3);
        return missing.size();
    }

    /** The plot is built; the area goes and the builder hands back what it did not use. */
    private static void finish(ServerLevel level, BlockPos c, WorkerJob job, BuildArea area) {
        CityPlan plan = CityPlanManager.getByCenter(c);
        if (plan != null) for (Plot p : plan.plots) if (job.slotPos.equals(p.anchor)) p.built = true;
        CityPlanSaveData.get(level).m_77762_();
        area.m_146870_();
        BuilderRecord r = BUILDERS.get(c);
        if (r != null && r.builderId != null && level.m_8791_(r.builderId) instanceof BuilderEntity b)
            for (int i = 6; i < b.getInventory().m_6643_(); i++) b.getInventory().m_6836_(i, ItemStack.f_41583_);
        WORKER_JOBS.remove(c);
        TURBO_UNTIL.remove(c);
        dirty(level);
    }

    /** The items a structure's blocks are placed from (blocks without an item form cost none). */
    private static List<ItemStack> items(ServerLevel level, CompoundTag nbt) {
        HolderLookup<Block> lookup = level.m_246945_(Registries.f_256747_);
        ListTag blocks = nbt.m_128437_("blocks", 10);
        Map<Item, Integer> counts = new LinkedHashMap<>();
        for (int i = 0; i < blocks.size(); i++) {
            Item item = Item.m_41439_(NbtUtils.m_247651_(lookup, blocks.m_128728_(i).m_128469_("state")).m_60734_());
            if (item != Items.f_41852_) counts.merge(item, 1, Integer::sum);
        }
        List<ItemStack> out = new ArrayList<>();
        counts.forEach((item, n) -> {
            for (; n > 0; n -= item.m_41459_()) out.add(new ItemStack(item, Math.min(n, item.m_41459_())));
        });
        return out;
    }

    /** Hands the builder what of the pending items its storage slots (6+) take; true if anything moved. */
    private static boolean deliver(BuilderEntity b, WorkerJob job) {
        SimpleContainer inv = b.getInventory();
        boolean moved = false;
        for (ItemStack s : job.pending) {
            for (int i = 6; i < inv.m_6643_() && !s.m_41619_(); i++) {
                ItemStack have = inv.m_8020_(i);
                int n = have.m_41619_() ? s.m_41613_() : ItemStack.m_150942_(have, s) ? Math.min(s.m_41613_(), have.m_41741_() - have.m_41613_()) : 0;
                if (n <= 0) continue;
                if (have.m_41619_()) inv.m_6836_(i, s.m_41777_());
                else have.m_41769_(n);
                s.m_41774_(n);
                moved = true;
            }
        }
        job.pending.removeIf(ItemStack::m_41619_);
        return moved;
    }

    /** The centre's builder; the first comes at once, a dead one after builderRespawnTicks. */
    private static BuilderEntity builder(ServerLevel level, VillageFaction f, BlockPos c) {
        BuilderRecord r = BUILDERS.computeIfAbsent(c, k -> new BuilderRecord());
        if (r.builderId != null && level.m_8791_(r.builderId) instanceof BuilderEntity b && b.m_6084_()) return b;
        long now = level.m_46467_();
        if (r.builderId != null) {
            if (r.deadSinceTick == 0) {
                r.deadSinceTick = now;
                dirty(level);
            }
            if (now - r.deadSinceTick < VRConfig.COMMON.BUILDER_RESPAWN_TICKS.get()) return null;
        }
        BuilderEntity b = ModEntityTypes.BUILDER.get().m_20615_(level);
        BlockPos spot = VRSpawn.deploySpotAround(level, c, SPAWN_RADIUS, level.f_46441_.m_188500_() * Math.PI * 2.0);
        b.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0f, 0f);
        ForgeEventFactory.onFinalizeSpawn(b, level, level.m_6436_(spot), MobSpawnType.MOB_SUMMONED, null, null);
        b.setOwnerUUID(Optional.of(VillageFactionManager.FAKE_OWNER));
        b.setIsOwned(true);
        b.m_21530_(); // never despawns
        b.setFollowState(6);
        b.m_6593_(Component.m_237113_("Village Builder"));
        PlayerTeam team = level.m_6188_().m_83489_(f.id);
        if (team != null) level.m_6188_().m_6546_(b.m_6302_(), team);
        level.m_7967_(b);
        r.builderId = b.m_20148_();
        r.deadSinceTick = 0;
        dirty(level);
        return b;
    }

    private static void dirty(ServerLevel level) {
        VillageBuilderSaveData.get(level).m_77762_();
    }
}
