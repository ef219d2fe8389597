package com.example.villagerecruits.structures.repair;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageRepairSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.npcgroups.VillageUnderAttack;
import com.example.villagerecruits.structures.TowerFootprint;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.example.villagerecruits.structures.cityplan.RoadSegment;
import com.example.villagerecruits.structures.workers.WorkerBuildDispatcher;
import com.example.villagerecruits.util.VRSpawn;
import com.talhanation.workers.entities.BuilderEntity;
import com.talhanation.workers.entities.ai.BuilderWorkGoal;
import com.talhanation.workers.init.ModEntityTypes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Keeps auto-built cities level by scanning each active centre's footprint for holes and
 * queuing fill cells for that centre's repairman. The repairman respawns after a configured
 * delay once it is gone.
 */
public final class VillageRepairManager {
    private VillageRepairManager() {}

    /**
     * Boolean key in persistent entity data that marks a builder as a repairman.
     */
    public static final String REPAIRMAN_TAG = "vr_repairman";
    private static final int SPAWN_RADIUS = 6;
    /** Scan radius (blocks) around a centre that has no city plan with roads or plots. */
    private static final int NO_PLAN_RADIUS = 48;
    /**
     * Upper bound on cells placed directly per centre per tick.
     */
    private static final int INSTANT_FILL_PER_TICK = 32;
    /**
     * Per-centre queue cap. Scanning stops adding cells once it is reached.
     */
    private static final int MAX_QUEUE = 2000;
    private static final double REPAIR_SCAN_BOX = 64.0;

    /**
     * Half-size (blocks) of the square around a centre excluded from filling when
     * {@link TowerFootprint} can't resolve that centre.
     */
    private static final int CENTER_EXCLUDE_FALLBACK = 6;

    /** Extra padding (blocks) around each plot's footprint excluded from filling. */
    private static final int PLOT_MARGIN = 2;

    // centerPos -> repairman uuid, and the death tick for the respawn delay
    public static final Map<BlockPos, RepairRecord> REPAIRERS = new HashMap<>();
    private static final Map<BlockPos, ScanState> SCANS = new HashMap<>();
    private static final Map<BlockPos, ArrayDeque<HoleScanner.FillCell>> QUEUES = new HashMap<>();

    /**
     * Clears in-memory repairman records, scan cursors and queues for every centre.
     */
    public static void reset() {
        REPAIRERS.clear();
        SCANS.clear();
        QUEUES.clear();
    }

    public static final class RepairRecord {
        public UUID builderId;
        public long deadSinceTick;    // 0 = alive / pending first spawn
    }

    /** Round-robin scan cursor for one centre within its plan footprint. */
    private static final class ScanState {
        int minX, minZ, width, total, cursor;
    }

    public static void tick(ServerLevel level) {
        VillageRepairSaveData.get(level);
        if (!VRConfig.COMMON.REPAIR_BUILDER_ENABLED.get()) return;
        for (VillageFaction f : VillageFactionManager.getAllFactions()) {
            if (!VillageFactionManager.autoBuildsCity(f)) continue; // only auto-grown towns get repaired
            // Each centre (home plus additional ones) gets its own repairman and footprint.
            if (f.center != null && repairsHere(level, f.center)) handleCenter(level, f, f.center);
            if (f.additionalCenters != null) {
                for (BlockPos sc : f.additionalCenters) {
                    if (sc != null && repairsHere(level, sc)) handleCenter(level, f, sc);
                }
            }
        }
    }

    /**
     * Whether the repairman should act at this centre: with offline repair enabled any loaded
     * centre qualifies, otherwise the village must be online.
     */
    private static boolean repairsHere(ServerLevel level, BlockPos center) {
        if (VRConfig.COMMON.OFFLINE_REPAIR_ENABLED.get()) return level.m_46749_(center);
        return WorkerBuildDispatcher.isVillageOnline(level, center);
    }

