package com.example.villagerecruits.client;

import com.example.villagerecruits.network.C2SCommandTeleport;
import com.example.villagerecruits.network.Marker;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;
import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;
import com.talhanation.recruits.client.gui.worldmap.ui.WorldMapContextMenu;
import com.talhanation.recruits.world.RecruitsClaim;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

/**
 * "Teleport to village" entry for the upstream map's context menu, using the
 * screen's selected claim to pick the destination village.
 */
public final class VRClaimTeleport {

    /** Within 64 blocks of a claim centre counts as "that village". */
    private static final double MATCH_SQ = 64.0 * 64.0;

    private VRClaimTeleport() {}

    private static BlockPos claimCenter(WorldMapScreen screen) {
        if (screen == null) return null;
        RecruitsClaim claim = screen.selectedClaim();
        if (claim == null || claim.getCenter() == null) return null;
        ChunkPos c = claim.getCenter();
        // Chunk to the middle block of that chunk: chunk x 3 gives 3 * 16 + 8 = 56, and chunk x -1
        // gives -8. Y is fixed because matching uses x and z only.
        return new BlockPos(c.f_45578_ * 16 + 8, 64, c.f_45579_ * 16 + 8);
    }

    /** The faction marker this claim centre belongs to, or null. */
    private static Marker ownMarkerNear(BlockPos center) {
        if (center == null) return null;
        Marker best = null;
        // Starting at MATCH_SQ drops markers more than 64 blocks away. Because of <=, a marker
        // exactly 64 blocks away still matches, and on a tie the later one wins.
        double bestSq = MATCH_SQ;
        for (Marker m : VRClientCache.markers) {
            // relation 0 marks the player's own faction
            if (m == null || m.center == null || m.relation != Marker.REL_OWN) continue;
            double dx = m.center.m_123341_() - center.m_123341_();
            double dz = m.center.m_123343_() - center.m_123343_();
            double d = dx * dx + dz * dz;
            if (d <= bestSq) {
                bestSq = d;
                best = m;
            }
        }
        return best;
    }

    public static boolean canTeleport(WorldMapScreen screen) {
        return ownMarkerNear(claimCenter(screen)) != null;
    }

    public static void teleport(WorldMapScreen screen) {
        Marker m = ownMarkerNear(claimCenter(screen));
        if (m == null) return;
        // Sends the marker's centre, not the claim centre.
        VRNetwork.CHANNEL.sendToServer(new C2SCommandTeleport(m.center));
    }

    /** Add the entry to a freshly constructed menu. */
    public static void install(WorldMapContextMenu menu, WorldMapScreen screen) {
        if (menu == null) return;
        // The condition uses the screen captured here, which makes it false when that screen is
        // null. The action uses the screen handed to it when it runs.
        menu.addEntry(
                Component.m_237113_("Teleport to village").m_130940_(ChatFormatting.YELLOW),
                () -> canTeleport(screen),
                s -> teleport(s),
                "vr_teleport");
    }
}
