// Stand-in for DataFixerUpper's MapLike (no registry serves DFU): read access to the fields of one map value.
package com.mojang.serialization;

public interface MapLike<T> {
    T get(String key);
}
