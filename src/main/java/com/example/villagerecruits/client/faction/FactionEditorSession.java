package com.example.villagerecruits.client.faction;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Remembers the last editor screen that was closed, so the editor can be resumed where it was left.
 */
@OnlyIn(Dist.CLIENT)
public final class FactionEditorSession {

    /**
     * One slot only: each remember replaces the previous screen, which is then held until clear or
     * reset.
     */
    private static Screen resume = null;

    private FactionEditorSession() {
    }

    static void remember(Screen screen) {
        resume = screen;
    }

    /** The remembered screen, or null when there is none. */
    static Screen resume() {
        return resume;
    }

    static void clear() {
        resume = null;
    }

    /** Forgets the remembered screen; the public counterpart of {@link #clear()}. */
    public static void reset() {
        resume = null;
    }
}
