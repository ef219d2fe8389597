/*
 * Second wizard step: lets the player mark two capture corners, nudge the floor and roof, and, for
 * production buildings other than forge, mark a work area. Every button only sends a
 * C2SStructureSelection action with the draft's type and subtype. The selection itself lives in
 * VRClientCache, and this screen reads it there on every frame instead of keeping a copy. Because
 * a server answer can add or remove the box after the widgets exist, renderStep compares box
 * presence with lastHadBox and rebuilds so the nudge buttons follow. Advancing requires a box
 * within the size limit and an empty blocking list, unless the saved blocks are kept instead of
 * being re-captured.
 */
package com.example.villagerecruits.client.structure;

import com.example.villagerecruits.network.C2SStructureSelection;
import com.example.villagerecruits.network.VRClientCache;
import com.example.villagerecruits.network.VRNetwork;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Step 2: capture the blocks, fine-tune the floor and roof, and pick the production work area.
 *
 * <p>Each button sends its action to the server, which answers with the current selection.
 */
@OnlyIn(Dist.CLIENT)
public class StepStructureAreaScreen extends StructureWizardScreen {

    public StepStructureAreaScreen(StructureDraft draft) {
        super(draft, "Building Area");
    }

    @Override protected int step() { return 2; }

    @Override
    protected String instruction() {
        return "Stand in one corner of the building and press A, then in the opposite corner"
                + " and press B. Esc lets you walk there; /vrstructure brings you back.";
    }

    @Override protected Screen previousScreen() { return new StepStructureNameScreen(draft); }

    @Override
    protected Screen nextScreen() {
        // Towers and production buildings skip the village-type step and go straight to review.
        // StepStructureReviewScreen.previousScreen makes the same choice, so Back returns here.
        return (draft.isTower() || draft.isProduction()) ? new StepStructureReviewScreen(draft)
                : new StepStructureCategoriesScreen(draft);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Asks the server to resend the current selection, so the cached corners, box and messages
        // are filled in when the widgets are built.
        send(C2SStructureSelection.REFRESH);
        int left = panelLeft();
        // The 44-pixel offset leaves room for the two corner lines and the size line, which
        // renderStep draws at contentTop(), +12 and +28.
        int y = contentTop() + 44;
        int w = 96;
        m_142416_(new ExtendedButton(left, y, w, 20, Component.m_237113_("Corner A here"), b -> send(C2SStructureSelection.CORNER_A)));
        m_142416_(new ExtendedButton(left + w + 6, y, w, 20, Component.m_237113_("Corner B here"), b -> send(C2SStructureSelection.CORNER_B)));
        // The third button starts at left + 2 * (96 + 6) = left + 204, so the row spans 300
        // pixels.
        m_142416_(new ExtendedButton(left + 2 * (w + 6), y, w, 20, Component.m_237113_("Clear"), b -> send(C2SStructureSelection.CLEAR)));

        // This is read once, when the buttons are built. That is why renderStep rebuilds when box
        // presence changes.
        boolean hasBox = box() != null;
        // The nudge row sits at contentTop() + 88, just below the Floor Y / Roof Y line that
        // renderStep draws at +78.
        y += 44;
        // The floor pair sits at left and left + 76, and the roof pair at left + 158 and left +
        // 234. With 66-wide buttons this row also ends at left + 300.
        addNudge(left, y, "Floor  -", C2SStructureSelection.BOTTOM_DOWN, hasBox);
        addNudge(left + 76, y, "Floor  +", C2SStructureSelection.BOTTOM_UP, hasBox);
        addNudge(left + 158, y, "Roof  -", C2SStructureSelection.TOP_DOWN, hasBox);
        addNudge(left + 234, y, "Roof  +", C2SStructureSelection.TOP_UP, hasBox);

        // A forge has no work area, so the area row is only added for other production subtypes.
        // renderStep tests the same condition, so the summary text appears only when these buttons
        // do.
        if (draft.isProduction() && !"forge".equals(draft.subtype)) {
            // The area buttons sit at contentTop() + 114. renderStep draws the work-area summary
            // 26 pixels lower, beneath them.
            y += 26;
            int aw = 96;
            m_142416_(new ExtendedButton(left, y, aw, 20, Component.m_237113_("Area A here"), b -> send(C2SStructureSelection.AREA_A)));
            m_142416_(new ExtendedButton(left + aw + 6, y, aw, 20, Component.m_237113_("Area B here"), b -> send(C2SStructureSelection.AREA_B)));
            m_142416_(new ExtendedButton(left + 2 * (aw + 6), y, aw, 20, Component.m_237113_("Clear area"), b -> send(C2SStructureSelection.AREA_CLEAR)));
        }

        // Only an existing building offers the choice between re-capturing and keeping blocks. A
        // new draft from StructureDraft.blank keeps capture true. y + 26 places the toggle below
        // whichever row was added last.
        if (draft.existing) {
            m_142416_(new ExtendedButton(left, y + 26, PANEL_W, 20,
                    Component.m_237113_(draft.capture
                            ? "Blocks: re-capture from the selection above"
                            : "Blocks: keep the ones already saved"),
                    b -> {
                        // Turning capture off also lifts the gate in canAdvance and on the review
                        // screen's Save button, because both skip the selection checks when blocks
                        // are kept.
                        draft.capture = !draft.capture;
                        // Rebuild so the button label follows the new state.
                        m_232761_();
                    }));
        }
    }

