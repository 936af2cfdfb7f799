/*
 * Checks the mod's world-generation additions on sky_islands terrain of seed 1 by running them
 * directly against a live server level. The additions covered are the four placed features of the
 * island_features biome modifier, the moving of ore placements into island rock, two surface-rule
 * mixins and the spawn rules for lake wildlife. Each test sets pending settings, starts the server
 * and looks up the ArchipelagoWorld layout for the same seed, then picks islands and chunks near
 * spawn from that layout. Effects are measured by counting blocks over a whole chunk column before
 * and after features run. They are also compared against a vanilla noise generator built on the
 * same biomes. Mixin handlers are invoked by reflection, or by matching their selector against a
 * class built for the test.
 */
package com.galnetec.aetherialrealms.worldgen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnetec.aetherialrealms.mixin.NoiseBasedChunkGeneratorMixin;
import com.galnetec.aetherialrealms.mixin.SurfaceSystemMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import host.StandInHost;

import java.lang.reflect.*;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Predicate;

import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.biome.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.BlockColumn;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.*;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.selectors.ElementNode;
import org.spongepowered.asm.mixin.injection.selectors.ITargetSelector;
import org.spongepowered.asm.mixin.injection.selectors.TargetSelector;

/** Jobs 19 to 22 on sky_islands terrain of seed 1: island features, ores at any height, surface rules, lake wildlife. */
class FeaturesAndRulesTest {
    /**
     * A vein of 9 iron ore replacing stone-ore-replaceable blocks. It is used both to seed ore
     * before the mod's step and as a plain ore placement for the repositioning checks.
     */
    private static final OreConfiguration IRON = ores(Blocks.IRON_ORE);

    @TempDir
    Path dir;

    private StandInHost host;
    private ServerLevel level;
    private ArchipelagoWorld world;

    @BeforeEach
    void startMod() {
        host = StandInHost.start(dir.resolve("config"));
    }

    @AfterEach
    void stop() {
        host.stopServer();
        AetherialWorldSettings.setPending(null);
    }

    /** Starts seed 1 with these settings (null: the defaults). */
    private void start(AetherialWorldSettings settings) {
        AetherialWorldSettings.setPending(settings);
        // The layout is looked up with the same seed 1 as the server, so the island positions it
        // gives match the generated terrain.
        level = host.startServer(dir.resolve("world"), 1L).overworld();
        world = ArchipelagoWorld.existing(1L);
    }

    private static OreConfiguration ores(Block ore) {
        return new OreConfiguration(List.of(OreConfiguration.target(
                new TagMatchTest(BlockTags.STONE_ORE_REPLACEABLES), ore.defaultBlockState())), 9);
    }

    /**
     * Resolves the entry from the running server's registries and throws if the registry or the
     * key is absent.
     */
    private <T> Holder<T> data(ResourceKey<? extends Registry<T>> registry, ResourceKey<T> key) {
        return level.getServer().registryAccess().registryOrThrow(registry).getHolderOrThrow(key);
    }

    private ChunkGenerator generator() {
        return level.getChunkSource().getGenerator();
    }

    /** The overworld's biomes with vanilla's overworld noise settings. */
    private ChunkGenerator vanilla() {
        // Same biome source but vanilla overworld noise settings, giving a generator the mod does
        // not own; the features must do nothing with it.
        return new NoiseBasedChunkGenerator(generator().getBiomeSource(),
                data(Registries.NOISE_SETTINGS, NoiseGeneratorSettings.OVERWORLD));
    }

    /** The placed features of the mod's biome modifier by name, in its order. */
    private Map<String, PlacedFeature> features() {
        // The LinkedHashMap keeps the modifier's own order. Keys are the path of each feature id,
        // such as island_lake.
        Map<String, PlacedFeature> out = new LinkedHashMap<>();
        ((BiomeModifiers.AddFeaturesBiomeModifier) data(NeoForgeRegistries.Keys.BIOME_MODIFIERS, ResourceKey.create(
                NeoForgeRegistries.Keys.BIOME_MODIFIERS, ResourceLocation.parse("aetherialrealms:island_features"))).value())
                .features().forEach(h -> out.put(h.unwrapKey().orElseThrow().location().getPath(), h.value()));
        return out;
    }

