/*
 * Periodically enforces a per-center population cap for each village faction on every server
 * level. The tick handler runs a pass every INTERVAL ticks while the cap is enabled. processLevel
 * counts villagers plus recruits around each claimed center and recomputes that center's cap from
 * beds. It then moves any excess to the first other center still under its cap, or sells it for
 * faction points. The population map is updated after every move, so later choices in the same
 * pass see earlier ones; save data is marked dirty when a cap changes or something is sold.
 */
package com.example.villagerecruits.economy;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.network.VRQueries;
import com.example.villagerecruits.npcgroups.TroopMovementManager;
import com.example.villagerecruits.npcgroups.VillageNPCGroupManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "village_recruits")
public final class VillagePopulationManager {
    private VillagePopulationManager(){}

    // Skanujemy promień wokół centrum wioski
    private static final int RADIUS = 112;
    /**
     * Ticks between passes: 1200 ticks is one minute at the normal 20 ticks per second.
     */
    private static final int INTERVAL = 1200;
    private static int tickCounter = 0;
    /**
     * Re-entry guard, cleared in the finally block so an exception in one pass cannot block later
     * passes.
     */
    private static boolean running = false;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks fire in both START and END phases; only END is counted, so the counter
        // advances once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        if (!VRConfig.COMMON.POPULATION_CAP_ENABLED.get()) return;

        tickCounter++;
        // With INTERVAL 1200, passes run on ticks 1200, 2400 and so on.
        if (tickCounter % INTERVAL != 0) return;
        if (running) return;

