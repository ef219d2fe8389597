/*
 * Lets a player give a faction draft its display names, its data-file id and its weight, as the
 * first page of the wizard. The override of m_7856_ lays out the name box, one remove button per
 * listed name, the id box and the weight steppers, and renderStep draws labels at matching offsets
 * from contentTop(). Widgets write into the shared draft at once. The typed id waits in idText and
 * reaches draft.id, sanitized, only in nextScreen.
 */
package com.example.villagerecruits.client.faction;

import com.example.villagerecruits.network.S2CFactionEditorData;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.special.datapack.InGameFactionPack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/** Step 1: the display names, the file id, and how often this faction turns up. */
@OnlyIn(Dist.CLIENT)
public class StepNameScreen extends FactionWizardScreen {

    private EditBox nameField;
    private EditBox idField;
    /**
     * Null until the first m_7856_ call fills it; it lives outside idField, so the typed text
     * survives each m_232761_ call made after adding or removing a name.
     */
    private String idText;

    public StepNameScreen(FactionDraft draft) {
        super(draft, "Name & rarity");
    }

    @Override protected int step() { return 1; }

    @Override
    protected String instruction() {
        return "Name your faction. Each village founded as it picks one, so several "
             + "names means one culture with many towns.";
    }

    @Override protected Screen previousScreen() { return new FactionEditorHomeScreen(); }

    @Override protected Screen nextScreen() {
        draft.id = InGameFactionPack.sanitize(idText);
        return new StepBannerScreen(draft);
    }

    @Override protected boolean canAdvance() {
        return !draft.names.isEmpty() && idProblem() == null;
    }

    @Override
    protected String blockedReason() {
        if (draft.names.isEmpty()) return "Add at least one name.";
        return idProblem();
    }

    /**
     * Returns null when the id is acceptable, else the message to show; before the first m_7856_
     * call idText is null and nothing is reported. The clash check is skipped for an existing
     * draft, whose id box is locked.
     */
    private String idProblem() {
        if (idText == null) return null;
        String id = InGameFactionPack.sanitize(idText);
        if (id == null) return "File name: lowercase letters, numbers, _ and - only.";
        if (!draft.existing && VRClientCache.editorDrafts.containsKey(id))
            return "A faction called '" + id + "' already exists here.";
        return null;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft(), y = contentTop();

        nameField = new EditBox(f_96547_, left, y + 10, 230, 16, Component.m_237113_("name"));
        nameField.m_94199_(48);
        m_142416_(nameField);
        m_142416_(new ExtendedButton(left + 235, y + 10, 65, 16,
                Component.m_237113_("Add"), b -> addName()));

        // The names already on the list, each with its own remove button
        int rowY = y + 32;
        // Capped at MAX_NAMES so the remove buttons pair one for one with the rows renderStep
        // draws from y + 32 in steps of 11; index is copied because the lambda needs a final
        // value.
        for (int i = 0; i < draft.names.size() && i < FactionDraft.MAX_NAMES; i++) {
            int index = i;
            m_142416_(new ExtendedButton(left + 285, rowY - 1, 15, 13,
                    Component.m_237113_("x"), b -> {
                draft.names.remove(index);
                m_232761_();
            }));
            rowY += 11;
        }

        // Seeds idText only the first time, from draft.id or an empty string, so later rebuilds
        // keep what the player typed.
        if (idText == null) idText = draft.id == null ? "" : draft.id;
        int idY = y + 92;
        idField = new EditBox(f_96547_, left + 60, idY, 140, 16, Component.m_237113_("id"));
        idField.m_94199_(32);
        idField.m_94144_(idText);
        idField.m_94151_(v -> idText = v);
        // Only a faction that has not been saved yet may choose its file name
        idField.m_94186_(!draft.existing);
        m_142416_(idField);

        // Weight steppers, kept between 1 and 100
        int wY = y + 114;
        m_142416_(new ExtendedButton(left + 60, wY, 20, 16,
                Component.m_237113_("-"), b -> draft.weight = Math.max(1, draft.weight - 1)));
        m_142416_(new ExtendedButton(left + 105, wY, 20, 16,
                Component.m_237113_("+"), b -> draft.weight = Math.min(100, draft.weight + 1)));
    }

