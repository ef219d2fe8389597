/*
 * Explains why hostile-mob spawn protection does or does not cover the command source's position.
 * It prints the protection config, finds the nearest claim center and the nearest faction center
 * by squared distance, inspects that faction center's city plan, and counts every loaded plan. It
 * ends by comparing the safe-zone answer from the cached zones with the answer taken after
 * rebuildZonesNow. Apart from that rebuild, every step only reads data and sends chat lines.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.events.MobSpawnProtection;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.cityplan.CityPlan;
import com.example.villagerecruits.structures.cityplan.CityPlanManager;
import com.example.villagerecruits.structures.cityplan.Plot;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Diagnostica per la protezione dagli spawn ostili. Esegui nella posizione da
 * controllare, con op:
 *
 * <pre>/vrspawnprotect</pre>
 *
 * Mostra, per il punto in cui sei:
 *  1. i parametri di config della protezione;
 *  2. il claim-pilastro piu vicino (raggio/owner) — logica base;
 *  3. il centro-fazione piu vicino (con flag CAPITALE) e il SUO raggio effettivo;
 *  4. i lotti/edifici del CityPlan di quella fazione e quanti hanno un ANCHOR
 *     (un lotto costruito senza anchor NON genera la bolla-edificio);
 *  5. il verdetto: la zona statica in cache CONTIENE il punto, e cosa dice un
 *     rebuild FRESCO della zona;
 *  6. se cache e rebuild divergono -> la cache era avvelenata, altrimenti e' un
 *     problema di copertura/raggio.
 */
public final class VrSpawnProtectCommand {
    private VrSpawnProtectCommand() {}

    public static void register(RegisterCommandsEvent event) {
        // Only sources with permission level 2 can run it, and it takes no arguments: the point
        // checked is always the source's own position.
        event.getDispatcher().register(Commands.m_82127_("vrspawnprotect")
                .requires(src -> src.m_6761_(2))
                .executes(VrSpawnProtectCommand::execute));
    }

    private static int execute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.m_81372_();
        BlockPos here = BlockPos.m_274446_(src.m_81371_());
        line(src, "§6=== VR Spawn-Protection @ " + here.m_123341_() + "," + here.m_123343_() + " ===");

        /* 1) Config */
        if (!VRConfig.COMMON.MOB_SPAWN_BLOCK_ENABLED.get()) {
            // A disabled protection is only reported; the remaining steps still run, so radii,
            // plans and zones are shown anyway.
            line(src, "§cProtezione DISATTIVATA (mobSpawnBlockEnabled=false).");
        }
        int base = VRConfig.COMMON.MOB_SPAWN_BLOCK_RADIUS.get();
        int bRad = VRConfig.COMMON.MOB_SPAWN_BLOCK_BUILDING_RADIUS.get();
        line(src, "§7config: base=" + base + " building=" + bRad
                + " perBuilding=" + VRConfig.COMMON.MOB_SPAWN_BLOCK_PER_BUILDING.get()
                + " max=" + VRConfig.COMMON.MOB_SPAWN_BLOCK_MAX_RADIUS.get());

        /* 2) Claim-pilastro piu vicino */
        BlockPos nearestClaim = null; String claimFaction = null; long bestClaim = Long.MAX_VALUE;
        // The catch turns any failure in the claim lookup into an error line and leaves
        // nearestClaim null, so the "no claim center" line below is printed instead.
        try {
            for (Map.Entry<BlockPos, String> e :
                    com.example.villagerecruits.claim.VillageClaimIntegration.getAllCentersWithFactions(level).entrySet()) {
                long d = distSq2D(here, e.getKey());
                // The strict comparison keeps the first entry met on a tie, so among equally
                // distant centers the map's iteration order decides.
                if (d < bestClaim) { bestClaim = d; nearestClaim = e.getKey(); claimFaction = e.getValue(); }
            }
        } catch (Throwable t) { line(src, "§cErrore lettura claim: " + t); }
        if (nearestClaim != null) {
            line(src, "§bclaim§7 più vicino: " + xz(nearestClaim) + " dist=" + isqrt(bestClaim)
                    + " owner=" + claimFaction + " (raggio base=" + base + ")");
        } else {
            line(src, "§bclaim§7: NESSUN centro-claim con fazione in questo mondo.");
        }

