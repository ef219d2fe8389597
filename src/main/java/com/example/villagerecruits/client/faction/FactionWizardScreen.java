package com.example.villagerecruits.client.faction;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * The frame the authoring steps share: a title, a subtitle, a short instruction, the step's own
 * content, and Back / Next buttons along the bottom of the panel.
 */
@OnlyIn(Dist.CLIENT)
public abstract class FactionWizardScreen extends Screen {

    /** Number of steps in the walkthrough. */
    protected static final int STEPS = 7;

    /**
     * Shared by every step: screens pass this same object on, so changes made on one step are
     * already in it when the next opens.
     */
    protected final FactionDraft draft;

    /** Null when this screen has no Next button. */
    private ExtendedButton nextButton;

    /** Which walkthrough step this is, or {@code 0} for a screen outside the numbered steps. */
    protected int step() {
        return 0;
    }

    /** The "Step n of 7" line, empty outside the numbered steps. */
    protected String subtitle() {
        // For example, step() returning 3 gives "Step 3 of 7".
        return step() > 0 ? "Step " + step() + " of " + STEPS : "";
    }

    protected static final int PANEL_W = 300;

    protected static final int COL_TITLE = 0xFFD700;
    protected static final int COL_TEXT = 0xFFFFFF;
    protected static final int COL_HINT = 0xAAAAAA;
    protected static final int COL_WARN = 0xFF5555;
    protected static final int COL_OK = 0x55FF55;

    protected FactionWizardScreen(FactionDraft draft, String title) {
        super(Component.m_237113_(title));
        this.draft = draft;
    }

    /** The instruction under the title; only its first two wrapped lines are drawn. */
    protected abstract String instruction();

    /** The screen Back opens. */
    protected abstract Screen previousScreen();

    /** The screen Next opens, or null to stay here. */
    protected Screen nextScreen() {
        return null;
    }

    /** Opens {@link #nextScreen()} when there is one. */
    protected void onNext() {
        Screen next = nextScreen();
        if (next != null && this.f_96541_ != null) {
            this.f_96541_.m_91152_(next);
        }
    }

    /** Whether the step's own inputs will take the player anywhere sensible yet. */
    protected boolean canAdvance() {
        return true;
    }

    /** Said when the buttons are held back rather than leaving the player to wonder why they do nothing. */
    protected String blockedReason() {
        return null;
    }

    /** {@code "Done"} or similar on a screen that acts on the draft rather than passing it along. */
    protected String nextLabel() {
        return "Next >";
    }

    /** False removes the button rather than holding it back. */
    protected boolean hasNext() {
        return true;
    }

    protected String backLabel() {
        return "< Back";
    }

    protected int panelLeft() {
        return this.f_96543_ / 2 - PANEL_W / 2;
    }

    /** Top of the panel, kept at least 16 pixels below the top of the screen. */
    protected int panelTop() {
        // For example, a 240-pixel-high screen gives max(16, 15) = 16, so content starts at 62 and
        // the buttons sit at 211.
        return Math.max(16, this.f_96544_ / 2 - 105);
    }

    protected int contentTop() {
        return panelTop() + 46;
    }

    protected int panelBottom() {
        return panelTop() + 195;
    }

    @Override
    protected void m_7856_() {
        // Init can run again on a rebuild; clearing first stops a stale button from being updated
        // once hasNext() says no.
        nextButton = null;
        this.m_142416_(new ExtendedButton(panelLeft(), panelBottom(), 90, 20,
                Component.m_237113_(backLabel()), b -> {
                    if (this.f_96541_ != null) {
                        this.f_96541_.m_91152_(previousScreen());
                    }
                }));
        if (hasNext()) {
            nextButton = this.m_142416_(new ExtendedButton(panelLeft() + PANEL_W - 90, panelBottom(), 90, 20,
                    Component.m_237113_(nextLabel()), b -> {
                        // Checked again on click because the button's active flag is only
                        // refreshed while rendering.
                        if (canAdvance()) {
                            onNext();
                        }
                    }));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        int top = panelTop();

        g.m_280137_(this.f_96547_, this.f_96539_.getString(), cx, top, COL_TITLE);
        g.m_280137_(this.f_96547_, subtitle(), cx, top + 12, COL_HINT);
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(instruction()), PANEL_W);
        int y = top + 26;
        // Longer instructions are cut after two lines wrapped at the panel width.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.m_280364_(this.f_96547_, lines.get(i), cx, y, COL_HINT);
            y += 10;
        }

        if (nextButton != null) {
            // Refreshed every frame, since step inputs can change canAdvance() without rebuilding
            // the widgets.
            nextButton.f_93623_ = canAdvance();
        }
        // Drawn before super so the widgets appear on top of the step's content.
        renderStep(g, mx, my, pt);
        super.m_88315_(g, mx, my, pt);

        // Drawn after the widgets so the warning, 14 pixels above the buttons, is not covered.
        String blocked = canAdvance() ? null : blockedReason();
        if (blocked != null) {
            g.m_280137_(this.f_96547_, blocked, cx, panelBottom() - 14, COL_WARN);
        }
    }

    /** The step's own content, drawn before the widgets. */
    protected void renderStep(GuiGraphics g, int mx, int my, float pt) {
    }

    /** Remembers this screen so the editor can be resumed here. */
    @Override
    public void m_7379_() {
        // Keeps this step, with its draft, for resuming; the home screen clears it when it closes.
        FactionEditorSession.remember(this);
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
