/*
 * Pours water into lake basins within one chunk and decorates the surroundings. For each of the
 * 256 columns it asks the ArchipelagoWorld for the same seed for a lake level, skipping columns
 * that report NaN. Water is filled down from that level until it meets a solid block. A column
 * whose top block is already solid is treated as shore and passed to beach. Any other column gets
 * a bed from bedBlock and occasional plants. The return value tells whether any block was placed.
 */
package com.galnetec.aetherialrealms.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Fills the lake basins reported by {@link ArchipelagoWorld} with water,
 * column by column within the chunk, lays a bed under the water and sands
 * the dry rims around it.
 */
public final class IslandLakeFeature extends Feature<NoneFeatureConfiguration> {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(BuiltInRegistries.FEATURE, "aetherialrealms");
    /**
     * Registered as "island_lake" in this mod's feature register.
     */
    public static final DeferredHolder<Feature<?>, IslandLakeFeature> ISLAND_LAKE =
            FEATURES.register("island_lake", IslandLakeFeature::new);

    /**
     * The deepest water column one lake column may receive, in blocks.
     */
    private static final int MAX_FILL = 64;
    /**
     * Side length of the grid cells that may each hold one gravel or clay patch.
     */
    private static final int PATCH_CELL = 9;

    public IslandLakeFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!IslandSurfaceStructure.isArchipelago(context.chunkGenerator())) return false;
        // A lake chance of zero or below turns the feature off.
        if (AetherialWorldSettings.active().bowlLakeChance <= 0) return false;
        WorldGenLevel level = context.level();
        // The shared world is only looked up here, not created; the feature does nothing if none
        // exists for this seed.
        ArchipelagoWorld world = ArchipelagoWorld.existing(level.getSeed());
        if (world == null) return false; // no archipelago world for this seed
        RandomSource random = context.random();
        // Clearing the low four bits snaps to the chunk's minimum corner; -5 becomes -16.
        int x0 = context.origin().getX() & ~15;
        int z0 = context.origin().getZ() & ~15;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean placedAny = false;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                double lakeLevel = world.lakeLevelAt(x, z);
                if (Double.isNaN(lakeLevel)) continue;
                // The cast truncates toward zero, so a lake level of 70.8 fills from y = 70.
                int top = (int) lakeLevel;
                int y = top;
                // Fill down through air and replaceable blocks only.
                while (y > top - MAX_FILL && y > level.getMinBuildHeight()) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // After this break, y points at the first solid block under the water.
                    if (!(state.isAir() || state.canBeReplaced())) break;
                    level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
                    placedAny = true;
                    y--;
                }
                // Nothing was filled when the lake-level block itself was solid, so the column is
                // treated as shore.
                if (y == top) {
                    placedAny |= beach(level, world, random, pos, x, top, z);
                } else {
                    // Lake bed: up to three blocks of sand, gravel or clay
                    // under the water.
                    BlockState bed = bedBlock(level.getSeed(), x, z, random);
                    // The bed replaces the floor block and up to two below, stopping at the first
                    // block that is not dirt, grass, stone, sand or gravel.
                    for (int d = 0; d < 3; d++) {
                        pos.set(x, y - d, z);
                        BlockState below = level.getBlockState(pos);
                        if (below.is(BlockTags.DIRT) || below.is(Blocks.GRASS_BLOCK)
                                || below.is(BlockTags.BASE_STONE_OVERWORLD)
                                || below.is(Blocks.SAND) || below.is(Blocks.GRAVEL)) {
                            level.setBlock(pos, bed, Block.UPDATE_CLIENTS);
                        } else break;
                    }
                    // Mild depth flavor: seagrass in deeper water, an
                    // occasional lily pad in the shallows.
                    int depth = top - y;
                    if (depth >= 2 && random.nextFloat() < 0.14f) {
                        // Seagrass goes in the lowest water block, just above the bed.
                        pos.set(x, y + 1, z);
                        level.setBlock(pos, Blocks.SEAGRASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                    if (depth <= 4 && random.nextFloat() < 0.04f) {
                        pos.set(x, top + 1, z);
                        if (level.getBlockState(pos).isAir()) {
                            level.setBlock(pos, Blocks.LILY_PAD.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
        }
        return placedAny;
    }

    // Lake bed block: sand by default, with round gravel or clay patches
    // placed on a seed-keyed jittered grid of PATCH_CELL blocks. Patch edges
    // are randomly ragged.
    private static BlockState bedBlock(long seed, int x, int z, RandomSource random) {
        int ci = Math.floorDiv(x, PATCH_CELL);
        int cj = Math.floorDiv(z, PATCH_CELL);
        for (int di = -1; di <= 1; di++) {
            for (int dj = -1; dj <= 1; dj++) {
                long h = ArchipelagoWorld.hash(seed ^ 0x1a4ebedL, ci + di, cj + dj);
                double roll = ArchipelagoWorld.unit(h);
                if (roll >= 0.55) continue;
                boolean clay = roll < 0.22;
                double jx = (ci + di + ArchipelagoWorld.unit(ArchipelagoWorld.mix(h ^ 1L))) * PATCH_CELL;
                double jz = (cj + dj + ArchipelagoWorld.unit(ArchipelagoWorld.mix(h ^ 2L))) * PATCH_CELL;
                double radius = 2.0
                        + (clay ? 2.0 : 3.0) * ArchipelagoWorld.unit(ArchipelagoWorld.mix(h ^ 3L));
                double dist = Math.hypot(x + 0.5 - jx, z + 0.5 - jz);
                // Within radius - 0.8 the patch always applies, and in the ±0.8 band it applies on
                // a coin flip; for example, distance 3.0 with radius 3.5 falls in the band.
                if (dist < radius - 0.8 || dist < radius + 0.8 && random.nextBoolean()) {
                    return (clay ? Blocks.CLAY : Blocks.GRAVEL).defaultBlockState();
                }
            }
        }
        return Blocks.SAND.defaultBlockState();
    }

    // Sands the dry rim around a lake and sometimes grows sugar cane beside the water.
    private static boolean beach(WorldGenLevel level, ArchipelagoWorld world, RandomSource random,
                                 BlockPos.MutableBlockPos pos, int x, int surface, int z) {
        // Only decorate exposed, unobstructed shorelines.
        pos.set(x, surface + 1, z);
        // The column must have air above it and dirt, grass or sand on top before anything
        // changes.
        if (!level.getBlockState(pos).isAir()) return false;
        pos.set(x, surface, z);
        BlockState ground = level.getBlockState(pos);
        if (!ground.is(BlockTags.DIRT) && !ground.is(Blocks.GRASS_BLOCK) && !ground.is(Blocks.SAND)) return false;
        // Uses the lake map rather than placed blocks, so neighbours in other chunks count too.
        boolean nearWater = world.isLakeWater(x + 1, z) || world.isLakeWater(x - 1, z)
                || world.isLakeWater(x, z + 1) || world.isLakeWater(x, z - 1);
        if (random.nextFloat() < (nearWater ? 0.85f : 0.5f)) {
            level.setBlock(pos, Blocks.SAND.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // Water-edge growth: a little sugar cane beside the water.
        if (nearWater && random.nextFloat() < 0.30f) {
            // The cane is 1 to 3 blocks tall and stops at the first block that is not air.
            int h = 1 + random.nextInt(3);
            for (int i = 1; i <= h; i++) {
                pos.set(x, surface + i, z);
                if (level.getBlockState(pos).isAir()) {
                    level.setBlock(pos, Blocks.SUGAR_CANE.defaultBlockState(), Block.UPDATE_CLIENTS);
                } else break;
            }
        }
        // Returns true once the column passes both checks, even if no random roll placed anything.
        return true;
    }
}
