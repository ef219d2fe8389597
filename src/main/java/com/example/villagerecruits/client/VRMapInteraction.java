package com.example.villagerecruits.client;

import com.example.villagerecruits.network.C2SCommandAttack;
import com.example.villagerecruits.network.C2SCommandBuild;
import com.example.villagerecruits.network.C2SCommandMoveTroops;
import com.example.villagerecruits.network.Marker;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;
import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;
import com.talhanation.recruits.client.gui.worldmap.ui.WorldMapContextMenu;
import com.talhanation.recruits.world.RecruitsClaim;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

/**
 * Orders given on the world map opened by "View on Map": pick one of your villages as the source,
 * then attack a foreign village, move troops to another of yours, or found a village on free land.
 * The entries join the map's context menu beside the teleport entry.
 */
public final class VRMapInteraction {

    /** Set when the map is opened from the faction panel; the order entries show only then. */
    public static boolean interactiveMode = false;
    /** Your village the next order starts from. */
    private static Marker source;

    private VRMapInteraction() {}

    /** Forgets the selection. */
    public static void reset() {
        source = null;
    }

    /** The marker of the village whose claim is selected on the map, or null. */
    private static Marker selected(WorldMapScreen screen) {
        RecruitsClaim claim = screen.selectedClaim();
        if (claim == null) return null;
        for (Marker m : VRClientCache.markers) {
            if (new ChunkPos(m.center).equals(claim.getCenter())) return m;
        }
        return null;
    }

    /** Troops an order takes from the source: its whole garrison (the server keeps the minimum one). */
    private static int troops() {
        return source == null ? 0 : source.recruitCount;
    }

    private static boolean isOwn(Marker m) {
        return m != null && m.relation == Marker.REL_OWN;
    }

    public static void install(WorldMapContextMenu menu, WorldMapScreen screen) {
        menu.addEntry(Component.m_237113_("Select as source"),
                () -> interactiveMode && isOwn(selected(screen)),
                s -> source = selected(s), "vr_source");
        menu.addEntry(Component.m_237113_("Attack this village"),
                () -> interactiveMode && source != null && selected(screen) != null && !isOwn(selected(screen)),
                s -> VRNetwork.CHANNEL.sendToServer(new C2SCommandAttack(source.center, selected(s).center, 0)), // 0: the server sizes the assault
                "vr_attack");
        menu.addEntry(Component.m_237113_("Move troops here"),
                () -> interactiveMode && source != null && isOwn(selected(screen)) && !selected(screen).center.equals(source.center),
                s -> VRNetwork.CHANNEL.sendToServer(new C2SCommandMoveTroops(source.center, selected(s).center, troops())),
                "vr_move");
        menu.addEntry(Component.m_237113_("Found a village here"),
                () -> interactiveMode && screen.selectedClaim() == null && screen.selectedChunk() != null,
                s -> VRNetwork.CHANNEL.sendToServer(new C2SCommandBuild(
                        new BlockPos(s.selectedChunk().f_45578_ * 16 + 8, 64, s.selectedChunk().f_45579_ * 16 + 8), troops())), "vr_build");
    }
}
