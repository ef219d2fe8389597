// Stand-in for Minecraft's StringTag (not served by any registry): only the members this mod calls.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    final String data;

    private StringTag(String data) {
        this.data = data;
    }

    // valueOf
    public static StringTag m_129297_(String data) {
        if (data == null) throw new NullPointerException("Null string not allowed");
        return new StringTag(data);
    }

    @Override
    public byte m_7060_() {
        return TAG_STRING;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return quote(data);
    }

    /**
     * Always uses double quotes, while Minecraft switches to single quotes when a double quote
     * comes before any single quote.
     */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
