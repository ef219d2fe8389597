/*
 * Third wizard step, reached only for houses and workplaces: one toggle button per entry of
 * InGameStructurePack.CATEGORIES, each flipping that category in the shared draft. Every click
 * rebuilds the widgets so the check box follows the draft. renderStep then prints a one-line count
 * below the list.
 */
package com.example.villagerecruits.client.structure;

import com.example.villagerecruits.structures.ingame.InGameStructurePack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/** Step 3: the village types this building may appear in. None selected means every type. */
@OnlyIn(Dist.CLIENT)
public class StepStructureCategoriesScreen extends StructureWizardScreen {

    public StepStructureCategoriesScreen(StructureDraft draft) {
        super(draft, "Village Types");
    }

    @Override protected int step() { return 3; }

    @Override
    protected String instruction() {
        return "Pick the village types this building may appear in. Selecting none is the same"
                + " as selecting all five.";
    }

    @Override protected Screen previousScreen() { return new StepStructureAreaScreen(draft); }

    @Override protected Screen nextScreen() { return new StepStructureReviewScreen(draft); }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        int y = contentTop() + 12;
        // Each row is 18 tall on a 22-pixel step, so rows start at +12, +34, +56 and so on.
        for (String category : InGameStructurePack.CATEGORIES) {
            boolean on = draft.categories.contains(category);
            m_142416_(new ExtendedButton(left, y, PANEL_W, 18,
                    Component.m_237113_((on ? "☑ " : "☐ ") + capitalize(category)),
                    b -> {
                        draft.toggle(category);
                        m_232761_();
                    }));
            y += 22;
        }
    }

    /**
     * Expects a non-empty string. Only the first character is upper-cased: "farm" becomes "Farm".
     */
    private static String capitalize(String s) {
        return s.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + s.substring(1);
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        // Below the five rows of 22.
        int y = contentTop() + 12 + 5 * 22 + 6;
        // Empty and a full set of five both read as every type. With two chosen, the text is "2 of
        // 5 village types."
        String summary = draft.categories.isEmpty() || draft.categories.size() == 5
                ? "Every village type." : (draft.categories.size() + " of 5 village types.");
        g.m_280488_(this.f_96547_, summary, left, y, COL_HINT);
    }
}
