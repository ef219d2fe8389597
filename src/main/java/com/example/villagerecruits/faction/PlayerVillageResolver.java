package com.example.villagerecruits.faction;

import com.example.villagerecruits.claim.VillageClaimIntegration;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Centralizza la risoluzione "quale villaggio sta guardando questo player-of-faz".
 *
 * <p><b>Vincono sempre i CLAIM.</b> Se il player cammina sopra un claim di una
 * fazione (di qualunque fazione, anche un'altra), quello è il target. Se NON c'è
 * claim sotto, si ricade sul villaggio più vicino della PROPRIA fazione tramite
 * {@link VillageFactionManager#getNearestCenterOfFaction}.
 *
 * <p>Se non si trova nessun centro, ritorna null: niente fallback alla capitale.</p>
 */
public final class PlayerVillageResolver {

    /** Villaggio risolto: factionId (owner del claim, oppure la faz del player) + center. */
    public record Target(String factionId, BlockPos center) {}

    private PlayerVillageResolver() {}

    /**
     * Determina il villaggio da pilotare per questo player-of-faz.
     *
     * @return target, oppure null se non si trova nessun villaggio.
     */
    public static Target resolve(ServerLevel level, ServerPlayer player) {
        if (level == null || player == null) return null;
        BlockPos pos = player.m_20183_();

        // 1) CLAIM vince su tutto, qualunque sia la fazione proprietaria.
        String claimOwner = VillageClaimIntegration.getFactionIdAt(level, pos);
        if (claimOwner != null) {
            BlockPos center = VillageClaimIntegration.getClaimCenterAt(level, pos);
            if (center == null) {
                // Claim senza center: agganciamo il centro piu' vicino della SUA faz.
                VillageFaction owner = VillageFactionManager.getFaction(claimOwner);
                // This is the nearest centre of the claim owner's faction to the player's
                // position, not the player's own.
                center = VillageFactionManager.getNearestCenterOfFaction(level, owner, pos);
            }
            if (center != null) return new Target(claimOwner, center);
            // claim senza center trovato -> fallback sotto.
        }

        // 2) Niente claim: villaggio PIU' VICINO della propria fazione.
        VillageFaction f = VillageFactionManager.getFactionForPlayer(player);
        // A player with no faction and standing outside a resolvable claim gets null.
        if (f == null) return null;
        BlockPos center = VillageFactionManager.getNearestCenterOfFaction(level, f, pos);
        return center == null ? null : new Target(f.id, center);
    }
}