    /**
     * Builds one 66-wide nudge button and stores enabled in its f_93623_ field. This is how the
     * nudges follow whether both corners exist.
     */
    private void addNudge(int x, int y, String label, int action, boolean enabled) {
        ExtendedButton button = new ExtendedButton(x, y, 66, 20, Component.m_237113_(label),
                b -> send(action));
        button.f_93623_ = enabled;
        m_142416_(button);
    }

    private void send(int action) {
        // Every packet carries subtypeOrEmpty(), so a non-production draft sends an empty subtype
        // whatever its subtype field holds.
        VRNetwork.CHANNEL.sendToServer(new C2SStructureSelection(action, draft.type, draft.subtypeOrEmpty()));
    }

    /** {@code {min, max}} of the capture, or null when a corner is missing. */
    private static long[][] box() {
        long[] min = VRClientCache.structureBoxMin;
        long[] max = VRClientCache.structureBoxMax;
        // Returns the cached arrays as they are. The result is null as soon as either end is
        // missing.
        return (min == null || max == null) ? null : new long[][] {min, max};
    }

    @Override
    protected boolean canAdvance() {
        // With capture off, the saved blocks are kept and the selection does not matter, so this
        // step never blocks.
        if (!draft.capture) return true;
        return sizeOk() && VRClientCache.structureBlocking.isEmpty();
    }

    @Override
    protected String blockedReason() {
        // The checks run in order: missing corners, then size, then the first blocking message.
        // When nothing blocks, the result is an empty string.
        if (box() == null) return "Set both corners.";
        if (!sizeOk()) return "Too big — no side may exceed 64 blocks.";
        List<String> blocking = VRClientCache.structureBlocking;
        return blocking.isEmpty() ? "" : blocking.get(0);
    }

    private static boolean sizeOk() {
        long[][] b = box();
        if (b == null) return false;
        for (int i = 0; i < 3; i++) {
            // Bounds are inclusive, so min 10 and max 73 give 64 blocks and pass, while max 74
            // gives 65 and fails. The x, y and z sides are all checked the same way.
            if (b[1][i] - b[0][i] + 1 > 64) return false;
        }
        return true;
    }

