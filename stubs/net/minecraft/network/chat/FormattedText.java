// Stand-in for Minecraft's FormattedText (not served by any registry): only the members this mod calls.
package net.minecraft.network.chat;

/** Text that can be laid out (Font.split takes it); every Component is one. */
public interface FormattedText {
    String getString();
}
