package com.galnetec.aetherialrealms.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.LakeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Lakes and short rivers on the islands.
 *
 * <p>Lakes use the vanilla lake feature on ground well above the world floor. Rivers
 * are carved within a single chunk, starting at a cliff edge and running inland, with
 * their mouth spilling over the drop.
 */
public final class IslandWaterFeature extends Feature<NoneFeatureConfiguration> {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(BuiltInRegistries.FEATURE, "aetherialrealms");

    public static final DeferredHolder<Feature<?>, IslandWaterFeature> ISLAND_WATER =
            FEATURES.register("island_water", IslandWaterFeature::new);

    // One in LAKE_CHANCE chunks tries a lake, one in RIVER_CHANCE a river.
    private static final int LAKE_CHANCE = 6;

    private static final int RIVER_CHANCE = 4;

    private static final LakeFeature.Configuration WATER_LAKE = new LakeFeature.Configuration(
            BlockStateProvider.simple(Blocks.WATER), BlockStateProvider.simple(Blocks.STONE));

    public IslandWaterFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!IslandSurfaceStructure.isArchipelago(context.chunkGenerator())) {
            return false;
        }

        if (!AetherialWorldSettings.active().lakesAndRivers) return false;

        WorldGenLevel level = context.level();
        RandomSource r = context.random();
        // Rounds the origin down to the chunk corner. Lakes and rivers are sited relative to it.
        int x0 = context.origin().getX() & ~15, z0 = context.origin().getZ() & ~15;
        boolean placed = false;

        if (r.nextInt(LAKE_CHANCE) == 0) {
            // x and z fall in 4..11 of the chunk.
            int x = x0 + 4 + r.nextInt(8);
            int z = z0 + 4 + r.nextInt(8);
            // The heightmap gives the first air above the surface, so y - 1 is the top block.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            // Only well above the world floor, and only on ground.
            if (y > level.getMinBuildHeight() + 12 && isGround(level.getBlockState(new BlockPos(x, y - 1, z)))) {
                // The vanilla lake works in a box 16 blocks wide from its origin, so the -8 offset
                // centres the lake on (x, z).
                placed = Feature.LAKE.place(WATER_LAKE, level, context.chunkGenerator(), r, new BlockPos(x - 8, y, z - 8));
            }
        }

        if (r.nextInt(RIVER_CHANCE) == 0) {
            placed |= river(level, r, x0, z0);
        }
        return placed;
    }

    // Blocks that water can stand on.
    private static boolean isGround(BlockState s) {
        return s.is(BlockTags.DIRT)
                || s.is(BlockTags.SAND)
                || s.is(Blocks.GRAVEL)
                || s.is(BlockTags.BASE_STONE_OVERWORLD)
                || s.is(Blocks.SNOW_BLOCK);
    }

    private static int top(WorldGenLevel level, int x, int z) {
        // The highest non-air block; the heightmap value is one above it.
        return level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
    }

    /**
     * A short river inside one chunk.
     *
     * <p>It starts on ground next to a drop of more than 10 blocks and winds inland at
     * about the same height, staying within the chunk. The channel is cut down to the
     * starting height, given a bed and banks, and filled with water that runs out over
     * the drop.
     */
    private static boolean river(WorldGenLevel level, RandomSource r, int x0, int z0) {
        int minY = level.getMinBuildHeight();
        for (int attempt = 0; attempt < 10; attempt++) {
            // Staying 1 block in from each edge keeps the neighbours checked for the drop inside
            // this chunk.
            int ex = x0 + 1 + r.nextInt(14), ez = z0 + 1 + r.nextInt(14);
            int h = top(level, ex, ez);
            if (h < minY + 16 || !isGround(level.getBlockState(new BlockPos(ex, h, ez)))) continue;

            // The mouth faces a side that drops more than 10 blocks.
            Direction out = null;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                // Neighbour top below h - 10. For example, with h = 80 the neighbour top must be
                // 69 or lower. The first side in horizontal order that qualifies becomes the
                // mouth.
                if (top(level, ex + d.getStepX(), ez + d.getStepZ()) < h - 10) { out = d; break; }
            }
            if (out == null) continue;

            List<BlockPos> path = new ArrayList<>();
            path.add(new BlockPos(ex, h, ez));
            int cx = ex, cz = ez;
            Direction dir = out.getOpposite();
            // 6 to 19 steps.
            int length = 6 + r.nextInt(14);
            for (int step = 0; step < length; step++) {
                // On one step in four the river bends left or right. dir never changes, so the
                // overall course stays inland.
                Direction d = r.nextInt(4) == 0 ? (r.nextBoolean() ? dir.getClockWise() : dir.getCounterClockWise()) : dir;
                int nx = cx + d.getStepX(), nz = cz + d.getStepZ();
                if (nx < x0 || nx > x0 + 15 || nz < z0 || nz > z0 + 15) break;
                // Every path entry is at y = h, so contains() compares only x and z in effect.
                BlockPos next = new BlockPos(nx, h, nz);
                if (path.contains(next)) break; // never curl around into itself
                int t = top(level, nx, nz);
                // The next ground must lie between h - 1 and h + 3. Anything higher is cut away
                // later.
                if (t < h - 1 || t > h + 3 || !isGround(level.getBlockState(new BlockPos(nx, t, nz)))) break;
                path.add(next);
                cx = nx; cz = nz;
            }

            // Every side of the channel except the mouth has to be held.
            if (path.size() < 5) continue;
            // Runs before anything is changed, so a rejected attempt leaves the world untouched
            // and the next attempt is tried.
            if (!contained(level, path, out, x0, z0)) continue;

            BlockState bank = Blocks.GRASS_BLOCK.defaultBlockState();
            for (BlockPos p : path) {
                int t = top(level, p.getX(), p.getZ());
                for (int y = h + 1; y <= t; y++) {
                    level.setBlock(new BlockPos(p.getX(), y, p.getZ()), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
                BlockPos bed = p.below();
                if (!level.getBlockState(bed).isSolid()) level.setBlock(bed, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                // The bed is gravel one time in three; otherwise sand or clay, evenly, so each is
                // 1/3.
                level.setBlock(bed, r.nextInt(3) == 0 ? Blocks.GRAVEL.defaultBlockState()
                        : (r.nextBoolean() ? Blocks.SAND.defaultBlockState() : Blocks.CLAY.defaultBlockState()), Block.UPDATE_CLIENTS);
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos side = p.relative(d);
                    if (path.contains(side)) continue;
                    // The mouth stays open toward the drop.
                    if (p.equals(path.get(0)) && d == out) continue;
                    // Banks only fill air.
                    if (level.getBlockState(side).isAir()) level.setBlock(side, bank, Block.UPDATE_CLIENTS);
                }
                level.setBlock(p, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
            // A fluid tick at the mouth starts the water flowing out over the drop.
            level.scheduleTick(path.get(0), Fluids.WATER, 0);
            // At most one river per chunk; at most 10 attempts.
            return true;
        }
        return false;
    }

    /**
     * Whether every side of the channel either lies inside the chunk or is already solid in the neighbouring chunk.
     * The outward side of the mouth is exempt.
     */
    private static boolean contained(WorldGenLevel level, List<BlockPos> path, Direction out, int x0, int z0) {
        for (BlockPos p : path) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos side = p.relative(d);
                if (path.contains(side)) continue;
                if (p.equals(path.get(0)) && d == out) continue;
                boolean inside = side.getX() >= x0 && side.getX() <= x0 + 15
                        && side.getZ() >= z0 && side.getZ() <= z0 + 15;
                // Air inside the chunk passes because the banks will fill it. Outside the chunk
                // the side must already be solid.
                if (!inside && !level.getBlockState(side).isSolid()) return false;
            }
        }
        return true;
    }
}
