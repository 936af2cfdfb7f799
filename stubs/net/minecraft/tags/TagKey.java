// Stand-in for Minecraft's TagKey (no registry serves Minecraft): the id of a tag within one registry.
package net.minecraft.tags;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /**
     * This stub builds a new record on every call, unlike Minecraft, which interns tag keys so
     * that equal keys are one instance.
     */
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** A tag id written without '#': "minecraft:dirt". */
    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return ResourceLocation.CODEC.xmap(location -> create(registry, location), TagKey::location);
    }

    /** A tag id written with '#': "#minecraft:dirt". */
    public static <T> Codec<TagKey<T>> hashedCodec(ResourceKey<? extends Registry<T>> registry) {
        return Codec.STRING.comapFlatMap(text -> text.startsWith("#")
                ? ResourceLocation.read(text.substring(1)).map(location -> create(registry, location))
                : DataResult.error(() -> "Not a tag id: " + text), tag -> "#" + tag.location());
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> registryKey) {
        return registry == registryKey;
    }

    @SuppressWarnings("unchecked")
    public <E> Optional<TagKey<E>> cast(ResourceKey<? extends Registry<E>> registryKey) {
        return isFor(registryKey) ? Optional.of((TagKey<E>) this) : Optional.empty();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.location() + " / " + location + "]";
    }
}
