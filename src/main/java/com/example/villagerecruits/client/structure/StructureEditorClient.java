package com.example.villagerecruits.client.structure;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Opens the structure editor: the remembered wizard step if there is one, else the home screen. */
@OnlyIn(Dist.CLIENT)
public final class StructureEditorClient {
    private StructureEditorClient() {}

    public static void openHome() {
        Screen resume = StructureEditorSession.resume();
        // A remembered wizard step wins, so a flow closed mid-way reopens where it stopped.
        Minecraft.m_91087_().m_91152_(resume != null ? resume : new StructureEditorHomeScreen());
    }
}
