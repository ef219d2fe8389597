// Stand-in for Minecraft's Button (not served by any registry): only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget that runs its OnPress when clicked, or when Enter/Space is pressed while it has focus. */
public class Button extends AbstractWidget {
    public interface OnPress {
        void m_93750_(Button button); // onPress
    }

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void m_5691_() { onPress.m_93750_(this); } // onPress

    @Override
    public void m_5716_(double mouseX, double mouseY) { m_5691_(); } // onClick

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) { // keyPressed
        if (!f_93623_ || !f_93624_ || (key != 257 && key != 32 && key != 335)) return false;
        m_5691_();
        return true;
    }
}
