// Stand-in for NeoForge's ModConfigSpec: the list of a mod's config values, filled in when the file is loaded.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Every value in the order it was defined. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();
        private @Nullable String translation;

        /** Adds comment lines for the next value. */
        public Builder comment(String text) {
            comment.add(text);
            return this;
        }

        /** Sets the translation key of the next value. */
        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, String.join("\n", comment), translation));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, String.join("\n", comment), translation));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> other : values) {
                if (other.getPath().equals(value.getPath())) {
                    throw new IllegalArgumentException("Config value '" + value.getPath() + "' is defined twice");
                }
            }
            values.add(value);
            comment.clear();
            translation = null;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private final @Nullable String translation;
        private volatile @Nullable T value;

        ConfigValue(String path, T defaultValue, String comment, @Nullable String translation) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.translation = translation;
        }

        public String getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The comment lines joined with '\n'; empty when none was given. */
        public String getComment() {
            return comment;
        }

        public @Nullable String getTranslation() {
            return translation;
        }

        public T get() {
            T current = value;
            if (current == null) {
                throw new IllegalStateException("Config value '" + path + "' was read before its config file was loaded");
            }
            return current;
        }

        /**
         * Takes the value read from the file. Returns false, and takes the default instead, when
         * the read value is missing or not of the default's type.
         */
        public boolean accept(@Nullable Object read) {
            if (read != null && defaultValue.getClass().isInstance(read)) {
                @SuppressWarnings("unchecked")
                T typed = (T) read;
                value = typed;
                return true;
            }
            value = defaultValue;
            return false;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment, @Nullable String translation) {
            super(path, defaultValue, comment, translation);
        }
    }
}
