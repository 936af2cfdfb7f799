package com.galnetec.aetherialrealms.worldgen;

import java.util.BitSet;
import java.util.List;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Scales ore density on the archipelago with the {@code ore_amount}/{@code iron_ore}/{@code coal_ore} settings.
 *
 * <p>Two mechanisms, chosen automatically:
 * <ul>
 *   <li><b>Any setting below 100</b> - thins the existing ore ({@link Tags.Blocks#ORES}) in each island layer,
 *       from 12 blocks below its bottom to 2 blocks above its top, to the requested fraction.</li>
 *   <li><b>Iron or coal above 100</b> - adds extra underground veins via {@link Feature#ORE Feature.ORE}.</li>
 * </ul>
 *
 * <p>{@link #place} returns false unless the generator is the archipelago.
 */
public final class IslandOreFeature extends Feature<NoneFeatureConfiguration> {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(BuiltInRegistries.FEATURE, "aetherialrealms");
    public static final DeferredHolder<Feature<?>, IslandOreFeature> ISLAND_ORES =
            FEATURES.register("island_ores", IslandOreFeature::new);

    // Added veins per chunk for every 100 points a setting is above its default of 100.
    private static final double IRON_PER_100 = 10.0;
    private static final double COAL_PER_100 = 14.0;

    private static final OreConfiguration IRON = new OreConfiguration(List.of(
            OreConfiguration.target(new TagMatchTest(BlockTags.STONE_ORE_REPLACEABLES),
                    Blocks.IRON_ORE.defaultBlockState()),
            OreConfiguration.target(new TagMatchTest(BlockTags.DEEPSLATE_ORE_REPLACEABLES),
                    Blocks.DEEPSLATE_IRON_ORE.defaultBlockState())), 9);

    private static final OreConfiguration COAL = new OreConfiguration(List.of(
            OreConfiguration.target(new TagMatchTest(BlockTags.STONE_ORE_REPLACEABLES),
                    Blocks.COAL_ORE.defaultBlockState()),
            OreConfiguration.target(new TagMatchTest(BlockTags.DEEPSLATE_ORE_REPLACEABLES),
                    Blocks.DEEPSLATE_COAL_ORE.defaultBlockState())), 17);

    public IslandOreFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Only the archipelago generator is handled; any other generator gets no thinning and no
        // veins.
        if (!IslandSurfaceStructure.isArchipelago(context.chunkGenerator())) return false;
        AetherialWorldSettings s = AetherialWorldSettings.active();
        RandomSource random = context.random();

        boolean placed = false;
        // Thinning runs when any one setting is below 100, so iron or coal above 100 is still
        // thinned by a lowered ore_amount.
        if (s.oreAmount < 100 || s.ironOre < 100 || s.coalOre < 100) {
            placed |= thinOut(context, random, s);
        }
        // Extra veins only when a setting is above 100; iron and coal scale independently.
        placed |= veins(context, random, IRON, IRON_PER_100 * (s.ironOre - 100) / 100.0);
        placed |= veins(context, random, COAL, COAL_PER_100 * (s.coalOre - 100) / 100.0);
        return placed;
    }

    // ---------------- thinning (setting < 100) ----------------

    private static boolean thinOut(FeaturePlaceContext<NoneFeatureConfiguration> context, RandomSource random,
                                   AetherialWorldSettings s) {
        WorldGenLevel level = context.level();
        ArchipelagoWorld world = ArchipelagoWorld.existing(level.getSeed());
        if (world == null) return false;

        double all = s.oreAmount / 100.0;
        // The cap at 1.0 means iron and coal above 100 never keep more than ore_amount. Example:
        // ore_amount 50 with iron_ore 40 keeps 0.2, and with iron_ore 200 keeps 0.5.
        double iron = all * Math.min(1.0, s.ironOre / 100.0);
        double coal = all * Math.min(1.0, s.coalOre / 100.0);

        // Clearing the low four bits rounds down to the chunk's first block, negatives included:
        // -5 becomes -16.
        int x0 = context.origin().getX() & ~15;
        int z0 = context.origin().getZ() & ~15;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight() - 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BitSet scanned = new BitSet();
        boolean changed = false;

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                ArchipelagoWorld.Column column = world.column(x, z);
                scanned.clear();
                for (int i = 0; i < column.count; i++) {
                    // Scan from 12 blocks under the layer's floor to 2 above its top, clamped to
                    // the build height. Layers with no ore add only reads. Where two layers'
                    // ranges overlap, each block is rolled once.
                    int from = Math.max(minY, (int) Math.floor(column.bottom[i]) - 12);
                    int to = Math.min(maxY, (int) Math.ceil(column.top[i]) + 2);
                    for (int y = from; y <= to; y++) {
                        if (scanned.get(y - minY)) continue;
                        scanned.set(y - minY);
                        pos.set(x, y, z);
                        BlockState state = level.getBlockState(pos);
                        if (!state.is(Tags.Blocks.ORES)) continue;
                        // Per-resource scaling: iron ore respects iron_ore, coal ore respects coal_ore,
                        // every other ore respects the overall ore_amount.
                        double keep = state.is(Tags.Blocks.ORES_IRON) ? iron : state.is(Tags.Blocks.ORES_COAL) ? coal : all;
                        // nextDouble is in [0, 1), so keep 1.0 leaves every ore and keep 0 removes
                        // all of them.
                        if (random.nextDouble() < keep) continue;
                        boolean deep = state.is(Tags.Blocks.ORES_IN_GROUND_DEEPSLATE);
                        // The removed ore becomes its host rock, deepslate for deepslate ores.
                        // Flag 2 updates clients without neighbour updates.
                        level.setBlock(pos, (deep ? Blocks.DEEPSLATE : Blocks.STONE).defaultBlockState(), Block.UPDATE_CLIENTS);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    // ---------------- added veins (setting > 100) ----------------

    private static boolean veins(FeaturePlaceContext<NoneFeatureConfiguration> context, RandomSource random,
                                 OreConfiguration ore, double attempts) {
        if (attempts <= 0) return false;
        // Probabilistic rounding keeps the average count equal to attempts: 2.6 gives 2 veins,
        // plus a 60% chance of a third.
        int count = (int) attempts + (random.nextDouble() < attempts - Math.floor(attempts) ? 1 : 0);
        WorldGenLevel level = context.level();
        int x0 = context.origin().getX() & ~15;
        int z0 = context.origin().getZ() & ~15;
        boolean placed = false;

        for (int n = 0; n < count; n++) {
            int x = x0 + random.nextInt(16);
            int z = z0 + random.nextInt(16);
            int top = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
            // Skips columns where even the shallowest origin, top - 4, would be at or below the
            // bottom of the world.
            if (top <= level.getMinBuildHeight() + 4) continue;
            // Vein origin lies 4 to 51 blocks below the surface.
            BlockPos pos = new BlockPos(x, top - 4 - random.nextInt(48), z);
            BlockState state = level.getBlockState(pos);
            // Veins start only in replaceable stone or deepslate, never in air, fluid or other
            // blocks.
            if (!state.is(BlockTags.STONE_ORE_REPLACEABLES) && !state.is(BlockTags.DEEPSLATE_ORE_REPLACEABLES)) {
                continue;
            }
            placed |= Feature.ORE.place(ore, level, context.chunkGenerator(), random, pos);
        }
        return placed;
    }
}
