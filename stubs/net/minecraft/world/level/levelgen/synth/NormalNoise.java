// Stand-in for Minecraft's NormalNoise (no registry serves Minecraft): octaves of seeded gradient noise from noise parameters.
package net.minecraft.world.level.levelgen.synth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;

public final class NormalNoise {
    private final NoiseParameters parameters;
    private final ImprovedNoise[] octaves;
    private final double[] weights;

    private NormalNoise(long seed, NoiseParameters parameters) {
        this.parameters = parameters;
        int count = parameters.amplitudes().size();
        this.octaves = new ImprovedNoise[count];
        this.weights = new double[count];
        // Lower octaves weigh more: octave i gets 2^-(i) of the amplitude before normalising.
        double total = 0.0;
        for (int i = 0; i < count; i++) {
            double amplitude = parameters.amplitudes().get(i);
            if (amplitude == 0.0) continue;
            this.octaves[i] = new ImprovedNoise(ImprovedNoise.mix(seed + (i + 1) * 0x632BE59BD9B4E019L));
            this.weights[i] = amplitude * Math.pow(0.5, i);
            total += Math.abs(this.weights[i]);
        }
        for (int i = 0; i < count; i++) {
            if (total > 0.0) this.weights[i] /= total;
        }
    }

    /**
     * Takes a long seed where Minecraft's create takes a RandomSource.
     */
    public static NormalNoise create(long seed, NoiseParameters parameters) {
        return new NormalNoise(seed, parameters);
    }

    /** The weighted octave sum, in about [-1, 1]. */
    public double getValue(double x, double y, double z) {
        // Minecraft sums two octave sets, one at slightly scaled input, then applies a value
        // factor; this stub sums one normalised set.
        double value = 0.0;
        double frequency = Math.pow(2.0, this.parameters.firstOctave());
        for (int i = 0; i < this.octaves.length; i++, frequency *= 2.0) {
            if (this.octaves[i] == null) continue;
            value += this.weights[i] * this.octaves[i].noise(x * frequency, y * frequency, z * frequency);
        }
        return value;
    }

    public double maxValue() {
        // Fixed here; Minecraft computes it from its octaves and value factor.
        return 1.0;
    }

    public NoiseParameters parameters() {
        return this.parameters;
    }

    /** JSON: {"firstOctave": -7, "amplitudes": [1.0, 1.0]}. */
    public record NoiseParameters(int firstOctave, List<Double> amplitudes) {
        public static final Codec<NoiseParameters> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("firstOctave").forGetter(NoiseParameters::firstOctave),
                Codec.DOUBLE.listOf().fieldOf("amplitudes").forGetter(NoiseParameters::amplitudes)
        ).apply(instance, NoiseParameters::new));
        public static final Codec<Holder<NoiseParameters>> CODEC = RegistryFileCodec.create(Registries.NOISE, DIRECT_CODEC);
    }
}
