// Stand-in for Minecraft's Registry: values kept under their identifiers, looked up both ways.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public class Registry<T> {
    private final Map<Identifier, T> byKey = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    /**
     * No freeze check here: Minecraft's frozen registries refuse new entries, while this stub
     * accepts new ids at any time.
     */
    public <V extends T> V register(Identifier id, V value) {
        if (byKey.containsKey(id)) throw new IllegalStateException("already registered: " + id);
        byKey.put(id, value);
        keys.put(value, id);
        return value;
    }

    public @Nullable Identifier getKey(T value) {
        return keys.get(value);
    }

    public @Nullable T getValue(Identifier id) {
        return byKey.get(id);
    }
}