        running = true;
        try {
            for (ServerLevel level : event.getServer().m_129785_()) {
                processLevel(level);
            }
        } finally {
            running = false;
        }
    }

    private static void processLevel(ServerLevel level) {
        for (VillageFaction faction : VillageFactionManager.getAllFactions()) {
            List<BlockPos> centers = VillageClaimIntegration.getCentersForFaction(level, faction.id);
            if (centers == null || centers.isEmpty()) continue;

            // Populacja + cap PER CENTRUM.
            Map<BlockPos, Integer> pop = new HashMap<>();
            Map<BlockPos, List<Villager>> vils = new HashMap<>();
            Map<BlockPos, Integer> caps = new HashMap<>();
            boolean changed = false;
            for (BlockPos c : centers) {
                List<Villager> ls = level.m_45976_(Villager.class, boxAround(level, c));
                // A center's population is the villagers inside its box plus the recruits
                // VRQueries counts for that faction and center.
                pop.put(c, ls.size() + VRQueries.countRecruitsAtCenter(level, faction.id, c));
                vils.put(c, ls);
                // cap przeliczany z łóżek obszaru
                if (PopulationCap.recomputeFromBeds(level, faction, c)) changed = true;
                caps.put(c, PopulationCap.effectiveCap(faction, c));
            }

            for (BlockPos c : centers) {
                // For example, a cap of 10 with 13 inhabitants gives an excess of 3; centers at or
                // under their cap are skipped.
                int cap = caps.get(c); int excess = pop.get(c) - cap; if (excess <= 0) continue;

                // Mieszkańcy (villagerzy): nadmiar -> do obszaru z wolnym miejscem, inaczej sprzedaż.
                List<Villager> list = new ArrayList<>(vils.get(c));
                for (Villager v : list) {
                    if (excess <= 0) break;
                    if (v == null || !v.m_6084_()) continue;
                    // The destination is chosen from the updated counts, so a center with 9 of 10
                    // fills after one arrival and is not picked again.
                    BlockPos dest = pickUnderCapCenter(pop, caps, centers, c);
                    if (dest != null) { relocate(level, v, dest); pop.put(dest, pop.get(dest) + 1); }
                    else { sell(level, faction, v); changed = true; }
                    // The source loses one resident whether the villager was relocated or sold.
                    pop.put(c, pop.get(c) - 1); excess--;
                }

                // Rekruci strony -> tez wedruja do obszaru z miejscem (ta sama logika co mieszkancy).
                if (excess > 0) {
                    List<AbstractRecruitEntity> recs = loadedRecruits(level, faction.id, c);
                    for (AbstractRecruitEntity r : recs) {
                        if (excess <= 0) break;
                        if (r == null || !r.m_6084_()) continue;
                        BlockPos dest = pickUnderCapCenter(pop, caps, centers, c);
                        if (dest != null) {
                            // przenies rekruta do obszaru docelowego
                            if (!TroopMovementManager.relocateRecruit(level, faction.id, r, dest)) continue;  // nie udalo sie -> zostaw
                            pop.put(dest, pop.get(dest) + 1);
                        } else { sellRecruit(level, faction, r); changed = true; }
                        pop.put(c, pop.get(c) - 1); excess--;
                    }
                }
            }
            // Any failure while marking the save data dirty is swallowed so the pass over the
            // remaining factions continues.
            if (changed) { try { VillageFactionSaveData.get(level).m_77762_(); } catch (Throwable ignored) {} }
        }
    }

    private static AABB boxAround(ServerLevel level, BlockPos c) {
        // The box is centred on the top surface block above the center, not on the center's own
        // height.
        int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE, c.m_123341_(), c.m_123343_());
        Vec3 v = new Vec3(c.m_123341_() + 0.5, y + 0.5, c.m_123343_() + 0.5);
        return AABB.m_82333_(v).m_82400_(RADIUS);
    }

    /** pierwszy obszar (inny niz exclude) z populacja < CAP. */
    private static BlockPos pickUnderCapCenter(Map<BlockPos,Integer> pop, Map<BlockPos,Integer> caps, List<BlockPos> centers, BlockPos exclude) {
        for (BlockPos c : centers) {
            if (c.equals(exclude)) continue;
            if (pop.get(c) < caps.get(c)) return c;
        }
        return null;
    }

    private static void relocate(ServerLevel level, Villager v, BlockPos target) {
        // Uses the motion-blocking heightmap without leaves, so villagers land on solid ground
        // rather than on treetops.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target.m_123341_(), target.m_123343_());
        v.m_6021_(target.m_123341_() + 0.5, y, target.m_123343_() + 0.5);  // teleport na powierzchnie celu
    }

    private static void sell(ServerLevel level, VillageFaction faction, Villager v) {
        creditSale(faction);
        v.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    private static void sellRecruit(ServerLevel level, VillageFaction faction, AbstractRecruitEntity r) {
        creditSale(faction);
        VillageNPCGroupManager.removeFromAllGroups(level, r.m_20148_());
        r.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    /** Kredyt za sprzedany nadmiar: skarb, paliwo expansion i paliwo construction (konfig). */
    private static void creditSale(VillageFaction faction) {
        int v = VRConfig.COMMON.POPULATION_SELL_VALUE.get();
        if (v <= 0) return;
        double ef = VRConfig.COMMON.EXPANSION_INCOME_FRACTION.get();
        double cf = VRConfig.COMMON.CONSTRUCTION_INCOME_FRACTION.get();
        int toExp = (int) Math.round(v * ef);
        int toCon = (int) Math.round(v * cf);
        int toTreasury = v - toExp;            // skarb = wartosc minus czesc expansion
        if (toTreasury < 0) toTreasury = 0;
        faction.economyPoints = Math.min(faction.economyPoints + toTreasury, VRConfig.COMMON.MAX_ECONOMY_POINTS.get());
        faction.expansionPoints = Math.min(faction.expansionPoints + toExp, VRConfig.COMMON.MAX_EXPANSION_POINTS.get());
        faction.constructionPoints = Math.min(faction.constructionPoints + toCon, VRConfig.COMMON.MAX_CONSTRUCTION_POINTS.get());
    }

    /**
     * Only recruits that count toward the population are returned: alive, not marked as attacker
     * or settler, not the leader of a village group within 24 blocks, and on the scoreboard team
     * whose name equals the faction id.
     */
    private static List<AbstractRecruitEntity> loadedRecruits(ServerLevel level, String factionId, BlockPos center) {
        // Lider grupy wioski w promieniu 24 jest pomijany w filtrze.
        VillageNPCGroupManager.NPCGroup g =
                VillageNPCGroupManager.findVillageGroupNear(level, factionId, center, 24.0);
        final UUID leader = (g != null) ? g.leader : null;
        return level.m_6443_(AbstractRecruitEntity.class, boxAround(level, center), r -> {
            if (r == null || !r.m_6084_()) return false;
            if (r.getPersistentData().m_128471_("VR_Attacker")) return false;  // atakujacy nie licza sie do populacji
            if (r.getPersistentData().m_128471_("VR_Settler")) return false;  // osadnicy nie licza sie do populacji
            if (leader != null && leader.equals(r.m_20148_())) return false;
            Team t = level.m_6188_().m_83500_(r.m_6302_());
            // A recruit with no team is excluded.
            return t != null && factionId.equals(t.m_5758_());
        });
    }
}