    /**
     * Ignores blank text, a full list and an exact repeat; equals is case-sensitive, so Oakford
     * and oakford both go in. Adding "  Oakford " stores "Oakford" and, on a new draft with a
     * blank id box, fills idText from FactionDraft.idFromName.
     */
    private void addName() {
        String name = nameField.m_94155_().trim();
        if (name.isEmpty() || draft.names.size() >= FactionDraft.MAX_NAMES) return;
        if (draft.names.contains(name)) return;
        draft.names.add(name);
        // For a new faction with no file name yet, suggest one from this name
        if (!draft.existing && idText.isBlank()) idText = FactionDraft.idFromName(name);
        nameField.m_94144_("");
        m_232761_();
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Key code 257 while nameField reports m_93696_ adds the typed name and returns true, so
        // the superclass never sees that key.
        if (key == 257 && nameField != null && nameField.m_93696_()) {
            addName();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft(), y = contentTop();

        g.m_280488_(f_96547_, "Display names", left, y, COL_TEXT);
        int rowY = y + 32;
        if (draft.names.isEmpty()) {
            g.m_280488_(f_96547_, "(none yet)", left + 4, rowY, COL_HINT);
        } else {
            for (int i = 0; i < draft.names.size() && i < FactionDraft.MAX_NAMES; i++) {
                g.m_280488_(f_96547_, "- " + draft.names.get(i), left + 4, rowY, COL_OK);
                rowY += 11;
            }
            // Names past the fifth are not listed but stay in the draft
            if (draft.names.size() > FactionDraft.MAX_NAMES) {
                g.m_280488_(f_96547_, "+" + (draft.names.size() - FactionDraft.MAX_NAMES) + " more, kept as they are",
                        left + 4, rowY, COL_HINT);
            }
        }

        g.m_280488_(f_96547_, "File name", left, y + 96, COL_TEXT);
        String id = InGameFactionPack.sanitize(idText);
        g.m_280488_(f_96547_, id == null ? "" : "= " + InGameFactionPack.fullId(id),
                left + 205, y + 96, COL_HINT);

        g.m_280488_(f_96547_, "Weight", left, y + 118, COL_TEXT);
        g.m_280137_(f_96547_, String.valueOf(draft.weight), left + 95, y + 118, COL_TEXT);
        g.m_280488_(f_96547_, rarityLine(), left + 132, y + 118, COL_HINT);

        g.m_280488_(f_96547_, chanceLine(), left, y + 134, COL_HINT);
    }

    /** This faction's weight as a share of all available special factions. */
    private String rarityLine() {
        // This faction's own saved entry is skipped because draft.weight is added separately below
        // and would otherwise count twice.
        int others = 0;
        for (S2CFactionEditorData.Archetype a : VRClientCache.editorArchetypes) {
            if (!a.available()) continue;
            if (draft.existing && a.id().equals(draft.fullId())) continue;
            others += a.weight();
        }
        int total = others + draft.weight;
        if (total <= 0) return "";
        // With others at 30 and weight 10 the share is 10 / 40 = 0.25, giving about 1 in 4; with
        // weight 20 against 10 the share is 0.67, 1 / 0.67 rounds to 2, and max keeps 2 as the
        // floor.
        double share = (double) draft.weight / total;
        if (share >= 0.999) return "all special villages";
        return "about 1 in " + Math.max(2, Math.round(1.0 / share)) + " special villages";
    }

    /**
     * Notes that the share above only applies to special villages, whose frequency
     * is set by {@code specialFactionChance}.
     */
    private String chanceLine() {
        // The chance is a fraction, so 0.25 prints as 25.0%.
        double chance = VRClientCache.editorSpecialChance;
        if (chance >= 0.999) return "Every village is special, so that share is of the whole map.";
        return String.format(
            "...but only %.1f%% of villages are special at all (specialFactionChance, politics.toml).",
            chance * 100.0);
    }
}
