// Stand-in for Minecraft's NoiseBasedChunkGenerator (no registry serves Minecraft): terrain from the noise settings' final density.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.BlockColumn;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class NoiseBasedChunkGenerator extends ChunkGenerator {
    /** {"type": "minecraft:noise", "biome_source": ..., "settings": id or inline noise settings}. */
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)
    ).apply(instance, NoiseBasedChunkGenerator::new));

    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    public Holder<NoiseGeneratorSettings> generatorSettings() {
        return this.settings;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        NoiseGeneratorSettings settings = this.settings.value();
        DensityFunction density = random.router().finalDensity();
        int bottom = Math.max(getMinY(), level.getMinBuildHeight());
        int top = Math.min(getMinY() + getGenDepth(), level.getMaxBuildHeight());
        for (int y = top - 1; y >= bottom; y--) {
            if (type.isOpaque().test(stateAt(settings, density, x, y, z))) return y + 1;
        }
        return level.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        NoiseGeneratorSettings settings = this.settings.value();
        DensityFunction density = random.router().finalDensity();
        int minY = level.getMinBuildHeight();
        BlockState[] states = new BlockState[level.getMaxBuildHeight() - minY];
        int bottom = Math.max(getMinY(), minY);
        int top = Math.min(getMinY() + getGenDepth(), level.getMaxBuildHeight());
        for (int y = minY; y < level.getMaxBuildHeight(); y++) {
            states[y - minY] = y >= bottom && y < top ? stateAt(settings, density, x, y, z) : Blocks.AIR.defaultBlockState();
        }
        return new NoiseColumn(minY, states);
    }

    /** Solid (default block) where the final density is above 0, default fluid below sea level, air elsewhere. */
    private static BlockState stateAt(NoiseGeneratorSettings settings, DensityFunction density, int x, int y, int z) {
        // This stub samples the final density at each block point on its own and ignores
        // aquifers_enabled and ore_veins_enabled, unlike Minecraft, which fills blocks through a
        // noise chunk that interpolates density between cell corners and passes empty space
        // through the aquifer and ore veins.
        if (density.compute(new DensityFunction.SinglePointContext(x, y, z)) > 0.0) return settings.defaultBlock();
        return y < settings.seaLevel() ? settings.defaultFluid() : Blocks.AIR.defaultBlockState();
    }

    /**
     * Paints a base column with the settings' surface rule (biomes from this generator's biome
     * source). Levels call it on a column from getBaseColumn to get the surfaced terrain.
     */
    public void buildSurface(BlockColumn column, int x, int z, LevelHeightAccessor level, RandomState random) {
        SurfaceRules.RuleSource rule = this.settings.value().surfaceRule();
        random.surfaceSystem().buildSurface(random, column, x, z, level, this.biomeSource, rule);
    }

    @Override
    public int getSeaLevel() {
        return this.settings.value().seaLevel();
    }

    @Override
    public int getMinY() {
        return this.settings.value().noiseSettings().minY();
    }

    @Override
    public int getGenDepth() {
        return this.settings.value().noiseSettings().height();
    }
}
