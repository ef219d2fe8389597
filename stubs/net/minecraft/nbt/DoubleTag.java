// Stand-in for Minecraft's DoubleTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    final double data;

    DoubleTag(double data) {
        this.data = data;
    }

    @Override
    double asDouble() {
        return data;
    }

    @Override
    long asLong() {
        return (long) Math.floor(data);
    }

    @Override
    public byte m_7060_() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleTag other && Double.compare(data, other.data) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
