// Stand-in for Minecraft's RegistryCodecs (no registry serves Minecraft): holder sets written as "#tag", one id or a list of ids.
package net.minecraft.resources;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.tags.TagKey;

public final class RegistryCodecs {
    private RegistryCodecs() {
    }

    public static <E> Codec<HolderSet<E>> homogeneousList(ResourceKey<? extends Registry<E>> registryKey) {
        Codec<Holder<E>> element = RegistryFixedCodec.create(registryKey);
        Codec<List<Holder<E>>> list = Codec.either(element, element.listOf()).xmap(
                either -> either.map(List::of, holders -> holders),
                holders -> holders.size() == 1 ? Either.left(holders.get(0)) : Either.right(holders));
        Codec<TagKey<E>> tagCodec = TagKey.hashedCodec(registryKey);
        // Unlike Minecraft's HolderSetCodec, encode does not check that the set is valid for the
        // registries the RegistryOps carry; it writes any tag-backed set as its tag and any other
        // set as ids.
        return new Codec<>() {
            public <T> DataResult<Pair<HolderSet<E>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<TagKey<E>> tag = tagCodec.parse(ops, input);
                if (tag.isError()) {
                    return list.decode(ops, input)
                            .map(p -> Pair.of((HolderSet<E>) HolderSet.direct(p.getFirst()), p.getSecond()));
                }
                TagKey<E> key = tag.getOrThrow();
                Optional<HolderGetter<E>> getter = ops instanceof RegistryOps<T> registryOps
                        ? registryOps.getter(registryKey) : Optional.empty();
                if (getter.isEmpty()) {
                    return DataResult.error(() -> "Can't access registry " + registryKey.location() + " for tag " + key.location());
                }
                // A decoded tag is paired with the whole input, where Minecraft gives the tag
                // codec's leftover, an empty value.
                return getter.get().get(key)
                        .<DataResult<Pair<HolderSet<E>, T>>>map(named -> DataResult.success(Pair.of(named, input)))
                        .orElseGet(() -> DataResult.error(() -> "Missing tag: '" + key.location() + "' in '"
                                + registryKey.location() + "'"));
            }

            public <T> DataResult<T> encode(HolderSet<E> input, DynamicOps<T> ops, T prefix) {
                Optional<TagKey<E>> key = input.unwrapKey();
                return key.isPresent() ? tagCodec.encode(key.get(), ops, prefix)
                        : list.encode(input.stream().toList(), ops, prefix);
            }
        };
    }
}
