// Stand-in for DataFixerUpper's DynamicOps (no registry serves DFU): how codecs read and build one data format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    DataResult<T> mergeToMap(T map, T key, T value);

    default T createIntList(IntStream input) {
        return createList(input.mapToObj(this::createNumeric));
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(stream -> {
            List<DataResult<Number>> numbers = stream.map(this::getNumberValue).toList();
            return numbers.stream().allMatch(DataResult::isSuccess)
                    ? DataResult.success(numbers.stream().mapToInt(n -> n.getOrThrow().intValue()))
                    : DataResult.error(() -> "Some elements are not ints: " + input);
        });
    }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(entries -> {
            Map<String, T> map = new HashMap<>();
            // Keys that are not strings are dropped and a repeated key keeps its last value in
            // this stub, while DataFixerUpper's getMap returns an error result when a key repeats.
            entries.forEach(p -> getStringValue(p.getFirst()).ifSuccess(k -> map.put(k, p.getSecond())));
            return map::get;
        });
    }

    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        DataResult<T> result = DataResult.success(map.equals(empty()) ? createMap(Stream.empty()) : map);
        for (Map.Entry<T, T> e : values.entrySet()) {
            result = result.flatMap(m -> mergeToMap(m, e.getKey(), e.getValue()));
        }
        return result;
    }
}
