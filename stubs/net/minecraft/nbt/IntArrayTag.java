// Stand-in for Minecraft's IntArrayTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    final int[] data;

    IntArrayTag(int[] data) {
        this.data = data;
    }

    @Override
    public byte m_7060_() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag m_6426_() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(data[i]).append("");
        }
        return sb.append(']').toString();
    }
}
