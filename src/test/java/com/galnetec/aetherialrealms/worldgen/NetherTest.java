/*
 * Tests the island Nether by starting a server from StandInHost for each scenario with one fixed
 * seed and reading its Nether level. World settings go in through
 * AetherialWorldSettings.setPending before the server starts. Terrain checks ask the generator for
 * base heights and rebuild the mod's registered density functions under RandomState, so field
 * values can be compared exactly. Arrival checks move a new player in through the host and read
 * back the blocks placed. Portal checks call PortalForcerMixin handlers reflectively around the
 * real PortalForcer methods, then restart the same world folder to reload the saved links.
 */
package com.galnetec.aetherialrealms.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnetec.aetherialrealms.mixin.PortalForcerMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import host.StandInHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.BlockUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.portal.PortalForcer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13 to 15: the island Nether's terrain, safe arrival and portals, on the host's Nether level. */
class NetherTest {
    /**
     * Used for the server, for RandomState.create and for NetherIslandLayout.forSeed, so the
     * recomputed fields and layouts match the level's own terrain.
     */
    private static final long SEED = 42L;

    /**
     * JUnit gives each test a fresh folder, so world folders never carry over between tests;
     * reusing a name within one test, as "world" in the portal test, reopens the saved world.
     */
    @TempDir
    Path dir;

    /**
     * Reassigned by every call to nether(), and by the links test directly; stop() reads it, so
     * each test has to set it before it ends.
     */
    private StandInHost host;

    /**
     * Clearing the pending settings after the stop keeps one test's settings from reaching the
     * next test's server.
     */
    @AfterEach
    void stop() {
        host.stopServer();
        AetherialWorldSettings.setPending(null);
    }

    /**
     * The settings are made pending before startServer so that the new server is created with
     * them; a null argument leaves nothing pending.
     */
    private ServerLevel nether(String world, AetherialWorldSettings settings) {
        host = StandInHost.start(dir.resolve("config"));
        AetherialWorldSettings.setPending(settings);
        return host.startServer(dir.resolve(world), SEED).getLevel(Level.NETHER);
    }

    /**
     * The tests pass only 0 and 100 here, reading 0 as a structure never raising ground and 100 as
     * it raising ground at every site.
     */
    private static AetherialWorldSettings sites(int fortressChance, int bastionChance) {
        AetherialWorldSettings settings = new AetherialWorldSettings();
        settings.fortressChance = fortressChance;
        settings.bastionChance = bastionChance;
        return settings;
    }

    /**
     * Starts from sites(0, 0) so that no fortress or bastion ground reshapes the custom islands;
     * gap is the least shore-to-shore distance the layout test checks.
     */
    private static AetherialWorldSettings custom(int minRadius, int maxRadius, int minY, int maxY, int gap) {
        AetherialWorldSettings settings = sites(0, 0);
        settings.netherCustomLayout = true;
        settings.netherMinRadius = minRadius;
        settings.netherMaxRadius = maxRadius;
        settings.netherMinY = minY;
        settings.netherMaxY = maxY;
        settings.netherMinGap = gap;
        return settings;
    }

