// Stand-in for Minecraft's OreFeature (no registry serves Minecraft): a vein of blobs along a short random line, replacing the blocks its targets match.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public class OreFeature extends Feature<OreConfiguration> {
    public OreFeature(Codec<OreConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<OreConfiguration> context) {
        OreConfiguration config = context.config();
        RandomSource random = context.random();
        WorldGenLevel level = context.level();
        BlockPos o = context.origin();
        double angle = random.nextDouble() * Math.PI;
        double dx = Math.sin(angle) * config.size / 8.0;
        double dz = Math.cos(angle) * config.size / 8.0;
        double y1 = o.getY() + random.nextInt(3) - 2;
        double y2 = o.getY() + random.nextInt(3) - 2;
        boolean placed = false;
        for (int i = 0; i < config.size; i++) {
            double t = (double) i / config.size;
            double cx = o.getX() + dx - 2 * dx * t;
            double cy = y1 + (y2 - y1) * t;
            double cz = o.getZ() + dz - 2 * dz * t;
            double r = (Math.sin(Math.PI * t) + 1.0) * (random.nextDouble() * config.size / 16.0 + 1.0) / 2.0;
            for (int x = (int) Math.floor(cx - r); x <= cx + r; x++) {
                for (int y = Math.max(level.getMinBuildHeight(), (int) Math.floor(cy - r)); y <= Math.min(level.getMaxBuildHeight() - 1, cy + r); y++) {
                    for (int z = (int) Math.floor(cz - r); z <= cz + r; z++) {
                        double ex = x + 0.5 - cx, ey = y + 0.5 - cy, ez = z + 0.5 - cz;
                        if (ex * ex + ey * ey + ez * ez < r * r) {
                            // Overlapping blobs can reach the same block more than once here, and
                            // each visit draws from random again; Minecraft's OreFeature records
                            // visited positions in a bit set and tests each block only once.
                            placed |= replace(level, random, config, new BlockPos(x, y, z));
                        }
                    }
                }
            }
        }
        return placed;
    }

    private static boolean replace(WorldGenLevel level, RandomSource random, OreConfiguration config, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        for (OreConfiguration.TargetBlockState target : config.targetStates) {
            if (target.target.test(state, random)) {
                if (config.discardChanceOnAirExposure > 0.0F && random.nextFloat() < config.discardChanceOnAirExposure
                        && java.util.Arrays.stream(Direction.values()).anyMatch(d -> level.getBlockState(pos.relative(d)).isAir())) {
                    return false;
                }
                level.setBlock(pos, target.state, 2);
                return true;
            }
        }
        return false;
    }
}
