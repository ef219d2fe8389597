// Stand-in for Minecraft's ByteTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    final byte data;

    ByteTag(byte data) {
        this.data = data;
    }

    @Override
    long asLong() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteTag other && data == other.data;
    }

    @Override
    public int hashCode() {
        return data;
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
