// Stand-in for Minecraft's ByteTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    ByteTag(byte data) {
        super(data, TAG_BYTE, "b");
    }
}
