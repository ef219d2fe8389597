// Stand-in for Minecraft's DoubleTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    DoubleTag(double data) {
        super(data, TAG_DOUBLE, "d");
    }
}
