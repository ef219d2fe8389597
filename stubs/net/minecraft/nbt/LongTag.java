// Stand-in for Minecraft's LongTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    LongTag(long data) {
        super(data, TAG_LONG, "L");
    }
}
