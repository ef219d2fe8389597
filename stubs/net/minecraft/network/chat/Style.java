// Stand-in for Minecraft's chat Style (not served by any registry): only the members this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable: every withX returns a new Style. Unset values are null. */
public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null, null); // EMPTY

    private final ChatFormatting color;
    private final Boolean bold, italic, underlined, strikethrough, obfuscated;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** Sets the colour (only colour values of ChatFormatting are colours; others give no colour). */
    public Style m_131140_(ChatFormatting c) { // withColor
        ChatFormatting col = c != null && c.m_126664_() ? c : null;
        return new Style(col, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_131136_(Boolean b) { // withBold
        return new Style(color, b, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style m_131142_(ClickEvent e) { // withClickEvent
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent);
    }

    public Style m_131144_(HoverEvent e) { // withHoverEvent
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e);
    }

    /** As Minecraft: a colour sets the colour, a format sets its flag, RESET gives the empty style. */
    Style applyFormat(ChatFormatting f) {
        switch (f) {
            case OBFUSCATED: return new Style(color, bold, italic, underlined, strikethrough, true, clickEvent, hoverEvent);
            case BOLD: return m_131136_(true);
            case STRIKETHROUGH: return new Style(color, bold, italic, underlined, true, obfuscated, clickEvent, hoverEvent);
            case UNDERLINE: return new Style(color, bold, italic, true, strikethrough, obfuscated, clickEvent, hoverEvent);
            case ITALIC: return new Style(color, bold, true, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
            case RESET: return f_131099_;
            default: return m_131140_(f);
        }
    }

    /** This style laid over {@code base}: values set here win, unset ones come from base. */
    Style applyTo(Style base) {
        return new Style(color != null ? color : base.color, bold != null ? bold : base.bold,
                italic != null ? italic : base.italic, underlined != null ? underlined : base.underlined,
                strikethrough != null ? strikethrough : base.strikethrough,
                obfuscated != null ? obfuscated : base.obfuscated,
                clickEvent != null ? clickEvent : base.clickEvent, hoverEvent != null ? hoverEvent : base.hoverEvent);
    }

    // Readable getters, not called by the mod: for the test host.
    public ChatFormatting getColor() { return color; }
    public boolean isBold() { return Boolean.TRUE.equals(bold); }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
}
