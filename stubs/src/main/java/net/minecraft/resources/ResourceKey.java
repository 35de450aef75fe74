/*
 * Stand-in for the game's ResourceKey: the id of an entry together with the id of its registry.
 */
package net.minecraft.resources;

import net.minecraft.core.Registry;

public record ResourceKey<T>(Identifier registry, Identifier location) {
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier location) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), location);
    }

    public static <T> ResourceKey<T> create(ResourceKey<Registry<T>> registry, Identifier location) {
        return new ResourceKey<>(registry.location(), location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
