/*
 * Stand-in for the game's HolderLookup: Provider answers a registry's lookup by the registry key,
 * and a RegistryLookup answers an entry by its key; a missing one throws, as in the game.
 */
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

public final class HolderLookup {
    private HolderLookup() {
    }

    public static final class Provider {
        private final Map<? extends ResourceKey<?>, ? extends Map<?, ?>> registries;

        public Provider(Map<? extends ResourceKey<?>, ? extends Map<?, ?>> registries) {
            this.registries = registries;
        }

        @SuppressWarnings("unchecked")
        public <T> RegistryLookup<T> lookupOrThrow(ResourceKey<Registry<T>> key) {
            Map<ResourceKey<T>, T> entries = (Map<ResourceKey<T>, T>) registries.get(key);
            if (entries == null) throw new IllegalStateException("Missing registry: " + key);
            return new RegistryLookup<>(entries);
        }
    }

    public static final class RegistryLookup<T> {
        private final Map<ResourceKey<T>, T> entries;

        RegistryLookup(Map<ResourceKey<T>, T> entries) {
            this.entries = entries;
        }

        public Holder<T> getOrThrow(ResourceKey<T> key) {
            T value = entries.get(key);
            if (value == null) throw new IllegalStateException("Missing element " + key);
            return new Holder<>(value);
        }
    }
}
