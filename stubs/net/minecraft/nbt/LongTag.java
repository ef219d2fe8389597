// Stand-in for Minecraft's LongTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    final long data;

    LongTag(long data) {
        this.data = data;
    }

    @Override
    long asLong() {
        return data;
    }

    @Override
    public byte m_7060_() {
        return TAG_LONG;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongTag other && data == other.data;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "L";
    }
}