        /* 3) Centro-fazione piu vicino (capitale+secondari) */
        BlockPos nearestCenter = null; VillageFaction nearestFaction = null; boolean nearestIsCapital = false;
        long bestCenter = Long.MAX_VALUE;
        // The lock is held for the whole scan so the faction list and each faction's centers are
        // read together; the purge command takes the same lock before changing factions.
        synchronized (VillageFactionManager.FACTION_LOCK) {
            for (VillageFaction f : VillageFactionManager.getAllFactions()) {
                for (BlockPos c : VillageFactionManager.getAllCentersOfFaction(f)) {
                    if (c == null) continue;
                    long d = distSq2D(here, c);
                    if (d < bestCenter) {
                        bestCenter = d; nearestCenter = c; nearestFaction = f;
                        // A center counts as the capital only when both compared coordinates match
                        // the faction's own center; every other center of that faction is labelled
                        // secondary.
                        nearestIsCapital = (f.center != null && c.m_123341_() == f.center.m_123341_()
                                && c.m_123343_() == f.center.m_123343_());
                    }
                }
            }
        }
        if (nearestCenter != null) {
            // Inside or outside compares the floored distance with the radius, e.g. squared
            // distance 2600 gives 50, so a radius of 50 still prints inside.
            int r = MobSpawnProtection.radiusFor(nearestFaction, nearestCenter);
            line(src, "§afazione§7 più vicina: " + xz(nearestCenter) + " dist=" + isqrt(bestCenter)
                    + " id=" + nearestFaction.id + (nearestIsCapital ? " §e[CAPITALE]" : " §7[secondario]")
                    + " raggio=" + r + (isqrt(bestCenter) <= r ? " §a(dentro)" : " §c(fuori)"));

            /* 4) CityPlan: lotti costruiti e quanti hanno l'ANCHOR */
            CityPlan plan = CityPlanManager.getByCenter(nearestCenter);
            if (plan == null) {
                line(src, "§dCityPlan§7: NESSUN piano caricato per quel centro → 0 bolle-edificio.");
            } else {
                // Null plots and unbuilt plots are skipped, so conAnchor is a share of the built
                // plots only.
                int built = 0, anchored = 0;
                for (Plot p : plan.plots) {
                    if (p == null || !p.built) continue;
                    built++;
                    if (p.anchor != null) anchored++;
                }
                line(src, "§dCityPlan§7: lotti=" + plan.plots.size() + " costruiti=" + built
                        + " conAnchor=" + anchored + " (bolle-edificio raggio=" + bRad + ")");
                // This warning fires only when at least one plot is built and none of those plots
                // has an anchor.
                if (built > 0 && anchored == 0) {
                    line(src, "§c  ⚠ lotti costruiti SENZA anchor → nessuna bolla-edificio!");
                }
            }
        } else {
            line(src, "§afazione§7: NESSUN centro-fazione in memoria.");
        }

        /* 5) Tutti i piani di CITTA caricati (conteggio globale, utile per capire
         *    se il piano di quella citta e' stato davvero prodotto/persistito). */
        int totalPlans = 0, totalBuilt = 0;
        // Any error is swallowed here, and the totals keep whatever was counted before it.
        try {
            for (com.example.villagerecruits.structures.cityplan.CityPlan pl
                    : com.example.villagerecruits.structures.cityplan.CityPlanManager.getAll().values()) {
                if (pl == null) continue;
                totalPlans++;
                for (com.example.villagerecruits.structures.cityplan.Plot p : pl.plots)
                    if (p != null && p.built) totalBuilt++;
            }
        } catch (Throwable ignored) {}
        line(src, "§7piani totali=" + totalPlans + " edifici-costruiti totali=" + totalBuilt);

        /* 6) Verdetto: zone in cache vs rebuild FRESCO */
        int cachedCount = MobSpawnProtection.cachedZoneCount();
        boolean safeCached = MobSpawnProtection.isInSafeZone(level, here.m_123341_() + 0.5, here.m_123343_() + 0.5);
        int freshCount = MobSpawnProtection.rebuildZonesNow(level).size();
        boolean safeFresh = MobSpawnProtection.isInSafeZone(level, here.m_123341_() + 0.5, here.m_123343_() + 0.5);

        line(src, "§7zone in cache=" + cachedCount + " → protetto=" + safeCached
                + " | rebuild=" + freshCount + " → protetto=" + safeFresh);
        // A difference in either the zone count or the verdict is flagged, even when the other
        // value matches.
        if (cachedCount != freshCount || safeCached != safeFresh) {
            line(src, "§e  ⚠ cache DIVERSA dal rebuild → era avvelenata (ora corretta dal fix).");
        }
        line(src, safeFresh
                ? "§a▶ VERDETTO: questo punto È protetto (mob ostili bloccati)."
                : "§c▶ VERDETTO: questo punto NON è protetto (mob ostili possono spawnare qui).");
        return 1;
    }

    private static long distSq2D(BlockPos a, BlockPos b) {
        // Each coordinate is widened to long before subtracting so that the squares cannot
        // overflow, e.g. a difference of 100000 squares to 10000000000, well past the int range.
        long dx = (long) a.m_123341_() - b.m_123341_();
        long dz = (long) a.m_123343_() - b.m_123343_();
        return dx * dx + dz * dz;
    }

    /**
     * The result is the floor of the root: 2600 gives about 50.99, which prints as 50.
     */
    private static long isqrt(long sq) { return (long) Math.sqrt(sq); }

    private static String xz(BlockPos p) { return "(" + p.m_123341_() + "," + p.m_123343_() + ")"; }

    /**
     * All diagnostic output goes through here as literal text, with the color codes kept inside
     * the string itself.
     */
    private static void line(CommandSourceStack src, String s) {
        src.m_288197_(() -> Component.m_237113_(s), false);
    }
}
