// Stand-in for Minecraft's EditBox (not served by any registry): only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

/**
 * A one-line text field. While focused, visible and editable it takes typed characters (replacing the
 * selection), Ctrl+A (select all) and Backspace; every change of the value goes to the responder.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private int cursor, highlight;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94199_(int length) { // setMaxLength
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            changed();
        }
    }

    public void m_94144_(String text) { // setValue
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = highlight = value.length();
        changed();
    }

    public String m_94155_() { return value; } // getValue

    public void m_94151_(Consumer<String> responder) { this.responder = responder; } // setResponder

    public void m_94186_(boolean editable) { this.editable = editable; } // setEditable

    public boolean isEditable() { return editable; } // read by the host

    private boolean canConsumeInput() { return f_93624_ && m_93696_() && editable; }

    @Override
    public void m_5716_(double mouseX, double mouseY) { cursor = highlight = value.length(); } // onClick

    @Override
    public boolean m_5534_(char c, int modifiers) { // charTyped
        if (!canConsumeInput()) return false;
        if (c >= ' ' && c != 127 && c != '\u00a7') insert(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) { // keyPressed
        if (!canConsumeInput()) return false;
        if (key == 65 && (modifiers & 2) != 0) { // Ctrl+A
            cursor = value.length();
            highlight = 0;
            return true;
        }
        if (key == 259) { // Backspace
            if (cursor == highlight && cursor > 0) highlight = cursor - 1;
            insert("");
            return true;
        }
        return false;
    }

    private void insert(String text) {
        int from = Math.min(cursor, highlight), to = Math.max(cursor, highlight);
        int room = maxLength - value.length() + (to - from);
        if (text.length() > room) text = text.substring(0, Math.max(0, room));
        value = value.substring(0, from) + text + value.substring(to);
        cursor = highlight = from + text.length();
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }
}
