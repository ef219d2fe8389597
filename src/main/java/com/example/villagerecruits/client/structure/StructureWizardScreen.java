package com.example.villagerecruits.client.structure;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Shared chrome for the guided steps of the in-game structure editor: a "Step N of 4" header,
 * the plain-language instruction for that step, and a Back/Next footer.
 */
@OnlyIn(Dist.CLIENT)
public abstract class StructureWizardScreen extends Screen {
    /**
     * Only the header's denominator. step() is 1-based, within 1..STEPS.
     */
    protected static final int STEPS = 4;

    protected static final int PANEL_W = 300;

    protected static final int COL_TITLE = 0xFFD700;
    protected static final int COL_TEXT = 0xFFFFFF;
    protected static final int COL_HINT = 0xAAAAAA;
    protected static final int COL_WARN = 0xFF5555;
    protected static final int COL_OK = 0x55FF55;

    protected final StructureDraft draft;

    private ExtendedButton nextButton;

    protected StructureWizardScreen(StructureDraft draft, String title) {
        super(Component.m_237113_(title));
        this.draft = draft;
    }

    /** 1-based position shown in the header ("Step N of 4"). */
    protected abstract int step();

    /** The one piece of plain-language instruction for this step (always shown). */
    protected abstract String instruction();

    protected abstract Screen previousScreen();

    /** Where Next goes, or {@code null} to stay on this screen. */
    protected Screen nextScreen() {
        return null;
    }

    protected void onNext() {
        Screen next = nextScreen();
        if (next != null && this.f_96541_ != null) this.f_96541_.m_91152_(next);
    }

    protected boolean canAdvance() {
        return true;
    }

    /** Why Next is blocked, shown when !canAdvance(). */
    protected String blockedReason() {
        return null;
    }

    /** Label of the Next button. */
    protected String nextLabel() {
        return "Next >";
    }

    /** Whether this step shows a Next button. */
    protected boolean hasNext() {
        return true;
    }

    protected int panelLeft() {
        return this.f_96543_ / 2 - PANEL_W / 2;
    }

    protected int panelTop() {
        return Math.max(16, this.f_96544_ / 2 - 105);
    }

    /** First y the step content may start drawing at. */
    protected int contentTop() {
        // Top + 46 clears the title, the step line and the two instruction lines drawn from top +
        // 26.
        return panelTop() + 12 + 10 + 24;
    }

    /** y of the footer buttons. */
    protected int panelBottom() {
        // For example, height 240 gives top 15, so the footer is at 210 and a blocked reason at
        // 196.
        return panelTop() + 195;
    }

    @Override
    protected void m_7856_() {
        int y = panelBottom();
        // Reset on every init, so a step whose hasNext() is false never keeps a button from an
        // earlier build.
        this.nextButton = null;
        this.m_142416_(new ExtendedButton(panelLeft(), y, 90, 20, Component.m_237113_("< Back"), b -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(previousScreen());
        }));
        if (hasNext()) {
            this.nextButton = this.m_142416_(new ExtendedButton(panelLeft() + PANEL_W - 90, y, 90, 20,
                    Component.m_237113_(nextLabel()), b -> {
                // Checked again on click, because the enabled state is only refreshed while
                // rendering.
                if (canAdvance()) onNext();
            }));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        int top = panelTop();
        g.m_280137_(this.f_96547_, this.f_96539_.getString(), cx, top, COL_TITLE);
        g.m_280137_(this.f_96547_, "Step " + step() + " of " + STEPS, cx, top + 12, COL_HINT);

        List<FormattedCharSequence> lines =
                this.f_96547_.m_92923_(Component.m_237113_(instruction()), PANEL_W);
        int y = top + 26;
        // At most two wrapped lines are shown; anything longer is cut so the text stays above
        // contentTop.
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            g.m_280364_(this.f_96547_, lines.get(i), cx, y, COL_HINT);
            y += 10;
        }

        // Refreshed every frame, so a step can unblock Next without rebuilding its widgets.
        if (nextButton != null) nextButton.f_93623_ = canAdvance();
        renderStep(g, mouseX, mouseY, partialTicks);

        super.m_88315_(g, mouseX, mouseY, partialTicks); // renders the buttons on top of the step
        String blocked = canAdvance() ? null : blockedReason();
        if (blocked != null) {
            // Drawn just above the button row.
            g.m_280137_(this.f_96547_, blocked, cx, panelBottom() - 14, COL_WARN);
        }
    }

    /** Draws the step's own content, between the instruction and the buttons. */
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {}

    @Override
    public void m_7379_() {
        // Closing mid-flow keeps this step so the editor reopens it next time.
        StructureEditorSession.remember(this);
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
