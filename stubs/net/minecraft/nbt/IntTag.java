// Stand-in for Minecraft's IntTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    IntTag(int data) {
        super(data, TAG_INT, "");
    }
}
