// Stand-in for Minecraft's MappedRegistry (no registry serves Minecraft): the one registry implementation, keeping entries in registration order.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<TagKey<T>, Set<ResourceKey<T>>> boundTags = new LinkedHashMap<>();
    private final Lookup lookup = new Lookup();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Only a repeated location is refused here, while Minecraft also refuses a value that is
        // already registered and any write after the registry is frozen; in this stub a second key
        // for the same value re-points byValue to the newer holder, so getKey, getResourceKey and
        // getId then report the later entry.
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.location());
        }
        Holder.Reference<T> holder = new Holder.Reference<>(lookup, entryKey, value);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        byId.add(holder);
        return holder;
    }

    @Override
    public synchronized T get(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return entryKey == null || !entryKey.registry().equals(key.location()) ? null : get(entryKey.location());
    }

    @Override
    public synchronized ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public synchronized Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public synchronized int getId(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? -1 : byId.indexOf(holder);
    }

    @Override
    public synchronized Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return entryKey.registry().equals(key.location()) ? getHolder(entryKey.location()) : Optional.empty();
    }

    @Override
    public synchronized Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public synchronized Stream<Holder.Reference<T>> holders() {
        return List.copyOf(byId).stream();
    }

    @Override
    public synchronized Set<ResourceLocation> keySet() {
        return Set.copyOf(byLocation.keySet());
    }

    @Override
    public synchronized Set<ResourceKey<T>> registryKeySet() {
        return byId.stream().map(Holder.Reference::key).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public synchronized Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        for (Holder.Reference<T> holder : byId) {
            entries.add(Map.entry(holder.key(), holder.value()));
        }
        return entries;
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return entryKey.registry().equals(key.location()) && containsKey(entryKey.location());
    }

    @Override
    public synchronized int size() {
        return byId.size();
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return lookup;
    }

    @Override
    public Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> {
            T value = get(id);
            return value != null ? DataResult.success(value)
                    : DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id);
        }, value -> {
            // Encoding an unregistered value throws here, while Minecraft's codec returns an error
            // result instead.
            ResourceLocation id = getKey(value);
            if (id == null) {
                throw new IllegalStateException("Unregistered value in " + key.location() + ": " + value);
            }
            return id;
        });
    }

    @Override
    public Iterator<T> iterator() {
        return holders().map(Holder::value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }

    /** The lookup view of this registry; its references name it as their owner. */
    private final class Lookup implements HolderLookup.RegistryLookup<T> {
        @Override
        public ResourceKey<? extends Registry<? extends T>> key() {
            return key;
        }

        @Override
        public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
            return getHolder(entryKey);
        }

        @Override
        public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
            // Any tag of this registry gives a named set here, even one no data defines, which
            // then lists nothing; Minecraft gives empty for an unknown tag, so getOrThrow throws
            // there.
            return tag.registry().location().equals(key.location())
                    ? Optional.of(new HolderSet.Named<>(this, tag)) : Optional.empty();
        }

        @Override
        public Stream<Holder.Reference<T>> listElements() {
            return holders();
        }

        @Override
        public boolean isInTag(TagKey<T> tag, ResourceKey<T> entryKey) {
            synchronized (MappedRegistry.this) {
                Set<ResourceKey<T>> members = boundTags.get(tag);
                return members != null && members.contains(entryKey);
            }
        }

        @Override
        public Stream<TagKey<T>> tagsOf(ResourceKey<T> entryKey) {
            synchronized (MappedRegistry.this) {
                return boundTags.entrySet().stream().filter(e -> e.getValue().contains(entryKey))
                        .map(Map.Entry::getKey).toList().stream();
            }
        }

        @Override
        public String toString() {
            return MappedRegistry.this.toString();
        }
    }
}
