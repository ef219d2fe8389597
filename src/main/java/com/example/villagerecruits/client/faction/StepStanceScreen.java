/*
 * Lets the player pick one of three player stances for the faction draft, each a full-width button
 * with a short description beneath it. The override of m_7856_ places the buttons 44 pixels apart
 * and renderStep draws each description 22 pixels under its button, so the two sets of offsets
 * must move together. Pressing a button writes draft.playerStance and calls m_232761_; the chosen
 * one gets a leading arrow and its text is drawn in COL_OK.
 */
package com.example.villagerecruits.client.faction;

import com.example.villagerecruits.special.PlayerStance;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/** Step 4: how the faction treats a player. */
@OnlyIn(Dist.CLIENT)
public class StepStanceScreen extends FactionWizardScreen {

    public StepStanceScreen(FactionDraft draft) {
        super(draft, "Attitude to you");
    }

    @Override protected int step() { return 4; }

    @Override
    protected String instruction() {
        return "How this faction treats players. It does not change how it gets on "
             + "with other villages.";
    }

    @Override protected Screen previousScreen() { return new StepColorsScreen(draft); }
    @Override protected Screen nextScreen() { return new StepEquipmentScreen(draft); }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft(), y = contentTop();
        addChoice(left, y, PlayerStance.NEUTRAL);
        addChoice(left, y + 44, PlayerStance.HOSTILE);
        addChoice(left, y + 88, PlayerStance.FRIENDLY);
    }

    /**
     * The lambda captures stance, so each button sets its own value whichever one is current.
     */
    private void addChoice(int left, int y, PlayerStance stance) {
        boolean on = draft.playerStance == stance;
        m_142416_(new ExtendedButton(left, y, PANEL_W, 20,
                Component.m_237113_((on ? "> " : "") + label(stance)),
                b -> { draft.playerStance = stance; m_232761_(); }));
    }

    private static String label(PlayerStance s) {
        return switch (s) {
            case NEUTRAL -> "Neutral";
            case HOSTILE -> "Hostile";
            case FRIENDLY -> "Friendly";
        };
    }

    private static String describe(PlayerStance s) {
        return switch (s) {
            case NEUTRAL -> "Ignores you until you provoke it. The default.";
            case HOSTILE -> "Attacks any player on sight, even one with no faction of their own.";
            case FRIENDLY -> "Will not retaliate if you hit it. Still fights a faction you lead if it is at war with it.";
        };
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft(), y = contentTop();
        drawDescription(g, left, y + 22, PlayerStance.NEUTRAL);
        drawDescription(g, left, y + 66, PlayerStance.HOSTILE);
        drawDescription(g, left, y + 110, PlayerStance.FRIENDLY);
        g.m_280488_(f_96547_, "Creative and spectator players are never attacked.",
            left, y + 140, COL_HINT);
    }

    private void drawDescription(GuiGraphics g, int left, int y, PlayerStance s) {
        int colour = draft.playerStance == s ? COL_OK : COL_HINT;
        // Wrapped to 292 pixels and cut to two lines, which at 10 pixels each fit the 22-pixel gap
        // before the next button.
        List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(describe(s)), 292);
        int yy = y;
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.m_280648_(f_96547_, lines.get(i), left + 4, yy, colour);
            yy += 10;
        }
    }
}
