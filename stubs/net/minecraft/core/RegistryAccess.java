// Stand-in for Minecraft: RegistryAccess, the server's data-driven registries.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey);

    final class Frozen implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries;

        public Frozen(Map<ResourceKey<?>, Registry<?>> registries) {
            this.registries = Map.copyOf(registries);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            Registry<?> registry = registries.get(registryKey);
            if (registry == null) throw new IllegalStateException("Missing registry " + registryKey);
            return (HolderLookup.RegistryLookup<T>) registry;
        }
    }
}
