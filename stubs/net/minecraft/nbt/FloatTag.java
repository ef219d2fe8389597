// Stand-in for Minecraft's FloatTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    FloatTag(float data) {
        super(data, TAG_FLOAT, "f");
    }
}
