/*
 * Final wizard step: summarises the draft, sends it as a C2SSaveStructure, and shows the answer
 * stored in VRClientCache. The constructor clears any earlier result, and save() clears it again
 * and sets saving. The render override then waits for hasSaveResult to turn true and rebuilds.
 * After that the button reads "Save again" and, if saveOk, the Verify button appears. Verify sends
 * a C2SStructureAction for the sanitized id, clears the editor session and closes the screen.
 */
package com.example.villagerecruits.client.structure;

import com.example.villagerecruits.network.C2SSaveStructure;
import com.example.villagerecruits.network.C2SStructureAction;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.structures.ingame.InGameStructurePack;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Step 4: save, read the result, and verify.
 *
 * <p>Saving writes the files. Verifying is a separate button, shown once a save succeeded.
 */
@OnlyIn(Dist.CLIENT)
public class StepStructureReviewScreen extends StructureWizardScreen {

    /** True between pressing Save and the server's answer. */
    private boolean saving = false;

    public StepStructureReviewScreen(StructureDraft draft) {
        super(draft, "Save & Verify");
        VRClientCache.hasSaveResult = false; // the faction editor shares the result: not this save's
        VRClientCache.saveMessages = List.of();
    }

    @Override protected int step() { return 4; }

    @Override
    protected String instruction() {
        return "Saving writes the datapack files. A building is only ever placed by a village"
                + " once it is also verified.";
    }

    @Override
    protected Screen previousScreen() {
        // Mirrors StepStructureAreaScreen.nextScreen: towers and production buildings never passed
        // through the categories step.
        return (draft.isTower() || draft.isProduction())
                ? new StepStructureAreaScreen(draft)
                : new StepStructureCategoriesScreen(draft);
    }

    /**
     * This is the last step, so there is no next screen.
     */
    @Override protected boolean hasNext() { return false; }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        ExtendedButton saveButton = new ExtendedButton(left + PANEL_W - 110, panelBottom(), 110, 20,
                Component.m_237113_(saved() ? "Save again" : "Save"),
                b -> save());
        // Save is allowed when the server reports no blocking problem, or when blocks are kept so
        // the selection does not matter.
        saveButton.f_93623_ = VRClientCache.structureBlocking.isEmpty() || !draft.capture;
        m_142416_(saveButton);

        // Verify appears only after a successful save made while this screen is open, because the
        // constructor resets hasSaveResult.
        if (saved() && VRClientCache.saveOk) {
            m_142416_(new ExtendedButton(left, panelBottom() - 26, PANEL_W, 20,
                    Component.m_237113_("Verify now  (rotate it against the road)"),
                    b -> verify()));
        }
    }

    private boolean saved() {
        return VRClientCache.hasSaveResult;
    }

    private void save() {
        // Clearing the result before sending lets the render check tell this answer apart from an
        // older one.
        VRClientCache.hasSaveResult = false;
        VRClientCache.saveMessages = List.of();
        saving = true;
        VRNetwork.CHANNEL.sendToServer(new C2SSaveStructure(draft.id, draft.type,
                draft.categoryList(), draft.capture, draft.subtypeOrEmpty()));
    }

    private void verify() {
        String id = InGameStructurePack.sanitize(draft.id);
        // Does nothing if the id fails sanitize or f_96541_ is null.
        if (id == null || f_96541_ == null) return;
        // Ask the server to verify, then close the editor.
        VRNetwork.CHANNEL.sendToServer(new C2SStructureAction(1, id));
        // The session is cleared before the screen is closed, so the editor does not reopen with
        // this draft.
        StructureEditorSession.clear();
        f_96541_.m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // The answer arrives after the screen is built, so the button has to appear late.
        if (saving && saved()) {
            // saving is cleared first, so each answer causes exactly one rebuild.
            saving = false;
            m_232761_();
        }
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int y = contentTop();
        String clean = InGameStructurePack.sanitize(draft.id);

        g.m_280488_(this.f_96547_, "Id: " + (clean == null ? "-" : InGameStructurePack.fullKey(clean)), left, y, COL_TEXT);
        y += 12;
        g.m_280488_(this.f_96547_, "Type: " + draft.type
                + (draft.isProduction() ? " (" + draft.subtype + ")" : ""), left, y, COL_TEXT);
        y += 12;
        if (draft.isProduction()) {
            long[] amin = VRClientCache.structureAreaMin;
            long[] amax = VRClientCache.structureAreaMax;
            g.m_280488_(this.f_96547_, "Work area: " + (amin == null || amax == null
                    ? "none" : ((amax[0] - amin[0] + 1) + " x " + (amax[2] - amin[2] + 1))), left, y, COL_TEXT);
            y += 12;
        }
        if (!draft.isTower() && !draft.isProduction()) {
            // Same rule as the categories step: empty or all five means every type. Otherwise
            // names are joined in the draft's insertion order.
            String cats = draft.categories.isEmpty() || draft.categories.size() == 5
                    ? "all village types" : String.join(", ", draft.categoryList());
            g.m_280488_(this.f_96547_, "Villages: " + cats, left, y, COL_TEXT);
            y += 12;
        }
        g.m_280488_(this.f_96547_, "Blocks: " + (draft.capture
                ? "captured from your current selection" : "keep the ones already saved"), left, y, COL_TEXT);
        y += 12;

        for (String problem : VRClientCache.structureBlocking) {
            // Unlike the area step, long messages are wrapped to PANEL_W here, and each wrapped
            // line moves y down by 10.
            for (FormattedCharSequence seq : this.f_96547_.m_92923_(Component.m_237113_("✖ " + problem), PANEL_W)) {
                g.m_280648_(this.f_96547_, seq, left, y, COL_WARN);
                y += 10;
            }
        }
        for (String warn : VRClientCache.structureWarnings) {
            for (FormattedCharSequence seq : this.f_96547_.m_92923_(Component.m_237113_("! " + warn), PANEL_W)) {
                g.m_280648_(this.f_96547_, seq, left, y, COL_HINT);
                y += 10;
            }
        }
        y += 8;

        // While waiting, and before any save, the early returns keep the save messages from being
        // drawn.
        if (saving) {
            g.m_280488_(this.f_96547_, "Saving...", left, y, COL_HINT);
            return;
        }
        if (!saved()) {
            g.m_280488_(this.f_96547_, "Nothing written yet.", left, y, COL_HINT);
            return;
        }
        // All save messages share one colour, chosen by saveOk.
        int colour = VRClientCache.saveOk ? COL_OK : COL_WARN;
        for (String line : VRClientCache.saveMessages) {
            for (FormattedCharSequence seq : this.f_96547_.m_92923_(Component.m_237113_(line), PANEL_W)) {
                g.m_280648_(this.f_96547_, seq, left, y, colour);
                y += 10;
            }
        }
    }
}
