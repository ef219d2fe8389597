// Stand-in for Minecraft's FloatTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    final float data;

    FloatTag(float data) {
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
        return TAG_FLOAT;
    }

    @Override
    public FloatTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatTag other && Float.compare(data, other.data) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(data);
    }

    @Override
    public String toString() {
        return data + "f";
    }
}