    /**
     * Reads the height from the generator's noise instead of loaded chunks, using OCEAN_FLOOR_WG;
     * the tests read 0 as a column with no land at all.
     */
    private static int top(ServerLevel level, int x, int z) {
        return level.getChunkSource().getGenerator().getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level,
                level.getChunkSource().randomState());
    }

    /** A density function of the data, seeded by RandomState.create for the level's seed as its own router is. */
    private static DensityFunction seeded(ServerLevel level, String id) {
        // Looks the function up in the server's registry under the mod namespace, as
        // "nether/<id>", so only data-defined functions can be sampled.
        DensityFunction f = level.getServer().registryAccess().registryOrThrow(Registries.DENSITY_FUNCTION)
                .get(ResourceLocation.fromNamespaceAndPath("aetherialrealms", "nether/" + id));
        NoiseGeneratorSettings s = ((NoiseBasedChunkGenerator) level.getChunkSource().getGenerator()).generatorSettings().value();
        // Every router slot holds the same function, so the finalDensity read below returns f,
        // wired to the seeded noises.
        NoiseRouter router = new NoiseRouter(f, f, f, f, f, f, f, f, f, f, f, f, f, f, f);
        // Copies the level's noise settings around the new router and creates the RandomState with
        // SEED, so any noise inside f is sampled exactly as in the level.
        return RandomState.create(new NoiseGeneratorSettings(s.noiseSettings(), s.defaultBlock(), s.defaultFluid(), router,
                s.surfaceRule(), s.spawnTarget(), 0, false, false, false, true), null, SEED).router().finalDensity();
    }

    /**
     * Samples at Y 0 only, which fits the column fields used here: footprint and centre height.
     */
    private static double at(DensityFunction f, int x, int z) {
        return f.compute(new DensityFunction.SinglePointContext(x, 0, z));
    }

    /** The footprint field with its structure-site islands, at each column. */
    private static List<Double> footprints(ServerLevel level, List<BlockPos> columns) {
        // One value per column, in the input order, so lists taken from different servers can be
        // compared index by index.
        DensityFunction footprint = seeded(level, "footprint");
        return columns.stream().map(c -> at(footprint, c.getX(), c.getZ())).toList();
    }

    // ---- Job 13: island Nether terrain ----

    @Test
    void islandNetherGeneratesFloatingIslandsOverTheVoid() {
        // Null settings give the default island Nether, and the arrival code must treat this level
        // as one of its own.
        ServerLevel nether = nether("world", null);
        assertTrue(NetherIslandArrival.applies(nether));
        int land = 0;
        // A 9 by 9 grid, 81 columns 128 blocks apart, spanning -512 to 512 on both axes.
        for (int x = -512; x <= 512; x += 128) {
            for (int z = -512; z <= 512; z += 128) {
                int top = top(nether, x, z);
                if (top > 0) {
                    land++;
                    // top is the first free Y, so the block just below it is the island's surface.
                    assertTrue(nether.getBlockState(new BlockPos(x, top - 1, z)).isSolid());
                    // Y 0 stays air even under land, which shows that the islands float over the
                    // void.
                    assertTrue(nether.getBlockState(new BlockPos(x, 0, z)).isAir());
                }
            }
        }
        // Between 11 and 70 of the 81 columns must hold land: neither a solid floor nor an empty
        // void.
        assertTrue(land > 10 && land < 71, land + " of 81 columns hold land");
    }

    /**
     * First with default heights, where the layout functions must equal the natural ones, then
     * with a narrower height range, where centre heights are remapped and some footprints capped.
     */
    @Test
    void naturalLayoutPassesTheFieldThroughAndOtherHeightsAreRemapped() {
        // No structure sites, and custom layout is left off, so the layout functions take the
        // natural path.
        ServerLevel natural = nether("natural", sites(0, 0));
        for (int x = -900; x <= 900; x += 150) {
            // Exact equality, not a tolerance: with default heights the layout functions pass the
            // natural field through unchanged.
            assertEquals(at(seeded(natural, "natural_footprint"), x, x / 2), at(seeded(natural, "layout_footprint"), x, x / 2));
            assertEquals(at(seeded(natural, "natural_center_y"), x, -x), at(seeded(natural, "layout_center_y"), x, -x));
        }
        // The server is stopped before nether() starts the next one, which replaces the host.
        host.stopServer();

        AetherialWorldSettings low = sites(0, 0);
        // Narrows the island centres to Y 40 to 120 so that the remapping can be observed.
        low.netherMinY = 40;
        low.netherMaxY = 120;
        ServerLevel remapped = nether("remapped", low);
        DensityFunction footprint = seeded(remapped, "natural_footprint");
        DensityFunction centerY = seeded(remapped, "natural_center_y");
        DensityFunction layoutFootprint = seeded(remapped, "layout_footprint");
        DensityFunction layoutCenterY = seeded(remapped, "layout_center_y");
        int capped = 0;
        for (int x = -900; x <= 900; x += 50) {
            for (int z = -900; z <= 900; z += 150) {
                double y = at(layoutCenterY, x, z);
                // Natural centres from 25 to 199 (174 blocks) map linearly onto 40 to 120 (80
                // blocks), clamped at both ends; for example, a natural 112 gives (112 - 25) / 174
                // = 0.5, so 40 + 80 * 0.5 = 80.
                assertEquals(40 + 80 * Math.max(0, Math.min(1, (at(centerY, x, z) - 25) / 174)), y, 1e-9);
                double f = at(layoutFootprint, x, z);
                // A changed footprint counts as a cap; unchanged columns are not checked further.
                if (f != at(footprint, x, z)) {
                    capped++;
                    // The most an island centred at the remapped height may have.
                    assertEquals(Math.max(0.205, ((y - 18) * 0.0041 + 0.24) / 1.65), f, 1e-9);
                    assertTrue(f < at(footprint, x, z));
                }
            }
        }
        // At least one column must have been capped, or the cap rule above went untested.
        assertTrue(capped > 0);
    }

    /**
     * Fortress and bastion sites of the vanilla nether_complexes set must raise ground to Y 145 to
     * 210; with both enabled, each site must look like one kind alone, and with neither the same
     * spots are mostly void.
     */
    @Test
    void groundRisesUnderTheFortressesAndBastionsOfTheStructureSet() {
        ServerLevel fortresses = nether("fortresses", sites(100, 0));
        ChunkGenerator generator = fortresses.getChunkSource().getGenerator();
        // The random-spread placement of the set is used to find, per region, the same chunk the
        // game would choose for a fortress or bastion.
        RandomSpreadStructurePlacement placement = (RandomSpreadStructurePlacement) fortresses.getServer().registryAccess()
                .registryOrThrow(Registries.STRUCTURE_SET).get(ResourceLocation.withDefaultNamespace("nether_complexes")).placement();
        Structure fortress = fortresses.getServer().registryAccess().registryOrThrow(Registries.STRUCTURE)
                .get(ResourceLocation.withDefaultNamespace("fortress"));
        List<BlockPos> fortressColumns = new ArrayList<>();
        List<BlockPos> bastionColumns = new ArrayList<>();
        List<BlockPos> siteColumns = new ArrayList<>();
        // A 3 by 3 block of regions around the origin, with chunk coordinates -27, 0 or 27 on each
        // axis, the set's spacing; for example, region 0 asks for chunk (-27, -27).
        for (int region = 0; region < 9; region++) {
            ChunkPos chunk = placement.getPotentialStructureChunk(SEED, (region % 3 - 1) * 27, (region / 3 - 1) * 27);
            bastionColumns.add(new BlockPos(chunk.getMinBlockX(), 0, chunk.getMinBlockZ()));
            // 25 samples per region on a 5 by 5 grid 40 blocks apart, reaching 80 blocks each way
            // from the chunk's corner: 225 columns in all.
            for (int i = 0; i < 25; i++) siteColumns.add(new BlockPos(chunk.getMinBlockX() + (i % 5 - 2) * 40, 0, chunk.getMinBlockZ() + (i / 5 - 2) * 40));
            // Every piece of the fortress the structure itself lays out there.
            for (StructurePiece piece : fortress.findValidGenerationPoint(new Structure.GenerationContext(
                    fortresses.getServer().registryAccess(), generator, generator.getBiomeSource(), fortresses.getChunkSource().randomState(),
                    null, SEED, chunk, fortresses, biome -> true)).orElseThrow().getPiecesBuilder().build().pieces()) {
                fortressColumns.add(piece.getBoundingBox().getCenter());
            }
        }
        for (BlockPos column : fortressColumns) {
            int top = top(fortresses, column.getX(), column.getZ());
            assertTrue(top >= 145 && top <= 210, column + ": " + top);
        }
        // Footprints with fortresses only, kept so they can be compared after this server stops.
        List<Double> fortressSites = footprints(fortresses, siteColumns);
        host.stopServer();

        ServerLevel bastions = nether("bastions", sites(0, 100));
        for (BlockPos column : bastionColumns) {
            int top = top(bastions, column.getX(), column.getZ());
            assertTrue(top >= 145 && top <= 210, column + ": " + top);
        }
        List<Double> bastionSites = footprints(bastions, siteColumns);
        host.stopServer();

        // With both chances passing, the first pick alone shapes each site: a passing bastion ends the replay.
        List<Double> bothSites = footprints(nether("both", sites(100, 100)), siteColumns);
        int bastionOnly = 0;
        // Steps through the 225 samples one region (25 values) at a time.
        for (int i = 0; i < 225; i += 25) {
            boolean bastion = bothSites.subList(i, i + 25).equals(bastionSites.subList(i, i + 25));
            // Each region's samples must match the bastion-only run or the fortress-only run
            // exactly, never a blend of the two.
            assertTrue(bastion || bothSites.subList(i, i + 25).equals(fortressSites.subList(i, i + 25)), "region " + i / 25);
            if (bastion) bastionOnly++;
        }
        // Both outcomes must occur among the 9 regions, so the pick is neither always a bastion
        // nor always a fortress.
        assertTrue(bastionOnly > 0 && bastionOnly < 9, bastionOnly + " of 9 sites are a bastion's alone");
        host.stopServer();

        ServerLevel none = nether("none", sites(0, 0));
        // Bastion corners join the fortress columns so that one check covers both kinds.
        fortressColumns.addAll(bastionColumns);
        assertTrue(fortressColumns.stream().filter(c -> top(none, c.getX(), c.getZ()) == 0).count() > fortressColumns.size() / 2);
    }

    /**
     * Custom radius 40 to 60, centre height 60 to 100 and a 64-block gap; empty cells must stay
     * void, islands must sit where the layout puts them, and density 1.0 must fill every cell.
     */
    @Test
    void customLayoutPlacesIslandsByRadiusDensityGapAndHeight() {
        // Held in a variable so that density can be raised on the same settings at the end.
        AetherialWorldSettings settings = custom(40, 60, 60, 100, 64);
        ServerLevel nether = nether("custom", settings);
        NetherIslandLayout layout = NetherIslandLayout.forSeed(SEED);
        DensityFunction footprint = seeded(nether, "layout_footprint");
        DensityFunction centerY = seeded(nether, "layout_center_y");
        // Two islands of the largest wobbled radius, their centre jitter (at least 32) and the gap fit a cell.
        assertEquals(272, layout.spacing());
        List<NetherIslandLayout.Island> islands = new ArrayList<>();
        // A 7 by 7 block of cells, indices -3 to 3 on both axes.
        for (int cell = 0; cell < 49; cell++) {
            NetherIslandLayout.Island island = layout.islandInCell(cell % 7 - 3, cell / 7 - 3);
            if (island == null) {
                // The middle of an empty cell: the cell index times 272, plus 136.
                int x = (cell % 7 - 3) * 272 + 136;
                int z = (cell / 7 - 3) * 272 + 136;
                assertEquals(0, top(nether, x, z));
                // -0.12 is the footprint value away from any island, compared exactly.
                assertEquals(-0.12, at(footprint, x, z));
                continue;
            }
            islands.add(island);
            int x = (int) Math.floor(island.x());
            int z = (int) Math.floor(island.z());
            assertTrue(island.radius() >= 40 && island.radius() <= 60 && island.centerY() >= 60 && island.centerY() <= 100);
            // The centre-height field must give the island's own centre Y at the island's centre
            // block.
            assertEquals(island.centerY(), at(centerY, x, z));
            int top = top(nether, x, z);
            // The surface rises above the centre, but by less than 30 blocks.
            assertTrue(top > island.centerY() && top < island.centerY() + 30, island + ": " + top);
            // 1.35 radii east of the centre must already be void, so the island does not reach
            // that far on that side.
            assertEquals(0, top(nether, x + (int) (island.radius() * 1.35), z));
        }
        for (NetherIslandLayout.Island a : islands) {
            for (NetherIslandLayout.Island b : islands) {
                // Centre distance less 1.2 times both radii; every distinct pair must keep at
                // least the configured 64 blocks, and a == b skips self-pairs.
                double shoreGap = Math.hypot(a.x() - b.x(), a.z() - b.z()) - 1.2 * (a.radius() + b.radius());
                assertTrue(a == b || shoreGap >= 64, "gap " + shoreGap);
            }
        }
        // Between 13 and 36 of the 49 cells hold an island under the default density.
        assertTrue(islands.size() > 12 && islands.size() < 37, islands.size() + " islands in 49 cells");
        // The new layout is built from the changed settings, so every cell from 0 to 4 on both
        // axes must now hold an island.
        settings.netherDensity = 1.0;
        NetherIslandLayout full = new NetherIslandLayout(SEED, settings, null);
        for (int cell = 0; cell < 25; cell++) {
            assertNotNull(full.islandInCell(cell % 5, cell / 5));
        }
    }

    // ---- Job 14: safe Nether arrival ----

    /** The first void spot (y 100) of the grid in the biome, with void 8 and 17 blocks east. */
    private static BlockPos voidIn(ServerLevel nether, ResourceKey<Biome> biome) {
        for (int x = -1024; x <= 1024; x += 32) {
            for (int z = -1024; z <= 1024; z += 32) {
                BlockPos pos = new BlockPos(x, 100, z);
                // The tops are never negative, so a sum of zero means all three columns are void.
                if (nether.getBiome(pos).is(biome) && top(nether, x, z) + top(nether, x + 8, z) + top(nether, x + 17, z) == 0) {
                    return pos;
                }
            }
        }
        // Fails the test when none of the 65 by 65 grid points inside ±1024 qualifies.
        throw new AssertionError(biome);
    }

    private void arrive(ServerLevel level, BlockPos floor) {
        // The player starts in the overworld and is moved to the middle of the block above floor,
        // so floor is the block under the feet.
        ServerPlayer player = new ServerPlayer(level.getServer(), level.getServer().overworld());
        host.changeDimension(player, level, floor.getX() + 0.5, floor.getY() + 1, floor.getZ() + 0.5);
    }

    @Test
    void arrivalOverTheVoidGetsAPadOfTheBiomesStyle() {
        ServerLevel nether = nether("world", null);
        BlockPos floor = voidIn(nether, Biomes.CRIMSON_FOREST);
        arrive(nether, floor);
        // Crimson forest gives nylium on top with netherrack below it.
        assertTrue(nether.getBlockState(floor).is(Blocks.CRIMSON_NYLIUM));
        assertTrue(nether.getBlockState(floor.below(2)).is(Blocks.NETHERRACK));
        // The full 7 by 7 square under the feet is solid.
        for (int i = 0; i < 49; i++) {
            assertTrue(nether.getBlockState(floor.offset(i % 7 - 3, 0, i / 7 - 3)).isSolid());
        }
        // 13 blocks thick under the feet; the pad reaches past 10 blocks and not past 17.
        assertTrue(nether.getBlockState(floor.below(12)).isSolid());
        // Solid 11 blocks east; together with the untouched column 17 blocks east, this bounds the
        // pad's reach.
        assertTrue(nether.getBlockState(floor.offset(11, 0, 0)).isSolid());
        assertFalse(nether.isColumnWritten(floor.getX() + 17, floor.getZ()));
    }

    @Test
    void fluidUnderFeetIsUnsafeAndSolidGroundIsLeftAlone() {
        ServerLevel nether = nether("world", null);
        BlockPos floor = voidIn(nether, Biomes.NETHER_WASTES);
        // A solid basalt floor is laid under the arrival spot before arriving.
        for (int i = 0; i < 49; i++) {
            nether.setBlock(floor.offset(i % 7 - 3, 0, i / 7 - 3), Blocks.BASALT.defaultBlockState(), Block.UPDATE_ALL);
        }
        arrive(nether, floor);
        // Solid ground gets no pad: the column 8 blocks east stays unwritten.
        assertFalse(nether.isColumnWritten(floor.getX() + 8, floor.getZ()));

        // Lava in one corner of the 7 by 7 square is enough to make the second arrival build.
        nether.setBlock(floor.offset(3, 0, 3), Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
        arrive(nether, floor);
        assertTrue(nether.getBlockState(floor.offset(3, 0, 3)).isSolid(), "the lava floor is paved");
        assertTrue(nether.getBlockState(floor.offset(8, 0, 0)).isSolid(), "the pad is built");
    }

    @Test
    void linkedPortalsTheHeightEdgesAndOtherNethersAreLeftAlone() {
        ServerLevel nether = nether("world", null);
        BlockPos floor = voidIn(nether, Biomes.NETHER_WASTES);
        // Floors at Y 14 and 249, near the height edges, must be left alone, as must the arrival
        // near a linked portal; the assertion below covers all three arrivals.
        arrive(nether, floor.atY(14));
        arrive(nether, floor.atY(249));
        // The linked portal lies 10 blocks east and 10 south, about 14.1 blocks away, inside the
        // 16-block match that the links test checks.
        NetherIslandArrival.links(nether).add(BlockPos.ZERO, floor.offset(10, 1, 10));
        arrive(nether, floor);
        assertFalse(nether.isColumnWritten(floor.getX(), floor.getZ()));

        var data = nether.getServer().registryAccess();
        // A second Nether level on the vanilla dimension type and vanilla NETHER noise settings,
        // sharing only the biome source.
        ServerLevel vanilla = new ServerLevel(nether.getServer(), Level.NETHER, data.registryOrThrow(Registries.DIMENSION_TYPE)
                .getHolderOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace("the_nether"))),
                new NoiseBasedChunkGenerator(nether.getChunkSource().getGenerator().getBiomeSource(),
                        data.registryOrThrow(Registries.NOISE_SETTINGS).getHolderOrThrow(NoiseGeneratorSettings.NETHER)));
        assertFalse(NetherIslandArrival.applies(vanilla));
        BlockPos high = floor.atY(240);
        // Walks down from Y 240 to the first air block so that the arrival lands in open space.
        while (!vanilla.getBlockState(high).isAir()) {
            high = high.below();
        }
        arrive(vanilla, high);
        assertFalse(vanilla.isColumnWritten(high.getX(), high.getZ()));
    }

    // ---- Job 15: portals on islands (through PortalForcerMixin's own handlers) ----

    /** A void target whose nearest flat island spot lies more than 40 blocks away. */
    private static BlockPos farTarget(ServerLevel nether) {
        // No bound: walks east from -1024 along Z -64 in 16-block steps until a match is found.
        for (int x = -1024; ; x += 16) {
            BlockPos target = new BlockPos(x, 70, -64);
            // findIsland runs only for void columns; land columns are skipped outright.
            BlockPos island = top(nether, x, -64) == 0 ? NetherIslandArrival.findIsland(nether, target) : null;
            if (island != null && target.distSqr(island.atY(70)) > 40 * 40) {
                return target;
            }
        }
    }

    /** Runs a handler of PortalForcerMixin, mixed into the level's PortalForcer, around that forcer's own method. */
    private static Object handler(ServerLevel level, String name, Operation<?> original, Object... args) throws Exception {
        // The anonymous subclass gives an instance of the mixin class without mixing it into
        // anything.
        PortalForcerMixin mixin = new PortalForcerMixin() { };
        // The handler is given the level through the mixin's private level field, set here by
        // reflection.
        Field field = PortalForcerMixin.class.getDeclaredField("level");
        field.setAccessible(true);
        field.set(mixin, level);
        // Takes the first declared method with the name, so overloads are not told apart.
        Method method = Arrays.stream(PortalForcerMixin.class.getDeclaredMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        method.setAccessible(true);
        // The original operation goes last, after the call's own arguments, as a MixinExtras
        // wrap-operation handler expects.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = original;
        return method.invoke(mixin, all);
    }

    @Test
    void portalIsBuiltOnTheNearestFlatSpotAndFoundThroughItsSavedLink() throws Exception {
        ServerLevel nether = nether("world", null);
        BlockPos target = farTarget(nether);
        BlockPos island = NetherIslandArrival.findIsland(nether, target);
        // The nearest flat spot on the search's 8-block grid around the target.
        assertEquals(List.of(0, 0), List.of((island.getX() - target.getX()) % 8, (island.getZ() - target.getZ()) % 8));
        // The spot's Y is the first free Y above the ground.
        assertEquals(top(nether, island.getX(), island.getZ()), island.getY());
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // The ground 6 blocks away on each horizontal side is within 3 blocks of the spot's
            // height, so the spot is flat.
            assertTrue(Math.abs(top(nether, island.relative(side, 6).getX(), island.relative(side, 6).getZ()) - island.getY()) <= 3);
        }
        PortalForcer forcer = nether.getPortalForcer();
        // Both operations unpack the argument array and call the forcer's own methods, just as the
        // wrapped call would.
        Operation<Optional<BlockUtil.FoundRectangle>> create = a -> forcer.createPortal((BlockPos) a[0], (Direction.Axis) a[1]);
        Operation<Optional<BlockPos>> find = a -> forcer.findClosestPortalPosition((BlockPos) a[0], (boolean) a[1], (WorldBorder) a[2]);
        BlockPos portal = ((Optional<?>) handler(nether, "aetherialrealms$buildOnIsland", create, target, Direction.Axis.X))
                .map(r -> ((BlockUtil.FoundRectangle) r).minCorner).orElseThrow();
        assertEquals(island, portal);
        // Nothing near the target, so the search is retried at its linked portal.
        assertEquals(Optional.empty(), forcer.findClosestPortalPosition(target, true, nether.getWorldBorder()));
        assertEquals(Optional.of(portal), handler(nether, "aetherialrealms$findIslandPortal", find, target, true, nether.getWorldBorder()));

        // Stopping the server writes the links file under the Nether's data folder.
        host.stopServer();
        assertTrue(Files.exists(dir.resolve("world/DIM-1/data/aetherialrealms_nether_portal_links.dat")));
        // Reopening the same world folder must read the links back in both directions.
        NetherIslandArrival.Links reloaded = NetherIslandArrival.links(nether("world", null));
        assertEquals(portal, reloaded.portalFor(target));
        assertEquals(target, reloaded.targetFor(portal));
    }

    @Test
    void searchStaysInsideTheBorderAndTheHeightMarginsOnFlatGround() {
        ServerLevel nether = nether("world", null);
        BlockPos target = farTarget(nether);
        BlockPos island = NetherIslandArrival.findIsland(nether, target);
        // A border that leaves out the ring the island was found on, and every ring past it.
        int ring = Math.max(Math.abs(island.getX() - target.getX()), Math.abs(island.getZ() - target.getZ()));
        nether.getWorldBorder().setCenter(target.getX() + 0.5, target.getZ() + 0.5);
        nether.getWorldBorder().setSize(2 * ring);
        assertNull(NetherIslandArrival.findIsland(nether, target));
        host.stopServer();

        // Wide islands centred at Y 220 rise past the top margin (floor Y 247) in their middle.
        nether = nether("high", custom(300, 300, 220, 220, 64));
        // The nearest island to the origin; its centre column is then probed.
        NetherIslandLayout.Island isle = NetherIslandLayout.forSeed(SEED).nearestIsland(0, 0);
        BlockPos centre = BlockPos.containing(isle.x(), 100, isle.z());
        // The middle reaches 256, the top of the build height, so no portal fits there.
        assertEquals(256, top(nether, centre.getX(), centre.getZ()));
        BlockPos spot = NetherIslandArrival.findIsland(nether, centre);
        // The search settles lower on the slope, at or under 247 but above 230.
        assertTrue(spot.getY() <= 247 && spot.getY() > 230, "spot " + spot);
        host.stopServer();

        // Small islands centred at Y 199 are too steep for a portal anywhere.
        nether = nether("steep", custom(16, 16, 199, 199, 1000));
        isle = NetherIslandLayout.forSeed(SEED).nearestIsland(0, 0);
        centre = BlockPos.containing(isle.x(), 100, isle.z());
        assertTrue(top(nether, centre.getX(), centre.getZ()) > 200);
        assertNull(NetherIslandArrival.findIsland(nether, centre));
    }

    @Test
    void customLayoutFallsBackToTheNearestIsland() {
        // Fixed radius 100 and a 1000-block gap give large cells with few islands in them.
        ServerLevel nether = nether("sparse", custom(100, 100, 25, 199, 1000));
        NetherIslandLayout layout = NetherIslandLayout.forSeed(SEED);
        int cell = 0;
        // Finds the first empty cell along row 0; the loop has no bound if no cell is empty.
        while (layout.islandInCell(cell, 0) != null) {
            cell++;
        }
        // The middle of an empty cell lies farther than the 128-block search from any island.
        int middle = layout.spacing() / 2;
        BlockPos target = new BlockPos(cell * layout.spacing() + middle, 90, middle);
        NetherIslandLayout.Island isle = layout.nearestIsland(target.getX(), target.getZ());
        BlockPos spot = NetherIslandArrival.findIsland(nether, target);
        // The fallback spot lies on the nearest island, within its radius.
        assertTrue(Math.hypot(spot.getX() - isle.x(), spot.getZ() - isle.z()) <= isle.radius());
        // Farther than 128 * √2 ≈ 181 from the target, so it lies beyond every column the
        // 128-block square search covers.
        assertTrue(Math.hypot(spot.getX() - target.getX(), spot.getZ() - target.getZ()) > 182);
    }

    @Test
    void linksMatchWithin16BlocksIgnoringHeightAndReplaceNearOnes() {
        host = StandInHost.start(dir.resolve("config"));
        // Deserializes an empty tag, with no provider, into empty links; the host is started so
        // that stop() has one.
        NetherIslandArrival.Links links = NetherIslandArrival.Links.FACTORY.deserializer().apply(new CompoundTag(), null);
        assertNull(links.portalFor(BlockPos.ZERO));
        BlockPos a = new BlockPos(100, 70, 100);
        BlockPos b = new BlockPos(200, 70, 0);
        links.add(BlockPos.ZERO, a);
        links.add(new BlockPos(20, 64, 0), b);
        // 8 blocks from ZERO and 12 from (20, 0); the height difference is ignored.
        assertEquals(a, links.portalFor(new BlockPos(8, 200, 0)));
        assertEquals(b, links.portalFor(new BlockPos(12, 0, 0)));
        // A tie at 10 blocks from each target resolves to a, the link added first.
        assertEquals(a, links.portalFor(new BlockPos(10, 0, 0)));
        // Exactly 16 blocks from (20, 0) still matches, so the limit is inclusive.
        assertEquals(b, links.portalFor(new BlockPos(36, 0, 0)));
        // About 16.97 blocks from ZERO is past the limit.
        assertNull(links.portalFor(new BlockPos(-12, 0, 12)));
        // Reverse lookup: 16 blocks from portal a still finds its target.
        assertEquals(BlockPos.ZERO, links.targetFor(new BlockPos(100, 0, 116)));
        // 17 blocks from portal a is too far.
        assertNull(links.targetFor(new BlockPos(117, 70, 100)));
        BlockPos c = new BlockPos(-50, 80, 9);
        // The new target is about 11.3 blocks from ZERO, so it replaces the ZERO link rather than
        // adding a fourth.
        links.add(new BlockPos(-8, 0, 8), c);
        assertEquals(c, links.portalFor(BlockPos.ZERO));
        // Portal a lost its link when it was replaced.
        assertNull(links.targetFor(a));
        // The link at (20, 0), 28 blocks from the new target, is kept.
        assertEquals(b, links.portalFor(new BlockPos(20, 0, 0)));
    }
}
