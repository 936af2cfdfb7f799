// Stand-in for Minecraft's RandomState (no registry serves Minecraft): the seeded noises, router and climate sampler of one world.
package net.minecraft.world.level.levelgen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public final class RandomState {
    private final long seed;
    private final Map<Object, NormalNoise> noises = new ConcurrentHashMap<>();
    private final NoiseRouter router;
    private final Climate.Sampler sampler;
    private final SurfaceSystem surfaceSystem;

    private RandomState(NoiseGeneratorSettings settings, long seed) {
        this.seed = seed;
        this.router = settings.noiseRouter().mapAll(new NoiseWiringHelper(seed));
        this.sampler = new Climate.Sampler(this.router.temperature(), this.router.vegetation(), this.router.continents(),
                this.router.erosion(), this.router.depth(), this.router.ridges(), settings.spawnTarget());
        this.surfaceSystem = new SurfaceSystem(this, settings.defaultBlock(), settings.seaLevel());
    }

    /** Noises come from the holders the settings already name, so the lookup is not consulted. */
    public static RandomState create(NoiseGeneratorSettings settings, HolderGetter<NormalNoise.NoiseParameters> noises, long seed) {
        return new RandomState(settings, seed);
    }

    public NoiseRouter router() {
        return this.router;
    }

    public Climate.Sampler sampler() {
        return this.sampler;
    }

    public SurfaceSystem surfaceSystem() {
        return this.surfaceSystem;
    }

    /** The noise for these parameters, seeded from the world seed and the noise's id (or its parameters). */
    public NormalNoise getOrCreateNoise(Holder<NormalNoise.NoiseParameters> holder) {
        Object name = holder.unwrapKey().<Object>map(key -> key.location().toString()).orElse(holder.value());
        return this.noises.computeIfAbsent(name, key -> NormalNoise.create(seedFor(key.toString()), holder.value()));
    }

    /** A seed derived from the world seed and a name, for noises and surface-rule randomness. */
    public long seedFor(String name) {
        long hash = this.seed;
        for (int i = 0; i < name.length(); i++) hash = (hash ^ name.charAt(i)) * 0x100000001B3L;
        hash = (hash ^ (hash >>> 30)) * 0xBF58476D1CE4E5B9L;
        return hash ^ (hash >>> 31);
    }

    /**
     * Maps the router: binds every noise to this world's seed. The mod reads the seed from this
     * visitor by reflection (its first non-static long field), so the field stays named seed.
     */
    final class NoiseWiringHelper implements DensityFunction.Visitor {
        private final long seed;

        NoiseWiringHelper(long seed) {
            this.seed = seed;
        }

        @Override
        public DensityFunction apply(DensityFunction function) {
            return function;
        }

        @Override
        public DensityFunction.NoiseHolder visitNoise(DensityFunction.NoiseHolder noise) {
            return new DensityFunction.NoiseHolder(noise.noiseData(), getOrCreateNoise(noise.noiseData()));
        }
    }
}
