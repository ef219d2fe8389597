/*
 * Registers the /vrstock admin command for inspecting and changing the material stockpile of the
 * village faction nearest the running player. show, grant and sites all start from nearest, which
 * sends an error and yields null when the source is not a player or no faction is found, and grant
 * ends by reprinting through show. Grants take one of two paths depending on
 * VillagePhysicalStock.enabled(): a direct counter credit, or placing real items into village
 * chests and crediting only what fit under the family cap. Every message goes through safe, so an
 * exception while sending is swallowed instead of ending the command.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.economy.VillageEconomySystem;
import com.example.villagerecruits.economy.materials.ResourceFamily;
import com.example.villagerecruits.economy.materials.VillageMaterialStock;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * <b>/vrstock</b> (OP) — inspect and adjust the shared stockpile of the
 * nearest village, and review its production sites.
 * <ul>
 *   <li>{@code /vrstock} — shows the family buckets + the free-list treasury</li>
 *   <li>{@code /vrstock grant <wood|stone|sand|wool|all> <amount>}</li>
 *   <li>{@code /vrstock sites} — production chains: online/loaded/abstract status</li>
 *   <li>{@code /vrstock classify} — shows which materials the block you look at
 *       maps to</li>
 * </ul>
 */
public class VrStockCommand {

    /** Sends a message to the source, swallowing any exception. */
    private static void safe(CommandSourceStack src, String msg) {
        try { src.m_288197_(() -> Component.m_237113_(msg), false); } catch (Exception ignored) {}
    }

