/*
 * Shows a summary of the whole faction draft and sends it to the server as JSON when the player
 * presses Save. The reply lands in VRClientCache, not here, so each renderStep call compares
 * hasSaveResult with shownResult to notice it, then unlocks the button and calls m_232761_. After
 * a successful save the override of m_7856_ adds a Test now button.
 */
package com.example.villagerecruits.client.faction;

import com.example.villagerecruits.network.C2SSaveFaction;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.special.datapack.InGameFactionPack;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Step 7: everything in one place, then save. The server replies with whether the save
 * worked and a list of messages.
 */
@OnlyIn(Dist.CLIENT)
public class StepReviewScreen extends FactionWizardScreen {

    /** Set while a save is in flight so the button cannot fire twice. */
    private boolean saving = false;

    /** Whether the cache's result has been seen yet, to spot the moment it arrives. */
    private boolean shownResult = false;

    public StepReviewScreen(FactionDraft draft) {
        super(draft, "Review & save");
        // Never show a stale result from an earlier visit as if it answered this one
        VRClientCache.hasSaveResult = false;
        VRClientCache.saveMessages = List.of();
    }

    @Override protected int step() { return 7; }

    @Override
    protected String instruction() {
        return "Check it over, then save. This writes a real datapack file into this "
             + "world, which you can zip up and share.";
    }

    @Override protected Screen previousScreen() { return new StepRelationsScreen(draft); }
    @Override protected String nextLabel() { return "Save"; }

    /**
     * Save stays disabled from the moment onNext sends the draft until renderStep sees the answer.
     */
    @Override protected boolean canAdvance() { return !saving; }

    @Override
    protected void onNext() {
        // Both flags are cleared so that the reply, once it sets hasSaveResult, makes them differ.
        saving = true;
        VRClientCache.hasSaveResult = false;
        shownResult = false;
        VRNetwork.CHANNEL.sendToServer(new C2SSaveFaction(draft.id, draft.toJson().toString()));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The only place shownResult catches up with the cache; until it does, renderStep keeps
        // treating the result as newly arrived.
        shownResult = VRClientCache.hasSaveResult;

        if (VRClientCache.hasSaveResult && VRClientCache.saveOk) {
            // Runs the convert command for this faction and closes the wizard
            m_142416_(new ExtendedButton(panelLeft() + 100, panelBottom(), 100, 20,
                Component.m_237113_("Test now"), b -> testNow()));
        }
    }

    private void testNow() {
        // Returns without acting while f_96541_ or its f_91074_ is null, so the chained call below
        // never dereferences null.
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        f_96541_.f_91074_.f_108617_.m_246623_("vrspecial convert " + InGameFactionPack.fullId(draft.id));
        m_7379_();
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // When a save result arrives, unlock the wizard and rebuild the widgets
        if (VRClientCache.hasSaveResult != shownResult) {
            saving = false;
            // Marks the draft as saved, so step 1 locks its id box and skips the name-clash check
            // on any later pass.
            if (VRClientCache.saveOk) draft.existing = true; // later saves are updates
            m_232761_();
        }

        int left = panelLeft(), y = contentTop();
        g.m_280488_(f_96547_, InGameFactionPack.fullId(draft.id), left, y, COL_TITLE);
        g.m_280488_(f_96547_, f_96547_.m_92834_(String.join(", ", draft.names), PANEL_W),
            left, y + 12, COL_TEXT);

        g.m_280488_(f_96547_, "Banner: " + (draft.bannerBase == null ? "random per village"
                : draft.bannerBase + " + " + draft.bannerLayers.size() + " layer(s)"),
            left, y + 28, COL_HINT);
        g.m_280488_(f_96547_, "Colours: " + (draft.teamColor == null ? "auto" : draft.teamColor)
            + " / " + (draft.unitColor == null ? "auto" : draft.unitColor), left, y + 38, COL_HINT);
        g.m_280488_(f_96547_, "Towards you: " + draft.playerStance.name().toLowerCase(Locale.ROOT),
            left, y + 48, COL_HINT);
        g.m_280488_(f_96547_, "Weight: " + draft.weight, left, y + 58, COL_HINT);
        g.m_280488_(f_96547_, "Equipment: " + describeGear(), left, y + 68, COL_HINT);
        g.m_280488_(f_96547_, "Rivalries: " + describeRelations(), left, y + 78, COL_HINT);
        if (!draft.requiresMods.isEmpty()) {
            g.m_280488_(f_96547_, "Requires: "
                + f_96547_.m_92834_(String.join(", ", draft.requiresMods), 240),
                left, y + 88, COL_HINT);
        }
        g.m_280488_(f_96547_, "File: " + draft.id + ".json in datapacks/vr_ingame", left, y + 98, COL_HINT);

        renderResult(g, left, y + 112);
    }

    private String describeGear() {
        // Three pieces with costMultiplier 0.8 read "3 pieces, discount 0.80"; a null multiplier
        // leaves the discount out.
        int n = draft.gearCount();
        if (n == 0) return "vanilla gear (nothing declared)";
        return n + (n == 1 ? " piece" : " pieces")
            + (draft.costMultiplier == null ? ""
               : ", discount " + String.format(Locale.ROOT, "%.2f", draft.costMultiplier));
    }

    private String describeRelations() {
        int n = 0;
        // Counts only entries that hold something, so rows touched on the relations step and left
        // empty are not declared.
        for (FactionDraft.RelationDraft r : draft.relations.values()) if (!r.isEmpty()) n++;
        return n == 0 ? "normal diplomacy decides" : n + " declared";
    }

    private void renderResult(GuiGraphics g, int left, int y) {
        // Three cases in order: waiting on a reply, no save tried on this visit, or the reply's
        // messages in the OK or warning colour depending on saveOk.
        if (saving && !VRClientCache.hasSaveResult) {
            g.m_280488_(f_96547_, "Saving...", left, y, COL_HINT);
            return;
        }
        if (!VRClientCache.hasSaveResult) {
            g.m_280488_(f_96547_, "New villages roll this only on a fresh world.", left, y, COL_HINT);
            g.m_280488_(f_96547_, "Save, then use Test now on the village you stand in.", left, y + 10, COL_HINT);
            return;
        }
        int colour = VRClientCache.saveOk ? COL_OK : COL_WARN;
        int yy = y;
        for (String m : VRClientCache.saveMessages) {
            // Each message wraps to the panel width and stops at the panel's bottom
            for (var line : f_96547_.m_92923_(Component.m_237113_(m), PANEL_W)) {
                if (yy > panelBottom() - 12) return;
                g.m_280648_(f_96547_, line, left, yy, colour);
                yy += 10;
            }
        }
    }
}
