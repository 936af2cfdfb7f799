// Stand-in for Minecraft's RegistryFileCodec (no registry serves Minecraft): a holder written as a registry id or inline.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;

public record RegistryFileCodec<E>(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) implements Codec<Holder<E>> {
    public static <E> RegistryFileCodec<E> create(ResourceKey<? extends Registry<E>> registryKey, Codec<E> elementCodec) {
        return new RegistryFileCodec<>(registryKey, elementCodec);
    }

    // Under RegistryOps a registered holder is written as its id; anything else inline.
    public <T> DataResult<T> encode(Holder<E> input, DynamicOps<T> ops, T prefix) {
        Optional<ResourceKey<E>> key = input.unwrapKey();
        if (key.isPresent() && ops instanceof RegistryOps<T> registryOps && registryOps.getter(registryKey).isPresent()) {
            return ResourceLocation.CODEC.encode(key.get().location(), ops, prefix);
        }
        return elementCodec.encode(input.value(), ops, prefix);
    }

    // A string is an id looked up through RegistryOps; any other value is decoded inline as a direct holder.
    public <T> DataResult<Pair<Holder<E>, T>> decode(DynamicOps<T> ops, T input) {
        if (ops.getStringValue(input).isError()) {
            return elementCodec.decode(ops, input).map(p -> Pair.of(Holder.direct(p.getFirst()), p.getSecond()));
        }
        return RegistryFixedCodec.resolve(registryKey, ops, input);
    }
}
