/*
 * Lists up to five synced structure drafts above a button that starts a blank capture, and gives
 * each draft Edit, Verify and Delete buttons plus drawn name, type and status text. The widgets
 * are built from a snapshot of VRClientCache.structureDrafts kept in shown. Each frame the render
 * compares that reference with the cache and rebuilds when a new list object has arrived, so the
 * buttons and the text describe the same list. Edit and capture open the name step of the wizard,
 * while Verify and Delete send a C2SStructureAction with the draft id and rely on the server's
 * next sync.
 */
package com.example.villagerecruits.client.structure;

import com.example.villagerecruits.network.C2SStructureAction;
import com.example.villagerecruits.network.S2CStructureEditorData;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;
import com.example.villagerecruits.structures.ingame.InGameStructurePack;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Hub of the in-game structure editor: lists the drafts synced into {@link VRClientCache}
 * (Edit / Verify / Delete per row) and starts a new capture with {@link StepStructureNameScreen}.
 */
@OnlyIn(Dist.CLIENT)
public class StructureEditorHomeScreen extends Screen {
    /**
     * Caps both the button rows built in init and the text rows drawn in render, so the two stay
     * in step; with seven drafts five rows show and render adds "+2 more".
     */
    private static final int MAX_ROWS = 5;
    /** First click arms a delete, second confirms — no accidental wipe of a wall. */
    private String confirmingDelete = null;
    /**
     * Compared by identity in render, not by contents, so only a replaced cache list triggers a
     * rebuild.
     */
    private List<S2CStructureEditorData.Entry> shown;

    public StructureEditorHomeScreen() {
        super(Component.m_237113_("Building Editor"));
    }

    @Override
    protected void m_7856_() {
        shown = VRClientCache.structureDrafts;
        int cx = this.f_96543_ / 2;
        int x = cx - 150;
        // Offset 46 below the same top that render computes, leaving room for the title and two
        // hint lines; rows start 30 lower, matching top + 46 + 30 in render.
        int y = Math.max(16, this.f_96544_ / 2 - 100) + 46;

        this.m_142416_(new ExtendedButton(x, y, 300, 20,
                Component.m_237113_("+ Capture a new building"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new StepStructureNameScreen(StructureDraft.blank()));
            }
        }));
        y += 30;
        int rows = 0;
        for (S2CStructureEditorData.Entry e : this.shown) {
            if (rows >= MAX_ROWS) break;
            // Row buttons sit at x+150, x+199 and x+253 with widths 45, 50 and 47, so Delete ends
            // at x+300 and the left half stays free for the drawn id and status.
            this.m_142416_(new ExtendedButton(x + 150, y, 45, 20, Component.m_237113_("Edit"), b -> open(e)));
            ExtendedButton verify = new ExtendedButton(x + 199, y, 50, 20,
                    Component.m_237113_("Verify"), b -> {
                // Action code 1 asks the server to verify this id; the editor then closes and
                // forgets any resumable step instead of waiting for a reply.
                VRNetwork.CHANNEL.sendToServer(new C2SStructureAction(1, e.id()));
                StructureEditorSession.clear();
                if (this.f_96541_ != null) this.f_96541_.m_91152_(null);
            });
            verify.f_93623_ = e.hasNbt(); // nothing captured to verify until it has blocks
            this.m_142416_(verify);
            // Read once at build time, so this row's label and click behaviour change only after a
            // rebuild; the field holds one id, so arming another row moves the confirmation there.
            boolean confirming = e.id().equals(this.confirmingDelete);
            this.m_142416_(new ExtendedButton(x + 253, y, 47, 20,
                    Component.m_237113_(confirming ? "Sure?" : "Delete"), b -> {
                if (confirming) {
                    this.confirmingDelete = null;
                    VRNetwork.CHANNEL.sendToServer(new C2SStructureAction(0, e.id()));
                    // the list is rebuilt once a new sync replaces the cached drafts
                } else {
                    this.confirmingDelete = e.id();
                    this.m_232761_(); // rebuild the widgets so the row shows "Sure?"
                }
            }));
            y += 24;
            rows++;
        }

        // Positioned from top alone, not from the number of rows shown.
        this.m_142416_(new ExtendedButton(cx - 50, Math.max(16, this.f_96544_ / 2 - 100) + 148 + 47,
                100, 20, Component.m_237113_("Close"), b -> this.m_7379_()));
    }

    /** Opens the name step of the wizard for this draft. */
    private void open(S2CStructureEditorData.Entry entry) {
        if (this.f_96541_ == null) return;
        this.f_96541_.m_91152_(new StepStructureNameScreen(StructureDraft.of(entry)));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        if (VRClientCache.structureDrafts != shown) this.m_232761_(); // fresh sync landed
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        int top = Math.max(16, this.f_96544_ / 2 - 100);
        int x = cx - 150;
        g.m_280137_(this.f_96547_, "Building Editor", cx, top, StructureWizardScreen.COL_TITLE);
        g.m_280137_(this.f_96547_, "Turn a building you made into one the villages build themselves. It is", cx, top + 14, StructureWizardScreen.COL_HINT);
        g.m_280137_(this.f_96547_, "saved as a normal datapack in this world, so you can zip it up and share it.", cx, top + 24, StructureWizardScreen.COL_HINT);

        int y = top + 46 + 30;
        if (!this.shown.isEmpty()) {
            int rows = 0;
            for (S2CStructureEditorData.Entry e : this.shown) {
                if (rows >= MAX_ROWS) break;
                g.m_280488_(this.f_96547_, e.id() + "  (" + e.type() + ")", x + 2, y + 1, StructureWizardScreen.COL_TEXT);
                g.m_280488_(this.f_96547_, status(e), x + 2, y + 11, statusColour(e));
                y += 24;
                rows++;
            }
            if (this.shown.size() > MAX_ROWS) {
                g.m_280488_(this.f_96547_, "+" + (this.shown.size() - MAX_ROWS) + " more (edit them as files)", x + 2, y + 6, StructureWizardScreen.COL_HINT);
            }
        } else {
            g.m_280488_(this.f_96547_, "No buildings made here yet.", x, y + 6, StructureWizardScreen.COL_HINT);
        }
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }

    /**
     * Checked in order: a draft without captured blocks reports that whatever its verified flag,
     * towers get wording saying they are built anyway, and other types depend only on verified.
     */
    private static String status(S2CStructureEditorData.Entry e) {
        if (!e.hasNbt()) return "no blocks saved";
        if (InGameStructurePack.isTower(e.type())) {
            // Towers are built even when unverified; verifying only fixes their facing.
            return e.verified() ? "verified" : "built without verifying (verify to fix its facing)";
        }
        return e.verified() ? "verified \u2014 villages build it" : "not verified \u2014 villages skip it";
    }

    /**
     * Unlike status, this ignores hasNbt, so an unverified non-tower with no blocks still gets the
     * warning colour.
     */
    private static int statusColour(S2CStructureEditorData.Entry e) {
        if (e.verified()) return StructureWizardScreen.COL_OK;
        return InGameStructurePack.isTower(e.type()) ? StructureWizardScreen.COL_HINT : StructureWizardScreen.COL_WARN;
    }

    @Override
    public void m_7379_() {
        StructureEditorSession.clear(); // closing the editor ends the flow — don't auto-resume
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