    private static void handleCenter(ServerLevel level, VillageFaction f, BlockPos center) {
        // Centres are stored as immutable positions so they stay valid as keys in REPAIRERS, SCANS
        // and QUEUES.
        center = center.m_7949_();
        BuilderEntity rep = ensureRepairman(level, f, center);
        if (rep != null) ensureFillGoal(rep, center);
        // Each centre scans its own footprint and drains its own queue independently.
        scanBatch(level, center);
        processQueue(level, center);
    }

    /** True if this centre has queued repairs waiting on its repairman. */
    public static boolean hasWork(BlockPos center) {
        ArrayDeque<HoleScanner.FillCell> q = QUEUES.get(center);
        return q != null && !q.isEmpty();
    }

    /** Pops the next queued cell for this centre, or null when its queue is empty. */
    public static HoleScanner.FillCell pollWork(BlockPos center) {
        ArrayDeque<HoleScanner.FillCell> q = QUEUES.get(center);
        return q != null ? q.poll() : null;
    }

    private static void processQueue(ServerLevel level, BlockPos center) {
        ArrayDeque<HoleScanner.FillCell> q = QUEUES.get(center);
        if (q == null || q.isEmpty()) return;
        // When a player is near, nothing is placed instantly and the queue stays for callers of
        // pollWork.
        if (WorkerBuildDispatcher.isPlayerNear(level, center)) return;
        for (int i = 0; i < INSTANT_FILL_PER_TICK && !q.isEmpty(); i++) {
            HoleScanner.FillCell cell = q.poll();
            // A queued cell may have changed since it was planned, so it is checked again before
            // placing.
            if (!HoleScanner.stillFillable(level, cell.pos())) continue;
            // Flags 18 are 2 | 16: clients get the change, but neighbours get no shape updates.
            level.m_7731_(cell.pos(), cell.state(), 18);
        }
    }

    // ---------- Scanning ----------

    private static void scanBatch(ServerLevel level, BlockPos center) {
        ArrayDeque<HoleScanner.FillCell> queue = QUEUES.computeIfAbsent(center, c -> new ArrayDeque<>());
        // A full queue pauses scanning without moving the cursor, and it resumes where it left off
        // once the queue drains below MAX_QUEUE.
        if (queue.size() >= MAX_QUEUE) return;
        ScanState st = SCANS.get(center);
        // A fresh state is built once the cursor has passed every column, so the scan starts over
        // and picks up any change to the plan's roads or plots.
        if (st == null || st.cursor >= st.total) {
            st = buildScanState(center);
            SCANS.put(center, st);
        }
        CityPlan plan = CityPlanManager.getByCenter(center);
        Predicate<BlockPos> excluded = excludedColumns(plan, center);
        // Scan up to `batch` columns, stopping early once a column yields work.
        int maxDepth = VRConfig.COMMON.REPAIR_MAX_DEPTH.get();
        int batch = VRConfig.COMMON.REPAIR_SCAN_COLUMNS_PER_TICK.get();
        for (int i = 0; i < batch && st.cursor < st.total; i++) {
            // Cursor walks the box row by row. With width 97 and cursor 100, this gives x = minX +
            // 3 and z = minZ + 1.
            int x = st.minX + (st.cursor % st.width);
            int z = st.minZ + (st.cursor / st.width);
            st.cursor++;
            // The cursor still advances for an unloaded chunk, so that column waits until the next
            // full pass.
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            // The y of 0 does not matter because the predicate only reads x and z.
            if (excluded.test(new BlockPos(x, 0, z))) continue;
            if (!HoleScanner.isSeed(level, x, z)) continue; // common case: no work here
            List<HoleScanner.FillCell> cells = HoleScanner.planFill(level, x, z, maxDepth, excluded);
            for (HoleScanner.FillCell c : cells) {
                if (queue.size() >= MAX_QUEUE) break;
                queue.add(c);
            }
            // At most one column that produces cells is planned per tick, which bounds the cost of
            // planFill for each centre.
            if (!cells.isEmpty()) return; // this centre has work queued for its repairman
        }
    }

