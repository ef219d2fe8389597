// Stand-in for Forge's ForgeConfigSpec (not served by any registry): only the members this mod calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A typed description of a TOML config file: sections, keys, defaults, ranges and comments.
 * Once bound to a loaded file ({@link #setConfig}) it fills in missing or invalid values with
 * their defaults, and each {@link ConfigValue} reads and writes that file.
 */
public class ForgeConfigSpec {
    private final Config values;
    private final Map<List<String>, String> comments;
    private final List<ConfigValue<?>> leaves;
    private CommentedConfig config;

    private ForgeConfigSpec(Config values, Map<List<String>, String> comments, List<ConfigValue<?>> leaves) {
        this.values = values;
        this.comments = comments;
        this.leaves = leaves;
    }

    /** The spec's tree: sections are sub-configs, leaves are {@link ConfigValue}s. */
    public UnmodifiableConfig getValues() { return values.unmodifiable(); }

    public boolean isLoaded() { return config != null; }

    /** Binds the loaded file, corrects it against the spec and saves it when anything changed. */
    public void setConfig(CommentedConfig loaded) {
        this.config = loaded;
        if (correct(loaded) > 0) save();
    }

    /** Puts the default in place of every missing or invalid value and writes the comments; returns the count fixed. */
    public int correct(CommentedConfig cfg) {
        // Keys that the spec does not define stay in the file here, whereas Forge's correction
        // removes unknown keys and counts each removal.
        int fixed = 0;
        for (ConfigValue<?> v : leaves) {
            if (!v.valid(cfg.get(v.path))) {
                // An out-of-range number is replaced by the default here, whereas Forge clamps a
                // ranged value to the nearest bound. For example, 150 with a range of 0 ~ 100
                // becomes the default here but 100 in Forge.
                cfg.set(v.path, v.defaultValue);
                fixed++;
            }
        }
        for (Map.Entry<List<String>, String> c : comments.entrySet()) {
            if (!c.getValue().equals(cfg.getComment(c.getKey()))) cfg.setComment(c.getKey(), c.getValue());
        }
        return fixed;
    }

    public void save() {
        if (config instanceof CommentedFileConfig file) file.save();
    }

    public static class Builder {
        private final Config values = Config.inMemoryUniversal();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> leaves = new ArrayList<>();
        private final List<String> section = new ArrayList<>();
        private String pendingComment;
        private ForgeConfigSpec built;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            takeComment(List.copyOf(section), null);
            return this;
        }

        public Builder pop() {
            if (section.isEmpty()) throw new IllegalArgumentException("Attempted to pop more elements than are on the stack");
            section.remove(section.size() - 1);
            return this;
        }

        private void takeComment(List<String> path, String extra) {
            String c = pendingComment == null ? extra : extra == null ? pendingComment : pendingComment + "\n" + extra;
            pendingComment = null;
            if (c != null) comments.put(path, c);
        }

        private <V extends ConfigValue<?>> V add(String name, V value, String extra) {
            if (values.contains(value.path)) throw new IllegalArgumentException("Config value " + value.path + " defined twice");
            takeComment(value.path, extra);
            values.set(value.path, value);
            leaves.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(section);
            p.add(name);
            return List.copyOf(p);
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(name, new ConfigValue<T>(this, path(name), defaultValue, type::isInstance, o -> (T) o), null);
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(this, path(name), defaultValue), null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(this, path(name), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(name, new LongValue(this, path(name), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(this, path(name), defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            Predicate<Object> valid = o -> o instanceof List<?> l && l.stream().allMatch(elementValidator);
            return add(name, new ConfigValue<List<? extends T>>(this, path(name), defaultValue, valid,
                    o -> new ArrayList<>((List<? extends T>) o)), null);
        }

        public ForgeConfigSpec build() {
            if (!section.isEmpty()) throw new IllegalStateException("Config section " + section + " was pushed but not popped");
            built = new ForgeConfigSpec(values, comments, leaves);
            return built;
        }
    }

    /** One key of the file, read from and written to the spec's loaded config. */
    public static class ConfigValue<T> {
        private final Builder owner;
        final List<String> path;
        final T defaultValue;
        private final Predicate<Object> validator;
        private final Function<Object, T> convert;

        ConfigValue(Builder owner, List<String> path, T defaultValue, Predicate<Object> validator, Function<Object, T> convert) {
            this.owner = owner;
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.convert = convert;
        }

        boolean valid(Object raw) { return raw != null && validator.test(raw); }

        public List<String> getPath() { return path; }

        public T getDefault() { return defaultValue; }

        private CommentedConfig loaded() {
            ForgeConfigSpec spec = owner.built;
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return spec.config;
        }

        public T get() {
            Object raw = loaded().get(path);
            return convert.apply(valid(raw) ? raw : defaultValue);
        }

        public void set(T value) { loaded().set(path, value); }

        /** Writes the whole file this value belongs to. */
        public void save() {
            loaded();
            owner.built.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder owner, List<String> path, boolean def) {
            super(owner, path, def, o -> o instanceof Boolean, o -> (Boolean) o);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder owner, List<String> path, int def, int min, int max) {
            super(owner, path, def, o -> o instanceof Number n && n.doubleValue() == n.intValue() && n.intValue() >= min && n.intValue() <= max,
                    o -> ((Number) o).intValue());
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(Builder owner, List<String> path, long def, long min, long max) {
            super(owner, path, def, o -> o instanceof Number n && n.doubleValue() == n.longValue() && n.longValue() >= min && n.longValue() <= max,
                    o -> ((Number) o).longValue());
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder owner, List<String> path, double def, double min, double max) {
            super(owner, path, def, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    o -> ((Number) o).doubleValue());
        }
    }
}
