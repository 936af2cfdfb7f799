// Stand-in for DataFixerUpper's RecordCodecBuilder (no registry serves DFU): builds a MapCodec from named fields.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public final class RecordCodecBuilder<O, F> implements App<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return built.codec;
    }

    private <T> void encodeField(O value, DynamicOps<T> ops, RecordBuilder<T> prefix) {
        codec.encode(getter.apply(value), ops, prefix);
    }

    private static <X> X g(Object[] values, int index) {
        return (X) values[index];
    }

    // The fields of one group and how to call the constructor with their decoded values.
    public record P<O, Fn>(BiFunction<Fn, Object[], O> invoker, App<O, ?>... fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Fn constructor) {
            return of(o -> o, new MapCodec<>() {
                public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
                    Object[] values = new Object[fields.length];
                    List<DataResult.Error<?>> errors = new ArrayList<>();
                    for (int i = 0; i < values.length; i++) {
                        int index = i;
                        ((RecordCodecBuilder<O, ?>) fields[i]).codec.decode(ops, input)
                                .ifSuccess(v -> values[index] = v).ifError(errors::add);
                    }
                    return errors.isEmpty() ? DataResult.success(invoker.apply(constructor, values)) : DataResult.error(
                            () -> String.join("; ", errors.stream().map(DataResult.Error::message).toList()));
                }

                public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                    for (App<O, ?> field : fields) {
                        ((RecordCodecBuilder<O, ?>) field).encodeField(input, ops, prefix);
                    }
                    return prefix;
                }
            });
        }
    }

    public static final class Instance<O> {
        /**
         * Only these field counts have a group here: 1 to 5, 7, 8, 10, 11 and 15. DataFixerUpper
         * has one for every count from 1 to 16, as well as point and the other Instance helpers.
         */
        public <A> P<O, Function<A, O>> group(App<O, A> a) {
            return new P<>((fn, vs) -> fn.apply(g(vs, 0)), a);
        }

        public <A, B> P<O, BiFunction<A, B, O>> group(App<O, A> a, App<O, B> b) {
            return new P<>((fn, vs) -> fn.apply(g(vs, 0), g(vs, 1)), a, b);
        }

        public <A, B, C> P<O, Function3<A, B, C, O>> group(App<O, A> a, App<O, B> b, App<O, C> c) {
            return new P<>((fn, vs) -> fn.apply(g(vs, 0), g(vs, 1), g(vs, 2)), a, b, c);
        }

        public <A, B, C, D> P<O, Function4<A, B, C, D, O>> group(App<O, A> a, App<O, B> b, App<O, C> c, App<O, D> d) {
            return new P<>((fn, vs) -> fn.apply(g(vs, 0), g(vs, 1), g(vs, 2), g(vs, 3)), a, b, c, d);
        }

        public <A, B, C, D, E> P<O, Function5<A, B, C, D, E, O>> group(App<O, A> a, App<O, B> b, App<O, C> c, App<O, D> d, App<O, E> e) {
            return new P<>((fn, vs) -> fn.apply(g(vs, 0), g(vs, 1), g(vs, 2), g(vs, 3), g(vs, 4)), a, b, c, d, e);
        }

        public <A, B, C, D, E, F, G> P<O, Function7<A, B, C, D, E, F, G, O>> group(App<O, A> a, App<O, B> b, App<O, C> c, App<O, D> d, App<O, E> e, App<O, F> f, App<O, G> g) {
            return new P<>((fn, vs) -> fn.apply(g(vs, 0), g(vs, 1), g(vs, 2), g(vs, 3), g(vs, 4), g(vs, 5), g(vs, 6)), a, b, c, d, e, f, g);
        }

        public <A, B, C, D, E, F, G, H> P<O, Function8<A, B, C, D, E, F, G, H, O>> group(App<O, A> a, App<O, B> b, App<O, C> c, App<O, D> d, App<O, E> e, App<O, F> f, App<O, G> g, App<O, H> h) {
            return new P<>((fn, vs) -> fn.apply(g(vs, 0), g(vs, 1), g(vs, 2), g(vs, 3), g(vs, 4), g(vs, 5), g(vs, 6), g(vs, 7)), a, b, c, d, e, f, g, h);
        }

        public <A, B, C, D, E, F, G, H, I, J> P<O, Function10<A, B, C, D, E, F, G, H, I, J, O>> group(App<O, A> a, App<O, B> b, App<O, C> c, App<O, D> d, App<O, E> e, App<O, F> f, App<O, G> g, App<O, H> h, App<O, I> i, App<O, J> j) {
            return new P<>((fn, vs) -> fn.apply(g(vs, 0), g(vs, 1), g(vs, 2), g(vs, 3), g(vs, 4), g(vs, 5), g(vs, 6), g(vs, 7), g(vs, 8), g(vs, 9)), a, b, c, d, e, f, g, h, i, j);
        }

        public <A, B, C, D, E, F, G, H, I, J, K> P<O, Function11<A, B, C, D, E, F, G, H, I, J, K, O>> group(App<O, A> a, App<O, B> b, App<O, C> c, App<O, D> d, App<O, E> e, App<O, F> f, App<O, G> g, App<O, H> h, App<O, I> i, App<O, J> j, App<O, K> k) {
            return new P<>((fn, vs) -> fn.apply(g(vs, 0), g(vs, 1), g(vs, 2), g(vs, 3), g(vs, 4), g(vs, 5), g(vs, 6), g(vs, 7), g(vs, 8), g(vs, 9), g(vs, 10)), a, b, c, d, e, f, g, h, i, j, k);
        }

        public <A, B, C, D, E, F, G, H, I, J, K, L, M, N, Q> P<O, Function15<A, B, C, D, E, F, G, H, I, J, K, L, M, N, Q, O>> group(App<O, A> a, App<O, B> b, App<O, C> c, App<O, D> d, App<O, E> e, App<O, F> f, App<O, G> g, App<O, H> h, App<O, I> i, App<O, J> j, App<O, K> k, App<O, L> l, App<O, M> m, App<O, N> n, App<O, Q> q) {
            return new P<>((fn, vs) -> fn.apply(g(vs, 0), g(vs, 1), g(vs, 2), g(vs, 3), g(vs, 4), g(vs, 5), g(vs, 6), g(vs, 7), g(vs, 8), g(vs, 9), g(vs, 10), g(vs, 11), g(vs, 12), g(vs, 13), g(vs, 14)), a, b, c, d, e, f, g, h, i, j, k, l, m, n, q);
        }

    }

    /**
     * DataFixerUpper declares Function3 to Function16 in com.mojang.datafixers.util, while these
     * nested copies cover only the counts that group uses.
     */
    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    public interface Function5<A, B, C, D, E, R> {
        R apply(A a, B b, C c, D d, E e);
    }

    public interface Function7<A, B, C, D, E, F, G, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g);
    }

    public interface Function8<A, B, C, D, E, F, G, H, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h);
    }

    public interface Function10<A, B, C, D, E, F, G, H, I, J, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j);
    }

    public interface Function11<A, B, C, D, E, F, G, H, I, J, K, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j, K k);
    }

    public interface Function15<A, B, C, D, E, F, G, H, I, J, K, L, M, N, Q, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j, K k, L l, M m, N n, Q q);
    }

}