    /**
     * Scan footprint for one centre: derived from its city plan's roads + plots, else a
     * default radius around the centre.
     */
    private static ScanState buildScanState(BlockPos center) {
        int margin = VRConfig.COMMON.REPAIR_SCAN_MARGIN.get();
        int minX = center.m_123341_() - NO_PLAN_RADIUS, maxX = center.m_123341_() + NO_PLAN_RADIUS;
        int minZ = center.m_123343_() - NO_PLAN_RADIUS, maxZ = center.m_123343_() + NO_PLAN_RADIUS;
        CityPlan plan = CityPlanManager.getByCenter(center);
        if (plan != null && (!plan.roads.isEmpty() || !plan.plots.isEmpty())) {
            minX = Integer.MAX_VALUE; maxX = Integer.MIN_VALUE;
            minZ = Integer.MAX_VALUE; maxZ = Integer.MIN_VALUE;
            for (RoadSegment r : plan.roads) {
                if (r.a == null || r.b == null) continue;
                minX = Math.min(minX, Math.min(r.a.m_123341_(), r.b.m_123341_()));
                maxX = Math.max(maxX, Math.max(r.a.m_123341_(), r.b.m_123341_()));
                minZ = Math.min(minZ, Math.min(r.a.m_123343_(), r.b.m_123343_()));
                maxZ = Math.max(maxZ, Math.max(r.a.m_123343_(), r.b.m_123343_()));
            }
            for (Plot p : plan.plots) {
                if (p.anchor == null) continue;
                // An even width of 8 spans anchor ± 4, which is 9 columns.
                minX = Math.min(minX, p.anchor.m_123341_() - p.width / 2);
                maxX = Math.max(maxX, p.anchor.m_123341_() + p.width / 2);
                minZ = Math.min(minZ, p.anchor.m_123343_() - p.depth / 2);
                maxZ = Math.max(maxZ, p.anchor.m_123343_() + p.depth / 2);
            }
        }
        ScanState st = new ScanState();
        st.minX = minX - margin;
        st.minZ = minZ - margin;
        st.width = maxX + margin - st.minX + 1;
        // Width and depth are inclusive of both edges. With no plan, margin 4 and centre x 0, minX
        // is -52 and maxX is 52, so width is 105 and total is 105 * 105 = 11025 columns.
        st.total = st.width * (maxZ + margin - st.minZ + 1);
        st.cursor = 0;
        return st;
    }

    /**
     * Columns the fill must never touch: the tower footprint resolved by {@code TowerFootprint}
     * padded by 2 blocks (or a fallback square around the centre when it can't be resolved),
     * plus every plan plot padded by {@link #PLOT_MARGIN}.
     */
    private static Predicate<BlockPos> excludedColumns(CityPlan plan, BlockPos center) {
        TowerFootprint.Print print = TowerFootprint.of(center);
        final int towerMinX = print != null ? print.minX() - 2 : center.m_123341_() - CENTER_EXCLUDE_FALLBACK;
        // The inclusive max edge plus 2 blocks of padding. With minX 10 and sizeX 5 the excluded x
        // range is 8..16.
        final int towerMaxX = print != null ? print.minX() + print.sizeX() - 1 + 2 : center.m_123341_() + CENTER_EXCLUDE_FALLBACK;
        final int towerMinZ = print != null ? print.minZ() - 2 : center.m_123343_() - CENTER_EXCLUDE_FALLBACK;
        final int towerMaxZ = print != null ? print.minZ() + print.sizeZ() - 1 + 2 : center.m_123343_() + CENTER_EXCLUDE_FALLBACK;
        return pos -> {
            int x = pos.m_123341_(), z = pos.m_123343_();
            if (x >= towerMinX && x <= towerMaxX && z >= towerMinZ && z <= towerMaxZ) return true;
            if (plan == null) return false;
            for (Plot p : plan.plots) {
                if (p.anchor == null) continue;
                // Half sizes use integer division. A plot width of 7 gives 3, and with PLOT_MARGIN
                // this excludes |dx| <= 5.
                if (Math.abs(x - p.anchor.m_123341_()) <= p.width / 2 + PLOT_MARGIN
                        && Math.abs(z - p.anchor.m_123343_()) <= p.depth / 2 + PLOT_MARGIN) return true;
            }
            return false;
        };
    }