    private boolean place(PlacedFeature feature, ChunkGenerator generator, long seed, int[] chunk) {
        // The fixed seed makes every roll repeatable. The chunk goes in as its minimum block x and
        // z at y 0, and the result tells whether the feature placed anything.
        return feature.placeWithBiomeCheck(level, generator, RandomSource.create(seed), new BlockPos(chunk[0], 0, chunk[1]));
    }

    private Map<BlockState, Integer> census(int[] chunk) {
        Map<BlockState, Integer> out = new HashMap<>();
        // i walks 256 columns per layer over 384 layers: x = i % 16, z = i / 16 % 16 and y = i /
        // 256 - 64, so y covers -64 to 319. For example, i = 300 gives x 12, z 2, y -63.
        for (int i = 0; i < 256 * 384; i++) {
            out.merge(level.getBlockState(new BlockPos(chunk[0] + i % 16, i / 256 - 64, chunk[1] + i / 16 % 16)), 1, Integer::sum);
        }
        return out;
    }

    private int count(int[] chunk, Block... blocks) {
        // Adds up the census counts of every state whose block is one of the given blocks.
        return census(chunk).entrySet().stream().filter(e -> Arrays.stream(blocks).anyMatch(e.getKey()::is))
                .mapToInt(Map.Entry::getValue).sum();
    }

    /** The first island near spawn with a lake basin, or with ground at its centre. */
    private ArchipelagoWorld.Island island(boolean lake) {
        // Scans the 5 by 5 layout cells around the origin, with i from 0 to 24 giving cell
        // coordinates -2 to 2 on each axis. It returns the first island with a lake (lakeLevel not
        // NaN), or, when lake is false, the first with ground at its centre column, which may also
        // be a lake island.
        for (int i = 0; i < 25; i++) {
            ArchipelagoWorld.Island island = world.cell(i / 5 - 2, i % 5 - 2);
            if (island != null && (lake ? !Double.isNaN(island.lakeLevel)
                    : world.column((int) island.x, (int) island.z).count > 0)) return island;
        }
        throw new AssertionError("no such island near spawn");
    }

    private static int[] chunkAt(ArchipelagoWorld.Island island, int dx) {
        // Masking with ~15 rounds down to the chunk's minimum block, negatives included: -5 & ~15
        // is -16.
        return new int[] {((int) island.x + dx) & ~15, (int) island.z & ~15};
    }

    /** The chunk just inside the east shore of the lake basin: open water and its rim. */
    private int[] lakeChunk() {
        ArchipelagoWorld.Island island = island(true);
        // Walks east from the island centre to the first column where lakeLevelAt is NaN, just
        // outside the basin, then steps back 4 blocks so the chunk holds both water and rim. If
        // the centre itself is outside the basin, dx stays 0 and the chunk is the one 4 blocks
        // west of the centre.
        int dx = 0;
        while (!Double.isNaN(world.lakeLevelAt((int) island.x + dx, (int) island.z))) dx++;
        return chunkAt(island, dx - 4);
    }

