// Stand-in for Minecraft's StringRepresentable (no registry serves Minecraft): values written by a serialized name.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    record EnumCodec<E extends Enum<E> & StringRepresentable>(E[] values) implements Codec<E> {
        public E byName(String name) {
            return Arrays.stream(values).filter(v -> v.getSerializedName().equals(name)).findFirst().orElse(null);
        }

        /**
         * Only a string name is read and only a name is written, unlike Minecraft, whose enum
         * codec also accepts and writes ordinals under compressed ops.
         */
        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(name -> {
                E value = byName(name);
                return value == null ? DataResult.error(() -> "Unknown element name: " + name)
                        : DataResult.success(Pair.of(value, input));
            });
        }

        public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createString(input.getSerializedName()));
        }
    }
}
