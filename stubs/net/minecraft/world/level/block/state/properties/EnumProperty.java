// Stand-in for Minecraft's EnumProperty (not served by any registry): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

/** A property over (some of) an enum's constants, written by their lower-case names. */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> clazz, List<T> values) {
        super(name, clazz);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, List.of(clazz.getEnumConstants()));
    }

    @Override public List<T> getPossibleValues() { return values; }

    @Override public String getName(T value) { return value.name().toLowerCase(Locale.ROOT); }
}
