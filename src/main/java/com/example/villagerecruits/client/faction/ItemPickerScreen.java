/*
 * Shows the player's 36 inventory slots in a 9-wide grid, with the hotbar row drawn last, and
 * passes the stack under a click to the onPick callback. renderStep and m_6375_ each work out the
 * same slot rectangles from gridLeft, gridTop, SLOT and COLS, so a layout change made in one but
 * not the other sends clicks to the wrong slot. After a pick the screen switches to whatever back
 * supplies. previousScreen uses the same supplier, so both cancelling and picking return through
 * it.
 */
package com.example.villagerecruits.client.faction;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lets the player pick an item out of their own inventory and hands it to a
 * callback, then returns to the screen it came from.
 */
@OnlyIn(Dist.CLIENT)
public class ItemPickerScreen extends FactionWizardScreen {

    /**
     * Cell pitch: a 16-pixel icon plus a 2-pixel gap, so column 3 starts 54 pixels right of
     * gridLeft.
     */
    private static final int SLOT = 18;
    private static final int COLS = 9;

    private final Consumer<ItemStack> onPick;
    /**
     * Asked for a screen each time one is needed, both on cancel and after a pick, rather than
     * being held as a single screen instance.
     */
    private final Supplier<Screen> back;

    public ItemPickerScreen(FactionDraft draft, String section, Consumer<ItemStack> onPick, Supplier<Screen> back) {
        super(draft, section);
        this.onPick = onPick;
        this.back = back;
    }

    /**
     * Text of the registry key for the stack's item. It is an empty string when the registry
     * returns no key, so callers always get a non-null string.
     */
    public static String idOf(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? "" : id.toString();
    }

    @Override protected String subtitle() { return ""; }

    @Override
    protected String instruction() {
        return "Click an item in your inventory to use it. Items from other mods work fine.";
    }

    @Override protected Screen previousScreen() { return back.get(); }
    @Override protected boolean hasNext() { return false; }
    @Override protected String backLabel() { return "< Cancel"; }

    private int gridLeft() { return panelLeft() + 69; }
    private int gridTop()  { return contentTop() + 24; }

    @Override
    protected void renderStep(GuiGraphics g, int mx, int my, float partialTick) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        g.m_280488_(f_96547_, "Your inventory", panelLeft(), contentTop() + 8, COL_TEXT);

        Inventory inv = f_96541_.f_91074_.m_150109_();
        ItemStack hovered = ItemStack.f_41583_;
        for (int i = 0; i < 36; i++) {
            int col = i % COLS, row = i / COLS;
            int x = gridLeft() + col * SLOT;
            // Rows 0-2 are the main inventory and row 3 the hotbar, pushed down an extra 4 pixels.
            // For example, display slot 30 is column 3, row 3, drawn at y = gridTop + 54 + 4 =
            // gridTop + 58.
            int y = gridTop() + row * SLOT + (row >= 3 ? 4 : 0);
            ItemStack stack = inv.m_8020_(displayToSlot(i));
            // The hit test covers only the 16-pixel icon, not the 18-pixel pitch, so the 2-pixel
            // gaps between cells belong to no slot.
            boolean over = mx >= x && mx < x + 16 && my >= y && my < y + 16;
            // Slots whose stack reports m_41619_ are still drawn but never become hovered, so the
            // name and id lines appear only over the other slots.
            if (over && !stack.m_41619_()) hovered = stack;
            g.m_280509_(x, y, x + 16, y + 16, stack.m_41619_() ? 0x22FFFFFF : over ? 0x99FFFFFF : 0x44FFFFFF);
            if (!stack.m_41619_()) g.m_280480_(stack, x, y);
        }

        if (!hovered.m_41619_()) {
            g.m_280137_(f_96547_, hovered.m_41786_().getString(), f_96543_ / 2, gridTop() + 82, COL_TEXT);
            g.m_280137_(f_96547_, idOf(hovered), f_96543_ / 2, gridTop() + 94, COL_HINT);
        }
        g.m_280137_(f_96547_, "Don't have it? Esc, go get it, then /vrfaction.",
                f_96543_ / 2, panelBottom() - 11, COL_HINT);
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
            int col = i % COLS, row = i / COLS;
            int x = gridLeft() + col * SLOT;
            int y = gridTop() + row * SLOT + (row >= 3 ? 4 : 0);
            // Same rectangle as in renderStep. Gaps and points outside the grid skip on, and if no
            // cell matches, the click falls through to super.
            if (mx < x || mx >= x + 16 || my < y || my >= y + 16) continue;
            ItemStack stack = inv.m_8020_(displayToSlot(i));
            // A slot whose stack reports m_41619_ takes no click here. Because cells don't
            // overlap, the loop ends without a match and the click goes to super.
            if (stack.m_41619_()) continue;
            // The callback runs before back.get() is called, so a supplier that reads state the
            // callback just changed sees the new value.
            onPick.accept(stack);
            f_96541_.m_91152_(back.get());
            return true;
        }
        return super.m_6375_(mx, my, button);
    }
}
