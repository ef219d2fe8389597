// Stand-in for Minecraft's AbstractWidget (not served by any registry): only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen with a label; reacts to a left click inside it while active and visible. */
public abstract class AbstractWidget {
    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible
    private final int x, y, width, height;
    private final Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Widgets draw nothing the host reads: it lists them itself. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {} // render

    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    public void m_5716_(double mouseX, double mouseY) {} // onClick

    public boolean m_5953_(double mouseX, double mouseY) { // isMouseOver
        return f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean m_7933_(int key, int scanCode, int modifiers) { return false; } // keyPressed

    public boolean m_5534_(char c, int modifiers) { return false; } // charTyped

    public boolean m_93696_() { return focused; } // isFocused

    public void m_93692_(boolean focused) { this.focused = focused; } // setFocused

    // read by the host
    public Component getMessage() { return message; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
