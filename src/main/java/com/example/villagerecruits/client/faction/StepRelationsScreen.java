/*
 * Lets a player set how a faction draft first meets, and permanently leans towards, each other
 * faction, one row per key and six rows a page. The override of m_7856_ rebuilds the key list with
 * buildKeys, clamps the page and adds stance, bias and clear buttons for each row on that page.
 * renderStep walks the same slice of keys to draw labels and bias values. Edits go straight into
 * draft.relations: a key gets an entry only once one of its buttons is pressed, and Clear removes
 * it again.
 */
package com.example.villagerecruits.client.faction;

import com.example.villagerecruits.network.S2CFactionEditorData;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.special.FactionStance;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Step 6. Optional: a faction with no statements is left to normal diplomacy.
 *
 * <p>The keys to rate are the factions listed in this world plus the two wildcards
 * ("normal" and "*"). Anything else already stored on the faction is kept and shown.</p>
 */
@OnlyIn(Dist.CLIENT)
public class StepRelationsScreen extends FactionWizardScreen {

    /** Rows shown per page. */
    private static final int ROWS = 6;

    /**
     * Empty until the first m_7856_ call, so renderStep draws no rows before then; page lives
     * outside the widgets, so an edit keeps the player on the same page.
     */
    private List<String> keys = List.of();
    private int page = 0;

    public StepRelationsScreen(FactionDraft draft) {
        super(draft, "Rivalries");
    }

    @Override protected int step() { return 6; }

    @Override
    protected String instruction() {
        return "Optional. How it feels about other factions. Leave it alone and normal "
             + "diplomacy decides, as it does for any village.";
    }

    @Override protected Screen previousScreen() { return new StepEquipmentScreen(draft); }
    @Override protected Screen nextScreen() { return new StepReviewScreen(draft); }

    /** The keys offered for rating, in the order the page shows them. */
    private List<String> buildKeys() {
        // A LinkedHashSet keeps first-seen order and drops repeats, so the two wildcards lead,
        // then listed factions in lower case, then stored keys not already present.
        LinkedHashSet<String> out = new LinkedHashSet<>();
        out.add("normal"); // ordinary villages
        out.add("*");      // everyone else
        for (S2CFactionEditorData.Archetype a : VRClientCache.editorArchetypes) {
            if (draft.existing && a.id().equals(draft.fullId())) continue; // no rivalry with itself
            out.add(a.id().toLowerCase(Locale.ROOT));
        }
        // Keys already stored on the faction but not listed above still show
        out.addAll(draft.relations.keySet());
        return new ArrayList<>(out);
    }

    /**
     * Creates an empty entry on first use; display code reads with get instead, so merely showing
     * a row adds nothing to draft.relations.
     */
    private FactionDraft.RelationDraft rel(String key) {
        return draft.relations.computeIfAbsent(key, k -> new FactionDraft.RelationDraft());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        keys = buildKeys();
        // Ceiling division: 13 keys give (13 + 5) / 6 = 3 pages, and zero keys still count as one;
        // the clamp pulls page back when the list has shrunk.
        int pages = Math.max(1, (keys.size() + ROWS - 1) / ROWS);
        if (page >= pages) page = pages - 1;

        int left = panelLeft();
        if (pages > 1) {
            m_142416_(new ExtendedButton(left + 210, contentTop() - 12, 20, 12,
                Component.m_237113_("<"), b -> { page = (page - 1 + pages) % pages; m_232761_(); }));
            m_142416_(new ExtendedButton(left + 280, contentTop() - 12, 20, 12,
                Component.m_237113_(">"), b -> { page = (page + 1) % pages; m_232761_(); }));
        }

        int y = contentTop() + 12;
        // Covers indices page * ROWS up to (page + 1) * ROWS, cut short on the last page;
        // renderStep uses the same bounds and 19-pixel spacing so labels sit beside their buttons.
        for (int i = page * ROWS; i < keys.size() && i < (page + 1) * ROWS; i++) {
            String key = keys.get(i);
            FactionDraft.RelationDraft r = draft.relations.get(key);
            FactionStance stance = r == null ? FactionStance.UNSET : r.initial;

            m_142416_(new ExtendedButton(left + 120, y, 64, 16,
                Component.m_237113_(stanceLabel(stance)),
                b -> { rel(key).initial = cycle(rel(key).initial); m_232761_(); }));

            // Bias moves in steps of 0.1
            m_142416_(new ExtendedButton(left + 190, y, 16, 16, Component.m_237113_("-"),
                b -> { rel(key).nudgeBias(-0.1); m_232761_(); }));
            m_142416_(new ExtendedButton(left + 240, y, 16, 16, Component.m_237113_("+"),
                b -> { rel(key).nudgeBias(0.1); m_232761_(); }));

            m_142416_(new ExtendedButton(left + 262, y, 38, 16, Component.m_237113_("Clear"),
                b -> { draft.relations.remove(key); m_232761_(); }));
            y += 19;
        }
    }

    /**
     * Four presses bring a row back to UNSET.
     */
    private static FactionStance cycle(FactionStance s) {
        return switch (s) {
            case UNSET -> FactionStance.ENEMY;
            case ENEMY -> FactionStance.NEUTRAL;
            case NEUTRAL -> FactionStance.ALLY;
            case ALLY -> FactionStance.UNSET;
        };
    }

    private static String stanceLabel(FactionStance s) {
        return switch (s) {
            case UNSET -> "-";
            case ENEMY -> "Enemy";
            case NEUTRAL -> "Neutral";
            case ALLY -> "Ally";
        };
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        g.m_280488_(f_96547_, "Start", left + 128, contentTop(), COL_TEXT);
        g.m_280488_(f_96547_, "Bias", left + 214, contentTop(), COL_TEXT);

        int pages = Math.max(1, (keys.size() + ROWS - 1) / ROWS);
        if (pages > 1) {
            g.m_280137_(f_96547_, (page + 1) + "/" + pages, left + 255, contentTop() - 10, COL_HINT);
        }

        int y = contentTop() + 12;
        for (int i = page * ROWS; i < keys.size() && i < (page + 1) * ROWS; i++) {
            String key = keys.get(i);
            FactionDraft.RelationDraft r = draft.relations.get(key);
            // An entry that exists but holds nothing still draws in the hint colour.
            boolean set = r != null && !r.isEmpty();
            g.m_280488_(f_96547_, trim(pretty(key), 21), left, y + 4,
                set ? COL_TEXT : COL_HINT);

            double bias = r == null ? 0.0 : r.bias;
            // Locale.ROOT and the sign flag give a fixed form such as +0.3, -0.5 or +0.0.
            g.m_280137_(f_96547_, String.format(Locale.ROOT, "%+.1f", bias),
                left + 223, y + 4, biasColour(bias));
            y += 19;
        }

        g.m_280488_(f_96547_, "Start = how they meet, once. Bias = a permanent tilt.",
            left, panelBottom() - 21, COL_HINT);
        g.m_280488_(f_96547_, "-1 born enemies ... +1 natural friends. Never a hard lock.",
            left, panelBottom() - 11, COL_HINT);
    }

    private static int biasColour(double bias) {
        if (bias > 0.0) return COL_OK;
        if (bias < 0.0) return COL_WARN;
        return COL_HINT;
    }

    private static String pretty(String key) {
        if ("normal".equals(key)) return "Ordinary villages";
        if ("*".equals(key)) return "Everyone else";
        return key;
    }

    /**
     * A 25-character key at max 21 shows its first 20 characters followed by ...
     */
    private static String trim(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max - 1) + "...";
    }
}
