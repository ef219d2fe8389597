// Stand-in for Minecraft's IntTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    final int data;

    IntTag(int data) {
        this.data = data;
    }

    @Override
    long asLong() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return TAG_INT;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntTag other && data == other.data;
    }

    @Override
    public int hashCode() {
        return data;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
