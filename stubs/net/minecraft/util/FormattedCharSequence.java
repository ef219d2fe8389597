// Stand-in for Minecraft's FormattedCharSequence (not served by any registry): only the members this mod calls.
package net.minecraft.util;

/** One line of styled text after wrapping; the mod only names this type and calls nothing on it. */
public interface FormattedCharSequence {
}
