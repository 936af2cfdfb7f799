// Stand-in for Minecraft's DensityFunctions (no registry serves Minecraft): the vanilla density function types the data uses.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;

public final class DensityFunctions {
    private static final Codec<DensityFunction> TYPED = BuiltInRegistries.DENSITY_FUNCTION_TYPE.byNameCodec()
            .<DensityFunction>dispatch("type", function -> function.codec().codec(), Function.identity());

    /** A number is a constant; an object is dispatched on its "type". */
    public static final Codec<DensityFunction> DIRECT_CODEC = Codec.either(Codec.DOUBLE, TYPED).xmap(
            either -> either.map(DensityFunctions::constant, function -> function),
            function -> {
                DensityFunction unwrapped = function instanceof HolderHolder reference ? reference.function().value() : function;
                return unwrapped instanceof Constant constant ? Either.left(constant.value()) : Either.right(unwrapped);
            });

    static {
        bootstrap(BuiltInRegistries.DENSITY_FUNCTION_TYPE);
    }

    private DensityFunctions() {
    }

    /** Registers the vanilla types under minecraft:<name>; names already present are left alone. */
    public static MapCodec<? extends DensityFunction> bootstrap(Registry<MapCodec<? extends DensityFunction>> registry) {
        register(registry, "constant", Constant.CODEC);
        for (TwoArgument.Kind kind : TwoArgument.Kind.values()) register(registry, kind.name, kind.codec);
        for (Mapped.Kind kind : Mapped.Kind.values()) register(registry, kind.name, kind.codec);
        register(registry, "clamp", Clamp.CODEC);
        register(registry, "y_clamped_gradient", YClampedGradient.CODEC);
        register(registry, "noise", Noise.CODEC);
        return register(registry, "range_choice", RangeChoice.CODEC);
    }

