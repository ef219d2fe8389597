/*
 * Gives a faction command panel with three centred buttons: open WorldMapScreen, open
 * FactionMaterialsScreen, or go back to the parent screen. It also shows village count, economy
 * points and expansion fund from VRClientCache. Setup sends a C2SRequestOverview, and each frame
 * checks VRClientCache.hasOverview to draw either those figures or a Loading line.
 */
package com.example.villagerecruits.client;

import com.example.villagerecruits.network.C2SRequestOverview;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;
import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Small command panel for the faction: opens the in-game map, the materials
 * report, and shows a brief faction readout.
 */
@OnlyIn(Dist.CLIENT)
public class FactionOverviewScreen extends Screen {

    private final Screen parent;

    public FactionOverviewScreen(Screen parent) {
        super(Component.m_237113_("Faction Command"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Fresh readout for the strip under the title.
        VRNetwork.CHANNEL.sendToServer(new C2SRequestOverview());

        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;

        // Buttons sit 24 apart (cy+10, +34, +58) with height 20, leaving a 4 pixel gap between
        // them.
        this.m_142416_(new ExtendedButton(cx - 80, cy + 10, 160, 20,
                Component.m_237113_("View on Map"), btn -> {
            // Open the map in interactive mode with a clean selection state.
            VRMapInteraction.interactiveMode = true;
            VRMapInteraction.reset();
            // A second overview request goes out as the map opens, in addition to the one sent
            // during setup.
            VRNetwork.CHANNEL.sendToServer(new C2SRequestOverview());
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new WorldMapScreen());
        }));

        this.m_142416_(new ExtendedButton(cx - 80, cy + 34, 160, 20,
                Component.m_237113_("Materials"), btn -> {
            // Passes this screen as the parent, so the materials screen's Back button returns
            // here.
            if (this.f_96541_ != null)
                this.f_96541_.m_91152_(new FactionMaterialsScreen(this));
        }));

        this.m_142416_(new ExtendedButton(cx - 80, cy + 58, 160, 20,
                Component.m_237113_("Back"), btn -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(this.parent);
        }));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(g);

        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 - 60;

        g.m_280137_(this.f_96547_, "Faction Command", cx, y, 0xFFFFFF);

        // Three figures are drawn 12 apart at y+22, y+34 and y+46, where y is half of f_96544_
        // minus 60; the Loading line sits between them at y+28.
        if (VRClientCache.hasOverview) {
            g.m_280137_(this.f_96547_, "Villages: " + VRClientCache.villageCount, cx, y + 22, 0x55FF55);
            g.m_280137_(this.f_96547_, "Economy: " + VRClientCache.economyPoints, cx, y + 34, 0xFFD700);
            g.m_280137_(this.f_96547_, "Expansion Fund: " + VRClientCache.expansionPoints, cx, y + 46, 0x55CCFF);
        } else {
            g.m_280137_(this.f_96547_, "Loading...", cx, y + 28, 0xAAAAAA);
        }

        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    /** Does not pause the game. */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
