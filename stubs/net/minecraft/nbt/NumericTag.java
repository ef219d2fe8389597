// Stand-in for Minecraft's NumericTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    abstract long asLong();

    double asDouble() {
        return asLong();
    }

    int asInt() {
        return (int) asLong();
    }

    byte asByte() {
        return (byte) asLong();
    }
}
