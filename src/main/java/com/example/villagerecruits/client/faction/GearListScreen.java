/*
 * Shows and edits the live list that slot.listIn(draft) returns, so Remove writes straight into
 * the draft. There is no Next button; Back, labelled Done, returns to StepEquipmentScreen. Add
 * opens GearEntryScreen on a new empty GearDraft flagged fresh, which joins the list only when
 * Done is pressed there. Edit passes the listed object itself, and only the first MAX_ROWS pieces
 * get rows and buttons; the rest are counted and left untouched.
 */
package com.example.villagerecruits.client.faction;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * The pieces already in one gear slot, with buttons to add a piece and to edit or remove each
 * listed one.
 */
@OnlyIn(Dist.CLIENT)
public class GearListScreen extends FactionWizardScreen {

    private static final int MAX_ROWS = 5;

    private final GearSlot slot;

    public GearListScreen(FactionDraft draft, GearSlot slot) {
        super(draft, slot.label());
        this.slot = slot;
    }

    @Override
    protected String subtitle() {
        return "Equipment > " + slot.label();
    }

    @Override
    protected String instruction() {
        return slot.hint() + " One per tier; it buys the best it can afford.";
    }

    @Override
    protected Screen previousScreen() {
        return new StepEquipmentScreen(draft);
    }

    @Override
    protected boolean hasNext() {
        return false;
    }

    @Override
    protected String backLabel() {
        return "< Done";
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        // The lambdas below hold this same list object, so their changes act on the draft
        // directly.
        List<FactionDraft.GearDraft> list = slot.listIn(draft);

        this.m_142416_(new ExtendedButton(left, contentTop(), 150, 16,
                Component.m_237113_("+ Add a piece"), b -> {
                    if (this.f_96541_ == null) {
                        return;
                    }
                    // Not added to the list here. Cancelling in GearEntryScreen leaves the slot
                    // unchanged.
                    FactionDraft.GearDraft piece = new FactionDraft.GearDraft("");
                    this.f_96541_.m_91152_(new GearEntryScreen(draft, slot, piece, true));
                }));

        int y = contentTop() + 22;
        // Uses the same start (contentTop + 22) and 24-pixel step as renderStep, so the buttons
        // sit beside their pieces.
        for (int i = 0; i < list.size() && i < MAX_ROWS; i++) {
            FactionDraft.GearDraft piece = list.get(i);
            this.m_142416_(new ExtendedButton(left + 185, y, 50, 20,
                    Component.m_237113_("Edit"), b -> {
                        if (this.f_96541_ != null) {
                            this.f_96541_.m_91152_(new GearEntryScreen(draft, slot, piece, false));
                        }
                    }));
            this.m_142416_(new ExtendedButton(left + 240, y, 60, 20,
                    Component.m_237113_("Remove"), b -> {
                        // Removed from the draft at once, then the screen is rebuilt so the later
                        // pieces move up a row.
                        list.remove(piece);
                        m_232761_();
                    }));
            y += 24;
        }
    }

    @Override
    protected void renderStep(GuiGraphics g, int mx, int my, float pt) {
        int left = panelLeft();
        List<FactionDraft.GearDraft> list = slot.listIn(draft);

        if (list.isEmpty()) {
            g.m_280488_(this.f_96547_, "Nothing here - they use vanilla gear for this slot.", left, contentTop() + 26, COL_HINT);
            return;
        }
        int y = contentTop() + 22;
        for (int i = 0; i < list.size() && i < MAX_ROWS; i++) {
            FactionDraft.GearDraft entry = list.get(i);
            ItemStack stack = entry.stack();
            if (!stack.m_41619_()) {
                g.m_280480_(stack, left, y);
            }
            g.m_280488_(this.f_96547_, "T" + entry.tier, left + 20, y + 1, COL_TITLE);
            boolean ok = entry.resolves();
            g.m_280488_(this.f_96547_, trim(entry.itemLabel(), 22), left + 36, y + 1, ok ? COL_TEXT : COL_WARN);
            // An item that does not resolve shows this note instead of its cost, and the piece
            // stays in the list as it is.
            g.m_280488_(this.f_96547_, ok ? entry.costLabel() : "item not installed here - kept as is", left + 36, y + 11, COL_HINT);
            y += 24;
        }
        // For example, 7 pieces show 5 rows and then "+2 more, kept as they are".
        if (list.size() > MAX_ROWS) {
            g.m_280488_(this.f_96547_, "+" + (list.size() - MAX_ROWS) + " more, kept as they are", left, y + 2, COL_HINT);
        }
    }

    private static String trim(String s, int max) {
        // Same rule as GearEntryScreen.trim: max - 1 characters plus "...", so a trimmed label
        // ends up 2 characters longer than max.
        return s.length() <= max ? s : s.substring(0, max - 1) + "...";
    }
}
