// Stand-in for Minecraft's NbtOps (no registry serves Minecraft): DynamicOps over the stand-in NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    public Tag empty() {
        return EndTag.INSTANCE;
    }

    public Tag createNumeric(Number value) {
        // Picks a LongTag, DoubleTag or IntTag by the number's class here; Minecraft's NbtOps
        // turns every number into a DoubleTag.
        return value instanceof Long l ? LongTag.valueOf(l) : value instanceof Double || value instanceof Float
                ? DoubleTag.valueOf(value.doubleValue()) : IntTag.valueOf(value.intValue());
    }

    public Tag createBoolean(boolean value) {
        // Minecraft encodes a boolean as a ByteTag, not an IntTag.
        return IntTag.valueOf(value ? 1 : 0);
    }

    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    public Tag createList(Stream<Tag> input) {
        ListTag list = new ListTag();
        input.forEach(list::add);
        return list;
    }

    public Tag createIntList(IntStream input) {
        return new IntArrayTag(input.toArray());
    }

    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(p -> tag.put(p.getFirst().getAsString(), p.getSecond()));
        return tag;
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    public DataResult<Boolean> getBooleanValue(Tag input) {
        return getNumberValue(input).map(n -> n.intValue() != 0);
    }

    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof IntArrayTag array) {
            return DataResult.success(Arrays.stream(array.getAsIntArray()).mapToObj(IntTag::valueOf));
        }
        return input instanceof ListTag list ? DataResult.success(list.stream())
                : DataResult.error(() -> "Not a list: " + input);
    }

    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        return input instanceof CompoundTag compound ? DataResult.success(compound.getAllKeys().stream()
                .map(k -> Pair.of(StringTag.valueOf(k), compound.get(k))))
                : DataResult.error(() -> "Not a map: " + input);
    }

    public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        // An EndTag, which Minecraft accepts as an empty map, is an error here, and any key is
        // used through getAsString where Minecraft requires a StringTag.
        if (!(map instanceof CompoundTag compound)) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + map);
        }
        CompoundTag result = compound.copy();
        result.put(key.getAsString(), value);
        return DataResult.success(result);
    }
}
