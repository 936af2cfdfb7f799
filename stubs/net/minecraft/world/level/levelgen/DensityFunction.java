// Stand-in for Minecraft's DensityFunction (no registry serves Minecraft): a value field over block positions.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public interface DensityFunction {
    /** An object with a "type" field, dispatched through BuiltInRegistries.DENSITY_FUNCTION_TYPE, or a number. */
    Codec<DensityFunction> DIRECT_CODEC = Codec.lazyInitialized(() -> DensityFunctions.DIRECT_CODEC);
    /** A number (constant), an id of the density_function registry, or an inline function. */
    Codec<Holder<DensityFunction>> CODEC = Codec.lazyInitialized(() -> Codec.either(Codec.DOUBLE,
                    RegistryFileCodec.create(Registries.DENSITY_FUNCTION, DIRECT_CODEC))
            .xmap(either -> either.map(value -> Holder.direct(DensityFunctions.constant(value)), holder -> holder),
                    holder -> holder.unwrapKey().isEmpty() && holder.value() instanceof DensityFunctions.Constant constant
                            ? Either.left(constant.value()) : Either.right(holder)));
    /** Like CODEC, but gives the function itself; references stay references (read when computed). */
    Codec<DensityFunction> HOLDER_HELPER_CODEC = Codec.lazyInitialized(() -> CODEC.xmap(
            holder -> holder.unwrapKey().isPresent() ? new DensityFunctions.HolderHolder(holder) : holder.value(),
            function -> function instanceof DensityFunctions.HolderHolder reference ? reference.function() : Holder.direct(function)));

    double compute(FunctionContext context);

    void fillArray(double[] values, ContextProvider provider);

    DensityFunction mapAll(Visitor visitor);

    double minValue();

    double maxValue();

    KeyDispatchDataCodec<? extends DensityFunction> codec();

    interface FunctionContext {
        int blockX();

        int blockY();

        int blockZ();
    }

    record SinglePointContext(int blockX, int blockY, int blockZ) implements FunctionContext {
    }

    interface ContextProvider {

        void fillAllDirectly(double[] values, DensityFunction function);
    }

    /** Maps every node of a function tree; RandomState's visitor binds noises and carries the seed. */
    interface Visitor {
        DensityFunction apply(DensityFunction function);

        default NoiseHolder visitNoise(NoiseHolder noise) {
            return noise;
        }
    }

    /** A function without children: fills point by point and maps to itself. */
    interface SimpleFunction extends DensityFunction {
        @Override
        default void fillArray(double[] values, ContextProvider provider) {
            provider.fillAllDirectly(values, this);
        }

        @Override
        default DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(this);
        }
    }

    /** Noise parameters plus, once a RandomState has bound it, the seeded noise. */
    record NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData, NormalNoise noise) {
        public static final Codec<NoiseHolder> CODEC = NormalNoise.NoiseParameters.CODEC.xmap(
                data -> new NoiseHolder(data, null), NoiseHolder::noiseData);

        public NoiseHolder(Holder<NormalNoise.NoiseParameters> noiseData) {
            this(noiseData, null);
        }

        /** Unbound noise reads as 0 everywhere. */
        public double getValue(double x, double y, double z) {
            return this.noise == null ? 0.0 : this.noise.getValue(x, y, z);
        }

        public double maxValue() {
            return this.noise == null ? 2.0 : this.noise.maxValue();
        }
    }
}
