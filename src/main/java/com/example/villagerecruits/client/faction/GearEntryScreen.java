/*
 * Edits one GearDraft in place: its itemId, its tier, its cost map keyed by cost id, and its
 * ammoId. The picker screens get a callback that writes into the same entry and a supplier that
 * builds a new GearEntryScreen from the same draft, slot, entry and fresh flag, so a round trip
 * keeps what was chosen. Changes land on the entry object at once. For a piece being edited, that
 * object is the one already in the slot's list, so Cancel returns to the list without undoing
 * them. Done adds a fresh piece to the slot list and opens GearListScreen. Widget rows and the
 * text drawn in renderStep use matching offsets from contentTop.
 */
package com.example.villagerecruits.client.faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * One piece of gear: what it is, the tier that unlocks it, what it costs and, for ranged weapons,
 * its ammo. Reached either by adding a piece or by choosing one to edit; a new piece joins the
 * slot's list when Done is pressed.
 */
@OnlyIn(Dist.CLIENT)
public class GearEntryScreen extends FactionWizardScreen {

    /** Cost rows shown with their own buttons; any further ones are only counted. */
    private static final int MAX_COST_ROWS = 4;

    private final GearSlot slot;
    private final FactionDraft.GearDraft entry;
    /**
     * True while the entry is not yet in the slot's list. It is passed through every picker round
     * trip, so Done still knows to add it.
     */
    private final boolean fresh;

    public GearEntryScreen(FactionDraft draft, GearSlot slot, FactionDraft.GearDraft entry, boolean fresh) {
        super(draft, slot.label());
        this.slot = slot;
        this.entry = entry;
        this.fresh = fresh;
    }

    @Override
    protected String subtitle() {
        return "Equipment > " + slot.label() + " > " + (fresh ? "new piece" : "edit");
    }

    @Override
    protected String instruction() {
        return "Pick the item, the tier the village must reach to buy it, and what it pays. No cost means free.";
    }

    @Override
    protected Screen previousScreen() {
        return new GearListScreen(draft, slot);
    }

    @Override
    protected String nextLabel() {
        return "Done";
    }

    @Override
    protected String backLabel() {
        return "< Cancel";
    }

    @Override
    protected boolean canAdvance() {
        // A blank item keeps Done inactive, since the base frame sets the Next button's active
        // flag from this on each frame and shows blockedReason below.
        return !entry.itemId.isBlank();
    }

    @Override
    protected String blockedReason() {
        return "Pick an item first.";
    }