    @Override
    protected void renderStep(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // Rebuild when the server's answer adds or removes the box, so the nudge buttons follow.
        boolean hasBox = box() != null;
        // lastHadBox starts false, so the first frame that finds a box already cached causes one
        // rebuild.
        if (hasBox != lastHadBox) {
            lastHadBox = hasBox;
            m_232761_();
        }

        int left = panelLeft();
        int y = contentTop();
        long[] a = VRClientCache.structureCornerA;
        long[] b = VRClientCache.structureCornerB;
        g.m_280488_(this.f_96547_, "Corner A: " + describe(a), left, y, a == null ? COL_HINT : COL_TEXT);
        y += 12;
        g.m_280488_(this.f_96547_, "Corner B: " + describe(b), left, y, b == null ? COL_HINT : COL_TEXT);
        y += 16;

        long[][] box = box();
        if (box != null) {
            // Inclusive extents: corners at x 0 and x 4 give sx = 5. The volume is multiplied in
            // long.
            long sx = box[1][0] - box[0][0] + 1;
            long sy = box[1][1] - box[0][1] + 1;
            long sz = box[1][2] - box[0][2] + 1;
            g.m_280488_(this.f_96547_, "Size: " + sx + " x " + sy + " x " + sz
                            + "  (" + (sx * sy * sz) + " blocks)", left, y,
                    sizeOk() ? COL_OK : COL_WARN);
        } else {
            g.m_280488_(this.f_96547_, "Both corners are included in the capture.", left, y, COL_HINT);
        }

        // Fixed offsets, not the running y, keep these lines next to the button rows: +78 labels
        // the nudge row at +88, and +114 is the area row's base.
        y = contentTop() + 78;
        if (box != null) {
            g.m_280488_(this.f_96547_, "Floor Y " + box[0][1] + "        Roof Y " + box[1][1], left, y, COL_TEXT);
        } else {
            g.m_280488_(this.f_96547_, "Height controls need both corners.", left, y, COL_HINT);
        }
        y = contentTop() + 114;

        if (draft.isProduction() && !"forge".equals(draft.subtype)) {
            long[] amin = VRClientCache.structureAreaMin;
            long[] amax = VRClientCache.structureAreaMax;
            g.m_280488_(this.f_96547_, "Work area (green): " + (amin == null || amax == null
                    ? "not set — " + areaNoun()
                    : (amax[0] - amin[0] + 1) + " x " + (amax[2] - amin[2] + 1)),
                    left, y + 26, amin == null ? COL_WARN : COL_OK);
            // y moves past the work-area line, and past the capture toggle when editing, so the
            // hint lines below follow whichever rows exist.
            y += 26;
        }
        if (draft.existing) y += 26;

        g.m_280488_(this.f_96547_, "A corner is the block at your FEET — press Floor - to take the", left, y + 16, COL_HINT);
        g.m_280488_(this.f_96547_, "floor you are standing on. Entities are never captured.", left, y + 26, COL_HINT);

        // Blocking problems are listed first in the warning colour, then warnings. Each takes one
        // 10-pixel line, trimmed to the panel.
        int py = y + 44;
        for (String problem : VRClientCache.structureBlocking) {
            g.m_280488_(this.f_96547_, "✖ " + trim(problem), left, py, COL_WARN);
            py += 10;
        }
        for (String warn : VRClientCache.structureWarnings) {
            g.m_280488_(this.f_96547_, "! " + trim(warn), left, py, COL_HINT);
            py += 10;
        }
    }

    /** A single line, so a long warning never runs off the panel. */
    private String trim(String text) {
        // 288 pixels is the width limit. Text that already fits is returned unchanged, with no
        // ellipsis.
        int max = 288;
        if (this.f_96547_.m_92895_(text) <= max) return text;
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each step measures the whole candidate plus "...". The loop stops at the first
            // character that would push it past the limit.
            if (this.f_96547_.m_92895_(sb.toString() + c + "...") > max) break;
            sb.append(c);
        }
        return sb + "...";
    }

    private String areaNoun() {
        // Only farm and the pen animals get specific wording. Any other subtype, such as lumber or
        // mine, falls to the generic prompt.
        return switch (draft.subtype) {
            case "farm" -> "select the field to plow";
            case "wool", "cow" -> "select the pen";
            default -> "select where the worker works";
        };
    }

    /**
     * Box presence as last seen by renderStep. A change in it triggers a rebuild.
     */
    private boolean lastHadBox = false;

    private static String describe(long[] pos) {
        // Shows the three coordinates in array order, separated by commas.
        return pos == null ? "not set" : (pos[0] + ", " + pos[1] + ", " + pos[2]);
    }
}
