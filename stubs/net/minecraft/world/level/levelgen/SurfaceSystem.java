// Stand-in for Minecraft's SurfaceSystem (no registry serves Minecraft): paints a column's solid runs with the surface rule.
package net.minecraft.world.level.levelgen;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.BlockColumn;
import net.minecraft.world.level.levelgen.synth.NormalNoise;

public class SurfaceSystem {
    private static final Holder<NormalNoise.NoiseParameters> PILLAR_NOISE =
            Holder.direct(new NormalNoise.NoiseParameters(-2, List.of(1.0, 1.0, 1.0, 1.0)));

    private final RandomState randomState;
    private final BlockState defaultBlock;
    private final int seaLevel;

    public SurfaceSystem(RandomState randomState, BlockState defaultBlock, int seaLevel) {
        this.randomState = randomState;
        this.defaultBlock = defaultBlock;
        this.seaLevel = seaLevel;
    }

    /**
     * Extends eroded badlands columns with pillars of the default block from the surface height
     * up to a noise-given height above sea level.
     */
    public void erodedBadlandsExtension(BlockColumn column, int x, int z, int height, LevelHeightAccessor level) {
        // Minecraft shapes badlands pillars from several noises, but this stub reads one noise
        // with fixed parameters. A strength below 0.25 makes no pillar, and a strength of 0.5 puts
        // the top 20 blocks above sea level.
        double strength = Math.abs(this.randomState.getOrCreateNoise(PILLAR_NOISE).getValue(x, 0.0, z));
        if (strength < 0.25) return;
        int pillarTop = Math.min(level.getMaxBuildHeight(), this.seaLevel + (int) ((strength - 0.25) * 80.0));
        for (int y = Math.max(height, level.getMinBuildHeight()); y < pillarTop; y++) {
            if (column.getBlock(y).isAir()) column.setBlock(y, this.defaultBlock);
        }
    }

    /** Applies the rule to every default-block position of the column, top down. */
    public void buildSurface(RandomState randomState, BlockColumn column, int x, int z, LevelHeightAccessor level,
                             BiomeSource biomes, SurfaceRules.RuleSource rule) {
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        int height = minY;
        for (int y = maxY - 1; y >= minY; y--) {
            if (!column.getBlock(y).isAir()) {
                height = y + 1;
                break;
            }
        }
        ColumnBiomes sampler = new ColumnBiomes(randomState, biomes, x, z);
        if (sampler.biomeAt(height).is(Biomes.ERODED_BADLANDS)) {
            erodedBadlandsExtension(column, x, z, height, level);
        }

        WorldGenerationContext heights = new WorldGenerationContext(minY, maxY - minY);
        SurfaceRules.Context context = new SurfaceRules.Context(randomState, heights, sampler::biomeAt);
        // Minecraft derives surface depth from its surface noise, but this stub hashes the seed
        // key with x and z instead. The unsigned remainder of 0 to 3, plus 3, gives a depth of 3
        // to 6.
        int surfaceDepth = 3 + (int) Long.remainderUnsigned(randomState.seedFor("surface") ^ (x * 73428767L) ^ (z * 912931L), 4L);
        int waterHeight = Integer.MIN_VALUE;
        int stoneDepthAbove = 0;
        for (int y = maxY - 1; y >= minY; y--) {
            BlockState state = column.getBlock(y);
            if (state.isAir()) {
                stoneDepthAbove = 0;
                waterHeight = Integer.MIN_VALUE;
                continue;
            }
            if (!state.getFluidState().isEmpty()) {
                stoneDepthAbove = 0;
                if (waterHeight == Integer.MIN_VALUE) waterHeight = y + 1;
                continue;
            }
            stoneDepthAbove++;
            if (!state.equals(this.defaultBlock)) continue;
            int stoneDepthBelow = 1;
            while (y - stoneDepthBelow >= minY && isSolid(column.getBlock(y - stoneDepthBelow))) stoneDepthBelow++;
            context.update(x, y, z, stoneDepthAbove, stoneDepthBelow, waterHeight, surfaceDepth);
            BlockState painted = rule.tryApply(context);
            if (painted != null) column.setBlock(y, painted);
        }
    }

    private static boolean isSolid(BlockState state) {
        return !state.isAir() && state.getFluidState().isEmpty();
    }

    /** Biomes of one column by quart Y, sampled once each. */
    private static final class ColumnBiomes {
        private final RandomState randomState;
        private final BiomeSource biomes;
        private final int quartX;
        private final int quartZ;
        private final java.util.Map<Integer, Holder<Biome>> byQuartY = new java.util.HashMap<>();

        ColumnBiomes(RandomState randomState, BiomeSource biomes, int x, int z) {
            this.randomState = randomState;
            this.biomes = biomes;
            this.quartX = x >> 2;
            this.quartZ = z >> 2;
        }

        Holder<Biome> biomeAt(int y) {
            return this.byQuartY.computeIfAbsent(y >> 2,
                    quartY -> this.biomes.getNoiseBiome(this.quartX, quartY, this.quartZ, this.randomState.sampler()));
        }
    }
}
