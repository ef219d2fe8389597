package com.example.villagerecruits.client.structure;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Remembers the wizard screen to reopen when the structure editor is opened again after a
 * step was closed mid-flow.
 */
@OnlyIn(Dist.CLIENT)
public final class StructureEditorSession {
    /**
     * Holds at most one screen; a later remember replaces it. It is static, so it lasts until
     * clear or reset.
     */
    private static Screen resume = null;

    private StructureEditorSession() {}

    /** Remembers {@code screen} as the one to reopen. */
    static void remember(Screen screen) {
        resume = screen;
    }

    /** The screen to reopen, or {@code null} (open the editor home). */
    static Screen resume() {
        return resume;
    }

    static void clear() {
        resume = null;
    }

    /** Drops any remembered resume target. */
    public static void reset() {
        resume = null;
    }
}
