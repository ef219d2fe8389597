/*
 * Wizard step 2: previews the draft's banner and shows the player's inventory in a 9-wide grid. A
 * click on a slot hands that stack to draft.copyBannerFrom, whose result decides whether the click
 * is taken. The random-banner button clears the banner data, and renderStep reads a null
 * bannerBase as random. renderGrid and m_6375_ compute the same cell rectangles, so a layout
 * change must be made in both. Back and next each build a fresh screen around the same draft.
 */
package com.example.villagerecruits.client.faction;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.widget.ExtendedButton;

/**
 * Picks the faction's banner by clicking one in the player's inventory, or
 * leaves it random per village.
 */
@OnlyIn(Dist.CLIENT)
public class StepBannerScreen extends FactionWizardScreen {

    /**
     * Cell pitch of 18 pixels: a 16-pixel icon plus a 2-pixel gap.
     */
    private static final int SLOT = 18;
    private static final int COLS = 9;

    public StepBannerScreen(FactionDraft draft) {
        super(draft, "Banner");
    }

    @Override protected int step() { return 2; }

    @Override
    protected String instruction() {
        return "Make a banner at a loom, then click it below. Every village of this faction flies it.";
    }

    @Override protected Screen previousScreen() { return new StepNameScreen(draft); }
    @Override protected Screen nextScreen() { return new StepColorsScreen(draft); }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int left = panelLeft();
        int y = contentTop();
        this.m_142416_(new ExtendedButton(left + 120, y + 28, 170, 16,
                Component.m_237113_("Use a random banner"), b -> {
            // Layers are cleared along with the base, so no stale layers stay in a draft that now
            // reads as random.
            draft.bannerBase = null;
            draft.bannerLayers.clear();
        }));
    }

    private int gridLeft() { return panelLeft() + 69; }
    /**
     * The grid starts 60 pixels below the content top, under the preview and the 'Your inventory'
     * label drawn at y + 48.
     */
    private int gridTop()  { return contentTop() + 60; }

    @Override
    protected void renderStep(GuiGraphics g, int mx, int my, float partialTick) {
        int left = panelLeft();
        int y = contentTop();

        g.m_280488_(f_96547_, "Preview", left, y, COL_TEXT);
        if (draft.bannerBase == null) {
            g.m_280488_(f_96547_, "Random banner", left + 120, y + 10, COL_HINT);
            g.m_280488_(f_96547_, "(a unique one per village)", left + 120, y + 20, COL_HINT);
        } else {
            g.m_280488_(f_96547_, draft.bannerBase + " + " + draft.bannerLayers.size() + " layer(s)",
                    left + 120, y + 10, COL_OK);
            g.m_280488_(f_96547_, "Shared by every village of this faction.", left + 120, y + 20, COL_HINT);
            ItemStack preview = draft.toBannerStack();
            // The preview is placed by the m_252880_ offset (left + 30, y + 10) and the m_85841_
            // factors 2, 2, 1, not by the 0, 0 passed to m_280480_. The closing m_85849_ comes
            // before the grid is drawn.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(left + 30, y + 10, 0);
            g.m_280168_().m_85841_(2f, 2f, 1f);
            g.m_280480_(preview, 0, 0);
            g.m_280168_().m_85849_();
        }

        g.m_280488_(f_96547_, "Your inventory", left, y + 48, COL_TEXT);
        renderGrid(g, mx, my);

        String hint = "No banner yet? Esc, make one, then /vrfaction.";
        g.m_280137_(f_96547_, hint, f_96543_ / 2, panelBottom() - 11, COL_HINT);
    }

    private void renderGrid(GuiGraphics g, int mx, int my) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        Inventory inv = f_96541_.f_91074_.m_150109_();
        for (int i = 0; i < 36; i++) {
            int slot = displayToSlot(i);
            int col = i % COLS, row = i / COLS;
            int x = gridLeft() + col * SLOT;
            int y = gridTop() + row * SLOT + (row >= 3 ? 4 : 0);
            ItemStack stack = inv.m_8020_(slot);
            // Banner slots get one of two fills depending on hover. Every other slot gets a third
            // fill whatever it holds, and its item is still drawn.
            boolean isBanner = stack.m_41720_() instanceof BannerItem;
            boolean hovered = mx >= x && mx < x + 16 && my >= y && my < y + 16;
            int fill = isBanner ? (hovered ? 0x99FFFFFF : 0x44FFFFFF) : 0x22FFFFFF;
            g.m_280509_(x, y, x + 16, y + 16, fill);
            if (!stack.m_41619_()) g.m_280480_(stack, x, y);
        }
    }

    /** Display slots 0-26 are the main grid, 27-35 the hotbar; maps them to inventory slots. */
    private static int displayToSlot(int display) {
        // For example, display 0 maps to slot 9, 26 to 35, 27 to 0 and 35 to 8.
        return display < 27 ? display + 9 : display - 27;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return super.m_6375_(mx, my, button);
        Inventory inv = f_96541_.f_91074_.m_150109_();

        for (int i = 0; i < 36; i++) {
            int colIdx = i % COLS, row = i / COLS;
            int x = gridLeft() + colIdx * SLOT;
            int y = gridTop() + row * SLOT + (row >= 3 ? 4 : 0);
            // Points in the 2-pixel gaps or outside the grid match no cell.
            if (mx < x || mx >= x + 16 || my < y || my >= y + 16) continue;

            ItemStack stack = inv.m_8020_(displayToSlot(i));
            // Whether the click is taken is left to copyBannerFrom. When it returns false, no
            // other cell can match, so the click ends up at super.
            if (draft.copyBannerFrom(stack)) {
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }
}
