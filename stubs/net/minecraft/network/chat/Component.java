// Stand-in for Minecraft's chat Component (not served by any registry): only the members this mod calls.
package net.minecraft.network.chat;

import java.util.List;

/** A piece of chat text: its own text, a Style, and appended sibling components. */
public interface Component extends FormattedText {

    static MutableComponent m_237113_(String text) { // literal
        return new MutableComponent(text);
    }

    static MutableComponent m_237119_() { // empty
        return new MutableComponent("");
    }

    /** Plain text of this component followed by its siblings; "§" codes in literals are kept as-is. */
    String getString();

    MutableComponent m_6881_(); // copy

    /** Not called by the mod; read by the test host (e.g. to find click events). */
    Style getStyle();

    /** Not called by the mod; read by the test host. */
    List<Component> getSiblings();
}
