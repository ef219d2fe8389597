// Stand-in for Minecraft's Font (not served by any registry): only the members this mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

/** A fixed-width font: every character is 6 pixels wide. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    /** One laid-out line of text. */
    public record Line(String text) implements FormattedCharSequence {
        @Override public String toString() { return text; }
    }

    public int m_92895_(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; } // width

    public int width(FormattedCharSequence line) { return m_92895_(textOf(line)); }

    /** The longest start of the text that fits in maxWidth pixels. */
    public String m_92834_(String text, int maxWidth) { // plainSubstrByWidth
        int n = Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH));
        return text.substring(0, n);
    }

    /** Wraps the text to lines of at most maxWidth pixels, breaking at spaces (or inside a word too long for a line). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) { // split
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String rest = para;
            while (rest.length() > max) {
                int cut = rest.lastIndexOf(' ', max);
                if (cut <= 0) {
                    lines.add(new Line(rest.substring(0, max)));
                    rest = rest.substring(max);
                } else {
                    lines.add(new Line(rest.substring(0, cut)));
                    rest = rest.substring(cut + 1);
                }
            }
            lines.add(new Line(rest));
        }
        return lines;
    }

    /** The plain text of a line this font laid out. */
    public static String textOf(FormattedCharSequence line) {
        return line instanceof Line l ? l.text() : String.valueOf(line);
    }
}
