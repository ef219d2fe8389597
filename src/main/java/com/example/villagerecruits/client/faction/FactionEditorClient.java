package com.example.villagerecruits.client.faction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-only opener for the Faction Editor. Keeping the screen references in a
 * {@code @OnlyIn(Dist.CLIENT)} class keeps them off the dedicated server.
 */
@OnlyIn(Dist.CLIENT)
public final class FactionEditorClient {

    private FactionEditorClient() {}

    /**
     * Opens the editor where the session left off, or at its home screen when there is
     * nothing to resume.
     */
    public static void openHome() {
        // resume() is asked first; a null means nothing to resume, and then a new home screen is
        // built.
        Screen resume = FactionEditorSession.resume();
        Minecraft.m_91087_().m_91152_(resume != null ? resume : new FactionEditorHomeScreen());
    }
}
