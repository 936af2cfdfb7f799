// Stand-in for Minecraft's Climate (no registry serves Minecraft): climate parameters, target points and the sampler that picks biomes.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.level.levelgen.DensityFunction;

public final class Climate {
    private static final float QUANTIZATION_FACTOR = 10000.0F;

    private Climate() {
    }

    public static long quantizeCoord(float value) {
        return (long) (value * QUANTIZATION_FACTOR);
    }

    public static float unquantizeCoord(long value) {
        return value / QUANTIZATION_FACTOR;
    }

    public static TargetPoint target(float temperature, float humidity, float continentalness, float erosion, float depth,
                                     float weirdness) {
        return new TargetPoint(quantizeCoord(temperature), quantizeCoord(humidity), quantizeCoord(continentalness),
                quantizeCoord(erosion), quantizeCoord(depth), quantizeCoord(weirdness));
    }

    public static ParameterPoint parameters(Parameter temperature, Parameter humidity, Parameter continentalness,
                                            Parameter erosion, Parameter depth, Parameter weirdness, float offset) {
        return new ParameterPoint(temperature, humidity, continentalness, erosion, depth, weirdness, quantizeCoord(offset));
    }

    public static ParameterPoint parameters(float temperature, float humidity, float continentalness, float erosion,
                                            float depth, float weirdness, float offset) {
        return parameters(Parameter.point(temperature), Parameter.point(humidity), Parameter.point(continentalness),
                Parameter.point(erosion), Parameter.point(depth), Parameter.point(weirdness), offset);
    }

    /** A closed interval of one climate axis. JSON: a number, or [min, max]. */
    public record Parameter(long min, long max) {
        /**
         * A two-value list in reversed order is accepted here and swapped through span, where the
         * game's codec reports an error for min above max.
         */
        public static final Codec<Parameter> CODEC = Codec.either(Codec.FLOAT, Codec.FLOAT.listOf()).comapFlatMap(
                either -> either.map(value -> DataResult.success(point(value)), list -> list.size() == 2
                        ? DataResult.success(span(list.get(0), list.get(1)))
                        : DataResult.error(() -> "A climate parameter range needs two values: " + list)),
                parameter -> parameter.min == parameter.max
                        ? Either.left(unquantizeCoord(parameter.min))
                        : Either.right(List.of(unquantizeCoord(parameter.min), unquantizeCoord(parameter.max))));

        public static Parameter point(float value) {
            return span(value, value);
        }

        /**
         * Reversed bounds are swapped here, so span(0.5, -0.5) gives the interval -5000 to 5000;
         * the game's span throws IllegalArgumentException when min exceeds max.
         */
        public static Parameter span(float min, float max) {
            return new Parameter(quantizeCoord(Math.min(min, max)), quantizeCoord(Math.max(min, max)));
        }

        /** 0 inside the interval, otherwise the distance to its nearer end. */
        public long distance(long value) {
            return value < this.min ? this.min - value : (value > this.max ? value - this.max : 0L);
        }
    }

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness, Parameter erosion,
                                 Parameter depth, Parameter weirdness, long offset) {
        public static final Codec<ParameterPoint> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Parameter.CODEC.fieldOf("temperature").forGetter(ParameterPoint::temperature),
                Parameter.CODEC.fieldOf("humidity").forGetter(ParameterPoint::humidity),
                Parameter.CODEC.fieldOf("continentalness").forGetter(ParameterPoint::continentalness),
                Parameter.CODEC.fieldOf("erosion").forGetter(ParameterPoint::erosion),
                Parameter.CODEC.fieldOf("depth").forGetter(ParameterPoint::depth),
                Parameter.CODEC.fieldOf("weirdness").forGetter(ParameterPoint::weirdness),
                Codec.FLOAT.optionalFieldOf("offset", 0.0F).forGetter(point -> unquantizeCoord(point.offset))
        ).apply(instance, Climate::parameters));

        /** Squared distance of the target to this point's box, plus the offset squared; smaller fits better. */
        public long fitness(TargetPoint target) {
            return square(this.temperature.distance(target.temperature()))
                    + square(this.humidity.distance(target.humidity()))
                    + square(this.continentalness.distance(target.continentalness()))
                    + square(this.erosion.distance(target.erosion()))
                    + square(this.depth.distance(target.depth()))
                    + square(this.weirdness.distance(target.weirdness()))
                    + square(this.offset);
        }

        private static long square(long value) {
            return value * value;
        }
    }

    public record TargetPoint(long temperature, long humidity, long continentalness, long erosion, long depth,
                              long weirdness) {
    }

    /** Values at parameter points; findValue gives the value of the best-fitting point. */
    public static class ParameterList<T> {
        private final List<Pair<ParameterPoint, T>> values;

        public ParameterList(List<Pair<ParameterPoint, T>> values) {
            if (values.isEmpty()) throw new IllegalArgumentException("Need at least one value to build the search tree.");
            this.values = List.copyOf(values);
        }

        public List<Pair<ParameterPoint, T>> values() {
            return this.values;
        }

        /**
         * Scans every entry and keeps the first one with the lowest fitness, so earlier entries
         * win ties; the game searches a tree built from the entries instead, which need not pick
         * the same entry when two fit equally.
         */
        public T findValue(TargetPoint target) {
            Pair<ParameterPoint, T> best = this.values.get(0);
            long bestFitness = best.getFirst().fitness(target);
            for (Pair<ParameterPoint, T> entry : this.values) {
                long fitness = entry.getFirst().fitness(target);
                if (fitness < bestFitness) {
                    best = entry;
                    bestFitness = fitness;
                }
            }
            return best.getSecond();
        }
    }

    /** Reads the six climate functions of a router at quart positions (4 blocks each). */
    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
                          DensityFunction erosion, DensityFunction depth, DensityFunction weirdness,
                          List<ParameterPoint> spawnTarget) {
        public TargetPoint sample(int quartX, int quartY, int quartZ) {
            DensityFunction.SinglePointContext context =
                    new DensityFunction.SinglePointContext(quartX << 2, quartY << 2, quartZ << 2);
            return target((float) this.temperature.compute(context), (float) this.humidity.compute(context),
                    (float) this.continentalness.compute(context), (float) this.erosion.compute(context),
                    (float) this.depth.compute(context), (float) this.weirdness.compute(context));
        }
    }
}
