// Stand-in for Minecraft's HolderLookup (no registry serves Minecraft): a getter that can also list its entries; Provider finds one per registry.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    interface RegistryLookup<T> extends HolderLookup<T>, HolderOwner<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider {

        <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookup(registryKey)
                    .orElseThrow(() -> new IllegalStateException("Registry " + registryKey.location() + " not found"));
        }

        static Provider create(Stream<RegistryLookup<?>> lookups) {
            // A registry key given twice keeps its first lookup here, while Minecraft collects
            // these into an unmodifiable map, which throws on duplicate keys.
            Map<ResourceKey<? extends Registry<?>>, RegistryLookup<?>> byKey = lookups.collect(
                    Collectors.toMap(lookup -> castKey(lookup.key()), Function.identity(), (a, b) -> a,
                            java.util.LinkedHashMap::new));
            return new Provider() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
                    return Optional.ofNullable((RegistryLookup<T>) byKey.get(registryKey));
                }
            };
        }

        @SuppressWarnings("unchecked")
        private static ResourceKey<? extends Registry<?>> castKey(ResourceKey<?> key) {
            return (ResourceKey<? extends Registry<?>>) key;
        }
    }
}
