// Stand-in for Minecraft's Screen (not served by any registry): only the members this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * A client screen with its title and widgets. Minecraft.setScreen runs init with the window size;
 * clicks go to the first widget under the mouse (which takes focus), keys and typed characters to the
 * focused widget, and Escape closes the screen.
 */
public abstract class Screen {
    protected final Component f_96539_; // title
    protected Minecraft f_96541_; // minecraft (null until the screen is opened)
    protected Font f_96547_; // font
    public int f_96543_; // width
    public int f_96544_; // height
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }

    /** Opening the screen: takes the client, its font and the window size, then builds the widgets afresh. */
    public final void m_6575_(Minecraft minecraft, int width, int height) { // init
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    protected void m_7856_() {} // init

    protected void m_232761_() { // rebuildWidgets
        children.clear();
        m_7522_(null);
        m_7856_();
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) { // addRenderableWidget
        children.add(widget);
        return widget;
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { // render
        for (AbstractWidget w : List.copyOf(children)) w.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); } // renderBackground

    public boolean m_7043_() { return true; } // isPauseScreen

    public void m_7379_() { // onClose
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        for (AbstractWidget w : List.copyOf(children)) {
            if (w.m_6375_(mouseX, mouseY, button)) {
                m_7522_(w);
                return true;
            }
        }
        return false;
    }

    public boolean m_7933_(int key, int scanCode, int modifiers) { // keyPressed
        if (key == 256) { // Escape
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    public boolean m_5534_(char c, int modifiers) { // charTyped
        return focused != null && focused.m_5534_(c, modifiers);
    }

    public AbstractWidget m_7222_() { return focused; } // getFocused

    public void m_7522_(AbstractWidget widget) { // setFocused
        if (focused != null) focused.m_93692_(false);
        focused = widget;
        if (widget != null) widget.m_93692_(true);
    }

    /** The widgets in the order they were added (read by the host). */
    public List<AbstractWidget> widgets() { return List.copyOf(children); }
}
