// Stand-in for Recruits' WorldMapScreen (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.client.gui.worldmap;

import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.client.gui.worldmap.ui.WorldMapContextMenu;
import com.talhanation.recruits.world.RecruitsClaim;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

/** Recruits' world map: right-clicking a spot selects the claim there and opens the context menu. */
public class WorldMapScreen extends Screen {
    private RecruitsClaim selectedClaim;

    public WorldMapScreen() { super(Component.m_237113_("World Map")); }

    /** The claim under the last right-click, or null. */
    public RecruitsClaim selectedClaim() { return selectedClaim; }

    /** Right-click at a block position (the in-process client sees the server's claims). */
    public WorldMapContextMenu rightClick(int blockX, int blockZ) {
        selectedClaim = ClaimEvents.recruitsClaimManager.getClaim(new ChunkPos(blockX >> 4, blockZ >> 4));
        return new WorldMapContextMenu(this);
    }
}
