// Stand-in for Minecraft's ShortTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    final short data;

    ShortTag(short data) {
        this.data = data;
    }

    @Override
    long asLong() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return TAG_SHORT;
    }

    @Override
    public ShortTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShortTag other && data == other.data;
    }

    @Override
    public int hashCode() {
        return data;
    }

    @Override
    public String toString() {
        return data + "s";
    }
}
