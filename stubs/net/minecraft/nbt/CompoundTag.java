// Stand-in for Minecraft's CompoundTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    final Map<String, Tag> tags;

    public CompoundTag() {
        // Keys keep their insertion order here, so getAllKeys and toString list them in the order
        // they were put; Minecraft's CompoundTag is backed by a HashMap, whose order does not
        // follow insertion.
        this(new LinkedHashMap<>());
    }

    CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte m_7060_() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag m_6426_() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((k, v) -> copy.put(k, v.m_6426_()));
        return new CompoundTag(copy);
    }

    // merge: the other's entries copied over these (compounds merged key by key)
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(k, v.m_6426_());
        });
        return this;
    }

    // getAllKeys
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    // put
    public Tag m_128365_(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    // putInt
    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    // putLong
    public void m_128347_(String key, double value) { // putDouble
        tags.put(key, new DoubleTag(value));
    }

    public double m_128459_(String key) { // getDouble
        return tags.get(key) instanceof NumericTag n ? n.asDouble() : 0;
    }

    public void m_128350_(String key, float value) { // putFloat
        tags.put(key, new FloatTag(value));
    }

    public float m_128457_(String key) { // getFloat
        return (float) m_128459_(key);
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    // putString
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    // putBoolean
    public void m_128379_(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    // putIntArray
    public void m_128385_(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    // putLongArray
    public void m_128388_(String key, long[] value) {
        tags.put(key, new LongArrayTag(value));
    }

    // putUUID (int array of 4, most significant first)
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    // hasUUID
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.data.length == 4;
    }

    // getUUID
    public UUID m_128342_(String key) {
        Tag t = tags.get(key);
        if (!(t instanceof IntArrayTag a)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type IntArray, but found " + t + ".");
        }
        int[] d = a.data;
        if (d.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + d.length + ".");
        }
        return new UUID((long) d[0] << 32 | d[1] & 0xFFFFFFFFL, (long) d[2] << 32 | d[3] & 0xFFFFFFFFL);
    }

    // contains
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    // remove
    public void m_128473_(String key) {
        tags.remove(key);
    }

    // contains (of type; 99 = any numeric)
    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        int id = t.m_7060_();
        return id == type || (type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE);
    }

    // getInt
    public int m_128451_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.asInt() : 0;
    }

    // getLong
    public long m_128454_(String key) {
        return tags.get(key) instanceof NumericTag n ? n.asLong() : 0L;
    }

    // getBoolean
    public boolean m_128471_(String key) {
        return tags.get(key) instanceof NumericTag n && n.asByte() != 0;
    }

    // getString
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.data : "";
    }

    // getIntArray
    public int[] m_128465_(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.data : new int[0];
    }

    // getLongArray
    public long[] m_128467_(String key) {
        return tags.get(key) instanceof LongArrayTag a ? a.data : new long[0];
    }

    // getCompound
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // getList (empty list when absent or when the elements are of another type)
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list) {
            if (!list.isEmpty() && list.elementType() != elementType) return new ListTag();
            return list;
        }
        return new ListTag();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(SIMPLE_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
