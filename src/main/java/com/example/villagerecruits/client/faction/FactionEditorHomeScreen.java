/*
 * Lists the faction drafts held in VRClientCache.editorDrafts and lets the player start a new one,
 * edit one or delete one. Create opens StepNameScreen on a blank FactionDraft. Edit parses the
 * stored JSON text with InGameFactionPack.parseJson and opens StepNameScreen on FactionDraft.of.
 * Delete takes two clicks, tracked in confirmingDelete, and then sends C2SDeleteFaction to the
 * server. Buttons are built and text is drawn from the same map, in the same order and at the same
 * row offsets, so labels line up with their buttons. Rendering compares the cache's map by
 * reference with the one the widgets came from and rebuilds when it has been replaced.
 */
package com.example.villagerecruits.client.faction;

import com.example.villagerecruits.network.C2SDeleteFaction;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.special.datapack.InGameFactionPack;
import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * The entry point of the editor. It reads the drafts that {@link VRClientCache} holds and lists at
 * most {@link #MAX_ROWS} of them with Edit and Delete buttons; the rest are only counted.
 */
@OnlyIn(Dist.CLIENT)
public class FactionEditorHomeScreen extends Screen {

    private static final int MAX_ROWS = 5;

    /** The id awaiting a confirming second click before it is deleted for good. */
    private String confirmingDelete;
    /** The drafts map the widgets were last built from, to notice when the cache replaces it. */
    private java.util.Map<String, String> shown;

    public FactionEditorHomeScreen() {
        super(Component.m_237113_("Faction Editor"));
    }

    @Override
    protected void m_7856_() {
        // Kept by reference: the render check uses != on it, so only a replaced map triggers a
        // rebuild, and entries changed inside the same map are not noticed.
        shown = VRClientCache.editorDrafts;
        int cx = this.f_96543_ / 2;
        int left = cx - 150;
        // The same top as render uses, then 46 down. For example, a height of 240 gives max(16,
        // 20) + 46 = 66 for the Create button, and the rows start 30 below that.
        int y = Math.max(16, this.f_96544_ / 2 - 100) + 46;

        this.m_142416_(new ExtendedButton(left, y, 300, 20,
                Component.m_237113_("+ Create a new faction"), b -> {
                    if (this.f_96541_ != null) {
                        this.f_96541_.m_91152_(new StepNameScreen(FactionDraft.blank()));
                    }
                }));
        y += 30;

        int row = 0;
        // The map's iteration order decides which drafts get the MAX_ROWS rows; render walks the
        // same map, so the names match these buttons.
        for (var e : shown.entrySet()) {
            if (row >= MAX_ROWS) {
                break;
            }
            String id = e.getKey();
            this.m_142416_(new ExtendedButton(left + 190, y, 50, 20,
                    Component.m_237113_("Edit"), b -> open(id)));
            // Fixed when the row is built. The first click stores the id and rebuilds, so this row
            // then reads "Sure?" and its next click deletes. Only one id is held, so clicking
            // Delete on another row moves the confirmation there.
            boolean confirming = id.equals(confirmingDelete);
            this.m_142416_(new ExtendedButton(left + 245, y, 55, 20,
                    Component.m_237113_(confirming ? "Sure?" : "Delete"), b -> {
                        if (confirming) {
                            confirmingDelete = null;
                            // Nothing is removed locally. The row goes away only once
                            // VRClientCache.editorDrafts is replaced and the render check
                            // rebuilds.
                            VRNetwork.CHANNEL.sendToServer(new C2SDeleteFaction(id));
                        } else {
                            confirmingDelete = id;
                            m_232761_();
                        }
                    }));
            y += 24;
            row++;
        }

        this.m_142416_(new ExtendedButton(cx - 50, Math.max(16, this.f_96544_ / 2 - 100) + 195, 100, 20,
                Component.m_237113_("Close"), b -> m_7379_()));
    }

    private void open(String id) {
        // Reads the live cache rather than shown. A missing id or JSON that parses to null leaves
        // the player on this screen.
        String raw = VRClientCache.editorDrafts.get(id);
        JsonObject json = raw != null ? InGameFactionPack.parseJson(raw) : null;
        if (json != null && this.f_96541_ != null) {
            this.f_96541_.m_91152_(new StepNameScreen(FactionDraft.of(id, json)));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // The cached drafts map can be replaced while this screen is open; rebuild the rows to match.
        if (VRClientCache.editorDrafts != shown) {
            m_232761_();
        }
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        int top = Math.max(16, this.f_96544_ / 2 - 100);
        int left = cx - 150;

        g.m_280137_(this.f_96547_, "Faction Editor", cx, top, FactionWizardScreen.COL_TITLE);
        g.m_280137_(this.f_96547_, "Build a faction other villages can be founded as. It is saved as a normal", cx, top + 14, FactionWizardScreen.COL_HINT);
        g.m_280137_(this.f_96547_, "datapack in this world, so you can zip it up and share it.", cx, top + 24, FactionWizardScreen.COL_HINT);

        // Matches the first row position in the widget-building method: top + 46 for the Create
        // button, plus 30.
        int y = top + 46 + 30;
        if (shown.isEmpty()) {
            g.m_280488_(this.f_96547_, "No factions made here yet.", left, y + 6, FactionWizardScreen.COL_HINT);
        } else {
            int row = 0;
            for (var e : shown.entrySet()) {
                if (row >= MAX_ROWS) {
                    break;
                }
                g.m_280488_(this.f_96547_, displayName(e.getKey(), e.getValue()), left + 4, y + 6, FactionWizardScreen.COL_TEXT);
                y += 24;
                row++;
            }
            // For example, 8 drafts show 5 rows and then "+3 more (edit them as files)".
            if (shown.size() > MAX_ROWS) {
                g.m_280488_(this.f_96547_, "+" + (shown.size() - MAX_ROWS) + " more (edit them as files)", left + 4, y + 6, FactionWizardScreen.COL_HINT);
            }
        }
        super.m_88315_(g, mx, my, pt);
    }

    /** The first name in {@code name_pool} followed by the id, or just the id when there is none. */
    private String displayName(String id, String raw) {
        // Parsed again on each frame for each visible row.
        JsonObject json = InGameFactionPack.parseJson(raw);
        try {
            if (json == null || !json.has("name_pool")) {
                return id;
            }
            var pool = json.getAsJsonArray("name_pool");
            return pool.isEmpty() ? id : pool.get(0).getAsString() + "  (" + id + ")";
        } catch (Exception e) {
            return id;
        }
    }

    @Override
    public void m_7379_() {
        // Clearing here means FactionEditorSession.resume() returns null afterwards, so leaving
        // from the home screen drops any remembered wizard step.
        FactionEditorSession.clear();
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