    @Override
    protected void onNext() {
        List<FactionDraft.GearDraft> list = slot.listIn(draft);
        // An edited piece is already in the list; only a new one is added, and only once.
        if (fresh && !list.contains(entry)) {
            list.add(entry);
        }
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(new GearListScreen(draft, slot));
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        int y = contentTop();

        this.m_142416_(new ExtendedButton(left + 150, y, 150, 16,
                Component.m_237113_(entry.itemId.isBlank() ? "Pick an item..." : "Change item"), b -> {
                    if (this.f_96541_ == null) {
                        return;
                    }
                    // The item picker writes ItemPickerScreen.idOf(stack) into entry.itemId, and
                    // the supplier reopens this screen on the same entry.
                    this.f_96541_.m_91152_(new ItemPickerScreen(draft,
                            "Pick the " + slot.label().toLowerCase(Locale.ROOT),
                            stack -> entry.itemId = ItemPickerScreen.idOf(stack),
                            () -> new GearEntryScreen(draft, slot, entry, fresh)));
                }));

        // One button per tier; the current tier is marked with "> ".
        y += 22;
        // Three buttons at left+150, +202 and +254. A tier outside 1..3 leaves none marked, and
        // tierHint falls to its default text.
        for (int level = 1; level <= 3; level++) {
            // A copy of the loop variable, because a lambda can capture only an effectively final
            // local.
            int tier = level;
            boolean on = entry.tier == level;
            this.m_142416_(new ExtendedButton(left + 150 + (level - 1) * 52, y, 46, 16,
                    Component.m_237113_((on ? "> " : "") + "Tier " + level), b -> {
                        entry.tier = tier;
                        m_232761_();
                    }));
        }

        // Cost rows start here to match renderCost, which draws at contentTop + 50 + 14.
        y = contentTop() + 64;

        // Copied to a list for indexing. Its order comes from the same map renderCost walks, so
        // each -/+/Remove row sits beside its label.
        List<String> keys = new ArrayList<>(entry.cost.keySet());
        for (int i = 0; i < keys.size() && i < MAX_COST_ROWS; i++) {
            String key = keys.get(i);
            this.m_142416_(new ExtendedButton(left + 150, y, 16, 14,
                    Component.m_237113_("-"), b -> nudge(key, -1)));
            this.m_142416_(new ExtendedButton(left + 192, y, 16, 14,
                    Component.m_237113_("+"), b -> nudge(key, 1)));
            this.m_142416_(new ExtendedButton(left + 214, y, 50, 14,
                    Component.m_237113_("Remove"), b -> {
                        entry.cost.remove(key);
                        m_232761_();
                    }));
            y += 16;
        }
        // The add button is hidden once four or more keys exist. Keys beyond the fourth get no
        // buttons and are only counted.
        if (entry.cost.size() < MAX_COST_ROWS) {
            this.m_142416_(new ExtendedButton(left + 150, y, 114, 14,
                    Component.m_237113_("+ Add a cost"), b -> {
                        if (this.f_96541_ == null) {
                            return;
                        }
                        // The cost key picker gets the entry itself and the same rebuild supplier
                        // used by the item picker.
                        this.f_96541_.m_91152_(new CostKeyPickerScreen(draft, entry,
                                () -> new GearEntryScreen(draft, slot, entry, fresh)));
                    }));
        }

        // Ammo controls are only offered for the slot that uses ammo.
        if (slot.usesAmmo()) {
            // The same y that renderAmmo uses, 22 above the Back and Done row.
            int ammoY = panelBottom() - 22;
            this.m_142416_(new ExtendedButton(left + 150, ammoY, 100, 14,
                    Component.m_237113_(entry.ammoId == null ? "Set ammo..." : "Change ammo"), b -> {
                        if (this.f_96541_ == null) {
                            return;
                        }
                        this.f_96541_.m_91152_(new ItemPickerScreen(draft, "Pick the ammo item",
                                stack -> entry.ammoId = ItemPickerScreen.idOf(stack),
                                () -> new GearEntryScreen(draft, slot, entry, fresh)));
                    }));
            // Shown only while an ammo id is set. Clearing it and rebuilding removes this button
            // and turns the label back to "Set ammo...".
            if (entry.ammoId != null) {
                this.m_142416_(new ExtendedButton(left + 254, ammoY, 46, 14,
                        Component.m_237113_("None"), b -> {
                            entry.ammoId = null;
                            m_232761_();
                        }));
            }
        }
    }

    /** Changes a cost by {@code delta}, capped at 999; zero or less drops the key rather than storing it. */
    private void nudge(String key, int delta) {
        // Called only for keys that have a row. For example, a cost of 1 nudged by -1 gives 0 and
        // the key is dropped, while 999 nudged by +1 gives 1000 and is stored as 999.
        int value = entry.cost.getOrDefault(key, 0) + delta;
        if (value <= 0) {
            entry.cost.remove(key);
        } else {
            entry.cost.put(key, Math.min(999, value));
        }
        // The rows, and whether "+ Add a cost" appears, depend on the key set, so the widgets are
        // built again.
        m_232761_();
    }