    private static boolean isBed(BlockState state) {
        return state.is(Blocks.SAND) || state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY);
    }

    @Test
    void biomeModifierFeaturesDecorateALakeIslandChunk() {
        AetherialWorldSettings settings = new AetherialWorldSettings();
        settings.oreAmount = 50;
        settings.coalOre = 300;
        start(settings);
        int[] c = lakeChunk();
        RandomSource random = RandomSource.create(7);
        // Forty veins at y 20 to 89 from a random seeded with 7, so island_ores has a known amount
        // of iron to thin.
        for (int n = 0; n < 40; n++) { // vanilla's ore step runs first
            Feature.ORE.place(IRON, level, generator(), random, new BlockPos(c[0] + random.nextInt(16), 20 + random.nextInt(70), c[1] + random.nextInt(16)));
        }
        int iron = count(c, Blocks.IRON_ORE);
        assertTrue(iron > 100);
        // Before the features run, none of the blocks they add exist in the chunk.
        assertEquals(0, count(c, Blocks.WATER, Blocks.POINTED_DRIPSTONE, Blocks.GLOW_LICHEN, Blocks.COAL_ORE));

        Map<String, PlacedFeature> features = features();
        // Checks the exact names and their order, since the features run in this order below.
        assertEquals(List.of("island_lake", "island_water", "island_ores", "island_underside"), List.copyOf(features.keySet()));
        // Every feature runs once with seed 42 on the same chunk, lake first.
        features.values().forEach(f -> place(f, generator(), 42, c));

        // island_lake: open basin columns hold water at the lake level over a bed; some rim columns are sanded.
        int open = 0, beach = 0;
        // Each column is judged at the integer lake level: open lake columns must be water there,
        // and basin columns that are not open water count as rim when that block is sand.
        for (int i = 0; i < 256; i++) {
            int x = c[0] + i % 16, z = c[1] + i / 16;
            double lake = world.lakeLevelAt(x, z);
            BlockPos top = new BlockPos(x, (int) lake, z);
            if (world.isLakeWater(x, z)) {
                open++;
                // Below the surface, the check descends through water and seagrass to the first
                // other block, which must be sand, gravel or clay.
                assertTrue(level.getBlockState(top).is(Blocks.WATER), "water at " + top);
                while (level.getBlockState(top).is(Blocks.WATER) || level.getBlockState(top).is(Blocks.SEAGRASS)) top = top.below();
                assertTrue(isBed(level.getBlockState(top)), "bed at " + top);
            } else if (!Double.isNaN(lake) && level.getBlockState(top).is(Blocks.SAND)) {
                beach++;
            }
        }
        assertTrue(open > 20 && beach > 0, open + " open lake columns, " + beach + " sanded rim columns");
        // island_ores: iron thinned to about half, coal veins added above 100.
        int thinned = count(c, Blocks.IRON_ORE);
        // With oreAmount 50, the bounds of 30% to 70% of the seeded count leave room for how
        // individual veins roll.
        assertTrue(thinned > iron * 0.3 && thinned < iron * 0.7, iron + " -> " + thinned);
        assertTrue(count(c, Blocks.COAL_ORE) > 0);
        // island_underside: dripstone, cave vines and lichen hang under the island.
        for (Block hanging : List.of(Blocks.POINTED_DRIPSTONE, Blocks.CAVE_VINES, Blocks.GLOW_LICHEN)) {
            assertTrue(count(c, hanging) > 0, hanging.toString());
        }
    }

    @Test
    void oreWhereTheSpawnSiteOverlapsAnIslandIsRolledOnce() {
        AetherialWorldSettings settings = new AetherialWorldSettings();
        settings.oreAmount = 50;
        settings.randomSpawnIsland = false; // the spawn site's ground then stands over the natural island there
        start(settings);
        int[] spawn = {0, 0};
        // Turns every stone block of chunk 0,0 into iron ore, so the count is large and the kept
        // fraction is measured closely. Flag 2 updates clients without neighbour updates.
        for (int i = 0; i < 256 * 384; i++) {
            BlockPos pos = new BlockPos(i % 16, i / 256 - 64, i / 16 % 16);
            if (level.getBlockState(pos).is(Blocks.STONE)) level.setBlock(pos, Blocks.IRON_ORE.defaultBlockState(), 2);
        }
        int iron = count(spawn, Blocks.IRON_ORE);
        place(features().get("island_ores"), generator(), 42, spawn);
        int kept = count(spawn, Blocks.IRON_ORE);
        // The bounds 45% to 55% sit around oreAmount 50. If both the spawn ground and the island
        // under it rolled the keep chance, about 50% × 50% = 25% would remain instead.
        assertTrue(kept > iron * 0.45 && kept < iron * 0.55, iron + " -> " + kept);
    }

    @Test
    void islandWaterDigsALakeInlandAndARiverFromACliff() {
        start(null);
        PlacedFeature water = features().get("island_water");
        ArchipelagoWorld.Island island = island(false);
        int[] inland = chunkAt(island, 0);
        // Seeds are tried from 0 until the feature places something, because it may decline for a
        // given seed.
        long seed = 0;
        while (!place(water, generator(), seed, inland)) seed++;
        assertTrue(count(inland, Blocks.WATER) > 50, "lake water");
        // An inland lake schedules no fluid ticks, so its water stays still.
        assertTrue(level.getScheduledTicks().isEmpty());

        // Walks east from the centre to the first column without ground, the coast; 6 blocks back
        // from it puts the chunk at the cliff edge.
        int coast = 0;
        while (world.column((int) island.x + coast, (int) island.z).count > 0) coast++;
        int[] cliff = chunkAt(island, coast - 6);
        seed = 0;
        while (!place(water, generator(), seed, cliff)) seed++;
        List<Level.ScheduledTick> ticks = level.getScheduledTicks();
        // Exactly one tick is scheduled, at the river mouth, which must be water over a bed block.
        assertEquals(1, ticks.size(), "a river mouth starts flowing");
        assertTrue(level.getBlockState(ticks.get(0).pos()).is(Blocks.WATER));
        assertTrue(isBed(level.getBlockState(ticks.get(0).pos().below())));
        int river = count(cliff, Blocks.WATER);
        // A river is narrow: 5 to 20 water blocks in the chunk.
        assertTrue(river >= 5 && river <= 20, river + " river blocks");
    }

    @Test
    void featuresAndOrePlacementsFollowTheirSettings() {
        AetherialWorldSettings off = new AetherialWorldSettings();
        off.undersideDecor = false;
        off.lakesAndRivers = false;
        off.bowlLakeChance = 0;
        off.oresAnyHeight = false;
        // Turns off every setting the four features and the ore moves depend on.
        start(off);
        assertNothingHappens(generator(), chunkAt(island(false), 0));
    }

    @Test
    void featuresAndOrePlacementsLeaveOtherGeneratorsAlone() {
        start(null);
        // The lake chunk is the richest case, and still nothing happens when the mod's features
        // run with a vanilla generator.
        assertNothingHappens(vanilla(), lakeChunk());
    }

    /**
     * Each feature is tried with 60 seeds and must report no placement every time, and the census
     * must be unchanged. The ore hook then has to return null, which leaves vanilla heights.
     */
    private void assertNothingHappens(ChunkGenerator generator, int[] chunk) {
        Map<BlockState, Integer> before = census(chunk);
        for (PlacedFeature feature : features().values()) {
            for (long seed = 0; seed < 60; seed++) {
                assertFalse(place(feature, generator, seed, chunk));
            }
        }
        assertEquals(before, census(chunk));
        // Wraps the plain iron vein in an unnamed placed feature so the context carries a
        // placement to judge.
        PlacementContext context = new PlacementContext(level, generator, Optional.of(placed(IRON, null)));
        assertNull(IslandOreHeights.reposition(context, RandomSource.create(1), new BlockPos(chunk[0], 0, chunk[1])));
    }

    /** A placed ore or (config null) a placed underside feature, under a key when named. */
    private static PlacedFeature placed(OreConfiguration config, String name) {
        // A null config picks the mod's underside feature with no configuration, so a feature that
        // is not an ore can be tested under an ore-like name.
        ConfiguredFeature<?, ?> feature = config != null ? new ConfiguredFeature<>(Feature.ORE, config)
                : new ConfiguredFeature<>(IslandUndersideFeature.ISLAND_UNDERSIDE.get(), NoneFeatureConfiguration.INSTANCE);
        // With a name, the configured feature is registered in a fresh registry so its holder
        // carries a key; a direct holder has none.
        return new PlacedFeature(name == null ? Holder.direct(feature)
                : new MappedRegistry<ConfiguredFeature<?, ?>>(Registries.CONFIGURED_FEATURE).register(
                        ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.parse(name)), feature), List.of());
    }

    /** What HeightRangePlacementMixin asks for this placement at (x, 0, z): null leaves vanilla's heights. */
    private static BlockPos reposition(ServerLevel at, PlacedFeature placed, RandomSource random, int x, int z) {
        PlacementContext context = new PlacementContext(at, at.getChunkSource().getGenerator(), Optional.of(placed));
        return IslandOreHeights.reposition(context, random, new BlockPos(x, 0, z));
    }

    private static void assertMovedIntoRock(ServerLevel at, PlacedFeature placed, int x, int z) {
        RandomSource random = RandomSource.create(3);
        // Forty draws from one random seeded with 3. Each result must stay in column x and land in
        // a block that is neither air nor fluid.
        for (int n = 0; n < 40; n++) {
            BlockPos moved = reposition(at, placed, random, x, z);
            assertNotNull(moved);
            BlockState state = at.getBlockState(moved);
            assertTrue(moved.getX() == x && !state.isAir() && state.getFluidState().isEmpty(), state + " at " + moved);
        }
    }

    @Test
    void orePlacementsMoveIntoIslandRockAndNetherRuns() {
        start(null);
        ArchipelagoWorld.Island island = island(true);
        int x = (int) island.x, z = (int) island.z;
        // These results show the decision is not made by feature type alone. An unnamed iron vein
        // and a feature that is not an ore but carries a gold-ore name both move. A dirt vein
        // under an ore-like name and island_underside stay at vanilla heights.
        assertMovedIntoRock(level, placed(IRON, null), x, z);
        assertMovedIntoRock(level, placed(null, "somemod:ore_gold_deep"), x, z);
        assertNull(reposition(level, placed(ores(Blocks.DIRT), "somemod:ore_dirt"), RandomSource.create(1), x, z));
        assertNull(reposition(level, features().get("island_underside"), RandomSource.create(1), x, z));

        ServerLevel nether = level.getServer().getLevel(Level.NETHER);
        // Steps east 8 blocks at a time along z 0 until the Nether has terrain above its build
        // floor, so the moved positions can land in netherrack.
        int nx = 0;
        while (nether.getHeight(Heightmap.Types.WORLD_SURFACE_WG, nx, 0) <= nether.getMinBuildHeight()) nx += 8;
        assertMovedIntoRock(nether, placed(IRON, null), nx, 0);
    }

    /** Runs SurfaceSystemMixin's HEAD handler on erodedBadlandsExtension; true when it cancels the call. */
    private static boolean cancels(int seaLevel, int height) throws Exception {
        // The handler reads the seaLevel field, which is set by reflection on a bare anonymous
        // instance since no surface system is built.
        SurfaceSystemMixin mixin = new SurfaceSystemMixin() { };
        Field field = SurfaceSystemMixin.class.getDeclaredField("seaLevel");
        field.setAccessible(true);
        field.setInt(mixin, seaLevel);
        Method handler = SurfaceSystemMixin.class.getDeclaredMethod("aetherialrealms$noPillarsOverOpenSky",
                BlockColumn.class, int.class, int.class, int.class, LevelHeightAccessor.class, CallbackInfo.class);
        handler.setAccessible(true);
        // A cancellable callback named after the target, so a cancel() inside the handler shows up
        // in isCancelled().
        CallbackInfo ci = new CallbackInfo("erodedBadlandsExtension", true);
        // column(-65) is all air, since no y from -64 up is at or below -65; only the sea level
        // and the height passed decide the outcome.
        handler.invoke(mixin, column(-65), 0, 0, height, LevelHeightAccessor.create(-64, 384), ci);
        return ci.isCancelled();
    }

    /** Stone from the bottom of the world up to top, air above. */
    private static NoiseColumn column(int top) {
        BlockState[] states = new BlockState[384];
        for (int i = 0; i < states.length; i++) {
            // Entry i holds y = i - 64 and is stone while y is at or below top.
            states[i] = (i - 64 <= top ? Blocks.STONE : Blocks.AIR).defaultBlockState();
        }
        return new NoiseColumn(-64, states);
    }

    @Test
    void badlandsPillarsAreCutOverOpenSkyWhenTheSeaIsLow() throws Exception {
        start(null);
        int sea = level.getSeaLevel();
        // This level's sea sits at -64, the world floor. The cases bracket a boundary: with sea
        // 31, height 55 cancels and 56 does not. Seas of 32 and 63 do not cancel in these cases,
        // and neither does sea -64 at height 100.
        assertTrue(sea == -64 && cancels(sea, -64) && cancels(sea, -63) && cancels(31, 55));
        assertFalse(cancels(31, 56) || cancels(sea, 100) || cancels(32, 10) || cancels(63, -64));
    }

    @Test
    void moddedBiomeNamedByTheOverworldRuleGetsItsSurfaceInArchipelagoGenerators() throws Exception {
        start(null);
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        ResourceKey<Biome> glade = ResourceKey.create(Registries.BIOME, ResourceLocation.parse("testmod:glade"));
        // The plains biome is registered again under a new key in a fresh registry, giving a
        // one-biome source whose only biome is testmod:glade.
        BiomeSource gladeSource = new FixedBiomeSource(biomes.register(glade, data(Registries.BIOME, Biomes.PLAINS).value()));

        // A server whose overworld surface rule names testmod:glade (mycelium on top), as a biome mod adds it.
        NoiseGeneratorSettings vanilla = data(Registries.NOISE_SETTINGS, NoiseGeneratorSettings.OVERWORLD).value();
        SurfaceRules.RuleSource overworldRule = SurfaceRules.sequence(SurfaceRules.ifTrue(SurfaceRules.isBiome(glade),
                SurfaceRules.ifTrue(new SurfaceRules.StoneDepthCheck(0, false, 0, SurfaceRules.CaveSurface.FLOOR),
                        new SurfaceRules.BlockRuleSource(Blocks.MYCELIUM.defaultBlockState()))), vanilla.surfaceRule());
        MappedRegistry<NoiseGeneratorSettings> settings = new MappedRegistry<>(Registries.NOISE_SETTINGS);
        settings.register(NoiseGeneratorSettings.OVERWORLD, new NoiseGeneratorSettings(vanilla.noiseSettings(),
                vanilla.defaultBlock(), vanilla.defaultFluid(), vanilla.noiseRouter(), overworldRule, vanilla.spawnTarget(),
                vanilla.seaLevel(), false, false, false, false));
        // A second server is made current. Its registry holds only the changed overworld noise
        // settings, and ModdedBiomeSurface picks up the glade rule from there.
        ServerLifecycleHooks.setCurrentServer(new MinecraftServer(dir.resolve("modded"), 1L,
                new RegistryAccess.ImmutableRegistryAccess(List.of(settings))));

        Holder<NoiseGeneratorSettings> sky = ((NoiseBasedChunkGenerator) generator()).generatorSettings();
        SurfaceRules.RuleSource skyRule = sky.value().surfaceRule();
        // Two identical columns of stone up to y 70, one for each rule.
        NoiseColumn modded = column(70), own = column(70);
        RandomState random = level.getChunkSource().randomState();
        // The first column uses the rule ModdedBiomeSurface gives for a generator built on the sky
        // settings; the second uses the sky rule alone.
        random.surfaceSystem().buildSurface(random, modded, 0, 0, level, gladeSource,
                ModdedBiomeSurface.rule(new NoiseBasedChunkGenerator(gladeSource, sky), skyRule));
        random.surfaceSystem().buildSurface(random, own, 0, 0, level, gladeSource, skyRule);
        // The overworld rule paints first (its modded top, its bedrock floor); the sky rule alone gives neither.
        assertEquals(List.of(Blocks.MYCELIUM, Blocks.BEDROCK), List.of(modded.getBlock(70).getBlock(), modded.getBlock(-64).getBlock()));
        assertEquals(List.of(Blocks.GRASS_BLOCK, Blocks.DEEPSLATE), List.of(own.getBlock(70).getBlock(), own.getBlock(-64).getBlock()));

        // Other generators keep their own rule.
        assertSame(skyRule, ModdedBiomeSurface.rule(vanilla(), skyRule));

        // The mixin's selector, as Mixin takes it (matches in method order, up to its most), reaches the game's
        // buildSurface that calls surfaceRule(), which follows the public one.
        String calling = "(Lnet/minecraft/world/level/chunk/ChunkAccess;Lnet/minecraft/world/level/levelgen/WorldGenerationContext;"
                + "Lnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/StructureManager;"
                + "Lnet/minecraft/world/level/biome/BiomeManager;Lnet/minecraft/core/Registry;Lnet/minecraft/world/level/levelgen/blending/Blender;)V";
        // Builds a class with the game's two buildSurface overloads in order, the public one
        // first. Matching the mixin's selector in that order and stopping at its maximum match
        // count must still reach the seven-argument overload.
        ClassNode game = new ClassNode();
        for (String desc : List.of("(Lnet/minecraft/server/level/WorldGenRegion;Lnet/minecraft/world/level/StructureManager;"
                + "Lnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/chunk/ChunkAccess;)V", calling)) {
            game.methods.add(new MethodNode(Opcodes.ACC_PUBLIC, "buildSurface", desc, null, null));
        }
        // Takes the first target string of the handler's WrapOperation annotation, which is what
        // Mixin parses.
        ITargetSelector selector = TargetSelector.parse(NoiseBasedChunkGeneratorMixin.class.getDeclaredMethod(
                "aetherialrealms$moddedBiomeSurface", NoiseGeneratorSettings.class, Operation.class).getAnnotation(WrapOperation.class).method()[0], null);
        assertTrue(ElementNode.methodList(game).stream().filter(m -> selector.match(m).isExactMatch())
                .limit(selector.getMaxMatchCount()).anyMatch(m -> m.getDesc().equals(calling)));
    }

    /**
     * Runs the host's spawn check with vanilla's predicate for the type, as a natural spawn, with
     * a fixed random.
     */
    private <T extends Entity> boolean spawns(EntityType<T> type, ServerLevel at, BlockPos pos) {
        return host.spawnPlacements().test(type, SpawnPlacements.getPredicate(type), at, MobSpawnType.NATURAL, pos, RandomSource.create(0));
    }

    private static BlockPos find(ServerLevel at, int y, Predicate<Holder<Biome>> biome) {
        // Samples a 64 by 64 grid spaced 512 blocks apart, from the origin out to 32256 on x and
        // z, and returns the first position whose biome matches.
        for (int i = 0; i < 4096; i++) {
            BlockPos pos = new BlockPos(i % 64 * 512, y, i / 64 * 512);
            if (biome.test(at.getBiome(pos))) return pos;
        }
        throw new AssertionError("no such biome");
    }

    @Test
    void lakeWildlifeSpawnsAtIslandLakesAndVanillaRulesHoldElsewhere() {
        start(null);
        int[] c = lakeChunk();
        place(features().get("island_lake"), generator(), 42, c);
        BlockPos water = null, sand = null, grass = null;
        for (int i = 0; i < 256; i++) {
            int x = c[0] + i % 16, z = c[1] + i / 16;
            // The heightmap gives the first free block, so minus one is the topmost block of the
            // column.
            BlockPos top = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1, z);
            double lake = world.lakeLevelAt(x, z);
            BlockState state = level.getBlockState(top);
            // Water two deep: the spawn spot is the lower of the two water blocks. Like the other
            // matches, the last match in the chunk wins.
            if (state.is(Blocks.WATER) && level.getBlockState(top.below()).is(Blocks.WATER)) water = top.below();
            // Sand exactly at the integer lake level is the shore; the turtle would stand on the
            // block above it.
            if (state.is(Blocks.SAND) && top.getY() == (int) lake) sand = top.above();
            // Grass no more than 3 blocks above the lake level counts as the lake's edge for
            // frogs.
            if (state.is(Blocks.GRASS_BLOCK) && top.getY() <= lake + 3) grass = top.above();
        }
        assertTrue(spawns(EntityType.COD, level, water));
        // Water placed 31 blocks under the lake surface: cod are refused at that depth even though
        // the block is water.
        BlockPos deep = water.atY((int) world.lakeLevelAt(water.getX(), water.getZ()) - 31);
        level.setBlock(deep, Blocks.WATER.defaultBlockState(), 2);
        assertFalse(spawns(EntityType.COD, level, deep));
        assertTrue(spawns(EntityType.TURTLE, level, sand));
        assertTrue(spawns(EntityType.FROG, level, grass));

        // Away from lakes: frogs keep to swamps; turtles on island sand are refused.
        ArchipelagoWorld.Island island = island(false);
        int x = (int) island.x, z = (int) island.z;
        // The heightmap height is the first free block above the island ground at its centre.
        BlockPos dry = new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
        assertFalse(spawns(EntityType.FROG, level, dry));
        level.setBlock(dry.below(), Blocks.SAND.defaultBlockState(), 2);
        assertFalse(spawns(EntityType.TURTLE, level, dry));
        // A swamp found at y 100 gets grass under it, so the frog check tests only the biome rule.
        BlockPos swamp = find(level, 100, b -> b.is(Tags.Biomes.IS_SWAMP));
        level.setBlock(swamp.below(), Blocks.GRASS_BLOCK.defaultBlockState(), 2);
        assertTrue(spawns(EntityType.FROG, level, swamp));

        // A vanilla overworld of another seed (sea level 63): fish keep to oceans, turtles to beaches.
        ServerLevel vanilla = new ServerLevel(new MinecraftServer(dir.resolve("vanilla"), 99L, level.getServer().registryAccess()),
                Level.OVERWORLD, data(Registries.DIMENSION_TYPE, ResourceKey.create(Registries.DIMENSION_TYPE,
                        ResourceLocation.withDefaultNamespace("overworld"))), vanilla());
        // The vanilla level is built with seed 99 and the vanilla generator, so it has real
        // oceans, beaches and plains at sea level 63; each search runs at y 62.
        BlockPos ocean = find(vanilla, 62, b -> b.is(BiomeTags.IS_OCEAN)), beach = find(vanilla, 62, b -> b.is(BiomeTags.IS_BEACH));
        for (BlockPos pos : List.of(ocean, beach, find(vanilla, 62, b -> b.is(Biomes.PLAINS)))) {
            // Water from one block below to one above the spot, so only the biome decides whether
            // cod spawn.
            for (int dy = -1; dy <= 1; dy++) vanilla.setBlock(pos.above(dy), Blocks.WATER.defaultBlockState(), 2);
            // Cod pass only at the ocean position.
            assertEquals(pos == ocean, spawns(EntityType.COD, vanilla, pos), pos.toString());
            // Sand below and air at the spot turn each position into a turtle site, and only the
            // beach passes.
            vanilla.setBlock(pos.below(), Blocks.SAND.defaultBlockState(), 2);
            vanilla.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
            assertEquals(pos == beach, spawns(EntityType.TURTLE, vanilla, pos), pos.toString());
        }
    }
}
