package com.galnetec.aetherialrealms.worldgen;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.neoforged.neoforge.common.Tags;

/**
 * Moves ore placements to random heights inside the islands' solid rock when {@code oresAnyHeight} is set.
 *
 * <p>A placement counts as ore if its configured feature is an ore configuration targeting an ore block,
 * or otherwise if its key contains a word like "ore" or "vein". The result is cached per placed feature.
 */
public final class IslandOreHeights {
    private IslandOreHeights() {}

    /**
     * Weak keys let placed features that are no longer referenced drop out of the cache. The
     * synchronized wrapper lets concurrent callers share the map.
     */
    private static final Map<PlacedFeature, Boolean> IS_ORE =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * New position for a feature placement, or null to leave it alone.
     * Archipelago and Nether Islands are supported.
     */
    public static BlockPos reposition(PlacementContext context, RandomSource random, BlockPos pos) {
        boolean overworld = IslandSurfaceStructure.isArchipelago(context.generator());
        if (!overworld && !isNetherIslands(context.generator())) return null;
        if (!AetherialWorldSettings.active().oresAnyHeight) return null;
        PlacedFeature placed = context.topFeature().orElse(null);
        if (placed == null || !isOre(placed)) return null;

        // Nether Islands scans real blocks in the column. The archipelago reads its precomputed
        // layers instead.
        if (!overworld) return inNetherIsland(context, random, pos);

        ArchipelagoWorld world = ArchipelagoWorld.existing(context.getLevel().getSeed());
        if (world == null) return null;
        int y = pickY(world.column(pos.getX(), pos.getZ()), random);
        // Integer.MIN_VALUE means the column has no layers, so the placement is left alone.
        if (y == Integer.MIN_VALUE) return null;
        int min = context.getMinBuildHeight();
        int max = context.getLevel().getMaxBuildHeight() - 1;
        return pos.atY(Math.max(min, Math.min(max, y)));
    }

    private static final ResourceKey<NoiseGeneratorSettings> NETHER_ISLANDS = ResourceKey.create(
            Registries.NOISE_SETTINGS, ResourceLocation.fromNamespaceAndPath("aetherialrealms", "nether_islands"));

    static boolean isNetherIslands(ChunkGenerator generator) {
        return generator instanceof NoiseBasedChunkGenerator noise && noise.generatorSettings().is(NETHER_ISLANDS);
    }

    /**
     * Random y inside one of the column's solid runs (at most 32), runs weighted by their length.
     */
    private static BlockPos inNetherIsland(PlacementContext context, RandomSource random, BlockPos pos) {
        int min = context.getMinBuildHeight();
        int max = context.getLevel().getMaxBuildHeight() - 1;
        // At most 32 runs are recorded. Later runs are left out of total as well, so the pick
        // always lands in a recorded run.
        int[] bottoms = new int[32];
        int[] tops = new int[32];
        int runs = 0;
        int total = 0;
        int start = Integer.MIN_VALUE;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(pos.getX(), min, pos.getZ());
        // Going one step past max closes a run that reaches the top of the build height.
        for (int y = min; y <= max + 1; y++) {
            boolean solid = false;
            if (y <= max) {
                BlockState state = context.getBlockState(at.setY(y));
                // Only non-air blocks without fluid count as solid, so waterlogged blocks end a
                // run.
                solid = !state.isAir() && state.getFluidState().isEmpty();
            }
            if (solid && start == Integer.MIN_VALUE) start = y;
            if (!solid && start != Integer.MIN_VALUE) {
                if (runs < bottoms.length) {
                    bottoms[runs] = start;
                    tops[runs] = y - 1;
                    total += y - start;
                    runs++;
                }
                start = Integer.MIN_VALUE;
            }
        }
        if (runs == 0) return null;
        // Every recorded run is at least one block long, so total is positive here. Example: runs
        // of 3 and 7 give picks 0 to 9, and picks 0 to 2 land in the first run.
        int pick = random.nextInt(total);
        int i = 0;
        while (i < runs - 1 && pick >= (tops[i] - bottoms[i] + 1)) {
            pick -= tops[i] - bottoms[i] + 1;
            i++;
        }
        int low = bottoms[i] + 1;            // just above the floor
        int high = tops[i] - 1;              // just below the ceiling
        // Runs of one or two blocks leave high below low and fall back to the midpoint: bottom 10
        // and top 11 give 10.
        int y = high >= low ? low + random.nextInt(high - low + 1) : (bottoms[i] + tops[i]) / 2;
        return pos.atY(y);
    }

    /** Uniform y within one of the column's solid layers, weighted by layer thickness. */
    static int pickY(ArchipelagoWorld.Column column, RandomSource random) {
        int count = column.count;
        if (count == 0) return Integer.MIN_VALUE;
        double total = 0;
        for (int i = 0; i < count; i++) total += column.top[i] - column.bottom[i];
        double pick = random.nextDouble() * total;
        int i = 0;
        // The last layer takes any leftover from rounding, so i never passes count - 1.
        while (i < count - 1 && pick > (column.top[i] - column.bottom[i])) {
            pick -= column.top[i] - column.bottom[i];
            i++;
        }
        int low = (int) Math.ceil(column.bottom[i]) + 1;  // just above the floor
        // The margins are 1 above the floor and 3 below the ceiling. Example: bottom 20.4 and top
        // 30.2 give y from 22 to 27.
        int high = (int) Math.floor(column.top[i]) - 3;   // just below the ceiling
        return high >= low ? low + random.nextInt(high - low + 1) : (int) Math.floor((column.top[i] + column.bottom[i]) / 2.0);
    }

    static boolean isOre(PlacedFeature placed) {
        Boolean known = IS_ORE.get(placed);
        if (known != null) return known;
        // Two threads may both compute the same entry. decide reads only the feature, so both
        // store the same value.
        boolean ore = decide(placed);
        IS_ORE.put(placed, ore);
        return ore;
    }

    private static boolean decide(PlacedFeature placed) {
        ConfiguredFeature<?, ?> feature = placed.feature().value();
        if (feature.config() instanceof OreConfiguration config) {
            for (OreConfiguration.TargetBlockState target : config.targetStates) {
                if (isOreBlock(target.state)) return true;
            }
            // A configuration whose targets are not ore blocks is rejected without checking the
            // key.
            return false;
        }
        // Unrecognized config: fall back to the key, matching whole words so e.g. "moreites" misses.
        return placed.feature().unwrapKey()
                .map(key -> namedOre(key.location()))
                .orElse(false);
    }

    private static boolean isOreBlock(BlockState state) {
        if (state.is(Tags.Blocks.ORES)) return true;
        // Ores missing from the tag are recognized by the usual "ore" naming of their block id.
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // Matches ids such as iron_ore, ore_x and deep_ore_block.
        return path.endsWith("_ore") || path.startsWith("ore_") || path.contains("_ore_");
    }

    private static boolean namedOre(ResourceLocation id) {
        // The path is split on underscores and slashes, so "ore_iron_upper" matches through "ore".
        for (String word : id.getPath().split("[_/]")) {
            if (word.equals("ore") || word.equals("ores") || word.equals("vein") || word.equals("veins")) {
                return true;
            }
        }
        return false;
    }
}