    public static void register(RegisterCommandsEvent event) {
        // The amount argument is bounded to at least 1 by the argument type, so grant never sees
        // zero or negative amounts. The family is a single word and is only parsed inside grant.
        event.getDispatcher().register(
                Commands.m_82127_("vrstock")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> show(ctx.getSource()))
                        .then(Commands.m_82127_("classify")
                                .executes(ctx -> classify(ctx.getSource())))
                        .then(Commands.m_82127_("sites")
                                .executes(ctx -> sites(ctx.getSource())))
                        .then(Commands.m_82127_("grant")
                                .then(Commands.m_82129_("family", StringArgumentType.word())
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> grant(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "family"),
                                                        IntegerArgumentType.getInteger(ctx, "amount"))))))
        );
    }

    /**
     * Shared entry check for show, grant and sites. A non-null result also guarantees that the
     * source is a player, which lets those callers fetch the player's level again without a null
     * check.
     */
    private static VillageFaction nearest(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            safe(source, "§cOnly a player can use this command.");
            return null;
        }
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) player.m_9236_();
        VillageFaction faction = VillageFactionManager.getNearestFaction(level, player.m_20183_());
        if (faction == null) {
            safe(source, "§cNo village found nearby!");
            return null;
        }
        return faction;
    }

    private static int show(CommandSourceStack source) {
        VillageFaction faction = nearest(source);
        if (faction == null) return 0;
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) source.m_230896_().m_9236_();
        safe(source, "§6=== Stockpile of §b" + faction.id + " §6===");
        StringBuilder fams = new StringBuilder("§7");
        for (ResourceFamily f : ResourceFamily.values()) {
            // Prints every family in enum order, including those with zero stock.
            fams.append(f.name()).append("=§f").append(VillageMaterialStock.get(faction, f)).append(" §7");
        }
        safe(source, fams.toString());
        safe(source, "§7cap per family=§f" + VillageMaterialStock.capFor(level, faction)
                + " §7(maxMaterialStock × owned villages)");
        if (com.example.villagerecruits.economy.materials.VillagePhysicalStock.enabled()) {
            // Per-family pending (+) and debt (-) counts, only where non-zero.
            StringBuilder phys = new StringBuilder("§7pending/debt: §f");
            for (ResourceFamily f : ResourceFamily.values()) {
                // Negative stored values are clamped to 0 for display. A family is printed only if
                // it has pending items or debt, so the line can stay empty after its label.
                int p = Math.max(0, faction.pendingMaterials.getOrDefault(f, 0));
                int d = Math.max(0, faction.materialDebt.getOrDefault(f, 0));
                if (p > 0 || d > 0) phys.append(f.name()).append("=+").append(p)
                        .append("/-").append(d).append(' ');
            }
            safe(source, phys.toString());
        }
        safe(source, "§7construction(free list)=§f" + faction.constructionPoints);
        if (faction.oreCounts.isEmpty()) {
            safe(source, "§7minerals: §8none");
        } else {
            StringBuilder ores = new StringBuilder("§7minerals: §f");
            for (java.util.Map.Entry<String, Integer> e : faction.oreCounts.entrySet()) {
                ores.append(e.getKey().replace("minecraft:", "")).append('=').append(e.getValue()).append(' ');
            }
            safe(source, ores.toString());
        }
        return 1;
    }

    private static int grant(CommandSourceStack source, String familyArg, int amount) {
        VillageFaction faction = nearest(source);
        if (faction == null) return 0;
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) source.m_230896_().m_9236_();
        // "all" matches in any letter case. It grants every family through grantOne and also adds
        // the same amount to constructionPoints. A single-family grant leaves the treasury
        // untouched.
        if ("all".equalsIgnoreCase(familyArg)) {
            for (ResourceFamily f : ResourceFamily.values()) grantOne(source, level, faction, f, amount);
            // The construction-point treasury stays a direct abstract credit.
            faction.constructionPoints += amount;
            safe(source, "§7+" + amount + " to the construction treasury of §b" + faction.id);
        } else {
            // Any word that ResourceFamily.parse cannot map ends the command with 0 before
            // anything is changed or saved.
            ResourceFamily f = ResourceFamily.parse(familyArg);
            if (f == null) {
                safe(source, "§cUnknown family: " + familyArg + " (wood/stone/sand/wool/all)");
                return 0;
            }
            grantOne(source, level, faction, f, amount);
        }
        VillageFactionSaveData.get(level).m_77762_();
        // The command's result is show's result. show re-checks the nearest faction and prints the
        // updated stockpile.
        return show(source);
    }

    /** Adds an amount of one family to the village stock and reports the result. */
    private static void grantOne(CommandSourceStack source, net.minecraft.server.level.ServerLevel level,
                                 VillageFaction faction, ResourceFamily f, int amount) {
        // Counter mode credits the full amount through VillageMaterialStock.add and reports
        // success without any cap or space check here.
        if (!com.example.villagerecruits.economy.materials.VillagePhysicalStock.enabled()) {
            VillageMaterialStock.add(level, faction, f, amount);
            safe(source, "§a+" + amount + " " + f.name() + " §7to §b" + faction.id);
            return;
        }
        // Physical mode: place canonical items into the free space of the village chests;
        // only what could be placed is credited, the rest is reported as not given.
        net.minecraft.core.BlockPos center = nearestCenter(level, faction, source.m_230896_().m_20183_());
        com.example.villagerecruits.economy.materials.VillagePhysicalStock.ChestScan scan =
                center == null ? null
                        : com.example.villagerecruits.economy.materials.VillagePhysicalStock.chestsOf(level, center);
        // Clamp to the remaining capacity before placing.
        int cap = VillageMaterialStock.capFor(level, faction);
        // Worked example: cap 200, current 180, amount 50 gives room 20 and toPlace 20. If 20
        // items fit, placed is 20, which is below 50, so the yellow message reports 20/50 with
        // "cap reached" because room is less than amount.
        int room = Math.max(0, cap - VillageMaterialStock.get(faction, f));
        int toPlace = Math.min(amount, room);
        // Nothing is placed when no center was found, the scan found no chests, or the family is
        // already at its cap.
        int placed = scan == null || scan.chests.isEmpty() || toPlace <= 0
                ? 0
                : com.example.villagerecruits.economy.materials.VillagePhysicalStock.placeCanonical(
                        level, faction, scan.chests, f, toPlace);
        if (placed > 0) {
            VillageMaterialStock.addPhysical(level, faction, f, placed);
        }
        // The reason text is chosen only by room < amount. When the cap was hit and chests also
        // lacked space, "cap reached" is still shown.
        if (placed >= amount) {
            safe(source, "§a+" + placed + " " + f.name() + " §7(items in the chests) to §b" + faction.id);
        } else {
            safe(source, "§e+" + placed + "/" + amount + " " + f.name() + " §7— the rest was NOT given ("
                    + (room < amount ? "cap reached" : "no space/chests in the village") + ")");
        }
    }

    /** Village center of the faction closest to the given position, or faction.center if it has none. */
    private static net.minecraft.core.BlockPos nearestCenter(net.minecraft.server.level.ServerLevel level,
                                                             VillageFaction faction,
                                                             net.minecraft.core.BlockPos pos) {
        // Ties keep the first center in list order, because only a strictly smaller distance
        // replaces best. The faction.center fallback may itself be null, and grantOne treats that
        // as no chests.
        java.util.List<net.minecraft.core.BlockPos> centers =
                com.example.villagerecruits.claim.VillageClaimIntegration.getCentersForFaction(level, faction.id);
        if (centers == null || centers.isEmpty()) return faction.center;
        net.minecraft.core.BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (net.minecraft.core.BlockPos c : centers) {
            double d = c.m_123331_(pos);
            if (d < bestD) { bestD = d; best = c; }
        }
        return best;
    }

    private static int sites(CommandSourceStack source) {
        VillageFaction faction = nearest(source);
        if (faction == null) return 0;
        net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) source.m_230896_().m_9236_();
        java.util.List<VillageProductionManager.Site> list = VillageProductionManager.sitesOf(faction.id);
        safe(source, "§6=== Production sites of §b" + faction.id + " §6(" + list.size() + ") ===");
        for (VillageProductionManager.Site s : list) {
            // States are checked in priority order: site loaded, then village center loaded, then
            // still inside the offline grace window, and only after that abstract offline mode.
            boolean loaded = VillageProductionManager.isSiteLoaded(level, s);
            boolean centerLoaded = VillageProductionManager.isVillageCenterLoaded(level, s);
            // Ticks since the site was last seen loaded. Dividing by 20 gives seconds at the
            // standard 20 ticks per second, so 600 ticks shows as 30s.
            long sinceSeen = level.m_46467_() - s.lastLoadedTick;
            String state = loaded ? " §a[loaded]"
                    : centerLoaded ? " §e[unloaded, village online \u2192 no income]"
                    : sinceSeen < VillageEconomySystem.OFFLINE_GRACE_TICKS ? " §e[unloaded for " + sinceSeen / 20 + "s \u2192 grace period, no income]"
                    : " §8[offline\u2192abstract]";
            // The worker counts as alive only if an id is stored and the level can still find an
            // entity with that id.
            boolean workerAlive = s.workerId != null && level.m_8791_(s.workerId) != null;
            safe(source, "§7- " + s.subtype.name() + " @ " + s.anchor.m_123344_() + state
                    + (workerAlive ? " §aworker alive" : " §cworker missing"));
        }
        // Summary of the physical chests on every village center.
        if (com.example.villagerecruits.economy.materials.VillagePhysicalStock.enabled()) {
            java.util.Set<Long> seen = new java.util.HashSet<>();
            for (VillageProductionManager.Site s : list) {
                // Several sites can share one village center. The seen set, keyed by centerKey,
                // makes each center get scanned and printed only once, and sites without a center
                // are skipped.
                if (s.center == null || !seen.add(VillageFaction.centerKey(s.center))) continue;
                com.example.villagerecruits.economy.materials.VillagePhysicalStock.ChestScan scan =
                        com.example.villagerecruits.economy.materials.VillagePhysicalStock.chestsOf(level, s.center);
                // The fallback flag is checked first, then an empty chest list, where an
                // incomplete scan adds a note about unloaded chunks. Otherwise the number of
                // building chests is shown.
                String mode = scan.productionFallback
                        ? "§e[warehouse: FALLBACK production chests, " + scan.chests.size() + " chests]"
                        : scan.chests.isEmpty()
                        ? "§c[warehouse: no chest" + (scan.complete ? "" : " (building chunks unloaded)")
                                + " → abstract credit]"
                        : "§a[warehouse: " + scan.chests.size() + " chests in buildings]";
                safe(source, "§7center " + s.center.m_123344_() + " " + mode);
            }
        } else {
            safe(source, "§8physical warehouse disabled (physicalStorage=false) → abstract counter");
        }
        return 1;
    }

    private static int classify(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            safe(source, "§cOnly a player can use this command.");
            return 0;
        }
        net.minecraft.world.phys.Vec3 eye = player.m_146892_();
        // The end point lies 10 blocks along the player's view direction from the eye. The ray
        // test below matches block outlines and ignores fluids, so it hits the block behind water.
        net.minecraft.world.phys.Vec3 look = eye.m_82549_(player.m_20154_().m_82490_(10.0D));
        net.minecraft.world.phys.BlockHitResult hit = player.m_9236_().m_45547_(
                new net.minecraft.world.level.ClipContext(eye, look,
                        net.minecraft.world.level.ClipContext.Block.OUTLINE,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.BLOCK) {
            safe(source, "§cNo block targeted (max 10 blocks).");
            return 0;
        }
        net.minecraft.world.level.block.Block block = player.m_9236_()
                .m_8055_(hit.m_82425_()).m_60734_();
        // Prints the block's registry key and MaterialFamilies' description of it. The block is
        // never changed.
        safe(source, "§7" + net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block)
                + " §f→ §a" + com.example.villagerecruits.economy.materials.MaterialFamilies.describe(block));
        return 1;
    }
}
