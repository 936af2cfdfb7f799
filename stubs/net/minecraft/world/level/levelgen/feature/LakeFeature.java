// Stand-in for Minecraft's LakeFeature (no registry serves Minecraft): a basin of blobs, fluid below, air above, barrier on a weak rim.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

public class LakeFeature extends Feature<LakeFeature.Configuration> {
    public LakeFeature(Codec<Configuration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<Configuration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin().below(4);
        if (origin.getY() <= level.getMinBuildHeight() + 4) {
            return false;
        }
        boolean[] hole = new boolean[16 * 16 * 8];
        for (int b = random.nextInt(4) + 4; b > 0; b--) {
            double sx = random.nextDouble() * 6.0 + 3.0, sy = random.nextDouble() * 4.0 + 2.0, sz = random.nextDouble() * 6.0 + 3.0;
            double cx = random.nextDouble() * (14.0 - sx) + 1.0 + sx / 2.0;
            double cy = random.nextDouble() * (4.0 - sy) + 2.0 + sy / 2.0;
            double cz = random.nextDouble() * (14.0 - sz) + 1.0 + sz / 2.0;
            for (int x = 1; x < 15; x++) {
                for (int z = 1; z < 15; z++) {
                    for (int y = 1; y < 7; y++) {
                        double dx = (x - cx) / (sx / 2.0), dy = (y - cy) / (sy / 2.0), dz = (z - cz) / (sz / 2.0);
                        hole[index(x, y, z)] |= dx * dx + dy * dy + dz * dz < 1.0;
                    }
                }
            }
        }
        for (int i = 0; i < hole.length; i++) {
            int x = i / 128, z = i / 8 % 16, y = i % 8;
            if (isRim(hole, x, y, z)) {
                BlockState state = level.getBlockState(origin.offset(x, y, z));
                // Any fluid on the rim, or air in its lower half, stops the lake. Minecraft
                // instead fails on fluid in the upper half, or on a non-solid block other than the
                // lake fluid in the lower half.
                if (!state.getFluidState().isEmpty() || y < 4 && state.isAir()) {
                    return false;
                }
            }
        }
        Configuration config = context.config();
        for (int i = 0; i < hole.length; i++) {
            int x = i / 128, z = i / 8 % 16, y = i % 8;
            BlockPos pos = origin.offset(x, y, z);
            if (hole[i]) {
                setBlock(level, pos, y >= 4 ? Blocks.AIR.defaultBlockState() : config.fluid().getState(random, pos));
            } else if (y < 4 && isRim(hole, x, y, z) && !level.getBlockState(pos).isSolid()) {
                setBlock(level, pos, config.barrier().getState(random, pos));
            }
        }
        return true;
    }

    private static int index(int x, int y, int z) {
        return (x * 16 + z) * 8 + y;
    }

    private static boolean isRim(boolean[] hole, int x, int y, int z) {
        return !hole[index(x, y, z)] && (x < 15 && hole[index(x + 1, y, z)] || x > 0 && hole[index(x - 1, y, z)]
                || z < 15 && hole[index(x, y, z + 1)] || z > 0 && hole[index(x, y, z - 1)]
                || y < 7 && hole[index(x, y + 1, z)] || y > 0 && hole[index(x, y - 1, z)]);
    }

    public record Configuration(BlockStateProvider fluid, BlockStateProvider barrier) implements FeatureConfiguration {
        public static final Codec<Configuration> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockStateProvider.CODEC.fieldOf("fluid").forGetter(Configuration::fluid),
                BlockStateProvider.CODEC.fieldOf("barrier").forGetter(Configuration::barrier)
        ).apply(instance, Configuration::new));
    }
}