    @Override
    protected void renderStep(GuiGraphics g, int mx, int my, float pt) {
        int left = panelLeft();
        int y = contentTop();

        g.m_280488_(this.f_96547_, "Item", left, y + 4, COL_TEXT);
        ItemStack stack = entry.stack();
        if (!stack.m_41619_()) {
            g.m_280480_(stack, left + 34, y);
        }
        // Three cases: no item yet; an item that resolves, shown as its label in green; and an
        // unresolved id, shown raw in the warning colour starting where the icon would sit.
        if (entry.itemId.isBlank()) {
            g.m_280488_(this.f_96547_, "(none yet)", left + 56, y + 4, COL_HINT);
        } else if (entry.resolves()) {
            g.m_280488_(this.f_96547_, trim(entry.itemLabel(), 12), left + 56, y + 4, COL_OK);
        } else {
            g.m_280488_(this.f_96547_, trim(entry.itemId, 14), left + 34, y + 4, COL_WARN);
        }

        g.m_280488_(this.f_96547_, "Tier", left, y + 26, COL_TEXT);
        g.m_280488_(this.f_96547_, tierHint(), left, y + 40, COL_HINT);

        g.m_280488_(this.f_96547_, "Cost", left, y + 50, COL_TEXT);
        renderCost(g, left, y + 50);

        if (slot.usesAmmo()) {
            renderAmmo(g, left);
        }
    }

    private String tierHint() {
        // The default covers tier 3 and any other value.
        return switch (entry.tier) {
            case 1 -> "From the start. Cover tier 1 to see them armed early.";
            case 2 -> "Once the village has built a mine.";
            default -> "Late: needs a mine and a forge. Until then, vanilla gear.";
        };
    }

    private void renderCost(GuiGraphics g, int left, int y) {
        if (entry.cost.isEmpty()) {
            g.m_280488_(this.f_96547_, "Free - they get it for nothing.", left, y + 14, COL_HINT);
            return;
        }
        int i = 0;
        int rowY = y + 14;
        for (Map.Entry<String, Integer> e : entry.cost.entrySet()) {
            // The post-increment lets i = 0..3 draw and breaks on the fifth entry, matching
            // MAX_COST_ROWS.
            if (i++ >= MAX_COST_ROWS) {
                break;
            }
            // Keys CostKeys does not know are drawn in the warning colour and marked "never
            // buyable" instead of showing what produces them.
            boolean known = CostKeys.isKnown(e.getKey());
            g.m_280488_(this.f_96547_, trim(CostKeys.label(e.getKey()), 16), left, rowY + 3, known ? COL_TEXT : COL_WARN);
            // Centred at left+183, in the gap between the - button (150..166) and the + button
            // (192..208).
            g.m_280137_(this.f_96547_, String.valueOf(e.getValue()), left + 183, rowY + 3, COL_TEXT);
            g.m_280488_(this.f_96547_, known ? CostKeys.producedBy(e.getKey()) : "never buyable", left + 84, rowY + 3,
                    known ? COL_HINT : COL_WARN);
            rowY += 16;
        }
        // For example, 6 cost keys draw 4 rows and then "+2 more in the file".
        if (entry.cost.size() > MAX_COST_ROWS) {
            g.m_280488_(this.f_96547_, "+" + (entry.cost.size() - MAX_COST_ROWS) + " more in the file", left, rowY + 3, COL_HINT);
        }
    }

    private void renderAmmo(GuiGraphics g, int left) {
        int y = panelBottom() - 22;
        g.m_280488_(this.f_96547_, "Ammo", left, y + 3, COL_TEXT);
        if (entry.ammoId == null) {
            g.m_280488_(this.f_96547_, "None - for guns that need it", left + 40, y + 3, COL_HINT);
        } else {
            g.m_280488_(this.f_96547_, trim(CostKeys.label(entry.ammoId), 20), left + 40, y + 3, COL_OK);
        }
    }

    private static String trim(String s, int max) {
        // Keeps max - 1 characters and appends "...". With max 12, an 18-character label becomes
        // 11 characters plus "...", 14 in all.
        return s.length() <= max ? s : s.substring(0, max - 1) + "...";
    }
}
