/*
 * First wizard step: sets the draft's id, its type and, for production, its subtype. The id box
 * writes a lower-cased, trimmed copy into the draft on every change. The type and subtype buttons
 * set the draft and rebuild, so the ▶ marker moves and the subtype rows appear or vanish.
 * Advancing needs an id that InGameStructurePack.sanitize accepts. renderStep previews the full
 * key and warns when a new id matches one already listed in VRClientCache.structureDrafts.
 */
package com.example.villagerecruits.client.structure;

import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.structures.ingame.InGameStructurePack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/** Step 1: what the building is called, what kind it is, and what it produces. */
@OnlyIn(Dist.CLIENT)
public class StepStructureNameScreen extends StructureWizardScreen {

    private EditBox idBox;

    public StepStructureNameScreen(StructureDraft draft) {
        super(draft, "New Building");
    }

    @Override protected int step() { return 1; }

    @Override
    protected String instruction() {
        return "Give the building an id and say what it is. Houses and workplaces get built on"
                + " village plots, production buildings have a worker, a tower is a village centre.";
    }

    @Override protected Screen previousScreen() { return new StructureEditorHomeScreen(); }

    @Override protected Screen nextScreen() { return new StepStructureAreaScreen(draft); }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        int y = contentTop() + 12;

        idBox = new EditBox(this.f_96547_, left, y, PANEL_W, 20, Component.m_237113_("id"));
        idBox.m_94199_(32);
        idBox.m_94144_(draft.id);
        // Passes !draft.existing, which keeps the id fixed when an existing building is edited, as
        // StructureDraft describes.
        idBox.m_94186_(!draft.existing);
        // The draft holds the normalised text, so "  Barn " is stored as "barn". sanitize is
        // applied later, in canAdvance and wherever the key is shown.
        idBox.m_94151_(s -> draft.id = s.toLowerCase(java.util.Locale.ROOT).trim());
        m_142416_(idBox);
        y += 46;

        int w = 70;
        int i = 0;
        for (String type : InGameStructurePack.TYPES) {
            boolean on = draft.type.equals(type);
            // Type buttons are 70 wide and spaced 76 apart in a single row.
            m_142416_(new ExtendedButton(left + i * (w + 6), y, w, 20,
                    Component.m_237113_((on ? "▶ " : "") + label(type)),
                    b -> {
                        draft.type = type;
                        m_232761_();
                    }));
            i++;
        }

        if (draft.isProduction()) {
            y += 40;
            int sw = 96;
            // Subtypes go in rows of three.
            int j = 0;
            for (String sub : InGameStructurePack.SUBTYPES) {
                boolean on = draft.subtype.equals(sub);
                // j % 3 picks the column and j / 3 the row. The fourth subtype (j = 3) lands in
                // column 0, one 24-pixel row lower.
                m_142416_(new ExtendedButton(left + (j % 3) * (sw + 6), y + (j / 3) * 24, sw, 20,
                        Component.m_237113_((on ? "▶ " : "") + subLabel(sub)),
                        b -> {
                            draft.subtype = sub;
                            m_232761_();
                        }));
                j++;
            }
        }
    }

    /**
     * Any subtype not listed, including forge, reads as Forge.
     */
    private static String subLabel(String sub) {
        return switch (sub) {
            case "lumber" -> "Lumber";
            case "mine" -> "Mine";
            case "wool" -> "Sheep";
            case "farm" -> "Wheat";
            case "cow" -> "Cows";
            default -> "Forge";
        };
    }

    /**
     * Any type not matched reads as Tower.
     */
    private static String label(String type) {
        return switch (type) {
            case "house" -> "House";
            case "work" -> "Work";
            case "production" -> "Produce";
            default -> "Tower";
        };
    }

    @Override
    protected boolean canAdvance() {
        // sanitize returns null for ids it rejects. blockedReason then tells an empty id apart
        // from a malformed one.
        return InGameStructurePack.sanitize(draft.id) != null;
    }

    @Override
    protected String blockedReason() {
        return (draft.id == null || draft.id.isBlank())
                ? "Type an id for the building."
                : "Lowercase letters, numbers, _ and - only (max 32).";
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        int left = panelLeft();
        int y = contentTop();

        g.m_280488_(this.f_96547_, "Id", left, y, COL_TEXT);
        y += 32;
        // fullKey receives the sanitized id. "-" is shown when there is none.
        String key = InGameStructurePack.sanitize(draft.id) != null
                ? InGameStructurePack.fullKey(InGameStructurePack.sanitize(draft.id)) : "-";
        g.m_280488_(this.f_96547_, "Known everywhere as: " + key, left, y, COL_HINT);
        y += 14;
        g.m_280488_(this.f_96547_, "Type", left, y, COL_TEXT);
        y += 46;
        g.m_280488_(this.f_96547_, typeHint(), left, y, COL_HINT);
        if (draft.isProduction()) {
            g.m_280488_(this.f_96547_, "Produces", left, y + 22, COL_TEXT);
            g.m_280488_(this.f_96547_, subHint(), left, y + 84, COL_HINT);
            y += 84;
        }
        // Only a new draft is warned. taken compares sanitized ids, and an id that fails sanitize
        // is never reported as taken.
        if (!draft.existing && taken(draft.id)) {
            g.m_280488_(this.f_96547_, "That id already exists — saving will overwrite it.", left, y + 14, COL_WARN);
        }
    }

    private String typeHint() {
        return switch (draft.type) {
            case "house" -> "House: where villagers live. Its beds raise the village population cap.";
            case "work" -> "Workplace: a job building placed on a city plot.";
            case "production" -> "Production: a worker lives here and makes a material for the village.";
            default -> "Tower: the centre a new village is founded around. Not plot-based.";
        };
    }

    private String subHint() {
        return switch (draft.subtype) {
            case "lumber" -> "Lumberjack: fells and replants trees in its work area. Wood.";
            case "mine" -> "Miner: digs a shaft straight down from the middle of the building.";
            case "wool" -> "Shepherd: keeps and shears sheep in a pen. Wool and mutton.";
            case "farm" -> "Farmer: plows and harvests a field. Bread for the villagers.";
            case "cow" -> "Rancher: keeps cows in a pen. Leather and beef.";
            default -> "Forge: no worker. Smelts raw ore into ingots on its own.";
        };
    }

    private static boolean taken(String id) {
        String clean = InGameStructurePack.sanitize(id);
        if (clean == null) return false;
        // Compares against the ids in the client's cached draft list.
        return VRClientCache.structureDrafts.stream().anyMatch(e -> e.id().equals(clean));
    }
}
