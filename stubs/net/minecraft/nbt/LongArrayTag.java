// Stand-in for Minecraft's LongArrayTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
    final long[] data;

    LongArrayTag(long[] data) {
        this.data = data;
    }

    @Override
    public byte m_7060_() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag m_6426_() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(data[i]).append("L");
        }
        return sb.append(']').toString();
    }
}
