/*
 * Wizard step 5: lays out one button per GearSlot in two columns, each opening a GearListScreen
 * for its slot, followed by three setting rows for free ammo, cost multiplier and required mods.
 * The settings buttons change the draft and then call m_232761_, because labels such as ON/OFF are
 * fixed when m_7856_ builds them. The required-mods button goes to RequiredModsScreen, which comes
 * back here. renderStep draws the slot names and setting descriptions from the same draft on every
 * frame.
 */
package com.example.villagerecruits.client.faction;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Equipment slots together with the faction's free ammo, cost multiplier and
 * required mods settings.
 */
@OnlyIn(Dist.CLIENT)
public class StepEquipmentScreen extends FactionWizardScreen {

    /**
     * Cells are 148 wide with 4 pixels between the two columns, so the right column starts at
     * panelLeft + 152.
     */
    private static final int CELL_W = 148;

    public StepEquipmentScreen(FactionDraft draft) {
        super(draft, "Equipment");
    }

    @Override protected int step() { return 5; }

    @Override
    protected String instruction() {
        return "Optional. Anything you leave empty falls back to vanilla gear, so an empty arsenal is still a good faction.";
    }

    @Override protected Screen previousScreen() { return new StepStanceScreen(draft); }
    @Override protected Screen nextScreen() { return new StepRelationsScreen(draft); }

    private int cellX(int slotIndex) {
        // Even slot indices go in the left column and odd ones in the right; slot 3 is in the
        // right column.
        return panelLeft() + (slotIndex % 2) * (CELL_W + 4);
    }

    private int cellY(int slotIndex) {
        // Two slots per 20-pixel row: slot 3 is in row 1 at contentTop + 22.
        return contentTop() + 2 + (slotIndex / 2) * 20;
    }

    private int settingY(int index) {
        // Setting rows are 30 pixels apart (contentTop + 62, 92, 122), leaving room for each hint
        // line at +18.
        return contentTop() + 62 + index * 30;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();

        GearSlot[] slots = GearSlot.values();
        for (int i = 0; i < slots.length; i++) {
            final GearSlot s = slots[i];
            this.m_142416_(new ExtendedButton(cellX(i) + 70, cellY(i), 78, 16,
                    Component.m_237113_(buttonLabel(s)), b -> {
                // Each button captures its own slot through the final local s, so every button
                // opens the list for its own slot.
                if (f_96541_ != null) f_96541_.m_91152_(new GearListScreen(draft, s));
            }));
        }

        // Free ammo
        this.m_142416_(new ExtendedButton(left + 150, settingY(0), 150, 16,
                Component.m_237113_(draft.freeAmmo ? "Free ammo: ON" : "Free ammo: OFF"), b -> {
            draft.freeAmmo = !draft.freeAmmo;
            m_232761_();
        }));

        // Cost multiplier, in steps of 0.05.
        int y = settingY(1);
        this.m_142416_(new ExtendedButton(left + 150, y, 20, 16, Component.m_237113_("-"), b -> nudgeCost(-0.05)));
        this.m_142416_(new ExtendedButton(left + 230, y, 20, 16, Component.m_237113_("+"), b -> nudgeCost(0.05)));
        this.m_142416_(new ExtendedButton(left + 255, y, 45, 16, Component.m_237113_("Auto"), b -> {
            draft.costMultiplier = null;
            m_232761_();
        }));

        // Required mods
        this.m_142416_(new ExtendedButton(left + 150, settingY(2), 150, 16,
                Component.m_237113_(draft.requiresMods.isEmpty() ? "Required mods..."
                                                                 : draft.requiresMods.size() + " required"),
                b -> {
            if (f_96541_ != null) f_96541_.m_91152_(new RequiredModsScreen(draft));
        }));
    }

    private String buttonLabel(GearSlot slot) {
        int n = slot.listIn(draft).size();
        // For example, 0 entries give 'Add...', 1 gives '1 piece' and 3 give '3 pieces'.
        return n == 0 ? "Add..." : n == 1 ? "1 piece" : n + " pieces";
    }

    private void nudgeCost(double delta) {
        // Starting from Auto the step is taken from 0.25, so the first '+' sets 0.30 and the first
        // '-' sets 0.20.
        double base = draft.costMultiplier != null ? draft.costMultiplier : 0.25;
        // Rounding to two places after every step keeps the value on a 0.01 grid, so repeated 0.05
        // steps can't drift in floating point.
        double v = Math.round((base + delta) * 100.0) / 100.0;
        // Clamped to the range 0.05 to 2.0: '-' at 0.05 stays at 0.05, and '+' at 2.0 stays at
        // 2.0.
        draft.costMultiplier = Math.max(0.05, Math.min(2.0, v));
        m_232761_();
    }

    @Override
    protected void renderStep(GuiGraphics g, int mx, int my, float partialTick) {
        int left = panelLeft();

        GearSlot[] slots = GearSlot.values();
        for (int i = 0; i < slots.length; i++) {
            boolean any = !slots[i].listIn(draft).isEmpty();
            g.m_280488_(f_96547_, slots[i].label(), cellX(i), cellY(i) + 4,
                    any ? COL_TEXT : COL_HINT);
        }

        g.m_280488_(f_96547_, "Free ammo", left, settingY(0) + 4, COL_TEXT);
        g.m_280488_(f_96547_, "Tops gun ammo up for free - gunners never run dry.",
                left, settingY(0) + 18, COL_HINT);

        g.m_280488_(f_96547_, "Discount", left, settingY(1) + 4, COL_TEXT);
        String mult = draft.costMultiplier == null ? "auto"
                : String.format(Locale.ROOT, "%.2f", draft.costMultiplier);
        g.m_280137_(f_96547_, mult, left + 205, settingY(1) + 4, COL_TEXT);
        g.m_280488_(f_96547_, describeCost(), left, settingY(1) + 18, COL_HINT);

        g.m_280488_(f_96547_, "Required mods", left, settingY(2) + 4, COL_TEXT);
        g.m_280488_(f_96547_, describeMods(), left, settingY(2) + 18, COL_HINT);
    }

    private String describeMods() {
        if (draft.requiresMods.isEmpty()) return "None: works on any setup. Usually right.";
        return "Never appears without: " + trim(String.join(", ", draft.requiresMods), 24);
    }

    private static String trim(String s, int max) {
        // Shortens only strings longer than max, to max - 1 characters followed by '...'.
        return s.length() <= max ? s : s.substring(0, max - 1) + "...";
    }

    private String describeCost() {
        // Values below 1.0 are shown as a discount and values above 1.0 as a surcharge. Exactly
        // 1.0 fails both tests and reaches the full-price text. For example, 0.4 prints 'Pays 40%
        // of every gear cost.' and 1.5 prints 'Pays 150% - gear costs it MORE.'
        if (draft.costMultiplier == null) return "Uses specialFactionCostMultiplier (politics.toml).";
        if (draft.costMultiplier < 1.0)
            return "Pays " + Math.round(draft.costMultiplier * 100) + "% of every gear cost.";
        if (draft.costMultiplier > 1.0)
            return "Pays " + Math.round(draft.costMultiplier * 100) + "% - gear costs it MORE.";
        return "Pays full price, like an ordinary village.";
    }
}
