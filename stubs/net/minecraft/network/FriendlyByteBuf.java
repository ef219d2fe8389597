// Stand-in for Minecraft's FriendlyByteBuf (not served by any registry): only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;

/** Wraps a Netty ByteBuf: the plain reads and writes the mod's packets use, plus Minecraft's encodings. */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    // BlockPos packing as Minecraft: x 26 bits (<< 38), z 26 bits (<< 12), y 12 bits (<< 0), two's complement
    private static final int PACKED_X_BITS = 26;
    private static final int PACKED_Z_BITS = 26;
    private static final int PACKED_Y_BITS = 12;
    private static final int Z_OFFSET = PACKED_Y_BITS;
    private static final int X_OFFSET = PACKED_Y_BITS + PACKED_Z_BITS;

    /**
     * The buffer is wrapped, not extended: Minecraft's FriendlyByteBuf is itself a ByteBuf with
     * the whole Netty API, while this stub offers only the methods below.
     */
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    // writeVarInt
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    // readVarInt
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift++ * 7;
            if (shift > 5) throw new IllegalStateException("VarInt too big");
        } while ((b & 128) == 128);
        return value;
    }

    // writeUtf (max 32767 chars)
    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, MAX_STRING_LENGTH);
    }

    // writeUtf (VarInt byte length + UTF-8 bytes)
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // A string over the limit throws IllegalArgumentException here, while Minecraft throws
        // Netty's EncoderException.
        if (s.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxLength * 3;
        if (bytes.length > maxBytes) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    // readUtf (max 32767 chars)
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    // readUtf
    public String m_130136_(int maxLength) {
        int maxBytes = maxLength * 3;
        int length = m_130242_();
        // A length out of range throws IllegalStateException here, while Minecraft throws Netty's
        // DecoderException.
        if (length > maxBytes) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        String s = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + length);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    // writeBlockPos (one long, packed like BlockPos.asLong)
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        long packed = ((long) pos.m_123341_() & (1L << PACKED_X_BITS) - 1) << X_OFFSET
                | ((long) pos.m_123343_() & (1L << PACKED_Z_BITS) - 1) << Z_OFFSET
                | ((long) pos.m_123342_() & (1L << PACKED_Y_BITS) - 1);
        source.writeLong(packed);
        return this;
    }

    // readBlockPos
    public BlockPos m_130135_() {
        long packed = source.readLong();
        int x = (int) (packed >> X_OFFSET);
        int y = (int) (packed << (64 - PACKED_Y_BITS) >> (64 - PACKED_Y_BITS));
        int z = (int) (packed << (64 - Z_OFFSET - PACKED_Z_BITS) >> (64 - PACKED_Z_BITS));
        return new BlockPos(x, y, z);
    }

    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }

    public boolean readBoolean() { return source.readBoolean(); }

    public FriendlyByteBuf writeByte(int value) { source.writeByte(value); return this; }

    public byte readByte() { return source.readByte(); }

    public short readUnsignedByte() { return source.readUnsignedByte(); }

    public FriendlyByteBuf writeDouble(double value) { source.writeDouble(value); return this; }

    public double readDouble() { return source.readDouble(); }

    public boolean release() { return source.release(); }
}
