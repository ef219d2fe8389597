// Stand-in for Minecraft's MutableComponent (not served by any registry): only the members this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(String text) {
        this(text, new ArrayList<>(), Style.f_131099_);
    }

    private MutableComponent(String text, List<Component> siblings, Style style) {
        this.text = text;
        this.siblings = siblings;
        this.style = style;
    }

    public MutableComponent m_7220_(Component sibling) { // append
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) { // withStyle
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) { // withStyle
        style = op.apply(style);
        return this;
    }

    /** Merges: the given style's set values win, unset ones keep this component's. */
    public MutableComponent m_130948_(Style other) { // withStyle
        style = other.applyTo(style);
        return this;
    }

    /** Shallow copy: own text and style, a new list holding the same siblings. */
    @Override
    public MutableComponent m_6881_() { // copy
        return new MutableComponent(text, new ArrayList<>(siblings), style);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
