// Stand-in for Minecraft's ShortTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    ShortTag(short data) {
        super(data, TAG_SHORT, "s");
    }
}