    // ---------- Repairman lifecycle ----------

    private static BuilderEntity ensureRepairman(ServerLevel level, VillageFaction f, BlockPos center) {
        RepairRecord rec = REPAIRERS.get(center);
        if (rec == null) { rec = new RepairRecord(); REPAIRERS.put(center, rec); }

        // Counts as alive only when it is a BuilderEntity that is living and not removed.
        Entity e = rec.builderId != null ? level.m_8791_(rec.builderId) : null;
        boolean alive = e instanceof BuilderEntity && e.m_6084_() && !e.m_213877_();

        // Re-adopt an existing tagged repairman near the centre when the tracked one is missing.
        List<BuilderEntity> nearby = findRepairmen(level, f, center);
        if (!alive && !nearby.isEmpty()) {
            BuilderEntity adopt = nearby.get(0);
            rec.builderId = adopt.m_20148_();
            rec.deadSinceTick = 0;
            markDirty(level);
            e = adopt;
            alive = true;
        }
        // Discard any repairman that isn't the one we now track.
        if (nearby.size() > 1) {
            // If the tracked repairman is alive but outside the box, keep matches none of the
            // nearby ones, so all of them are discarded.
            UUID keep = rec.builderId != null ? rec.builderId : nearby.get(0).m_20148_();
            for (BuilderEntity b : nearby) if (!b.m_20148_().equals(keep)) b.m_146870_();
        }
        if (alive) {
            // Clear a pending respawn timer now that a repairman is alive.
            if (rec.deadSinceTick != 0L) { rec.deadSinceTick = 0; markDirty(level); }
            return (BuilderEntity) e;
        }

        long now = level.m_46467_();
        // A record with no id and no timer has never had a repairman, so one spawns at once
        // without the respawn delay.
        if (rec.builderId == null && rec.deadSinceTick == 0) {
            // Don't spawn a fresh repairman while the village is under attack; retry later.
            if (underAttack(level, f, center)) return null;
            BuilderEntity nb = spawnRepairman(level, f, center);
            // If the spawn fails the record stays as it is, so the spawn is tried again next tick.
            if (nb != null) { rec.builderId = nb.m_20148_(); rec.deadSinceTick = 0; markDirty(level); }
            return nb;
        }
        // The first tick the repairman is found missing starts the respawn timer, and nothing
        // spawns on that tick.
        if (rec.deadSinceTick == 0) {
            rec.deadSinceTick = now;
            markDirty(level);
            return null;
        }
        // With a respawn delay of 1200 ticks and deadSinceTick 5000, a new repairman spawns at
        // tick 6200 or later.
        if (now - rec.deadSinceTick >= VRConfig.COMMON.BUILDER_RESPAWN_TICKS.get()) {
            // An attack leaves the timer running, so a spawn follows on the first tick after the
            // attack ends.
            if (underAttack(level, f, center)) return null;
            BuilderEntity nb = spawnRepairman(level, f, center);
            if (nb != null) { rec.builderId = nb.m_20148_(); rec.deadSinceTick = 0; markDirty(level); }
            return nb;
        }
        return null;
    }

    /** True while this settlement is under attack - skip spawning a repairman then. */
    private static boolean underAttack(ServerLevel level, VillageFaction f, BlockPos center) {
        return VillageUnderAttack.isUnderAttack(level, f.id, center);
    }