    private static MapCodec<? extends DensityFunction> register(Registry<MapCodec<? extends DensityFunction>> registry,
                                                               String name, KeyDispatchDataCodec<? extends DensityFunction> codec) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        if (!registry.containsKey(id)) Registry.register(registry, id, codec.codec());
        return codec.codec();
    }

    public static DensityFunction constant(double value) {
        return new Constant(value);
    }

    public static DensityFunction add(DensityFunction first, DensityFunction second) {
        return new TwoArgument(TwoArgument.Kind.ADD, first, second);
    }

    private static MapCodec<DensityFunction> holderField(String name) {
        return DensityFunction.HOLDER_HELPER_CODEC.fieldOf(name);
    }

    /** Linear map of value from [fromIn, toIn] to [fromOut, toOut], clamped at the ends. */
    static double clampedMap(double value, double fromIn, double toIn, double fromOut, double toOut) {
        if (fromIn == toIn) return value < fromIn ? fromOut : toOut;
        double t = Math.max(0.0, Math.min(1.0, (value - fromIn) / (toIn - fromIn)));
        return fromOut + t * (toOut - fromOut);
    }

    /** Functions whose fill is point by point. */
    private interface Pointwise extends DensityFunction {
        @Override
        default void fillArray(double[] values, ContextProvider provider) {
            provider.fillAllDirectly(values, this);
        }
    }

    public record Constant(double value) implements DensityFunction.SimpleFunction {
        /**
         * argument takes any double here, whereas Minecraft keeps it within plus or minus
         * 1,000,000.
         */
        static final KeyDispatchDataCodec<Constant> CODEC = KeyDispatchDataCodec.of(
                Codec.DOUBLE.fieldOf("argument").xmap(Constant::new, Constant::value));

        public double compute(FunctionContext context) { return this.value; }
        public double minValue() { return this.value; }
        public double maxValue() { return this.value; }
        public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
    }

    /** A registry reference; its target is read only when computed or mapped. */
    public record HolderHolder(Holder<DensityFunction> function) implements Pointwise {
        static final KeyDispatchDataCodec<HolderHolder> CODEC = KeyDispatchDataCodec.of(
                DensityFunction.CODEC.fieldOf("reference").xmap(HolderHolder::new, HolderHolder::function));

        public double compute(FunctionContext context) { return this.function.value().compute(context); }
        public double minValue() { return this.function.value().minValue(); }
        public double maxValue() { return this.function.value().maxValue(); }
        /**
         * Gives a codec with a reference field, and bootstrap never registers that codec.
         * Minecraft's HolderHolder throws UnsupportedOperationException from codec().
         */
        public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }

        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new HolderHolder(Holder.direct(this.function.value().mapAll(visitor))));
        }
    }

    public record TwoArgument(Kind kind, DensityFunction argument1, DensityFunction argument2) implements Pointwise {
        public enum Kind {
            ADD("add"), MUL("mul"), MIN("min"), MAX("max");

            final String name;
            final KeyDispatchDataCodec<TwoArgument> codec;

            Kind(String name) {
                this.name = name;
                this.codec = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(instance -> instance.group(
                        holderField("argument1").forGetter(TwoArgument::argument1),
                        holderField("argument2").forGetter(TwoArgument::argument2)
                ).apply(instance, (first, second) -> new TwoArgument(this, first, second))));
            }

            double apply(double first, double second) {
                return switch (this) {
                    case ADD -> first + second;
                    case MUL -> first * second;
                    case MIN -> Math.min(first, second);
                    case MAX -> Math.max(first, second);
                };
            }
        }

        public double compute(FunctionContext context) {
            return this.kind.apply(this.argument1.compute(context), this.argument2.compute(context));
        }

        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new TwoArgument(this.kind, this.argument1.mapAll(visitor), this.argument2.mapAll(visitor)));
        }

        public double minValue() { return bound(false); }
        public double maxValue() { return bound(true); }
        public KeyDispatchDataCodec<? extends DensityFunction> codec() { return this.kind.codec; }

        /** The extreme of the operation over the four corner combinations of both ranges. */
        private double bound(boolean upper) {
            double result = upper ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
            for (double first : new double[] {this.argument1.minValue(), this.argument1.maxValue()}) {
                for (double second : new double[] {this.argument2.minValue(), this.argument2.maxValue()}) {
                    double value = this.kind.apply(first, second);
                    result = upper ? Math.max(result, value) : Math.min(result, value);
                }
            }
            return result;
        }
    }

    /** One-argument transforms; the cache, interpolation and blend markers pass the value through. */
    public record Mapped(Kind kind, DensityFunction argument) implements DensityFunction {
        /**
         * Lacks Minecraft's half_negative, quarter_negative and squeeze transforms.
         */
        public enum Kind {
            ABS("abs"), SQUARE("square"), CUBE("cube"), INTERPOLATED("interpolated"), FLAT_CACHE("flat_cache"),
            CACHE_2D("cache_2d"), CACHE_ONCE("cache_once"), CACHE_ALL_IN_CELL("cache_all_in_cell"),
            BLEND_DENSITY("blend_density");

            final String name;
            final KeyDispatchDataCodec<Mapped> codec;

            Kind(String name) {
                this.name = name;
                this.codec = KeyDispatchDataCodec.of(holderField("argument").xmap(function -> new Mapped(this, function), Mapped::argument));
            }

            double apply(double value) {
                return switch (this) {
                    case ABS -> Math.abs(value);
                    case SQUARE -> value * value;
                    case CUBE -> value * value * value;
                    default -> value;
                };
            }
        }

        public double compute(FunctionContext context) {
            return this.kind.apply(this.argument.compute(context));
        }

        public void fillArray(double[] values, ContextProvider provider) {
            this.argument.fillArray(values, provider);
            for (int i = 0; i < values.length; i++) values[i] = this.kind.apply(values[i]);
        }

        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Mapped(this.kind, this.argument.mapAll(visitor)));
        }

        public double minValue() {
            double min = this.argument.minValue(), max = this.argument.maxValue();
            boolean even = this.kind == Kind.ABS || this.kind == Kind.SQUARE;
            return even && min < 0.0 && max > 0.0 ? 0.0 : Math.min(this.kind.apply(min), this.kind.apply(max));
        }

        public double maxValue() {
            return Math.max(this.kind.apply(this.argument.minValue()), this.kind.apply(this.argument.maxValue()));
        }

        public KeyDispatchDataCodec<? extends DensityFunction> codec() { return this.kind.codec; }
    }

    public record Clamp(DensityFunction input, double min, double max) implements Pointwise {
        /**
         * input accepts a registry reference as well as an inline function, and min and max take
         * any double. Minecraft reads input inline only and keeps min and max within plus or minus
         * 1,000,000.
         */
        static final KeyDispatchDataCodec<Clamp> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(instance -> instance.group(
                holderField("input").forGetter(Clamp::input),
                Codec.DOUBLE.fieldOf("min").forGetter(Clamp::min),
                Codec.DOUBLE.fieldOf("max").forGetter(Clamp::max)
        ).apply(instance, Clamp::new)));

        public double compute(FunctionContext context) { return clamp(this.input.compute(context)); }
        public double minValue() { return clamp(this.input.minValue()); }
        public double maxValue() { return clamp(this.input.maxValue()); }
        public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }

        private double clamp(double value) {
            return Math.max(this.min, Math.min(this.max, value));
        }

        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Clamp(this.input.mapAll(visitor), this.min, this.max));
        }
    }

    public record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements DensityFunction.SimpleFunction {
        /**
         * Takes any int for from_y and to_y and any double for the values. Minecraft bounds the Y
         * fields and keeps the values within plus or minus 1,000,000.
         */
        static final KeyDispatchDataCodec<YClampedGradient> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.INT.fieldOf("from_y").forGetter(YClampedGradient::fromY),
                Codec.INT.fieldOf("to_y").forGetter(YClampedGradient::toY),
                Codec.DOUBLE.fieldOf("from_value").forGetter(YClampedGradient::fromValue),
                Codec.DOUBLE.fieldOf("to_value").forGetter(YClampedGradient::toValue)
        ).apply(instance, YClampedGradient::new)));

        public double compute(FunctionContext context) {
            return clampedMap(context.blockY(), this.fromY, this.toY, this.fromValue, this.toValue);
        }

        public double minValue() { return Math.min(this.fromValue, this.toValue); }
        public double maxValue() { return Math.max(this.fromValue, this.toValue); }
        public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
    }

    /** The noise at (x * xz_scale, y * y_scale, z * xz_scale); 0 until a RandomState binds the noise. */
    public record Noise(DensityFunction.NoiseHolder noise, double xzScale, double yScale) implements Pointwise {
        static final KeyDispatchDataCodec<Noise> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(instance -> instance.group(
                DensityFunction.NoiseHolder.CODEC.fieldOf("noise").forGetter(Noise::noise),
                Codec.DOUBLE.fieldOf("xz_scale").forGetter(Noise::xzScale),
                Codec.DOUBLE.fieldOf("y_scale").forGetter(Noise::yScale)
        ).apply(instance, Noise::new)));

        public double compute(FunctionContext context) {
            return this.noise.getValue(context.blockX() * this.xzScale, context.blockY() * this.yScale,
                    context.blockZ() * this.xzScale);
        }

        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Noise(visitor.visitNoise(this.noise), this.xzScale, this.yScale));
        }

        public double minValue() { return -this.noise.maxValue(); }
        public double maxValue() { return this.noise.maxValue(); }
        public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
    }

    public record RangeChoice(DensityFunction input, double minInclusive, double maxExclusive,
                              DensityFunction whenInRange, DensityFunction whenOutOfRange) implements Pointwise {
        /**
         * min_inclusive and max_exclusive take any double here, whereas Minecraft keeps both
         * within plus or minus 1,000,000.
         */
        static final KeyDispatchDataCodec<RangeChoice> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(instance -> instance.group(
                holderField("input").forGetter(RangeChoice::input),
                Codec.DOUBLE.fieldOf("min_inclusive").forGetter(RangeChoice::minInclusive),
                Codec.DOUBLE.fieldOf("max_exclusive").forGetter(RangeChoice::maxExclusive),
                holderField("when_in_range").forGetter(RangeChoice::whenInRange),
                holderField("when_out_of_range").forGetter(RangeChoice::whenOutOfRange)
        ).apply(instance, RangeChoice::new)));

        public double compute(FunctionContext context) {
            double value = this.input.compute(context);
            return value >= this.minInclusive && value < this.maxExclusive
                    ? this.whenInRange.compute(context) : this.whenOutOfRange.compute(context);
        }

        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new RangeChoice(this.input.mapAll(visitor), this.minInclusive, this.maxExclusive,
                    this.whenInRange.mapAll(visitor), this.whenOutOfRange.mapAll(visitor)));
        }

        public double minValue() { return Math.min(this.whenInRange.minValue(), this.whenOutOfRange.minValue()); }
        public double maxValue() { return Math.max(this.whenInRange.maxValue(), this.whenOutOfRange.maxValue()); }
        public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
    }
}
