// Stand-in for Minecraft's NumericTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

/** A number tag (byte, short, int, long, float, double); immutable, so a copy is itself. */
public abstract class NumericTag implements Tag {
    final Number data;
    private final byte id;
    private final String suffix;

    NumericTag(Number data, int id, String suffix) {
        this.data = data;
        this.id = (byte) id;
        this.suffix = suffix;
    }

    long asLong() {
        return data instanceof Float || data instanceof Double ? (long) Math.floor(data.doubleValue()) : data.longValue();
    }

    double asDouble() {
        return data.doubleValue();
    }

    int asInt() {
        return (int) asLong();
    }

    byte asByte() {
        return (byte) asLong();
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && id == other.id && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return data + suffix;
    }
}
