// Stand-in for Minecraft's ChatFormatting enum (not served by any registry): only the members this mod calls.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK('0', 0x000000), DARK_BLUE('1', 0x0000AA), DARK_GREEN('2', 0x00AA00), DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000), DARK_PURPLE('5', 0xAA00AA), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555), BLUE('9', 0x5555FF), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', true), BOLD('l', true), STRIKETHROUGH('m', true), UNDERLINE('n', true), ITALIC('o', true),
    RESET('r', false);

    private final char code;
    private final boolean isFormat;
    private final Integer color;

    ChatFormatting(char code, int color) { this.code = code; this.isFormat = false; this.color = color; }
    ChatFormatting(char code, boolean isFormat) { this.code = code; this.isFormat = isFormat; this.color = null; }

    /** True for the 16 colours (not for the style formats nor RESET). */
    public boolean m_126664_() { // isColor
        return !isFormat && this != RESET;
    }

    /** The RGB colour, or null for style formats and RESET. */
    public Integer m_126665_() { // getColor
        return color;
    }

    public String m_126666_() { // getName
        return name().toLowerCase(Locale.ROOT);
    }

    /** Looks a value up by name, ignoring case and anything but letters; null when unknown or null. */
    public static ChatFormatting m_126657_(String name) { // getByName
        if (name == null) return null;
        String clean = clean(name);
        for (ChatFormatting f : values()) if (clean(f.name()).equals(clean)) return f;
        return null;
    }

    private static String clean(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
    }

    /** The legacy "§" code, as used when a value is concatenated into a string. */
    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
