package com.example.villagerecruits.client.faction;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Picks one thing the village pays with for a piece of gear. See {@link CostKeys} for
 * what the list contains.
 *
 * Entries already in this piece's cost are greyed out rather than clickable: the cost is
 * a map, so picking the same key again would only reset its count.
 */
@OnlyIn(Dist.CLIENT)
public class CostKeyPickerScreen extends FactionWizardScreen {

    /** Rows per column before the list wraps into the next column. */
    private static final int ROWS = 6;

    /**
     * The cost map is edited in place, so a pick shows up in whatever screen back returns to, with
     * no separate save step here.
     */
    private final FactionDraft.GearDraft entry;
    private final Supplier<Screen> back;

    public CostKeyPickerScreen(FactionDraft draft, FactionDraft.GearDraft entry, Supplier<Screen> back) {
        super(draft, "What does it cost?");
        this.entry = entry;
        this.back = back;
    }

    @Override protected String subtitle() {
        return "";
    }

    @Override protected String instruction() {
        return "Pick what the village pays with. It must have built the thing that "
                + "produces it before it can pay.";
    }

    @Override protected Screen previousScreen() {
        // back is asked again on every use rather than held as one screen instance.
        return back.get();
    }

    @Override protected boolean hasNext() {
        return false;
    }

    @Override protected String backLabel() {
        return "< Cancel";
    }

    @Override protected void m_7856_() {
        super.m_7856_();

        int left = panelLeft();
        List<String> keys = CostKeys.all();

        // Keys fill columns top to bottom: key i goes to column i / ROWS and row i % ROWS, so with
        // ROWS = 6 the eighth key (i = 7) sits in column 1, row 1.
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            int col = i / ROWS;
            int row = i % ROWS;
            // The 152 column step against a 148 button width leaves a 4 pixel gap; the 17 row step
            // against a 15 height leaves 2.
            int x = left + col * 152;
            int y = contentTop() + 10 + row * 17;

            ExtendedButton b = new ExtendedButton(x, y, 148, 15,
                    Component.m_237113_(CostKeys.label(key) + " (" + CostKeys.producedBy(key) + ")"),
                    btn -> {
                        // A new key always starts at a count of 1; because the cost is a map, a
                        // second put would overwrite an existing count.
                        entry.cost.put(key, 1);
                        // The cost is recorded even when f_96541_ is null; only the move back is
                        // skipped.
                        if (f_96541_ != null) f_96541_.m_91152_(back.get());
                    });
            // Keys already in this piece's cost are disabled, which is what the greyed-out hint
            // describes.
            b.f_93623_ = !entry.cost.containsKey(key);
            m_142416_(b);
        }
    }

    @Override protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        // With 6 rows the last button ends at contentTop() + 10 + 5 * 17 + 15 = contentTop() +
        // 110, so the hint at +118 sits just below the grid.
        g.m_280488_(f_96547_, "Greyed out = already in this piece's cost.", left, contentTop() + 118, COL_HINT);
    }
}
