// Stand-in for Recruits' WorldMapScreen (not served by any registry): only the members this mod calls.
package com.talhanation.recruits.client.gui.worldmap;

import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.client.gui.worldmap.ui.WorldMapContextMenu;
import com.talhanation.recruits.world.RecruitsClaim;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Recruits' world map: claims drawn at their centre chunks (2 blocks a pixel, centred where the player
 * stood when it opened); right-clicking a spot selects the claim there and opens the context menu,
 * whose visible entries show as buttons.
 */
public class WorldMapScreen extends Screen {
    private static final int SCALE = 2; // blocks per pixel
    private RecruitsClaim selectedClaim;
    private ChunkPos selectedChunk;
    private WorldMapContextMenu menu;
    private int originX, originZ, menuX, menuY;
    private boolean placed;

    public WorldMapScreen() { super(Component.m_237113_("World Map")); }

    /** The claim under the last right-click, or null. */
    public RecruitsClaim selectedClaim() { return selectedClaim; }

    /** The chunk under the last right-click, or null. */
    public ChunkPos selectedChunk() { return selectedChunk; }

    /** Right-click at a block position (the in-process client sees the server's claims). */
    public WorldMapContextMenu rightClick(int blockX, int blockZ) {
        selectedChunk = new ChunkPos(blockX >> 4, blockZ >> 4);
        selectedClaim = ClaimEvents.recruitsClaimManager.getClaim(selectedChunk);
        menu = new WorldMapContextMenu(this);
        m_232761_();
        return menu;
    }

    @Override
    protected void m_7856_() { // init: the open menu's visible entries; picking one runs it and closes the menu
        ServerPlayer p = f_96541_.f_91074_ == null ? null : f_96541_.f_91074_.serverPlayer();
        if (!placed && p != null) {
            placed = true;
            originX = (int) Math.floor(p.m_20185_());
            originZ = (int) Math.floor(p.m_20189_());
        }
        if (menu == null) return;
        int y = menuY;
        for (WorldMapContextMenu.Entry e : menu.getEntries()) {
            if (!e.enabled().getAsBoolean()) continue;
            m_142416_(new ExtendedButton(menuX, y, 120, 14, e.label(), b -> {
                menu = null;
                e.action().accept(this);
                if (f_96541_.f_91080_ == this) m_232761_();
            }));
            y += 14;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        g.m_280488_(f_96547_, "+ you", f_96543_ / 2, f_96544_ / 2, 0xFFFFFF);
        for (RecruitsClaim c : ClaimEvents.recruitsClaimManager.getAllClaims()) {
            int x = f_96543_ / 2 + (c.getCenter().f_45578_ * 16 + 8 - originX) / SCALE;
            int y = f_96544_ / 2 + (c.getCenter().f_45579_ * 16 + 8 - originZ) / SCALE;
            if (x >= 0 && y >= 0 && x < f_96543_ && y < f_96544_) g.m_280488_(f_96547_, "# " + c.getName(), x, y, 0xFFAA00);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked: right button opens the menu there
        if (button != 1) return super.m_6375_(mouseX, mouseY, button);
        menuX = (int) mouseX;
        menuY = (int) mouseY;
        rightClick(originX + (menuX - f_96543_ / 2) * SCALE, originZ + (menuY - f_96544_ / 2) * SCALE);
        return true;
    }
}
