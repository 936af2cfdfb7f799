// Stand-in for DataFixerUpper's Pair (no registry serves DFU): an immutable pair of two values.
package com.mojang.datafixers.util;

import java.util.function.Function;

public record Pair<F, S>(F getFirst, S getSecond) {
    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public <F2> Pair<F2, S> mapFirst(Function<? super F, ? extends F2> function) {
        return of(function.apply(getFirst), getSecond);
    }
}
