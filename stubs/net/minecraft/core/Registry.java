// Stand-in for Minecraft: Registry, ids mapped to values with an optional default.
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    /** defaultId names the value an unknown id gives, or null for none. */
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /**
     * This stub never freezes, so registering works at any time, unlike Minecraft, whose built-in
     * registries throw once they are frozen after bootstrap.
     */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration: " + id);
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    public T getValue(Identifier id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public Collection<T> values() {
        return byId.values();
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        T value = byId.get(key.identifier());
        if (value == null) throw new IllegalStateException("Missing element " + key);
        return new Holder.Reference<>(key, value);
    }
}
