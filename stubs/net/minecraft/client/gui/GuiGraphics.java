// Stand-in for Minecraft's GuiGraphics (not served by any registry): only the members this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

/** Draws nothing on a display: records the text, fills and items drawn, at their screen positions, in order. */
public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}

    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    public record Item(ItemStack stack, int x, int y, int size) {}

    private final PoseStack pose = new PoseStack();
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();
    private final List<Item> items = new ArrayList<>();

    public PoseStack m_280168_() { return pose; } // pose

    public void m_280137_(Font font, String text, int x, int y, int color) { // drawCenteredString
        m_280488_(font, text, x - font.m_92895_(text) / 2, y, color);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) { // drawCenteredString
        m_280648_(font, text, x - font.width(text) / 2, y, color);
    }

    /** Returns the x just after the text. */
    public int m_280488_(Font font, String text, int x, int y, int color) { // drawString
        if (text == null) return x;
        texts.add(new Text(text, pose.screenX(x), pose.screenY(y), color));
        return x + font.m_92895_(text);
    }

    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) { // drawString
        return m_280488_(font, Font.textOf(text), x, y, color);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { // fill
        fills.add(new Fill(pose.screenX(x1), pose.screenY(y1), pose.screenX(x2), pose.screenY(y2), color));
    }

    public void m_280480_(ItemStack stack, int x, int y) { // renderItem
        if (!stack.m_41619_()) items.add(new Item(stack, pose.screenX(x), pose.screenY(y), Math.round(16 * pose.scaleX())));
    }

    /** What was drawn, in drawing order (read by the host). */
    public List<Text> texts() { return texts; }

    public List<Fill> fills() { return fills; }

    public List<Item> items() { return items; }
}
