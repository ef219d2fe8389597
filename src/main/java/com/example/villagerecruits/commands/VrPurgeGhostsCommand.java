package com.example.villagerecruits.commands;

import com.example.villagerecruits.claim.VillageClaimIntegration;
import com.example.villagerecruits.data.VillageFactionSaveData;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrpurgeghosts [confirm] — rimuove le fazioni-villaggio "fantasma": record
 * {@code village_*} (esclusi i ribelli e quelli in creazione) che NON possiedono
 * nessun claim nell'overworld.
 *
 * <p><b>CONSERVATIVO per design:</b> elimina SOLO i record fazione che non hanno
 * NEMMENO un claim — quindi una fazione che possiede ancora un claim non viene
 * mai toccata.
 * Eseguito senza argomenti fa un DRY RUN (elenca); con {@code confirm} elimina
 * davvero (e segna i dati da salvare).
 */
public class VrPurgeGhostsCommand {

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("vrpurgeghosts")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> execute(ctx.getSource(), false))
                .then(Commands.m_82127_("confirm")
                    .executes(ctx -> execute(ctx.getSource(), true)))
        );
    }

    private static int execute(CommandSourceStack src, boolean confirm) {
        // Every hasClaim check below uses this single level, so claims held in any other level do
        // not protect a record.
        ServerLevel level = src.m_81377_().m_129783_();

        /* 1) Fantasmi = record village_* privi di qualsiasi claim. */
        List<VillageFaction> ghosts = new ArrayList<>();
        synchronized (VillageFactionManager.FACTION_LOCK) {
            // Iterates a copy under FACTION_LOCK. This pass only collects candidates; removal
            // happens in step 2.
            for (VillageFaction f : new ArrayList<>(VillageFactionManager.getAllFactions())) {
                if (f == null || f.id == null) continue;
                if (!f.id.startsWith("village_")) continue;      // solo fazioni AI
                // Rebel ids also start with "village_", so this check is what keeps them out.
                if (f.id.startsWith("village_rebel_")) continue; // ribelli esclusi
                if (VillageFactionManager.isInCreation(f.id)) continue; // non toccare creazioni in corso

                boolean hasCenterHere = VillageClaimIntegration.hasClaim(level, f.id);
                if (!hasCenterHere) ghosts.add(f);
            }
        }

        if (ghosts.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_(
                "§a[VR] No ghost faction records: every AI faction in this world owns at least one claim."), false);
            return 1;
        }

        // Dry run: records are only listed; nothing is removed and no save data is marked.
        if (!confirm) {
            int n = ghosts.size();
            src.m_288197_(() -> Component.m_237113_("§e[VR] " + n
                + " faction record(s) own NO claim in this world:"), false);
            for (VillageFaction f : ghosts) {
                String center = f.center != null
                    ? "[" + f.center.m_123341_() + ", " + f.center.m_123342_() + ", " + f.center.m_123343_() + "]"
                    : "none";
                src.m_288197_(() -> Component.m_237113_("  §8• §7" + f.id + " §8(center=" + center
                    + ", recruits=" + f.recruits.size() + ", treasury=" + f.economyPoints + ")"), false);
            }
            src.m_288197_(() -> Component.m_237113_(
                "§7This was a DRY RUN — nothing was deleted. Check the list above: these should be "
                + "villages you do NOT have in this world. Run §f/vrpurgeghosts confirm§7 to remove them."), false);
            return 1;
        }

        /* 2) Elimina davvero (ricontrollando claim e creazione). */
        int removed = 0;
        // Claim and in-creation status are checked again under the lock before each removal. A
        // record that gained a claim or entered creation since the scan is kept.
        synchronized (VillageFactionManager.FACTION_LOCK) {
            for (VillageFaction f : ghosts) {
                if (VillageClaimIntegration.hasClaim(level, f.id)) continue;
                if (VillageFactionManager.isInCreation(f.id)) continue;
                // Removal is by id from getFactions(); the faction object itself is only used for
                // the log line.
                VillageFactionManager.getFactions().remove(f.id);
                System.out.println("[VR PURGE] Rimosso record fazione senza claim: "
                        + f.id + " (center=" + f.center + ", recruits=" + f.recruits.size() + ")");
                removed++;
            }
            // Marks the save data even when nothing was removed. Per the message below, removals
            // persist only at the world's next save.
            VillageFactionSaveData.get(level).m_77762_();
        }

        int n = removed;
        src.m_288197_(() -> Component.m_237113_("§a[VR] Purged " + n
            + " ghost faction record(s). They are gone from this world's save as soon as it next saves."), false);
        return 1;
    }
}
