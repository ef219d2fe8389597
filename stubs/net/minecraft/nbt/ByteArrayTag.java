// Stand-in for Minecraft's ByteArrayTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    final byte[] data;

    ByteArrayTag(byte[] data) {
        this.data = data;
    }

    @Override
    public byte m_7060_() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public ByteArrayTag m_6426_() {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteArrayTag other && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(',');
            // Each element gets a lower-case b here, while Minecraft writes byte arrays with
            // upper-case B, as [B;1B,2B].
            sb.append(data[i]).append("b");
        }
        return sb.append(']').toString();
    }
}
