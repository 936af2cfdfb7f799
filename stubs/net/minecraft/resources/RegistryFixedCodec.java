// Stand-in for Minecraft's RegistryFixedCodec (no registry serves Minecraft): a registry holder written only as its id.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

public record RegistryFixedCodec<E>(ResourceKey<? extends Registry<E>> registryKey) implements Codec<Holder<E>> {
    public static <E> RegistryFixedCodec<E> create(ResourceKey<? extends Registry<E>> registryKey) {
        return new RegistryFixedCodec<>(registryKey);
    }

    /**
     * Any holder with a key is written as its id under any ops, where Minecraft writes one only
     * under RegistryOps that reach this registry, for a holder valid there, and gives an error
     * otherwise.
     */
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        return input.unwrapKey().map(key -> ResourceLocation.CODEC.encode(key.location(), ops, prefix)).orElseGet(() ->
                DataResult.error(() -> "Elements from registry " + registryKey.location() + " can't be serialized to a value"));
    }

    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        return resolve(registryKey, ops, input);
    }

    // Reads an id and finds its holder in the registry lookup that the RegistryOps carry.
    static <E, T> DataResult<Pair<Holder<E>, T>> resolve(ResourceKey<? extends Registry<E>> registryKey, DynamicOps<T> ops, T input) {
        if (!(ops instanceof RegistryOps<T> registryOps)) {
            return DataResult.error(() -> "Can't access registry " + registryKey.location() + " without registry ops");
        }
        // The second value of the pair is the whole input, where Minecraft gives what the string
        // id codec leaves over, an empty value.
        return ResourceLocation.CODEC.parse(ops, input).flatMap(location -> registryOps.<E>getter(registryKey)
                .flatMap(getter -> getter.get(ResourceKey.<E>create(registryKey, location)))
                .<DataResult<Pair<Holder<E>, T>>>map(holder -> DataResult.success(Pair.of(holder, input)))
                .orElseGet(() -> DataResult.error(() -> "Failed to get element " + location + " in " + registryKey.location())));
    }
}