    public static boolean isRepairman(Entity e) {
        return e != null && e.getPersistentData().m_128471_(REPAIRMAN_TAG);
    }

    /** Find all living repairman-tagged builders of this faction near the centre. */
    private static List<BuilderEntity> findRepairmen(ServerLevel level, VillageFaction f, BlockPos center) {
        AABB box = new AABB(center).m_82400_(REPAIR_SCAN_BOX);
        List<BuilderEntity> out = new ArrayList<>();
        for (BuilderEntity b : level.m_45976_(BuilderEntity.class, box)) {
            if (b.m_213877_() || !b.m_6084_() || !isRepairman(b)) continue;
            // Only builders owned by the faction's fake owner and on the team named after the
            // faction id count.
            if (!VillageFactionManager.FAKE_OWNER.equals(b.getOwnerUUID())) continue;
            Team t = b.m_5647_();
            if (t != null && f.id.equals(t.m_5758_())) out.add(b);
        }
        return out;
    }

    /** Spawn a repairman near the centre. Returns null on failure. */
    private static BuilderEntity spawnRepairman(ServerLevel level, VillageFaction f, BlockPos center) {
        try {
            BuilderEntity b = ModEntityTypes.BUILDER.get().m_20615_(level);
            if (b == null) return null;
            BlockPos spot = VRSpawn.deploySpotAround(level, center, SPAWN_RADIUS,
                    level.f_46441_.m_188500_() * Math.PI * 2.0);
            // The 0.5 offset places the repairman in the middle of the block.
            b.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0f, 0f);
            ForgeEventFactory.onFinalizeSpawn(b, level,
                    level.m_6436_(spot), MobSpawnType.MOB_SUMMONED, null, null);
            // Owned by the village's fake owner.
            b.setOwnerUUID(Optional.of(VillageFactionManager.FAKE_OWNER));
            b.setIsOwned(true);
            b.m_21530_(); // never despawns
            b.setFollowState(6);
            b.m_6593_(Component.m_237113_("Village Repairman"));
            b.getPersistentData().m_128379_(REPAIRMAN_TAG, true);
            PlayerTeam team = level.m_6188_().m_83489_(f.id);
            // Without a matching team the repairman joins no team, and findRepairmen will not
            // re-adopt it later.
            if (team != null) level.m_6188_().m_6546_(b.m_6302_(), team);
            addToStorage(b, new ItemStack(Items.f_42384_));
            level.m_7967_(b);
            return b;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void addToStorage(BuilderEntity b, ItemStack stack) {
        SimpleContainer inv = b.getInventory();
        // Storage slots start at index 6.
        for (int i = 6; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_41619_()) { inv.m_6836_(i, stack); return; }
        }
    }

    /** Swaps the stock BuilderWorkGoal out for our hole-fill goal. */
    private static void ensureFillGoal(BuilderEntity b, BlockPos center) {
        VRHoleFillGoal existing = null;
        List<Goal> toRemove = new ArrayList<>();
        // Goals are collected first and removed after the loop so the goal set is not changed
        // while it is being iterated.
        for (WrappedGoal wrapped : b.f_21345_.m_148105_()) {
            Goal g = wrapped.m_26015_();
            if (g instanceof BuilderWorkGoal) {
                toRemove.add(g);
            } else if (g instanceof VRHoleFillGoal fg) {
                // Only one fill goal for this centre is kept. Duplicates and goals bound to other
                // centres are removed.
                if (fg.center.equals(center) && existing == null) existing = fg;
                else toRemove.add(g);
            }
        }
        for (Goal g : toRemove) b.f_21345_.m_25363_(g);
        // Priority 0 puts the fill goal ahead of goals with higher priority numbers.
        if (existing == null) b.f_21345_.m_25352_(0, new VRHoleFillGoal(b, center));
    }

    private static void markDirty(ServerLevel level) {
        VillageRepairSaveData.get(level).m_77762_();
    }
}
