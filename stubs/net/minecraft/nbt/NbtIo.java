// Stand-in for Minecraft's NbtIo (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary NBT: GZIP stream holding one named root compound (name ""), standard tag ids 1..12. */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    // readCompressed (closes the stream, like Minecraft)
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            byte id = data.readByte();
            if (id != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
            data.readUTF();
            return (CompoundTag) readPayload(data, id, 0);
        }
    }

    // writeCompressed (closes the stream, like Minecraft)
    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            data.writeByte(Tag.TAG_COMPOUND);
            data.writeUTF("");
            writePayload(data, tag);
        }
    }

    private static Tag readPayload(DataInput in, byte id, int depth) throws IOException {
        // Too deep a nesting throws a checked IOException in this stub, while Minecraft reports
        // the same depth limit with an unchecked exception.
        if (depth > MAX_DEPTH) throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        switch (id) {
            case Tag.TAG_BYTE: return new ByteTag(in.readByte());
            case Tag.TAG_SHORT: return new ShortTag(in.readShort());
            case Tag.TAG_INT: return new IntTag(in.readInt());
            case Tag.TAG_LONG: return new LongTag(in.readLong());
            case Tag.TAG_FLOAT: return new FloatTag(in.readFloat());
            case Tag.TAG_DOUBLE: return new DoubleTag(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[length(in)];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = length(in);
                if (type == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                List<Tag> list = new ArrayList<>(Math.min(n, 1024));
                for (int i = 0; i < n; i++) list.add(readPayload(in, type, depth + 1));
                return new ListTag(list, n == 0 ? (byte) Tag.TAG_END : type);
            }
            case Tag.TAG_COMPOUND: {
                // Entries are collected in the order they appear in the file, while Minecraft's
                // CompoundTag keeps its entries in a HashMap with no set order, so its iteration
                // order can differ from this stub's.
                Map<String, Tag> map = new LinkedHashMap<>();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    map.put(key, readPayload(in, t, depth + 1));
                }
                return new CompoundTag(map);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            default: throw new IOException("Invalid tag id: " + id);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length: " + n);
        return n;
    }

    private static void writePayload(DataOutput out, Tag tag) throws IOException {
        if (tag instanceof ByteTag t) out.writeByte(t.data.byteValue());
        else if (tag instanceof ShortTag t) out.writeShort(t.data.shortValue());
        else if (tag instanceof IntTag t) out.writeInt(t.data.intValue());
        else if (tag instanceof LongTag t) out.writeLong(t.data.longValue());
        else if (tag instanceof FloatTag t) out.writeFloat(t.data.floatValue());
        else if (tag instanceof DoubleTag t) out.writeDouble(t.data.doubleValue());
        else if (tag instanceof ByteArrayTag t) {
            out.writeInt(t.data.length);
            out.write(t.data);
        } else if (tag instanceof StringTag t) out.writeUTF(t.data);
        else if (tag instanceof ListTag t) {
            out.writeByte(t.isEmpty() ? Tag.TAG_END : t.elementType());
            out.writeInt(t.size());
            for (Tag e : t) writePayload(out, e);
        } else if (tag instanceof CompoundTag t) {
            for (Map.Entry<String, Tag> e : t.tags.entrySet()) {
                out.writeByte(e.getValue().m_7060_());
                out.writeUTF(e.getKey());
                writePayload(out, e.getValue());
            }
            out.writeByte(Tag.TAG_END);
        } else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.data.length);
            for (int v : t.data) out.writeInt(v);
        } else if (tag instanceof LongArrayTag t) {
            out.writeInt(t.data.length);
            for (long v : t.data) out.writeLong(v);
        } else {
            throw new IOException("Cannot write NBT tag " + tag);
        }
    }
}
