// Stand-in for NeoForge's ModConfigSpec (no registry serves NeoForge): typed config values in sections, kept in a TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        values.forEach(value -> value.spec = this);
    }

    /**
     * A flat list in declaration order, unlike NeoForge, where getValues returns a nested config
     * keyed by path.
     */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Reads the file's values (missing, malformed or out-of-range ones keep their default), then writes it back complete. */
    public void load(Path file) throws IOException {
        Map<String, String> stored = new HashMap<>();
        String section = "";
        for (String raw : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
            String line = raw.replaceAll("#.*", "").strip();
            int eq = line.indexOf('=');
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).strip() + ".";
            } else if (eq > 0) {
                stored.put(section + line.substring(0, eq).strip(), line.substring(eq + 1).strip());
            }
        }
        for (ConfigValue<?> value : values) {
            value.load(stored.get(String.join(".", value.path)));
        }
        this.file = file;
        save();
    }

    /** Writes the current values to the loaded file; a spec never loaded has no file to write. */
    public void save() {
        if (file == null) {
            return;
        }
        StringBuilder out = new StringBuilder();
        String section = "";
        for (ConfigValue<?> value : values) {
            String name = String.join(".", value.path.subList(0, value.path.size() - 1));
            if (!name.equals(section)) {
                out.append("\n[").append(name).append("]\n");
                section = name;
            }
            // Only the builder's comment lines go above each key; NeoForge's files also carry a
            // range line for ranged values, which this stub never writes.
            value.comment.forEach(line -> out.append("# ").append(line).append('\n'));
            out.append(value.path.get(value.path.size() - 1)).append(" = ").append(value.get()).append('\n');
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out.toString().stripLeading());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private List<String> comment = List.of();

        public Builder comment(String... comment) {
            this.comment = List.of(comment);
            return this;
        }

        /** Opens a section; its comment is dropped. */
        public Builder push(String path) {
            currentPath.add(path);
            // In NeoForge a comment given before push becomes that section's comment in the file;
            // this stub discards it, so no section comment is ever written.
            comment = List.of();
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(key);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ((ConfigValue<?>) value).comment = comment;
            comment = List.of();
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Function<String, T> parse;
        private final Predicate<T> valid;
        private List<String> comment = List.of();
        private ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Function<String, T> parse, Predicate<T> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parse = parse;
            this.valid = valid;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            // Returns the default when no file has been loaded, whereas NeoForge throws
            // IllegalStateException when a value is read before its config is loaded.
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Writes the spec's file with the current values. */
        public void save() {
            spec.save();
        }

        void load(String text) {
            T read = null;
            try {
                read = text == null ? null : parse.apply(text);
            } catch (NumberFormatException ex) {
                // Malformed: the default is kept.
            }
            value = read != null && valid.test(read) ? read : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null, b -> true);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, Integer::valueOf, i -> i >= min && i <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, Double::valueOf, d -> d >= min && d <= max);
        }
    }
}
