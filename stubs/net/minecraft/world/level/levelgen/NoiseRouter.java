// Stand-in for Minecraft's NoiseRouter (no registry serves Minecraft): the 15 density functions of a noise settings entry.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record NoiseRouter(
        DensityFunction barrierNoise,
        DensityFunction fluidLevelFloodednessNoise,
        DensityFunction fluidLevelSpreadNoise,
        DensityFunction lavaNoise,
        DensityFunction temperature,
        DensityFunction vegetation,
        DensityFunction continents,
        DensityFunction erosion,
        DensityFunction depth,
        DensityFunction ridges,
        DensityFunction initialDensityWithoutJaggedness,
        DensityFunction finalDensity,
        DensityFunction veinToggle,
        DensityFunction veinRidged,
        DensityFunction veinGap) {
    public static final Codec<NoiseRouter> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            field("barrier").forGetter(NoiseRouter::barrierNoise),
            field("fluid_level_floodedness").forGetter(NoiseRouter::fluidLevelFloodednessNoise),
            field("fluid_level_spread").forGetter(NoiseRouter::fluidLevelSpreadNoise),
            field("lava").forGetter(NoiseRouter::lavaNoise),
            field("temperature").forGetter(NoiseRouter::temperature),
            field("vegetation").forGetter(NoiseRouter::vegetation),
            field("continents").forGetter(NoiseRouter::continents),
            field("erosion").forGetter(NoiseRouter::erosion),
            field("depth").forGetter(NoiseRouter::depth),
            field("ridges").forGetter(NoiseRouter::ridges),
            field("initial_density_without_jaggedness").forGetter(NoiseRouter::initialDensityWithoutJaggedness),
            field("final_density").forGetter(NoiseRouter::finalDensity),
            field("vein_toggle").forGetter(NoiseRouter::veinToggle),
            field("vein_ridged").forGetter(NoiseRouter::veinRidged),
            field("vein_gap").forGetter(NoiseRouter::veinGap)
    ).apply(instance, NoiseRouter::new));

    private static MapCodec<DensityFunction> field(String name) {
        return DensityFunction.HOLDER_HELPER_CODEC.fieldOf(name);
    }

    public NoiseRouter mapAll(DensityFunction.Visitor visitor) {
        return new NoiseRouter(
                this.barrierNoise.mapAll(visitor),
                this.fluidLevelFloodednessNoise.mapAll(visitor),
                this.fluidLevelSpreadNoise.mapAll(visitor),
                this.lavaNoise.mapAll(visitor),
                this.temperature.mapAll(visitor),
                this.vegetation.mapAll(visitor),
                this.continents.mapAll(visitor),
                this.erosion.mapAll(visitor),
                this.depth.mapAll(visitor),
                this.ridges.mapAll(visitor),
                this.initialDensityWithoutJaggedness.mapAll(visitor),
                this.finalDensity.mapAll(visitor),
                this.veinToggle.mapAll(visitor),
                this.veinRidged.mapAll(visitor),
                this.veinGap.mapAll(visitor));
    }
}
