// Stand-in for Minecraft: HolderLookup, the read side of registries.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
    }

    interface RegistryLookup<T> {
        /** Throws for a key the registry does not hold. */
        Holder.Reference<T> getOrThrow(ResourceKey<T> key);
    }
}
