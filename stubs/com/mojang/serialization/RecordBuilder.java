// Stand-in for DataFixerUpper's RecordBuilder (no registry serves DFU): collects the fields a MapCodec encodes.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<T, T> entries = new LinkedHashMap<>();
    private final List<DataResult.Error<?>> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public RecordBuilder<T> add(DataResult<T> key, DataResult<T> value) {
        key.error().ifPresent(errors::add);
        value.error().ifPresent(errors::add);
        key.ifSuccess(k -> value.ifSuccess(v -> entries.put(k, v)));
        return this;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(DataResult.success(ops.createString(key)), value);
    }

    public DataResult<T> build(T prefix) {
        // Unlike DataFixerUpper's record builders, build does not reset the collected fields, so
        // building twice keeps them.
        return errors.isEmpty() ? ops.mergeToMap(prefix, entries)
                : DataResult.error(() -> String.join("; ", errors.stream().map(DataResult.Error::message).toList()));
    }
}
