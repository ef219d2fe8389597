/*
 * Edits draft.requiresMods. The first MAX_ROWS ids from rows() each get a toggle button, and a
 * text field with an Add button (or key code 257 while the field is focused) appends a typed id.
 * Every change calls m_232761_. m_7856_ builds a new EditBox each time it runs and seeds it from
 * typed, so the text follows the field rather than the widget. renderStep reads the same rows()
 * list and draws each id beside its button, with whether ModList reports it loaded.
 */
package com.example.villagerecruits.client.faction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;
import net.minecraftforge.fml.ModList;

/**
 * Mods the gear already names can be toggled with one click; anything else is
 * typed in by mod id.
 */
@OnlyIn(Dist.CLIENT)
public class RequiredModsScreen extends FactionWizardScreen {

    /**
     * Only this many rows get a button and a status line; the rest are only counted. With 6 ids, 4
     * rows show and the hint reads '+2 more in the file'.
     */
    private static final int MAX_ROWS = 4;

    private EditBox modField;
    /**
     * Copy of the field text, updated by the responder on every edit. addTyped reads this value,
     * not the EditBox.
     */
    private String typed = "";

    public RequiredModsScreen(FactionDraft draft) {
        super(draft, "Required mods");
    }

    @Override protected String subtitle() { return "Equipment > Required mods"; }

    @Override
    protected String instruction() {
        return "Optional, and rarely wanted: this switches the WHOLE faction off when a mod is missing. Modded gear already falls back on its own.";
    }

    @Override protected Screen previousScreen() { return new StepEquipmentScreen(draft); }
    @Override protected boolean hasNext() { return false; }
    @Override protected String backLabel() { return "< Done"; }

    /** Ids the gear already mentions, first. Toggle candidates and what we list. */
    private List<String> rows() {
        // LinkedHashSet keeps gear ids in the order gearModIds gives them and then appends the
        // required ids the gear doesn't name, dropping duplicates. For example, gear [a, b] and
        // requires [b, c] give [a, b, c].
        LinkedHashSet<String> out = new LinkedHashSet<>(draft.gearModIds());
        out.addAll(draft.requiresMods);
        return new ArrayList<>(out);
    }

    /**
     * Rows are 19 pixels apart, starting at contentTop + 12, so row 3 sits at contentTop + 69.
     */
    private int rowY(int i) { return contentTop() + 12 + i * 19; }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();

        List<String> rows = rows();
        for (int i = 0; i < rows.size() && i < MAX_ROWS; i++) {
            final String mod = rows.get(i);
            // The button label is fixed here from the draft at build time; a later toggle shows
            // only once m_232761_ has run.
            boolean required = draft.requiresMods.contains(mod);
            m_142416_(new ExtendedButton(left + 180, rowY(i), 120, 16,
                    Component.m_237113_(required ? "> Required" : "Not required"), b -> {
                // remove returns false when the id was absent, so this one line toggles: a present
                // id is removed and an absent one added.
                if (!draft.requiresMods.remove(mod)) draft.requiresMods.add(mod);
                m_232761_();
            }));
        }

        modField = new EditBox(f_96547_, left, contentTop() + 112, 230, 16, Component.m_237113_("mod id"));
        modField.m_94199_(64);
        modField.m_94144_(typed);
        modField.m_94151_(v -> typed = v);
        this.m_142416_(modField);
        this.m_142416_(new ExtendedButton(left + 235, contentTop() + 112, 65, 16,
                Component.m_237113_("Add"), b -> addTyped()));
    }

    private void addTyped() {
        // Trimmed and lower-cased with Locale.ROOT, so ' MyMod ' and 'mymod' become the same id.
        // Blank input or an id already listed changes nothing: typed is kept and m_232761_ is not
        // called.
        String id = typed.trim().toLowerCase(Locale.ROOT);
        if (!id.isEmpty() && !draft.requiresMods.contains(id)) {
            draft.requiresMods.add(id);
            typed = "";
            m_232761_();
        }
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Key code 257 adds the typed id only while modField reports focus; every other key, or
        // 257 without focus, goes to super unchanged.
        if (key == 257 && modField != null && modField.m_93696_()) { addTyped(); return true; }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    protected void renderStep(GuiGraphics g, int mx, int my, float partialTick) {
        int left = panelLeft();
        List<String> rows = rows();

        if (rows.isEmpty()) {
            g.m_280488_(f_96547_, "Your gear is all vanilla, so there is nothing to require.",
                    left, contentTop() + 16, COL_HINT);
        } else {
            g.m_280488_(f_96547_, "From your gear", left, contentTop(), COL_TEXT);
            for (int i = 0; i < rows.size() && i < MAX_ROWS; i++) {
                String mod = rows.get(i);
                boolean required = draft.requiresMods.contains(mod);
                // Checked against ModList on every frame, so the label follows the mods present in
                // this client.
                boolean loaded = ModList.get().isLoaded(mod);
                g.m_280488_(f_96547_, trim(mod, 18), left, rowY(i) + 4, required ? COL_TEXT : COL_HINT);
                g.m_280488_(f_96547_, loaded ? "installed" : "not installed", left + 105, rowY(i) + 4,
                        loaded ? COL_OK : (required ? COL_WARN : COL_HINT));
            }
            if (rows.size() > MAX_ROWS) {
                g.m_280488_(f_96547_, "+" + (rows.size() - MAX_ROWS) + " more in the file",
                        left, contentTop() + 90, COL_HINT);
            }
        }

        g.m_280488_(f_96547_, "Or type a mod id:", left, contentTop() + 102, COL_TEXT);
        g.m_280488_(f_96547_, status(), left, contentTop() + 132, COL_HINT);
    }

    private String status() {
        if (draft.requiresMods.isEmpty()) return "Requires nothing - it works on any setup.";
        // Reports the first required id, in list order, that ModList does not have loaded. Only
        // when every required id is loaded does it fall through to the joined list.
        for (String m : draft.requiresMods)
            if (!ModList.get().isLoaded(m))
                return "Off right now: '" + trim(m, 16) + "' is missing.";
        return "Requires " + trim(String.join(", ", draft.requiresMods), 28) + ".";
    }

    private static String trim(String s, int max) {
        // Keeps max - 1 characters and appends '...', so the result can be up to max + 2 long. For
        // example, a 20-character id with max 18 becomes 17 characters plus '...'.
        return s.length() <= max ? s : s.substring(0, max - 1) + "...";
    }
}
