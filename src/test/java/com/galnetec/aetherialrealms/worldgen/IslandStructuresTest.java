/*
 * Tests how structures are placed in island worlds of seed 12345. It covers the mod's overrides of
 * vanilla villages, shipwrecks, trial chambers and Nether complexes, the saved support island
 * piece, and the rule in ModdedStructureGround that drops other mods' starts left without ground.
 * Each test restarts the host with edited pending settings in a new world folder. It then calls
 * Structure.generate directly, as a chunk generator does, on candidate chunks from the set's
 * random spread placement and the ArchipelagoWorld layout. Some overrides are also decoded from
 * the project's JSON resources with edits. Results are judged by validity, bounding boxes and
 * heights read from the layout and the level.
 */
package com.galnetec.aetherialrealms.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import host.StandInHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 16 to 18: island structures, the support island piece and the ground rule for modded starts. */
class IslandStructuresTest {
    private static final long SEED = 12345L;

    @TempDir
    Path dir;

    private StandInHost host;
    private MinecraftServer server;

    @AfterEach
    void stop() {
        host.stopServer();
        AetherialWorldSettings.setPending(null);
    }

    private AetherialWorldSettings start(Consumer<AetherialWorldSettings> edit) throws Exception {
        // The host is started and stopped before the pending settings are set, and the next
        // startServer consumes them.
        host = StandInHost.start(dir.resolve("config"));
        host.stopServer();
        var pending = new AetherialWorldSettings();
        edit.accept(pending);
        AetherialWorldSettings.setPending(pending);
        // Each call makes a new world folder, so a restart within a test never reuses a save and
        // always takes the pending settings.
        server = host.startServer(Files.createTempDirectory(dir, "world"), SEED);
        return AetherialWorldSettings.active();
    }

    private Structure structure(String id) {
        return server.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.parse(id));
    }

    private static JsonObject data(String name) throws Exception {
        // Reads the mod's override JSON from the project sources rather than from the server, so
        // tests can change fields before decoding.
        return JsonParser.parseString(Files.readString(StandInHost.projectRoot().resolve(
                "src/main/resources/data/minecraft/worldgen/structure/" + name + ".json"))).getAsJsonObject();
    }

    private Structure decode(JsonElement json) {
        return Structure.DIRECT_CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, server.registryAccess()), json).getOrThrow();
    }

    /** As a chunk generator calls it: with the structure's own biomes. */
    private StructureStart generate(ServerLevel level, Structure structure, ChunkPos chunk) {
        ChunkGenerator gen = level.getChunkSource().getGenerator();
        return structure.generate(server.registryAccess(), gen, gen.getBiomeSource(), level.getChunkSource().randomState(),
                null, SEED, chunk, 0, level, structure.biomes()::contains);
    }

    private RandomSpreadStructurePlacement placement(String set) {
        return (RandomSpreadStructurePlacement) server.registryAccess().registryOrThrow(Registries.STRUCTURE_SET)
                .get(ResourceLocation.withDefaultNamespace(set)).placement();
    }

    /** The set's candidate chunk in each cluster anchor's region, where the layout puts it on (or off) the cluster. */
    private List<ChunkPos> candidates(String set, boolean onCluster) {
        var world = ArchipelagoWorld.existing(SEED);
        var p = placement(set);
        List<ChunkPos> out = new ArrayList<>();
        // Scans the 17 by 17 layout cells from -8 to 8. Each island anchor is turned into its
        // placement region, whose corner is floorDiv(block, spacing × 16) × spacing chunks. With
        // spacing 34 and anchor x 1000, floorDiv(1000, 544) is 1, so the region starts at chunk
        // 34.
        for (int n = 0; n < 17 * 17; n++) {
            var a = world.cell(n / 17 - 8, n % 17 - 8);
            if (a == null) continue;
            ChunkPos c = p.getPotentialStructureChunk(SEED, Math.floorDiv((int) a.x, p.spacing() * 16) * p.spacing(),
                    Math.floorDiv((int) a.z, p.spacing() * 16) * p.spacing());
            // Candidates are kept when whether the chunk's minimum corner lies on a cluster
            // matches the requested side.
            if (world.onCluster(c.getMinBlockX(), c.getMinBlockZ()) == onCluster) out.add(c);
        }
        return out;
    }

    private List<ChunkPos> keptSites(String set, Structure structure) {
        // Kept sites are the on-cluster candidates where the override really generates; the test
        // fails if none exist.
        var kept = candidates(set, true).stream().filter(c -> generate(server.overworld(), structure, c).isValid()).toList();
        assertFalse(kept.isEmpty(), set);
        return kept;
    }

    private static int reach(StructureStart start, ChunkPos c) {
        // Largest distance from the chunk's minimum corner to any side of the start's box on x or
        // z. With minX 30 blocks west of the corner and maxX 50 east, the reach is 50.
        BoundingBox b = start.getBoundingBox();
        return Math.max(Math.max(c.getMinBlockX() - b.minX(), b.maxX() - c.getMinBlockX()),
                Math.max(c.getMinBlockZ() - b.minZ(), b.maxZ() - c.getMinBlockZ()));
    }

    @Test
    void villageOnIslandGroundIsKeptOneOverTheVoidIsDroppedAndTheFootprintFollowsTheLayout() throws Exception {
        start(s -> { });
        ServerLevel level = server.overworld();
        var world = ArchipelagoWorld.existing(SEED);
        Structure plains = structure("minecraft:village_plains");
        assertInstanceOf(IslandSurfaceStructure.class, plains);
        ChunkPos site = keptSites("villages", plains).get(0);
        StructureStart start = generate(level, plains, site);
        int x = site.getMinBlockX(), z = site.getMinBlockZ();
        assertTrue(world.column(x, z).count > 0);
        // The first piece's floor is the surface height at the corner, so the village sits on
        // island ground.
        assertEquals(level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z), start.getPieces().get(0).getBoundingBox().minY());
        assertTrue(reach(start, site) <= 80, "size 1 keeps the vanilla distance");

        // An off-cluster candidate with no ground under its corner.
        ChunkPos overVoid = candidates("villages", false).stream()
                .filter(c -> world.column(c.getMinBlockX(), c.getMinBlockZ()).count == 0).findFirst().orElseThrow();
        assertFalse(generate(level, plains, overVoid).isValid());
        // The override decoded with a footprint wider than the site's island is dropped, unless it needs no ground.
        JsonObject wide = data("village_plains");
        // A footprint radius of 120 is wider than the site's island, so the start is dropped;
        // setting needs_ground to false then keeps it.
        wide.addProperty("island_radius", 120);
        assertFalse(generate(level, decode(wide), site).isValid());
        wide.addProperty("needs_ground", false);
        assertTrue(generate(level, decode(wide), site).isValid());
    }

    @Test
    void villageSizesTwoAndThreeRebuildTheJigsawWithMoreDepthAndDistance() throws Exception {
        // Each row is {villageSize, island radius, reach the farthest site must pass, reach no
        // site may pass}. Size 2 must reach past 80 but not past 112; size 3 must reach past 112
        // but not past 128.
        for (int[] size : new int[][] {{2, 56, 80, 112}, {3, 68, 112, 128}}) {
            AetherialWorldSettings active = start(s -> s.villageSize = size[0]);
            IslandSurfaceStructure plains = (IslandSurfaceStructure) structure("minecraft:village_plains");
            assertEquals(size[1], plains.islandRadius(active));
            // most records the farthest reach, so at least one site must go beyond the lower
            // bound.
            int most = 0;
            for (ChunkPos site : keptSites("villages", plains)) {
                int reach = reach(generate(server.overworld(), plains, site), site);
                assertTrue(reach <= size[3], "size " + size[0] + " reaches " + reach);
                most = Math.max(most, reach);
            }
            assertTrue(most > size[2], "size " + size[0] + " reaches only " + most);
        }
    }

    @Test
    void shipwrecksLeaveTheirBiomesOnlyWhenSetToAnyBiome() throws Exception {
        start(s -> s.shipwrecksAnyBiome = true);
        ChunkPos inland = null;
        // Scans the 7 by 7 cells around the origin, using chunk 0,0 for empty cells. It looks for
        // a shipwreck whose box centre lies in a biome without the HAS_SHIPWRECK tag.
        for (int n = 0; n < 49 && inland == null; n++) {
            var a = ArchipelagoWorld.existing(SEED).cell(n / 7 - 3, n % 7 - 3);
            ChunkPos c = a == null ? new ChunkPos(0, 0) : new ChunkPos(new BlockPos((int) a.x, 0, (int) a.z));
            StructureStart start = generate(server.overworld(), structure("minecraft:shipwreck"), c);
            if (start.isValid() && !server.overworld().getBiome(start.getBoundingBox().getCenter()).is(BiomeTags.HAS_SHIPWRECK)) {
                inland = c;
            }
        }
        assertTrue(inland != null);
        // The layout raises site ground under each candidate of the set, in whatever biome it lies.
        List<ChunkPos> sites = candidates("shipwrecks", true);
        // Every on-cluster candidate yields either a regular or a beached shipwreck.
        assertEquals(sites.size(), sites.stream().filter(c -> generate(server.overworld(), structure("minecraft:shipwreck"), c).isValid()
                || generate(server.overworld(), structure("minecraft:shipwreck_beached"), c).isValid()).count());
        // With the defaults, the same inland chunk gives no shipwreck.
        start(s -> { });
        assertFalse(generate(server.overworld(), structure("minecraft:shipwreck"), inland).isValid());
    }

    @Test
    void trialChambersAreBuriedInIslandRockAndFollowTheSkyChance() throws Exception {
        AetherialWorldSettings active = start(s -> { });
        var world = ArchipelagoWorld.existing(SEED);
        IslandSurfaceStructure chambers = (IslandSurfaceStructure) structure("minecraft:trial_chambers");
        ChunkPos site = keptSites("trial_chambers", chambers).get(0);
        StructureStart start = generate(server.overworld(), chambers, site);
        // For each piece, the layout column at the box centre must hold a run of rock reaching at
        // least 3 blocks above the piece's top and 3 below its bottom.
        for (StructurePiece piece : start.getPieces()) {
            BoundingBox b = piece.getBoundingBox();
            var col = world.column((b.minX() + b.maxX()) / 2, (b.minZ() + b.maxZ()) / 2);
            boolean enclosed = false;
            for (int i = 0; i < col.count; i++) enclosed |= col.top[i] >= b.maxY() + 3 && col.bottom[i] <= b.minY() - 3;
            assertTrue(enclosed, "piece inside island rock");
        }
        BoundingBox all = start.getBoundingBox();
        var col = world.column((all.minX() + all.maxX()) / 2, (all.minZ() + all.maxZ()) / 2);
        int k = 0;
        // Picks the run with the greatest height from bottom to top; on a tie the lower index is
        // kept.
        for (int i = 1; i < col.count; i++) {
            if (col.top[i] - col.bottom[i] > col.top[k] - col.bottom[k]) k = i;
        }
        // The whole start stays at least 2 + buryDepth below the thickest run's top and not below
        // its bottom.
        assertTrue(all.maxY() <= col.top[k] - 2 - chambers.buryDepth() && all.minY() >= col.bottom[k], "in the thickest run");
        // Comparing sums avoids halving: the sums of box ends and run ends differ by at most 16,
        // so the two centres are within 8 blocks.
        assertTrue(Math.abs(all.minY() + all.maxY() - col.top[k] - col.bottom[k]) <= 16, "around its middle");

        int passed = 0;
        // 2500 rolls over a 50 by 50 grid of chunk coordinates. At 35% about 875 pass, and the
        // bounds 750 to 1000 are 30% to 40%.
        for (int n = 0; n < 2500; n++) passed += chambers.rollsSkyChance(active, SEED, n / 50, n % 50) ? 1 : 0;
        assertTrue(passed > 750 && passed < 1000, passed + " of 2500 pass at 35%");
        // With the chance at 0, the site that was just valid gives no start.
        start(s -> s.trialChamberChance = 0);
        assertFalse(generate(server.overworld(), structure("minecraft:trial_chambers"), site).isValid());
    }

    /** {percent of the footprint over ground of Y 20 and up, deck target}, sampled every 8 blocks under the pieces. */
    private static double[] fortressGround(ServerLevel nether, List<StructurePiece> pieces) {
        var boxes = pieces.stream().map(StructurePiece::getBoundingBox).toList();
        BoundingBox all = BoundingBox.encapsulatingBoxes(boxes).orElseThrow();
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        // Samples every 8 blocks over the box that holds all pieces. Each point is clamped to the
        // far edge so that edge is sampled, and points outside every piece are skipped.
        for (int x = all.minX(); x < all.maxX() + 8; x += 8) {
            for (int z = all.minZ(); z < all.maxZ() + 8; z += 8) {
                int sx = Math.min(x, all.maxX()), sz = Math.min(z, all.maxZ());
                if (boxes.stream().noneMatch(b -> b.minX() <= sx && sx <= b.maxX() && b.minZ() <= sz && sz <= b.maxZ())) continue;
                total++;
                int y = nether.getHeight(Heightmap.Types.WORLD_SURFACE_WG, sx, sz);
                // Only ground from y 20 up counts as support.
                if (y >= 20) heights.add(y);
            }
        }
        heights.sort(null);
        // Returns the percentage of samples over ground and the height at index size × 8 / 10 of
        // the sorted list (index 8 of 10 heights) minus 1. The heightmap gives the first free
        // block, so minus 1 is the top ground block.
        return new double[] {100.0 * heights.size() / total,
                heights.isEmpty() ? 0 : heights.get(Math.min(heights.size() - 1, heights.size() * 8 / 10)) - 1};
    }

    @Test
    void netherStructuresPassTheirRollAndGroundTestsAndRestOnTheIsland() throws Exception {
        // The five counts are: bastion kept, bastion dropped though its roll passed, roll failed,
        // fortress kept, and fortress dropped for ground. The product at the end is above zero
        // only when each case happens at least once.
        int[] seen = new int[5];
        for (int chance : new int[] {0, 75, 100}) {
            // The chained assignment gives both structures the same chance: 0, 75 and then 100.
            start(s -> s.fortressChance = s.bastionChance = chance);
            ServerLevel nether = server.getLevel(Level.NETHER);
            Structure fortress = structure("minecraft:fortress"), bastion = structure("minecraft:bastion_remnant");
            assertInstanceOf(IslandBoundStructure.class, fortress);
            // The inner delegate is the plain layout without the island checks, used to tell
            // ground failures apart from layout failures.
            Structure fortressLayout = decode(data("fortress").get("delegate"));
            Structure bastionLayout = decode(data("bastion_remnant").get("delegate"));
            RandomSpreadStructurePlacement p = placement("nether_complexes");
            // A fixed chunk plus the potential chunks of a 5 by 5 grid of placement regions around
            // the origin.
            List<ChunkPos> chunks = new ArrayList<>(List.of(new ChunkPos(-50, -63)));
            for (int n = 0; n < 25; n++) {
                chunks.add(p.getPotentialStructureChunk(SEED, (n / 5 - 2) * p.spacing(), (n % 5 - 2) * p.spacing()));
            }
            // Chunks where one part of the bastion's ground test decides: the centre, 18 of 25 valid, the spread.
            chunks.addAll(List.of(new ChunkPos(-61, 89), new ChunkPos(-25, 20), new ChunkPos(-7, -52)));
            for (ChunkPos c : chunks) {
                int roll = IslandBoundStructure.candidateRoll(SEED, c.x, c.z);
                int[] h = new int[25];
                int valid = 0, min = 999, max = -999;
                // Samples a 5 by 5 grid at 16-block steps centred on the chunk's middle block.
                // Sample 12 has offsets 0,0 and is the centre.
                for (int i = 0; i < 25; i++) {
                    h[i] = nether.getHeight(Heightmap.Types.WORLD_SURFACE_WG, c.getBlockX(8 + (i / 5 - 2) * 16), c.getBlockZ(8 + (i % 5 - 2) * 16));
                    if (h[i] >= 20) {
                        valid++;
                        min = Math.min(min, h[i]);
                        max = Math.max(max, h[i]);
                    }
                }
                // Expected ground test for the bastion: the layout generates, the centre has
                // ground at y 20 or above, at least 19 of 25 samples do, and their heights span at
                // most 45 blocks.
                boolean ground = generate(nether, bastionLayout, c).isValid() && h[12] >= 20 && valid >= 19 && max - min <= 45;
                StructureStart b = generate(nether, bastion, c);
                assertEquals(roll < chance && ground, b.isValid(), "bastion at " + c + " chance " + chance);
                // A kept bastion's floor is one below the centre's free height, which is the top
                // ground block.
                if (b.isValid()) assertEquals(h[12] - 1, b.getBoundingBox().minY());
                seen[b.isValid() ? 0 : roll < chance ? 1 : 2]++;
                if (roll >= chance) {
                    assertFalse(generate(nether, fortress, c).isValid());
                } else if (chance == 100 && chunks.indexOf(c) < 4) {
                    double[] support = fortressGround(nether, generate(nether, fortressLayout, c).getPieces());
                    StructureStart f = generate(nether, fortress, c);
                    // The fortress is kept exactly when at least 85% of its sampled footprint is
                    // over ground.
                    assertEquals(support[0] >= 85, f.isValid(), "fortress at " + c + " over " + support[0] + "% ground");
                    // A kept fortress's first piece sits 4 blocks under the deck target.
                    if (f.isValid()) assertEquals(support[1], f.getPieces().get(0).getBoundingBox().minY() + 4);
                    seen[f.isValid() ? 3 : 4]++;
                }
            }
        }
        assertTrue(seen[0] * seen[1] * seen[2] * seen[3] * seen[4] > 0);
    }

    /** A Nether level over open void, with lava and blackstone in the way. */
    private ServerLevel voidNether() {
        LevelStem stem = server.registryAccess().registryOrThrow(Registries.LEVEL_STEM).get(LevelStem.NETHER);
        // Every generated block is air, so only the piece and the two blocks set below exist.
        ServerLevel level = new ServerLevel(server, Level.NETHER, stem.type(), stem.generator()) {
            @Override
            protected BlockState generatedState(int x, int y, int z) {
                return Blocks.AIR.defaultBlockState();
            }
        };
        // Lava and blackstone inside the piece's area check which existing blocks the piece
        // replaces.
        level.setBlock(new BlockPos(100, 90, 200), Blocks.LAVA.defaultBlockState(), 2);
        level.setBlock(new BlockPos(100, 80, 200), Blocks.BLACKSTONE.defaultBlockState(), 2);
        return level;
    }

    /** Places the piece into each chunk it touches from block x {@code fromX} on, as a server places a start. */
    private static void place(ServerLevel level, StructurePiece piece, int fromX) {
        StructureStart start = new StructureStart(null, new ChunkPos(6, 12), new PiecesContainer(List.of(piece)));
        BoundingBox b = piece.getBoundingBox();
        // Covers the chunks from the box's minimum x, or from fromX when that is larger, to its
        // maximum. The shift floors negatives too, and each chunk is placed with its own 16 by 16
        // box from y 0 to 255.
        for (int cx = Math.max(b.minX(), fromX) >> 4; cx <= b.maxX() >> 4; cx++) {
            for (int cz = b.minZ() >> 4; cz <= b.maxZ() >> 4; cz++) {
                start.placeInChunk(level, null, level.getChunkSource().getGenerator(), RandomSource.create(),
                        new BoundingBox(cx * 16, 0, cz * 16, cx * 16 + 15, 255, cz * 16 + 15), new ChunkPos(cx, cz));
            }
        }
    }

    @Test
    void savedSupportPieceReloadsThroughItsTypeAndFillsTheSameIsland() throws Exception {
        start(s -> { });
        // The assertions below check blocks in the column at x 100, z 200, including y 110.
        StructureSupportIslandPiece piece = new StructureSupportIslandPiece(100, 200, 110, 48, 99L);
        var context = new StructurePieceSerializationContext(server.registryAccess(), null);
        CompoundTag tag = piece.createTag(context);
        // Reloads the piece as a save does: the type is looked up by the tag's id, and that type's
        // load builds a new piece.
        var loaded = BuiltInRegistries.STRUCTURE_PIECE.get(ResourceLocation.parse(tag.getString("id"))).load(context, tag);
        ServerLevel original = voidNether(), reloaded = voidNether();
        place(original, piece, Integer.MIN_VALUE);
        place(reloaded, loaded, Integer.MIN_VALUE);
        BoundingBox b = piece.getBoundingBox();
        int netherrack = 0;
        // Every block of the piece's box must match between the two levels, and the netherrack is
        // counted on the first.
        for (int x = b.minX(); x <= b.maxX(); x++) {
            for (int z = b.minZ(); z <= b.maxZ(); z++) {
                for (int y = b.minY(); y <= b.maxY(); y++) {
                    BlockState state = original.getBlockState(new BlockPos(x, y, z));
                    assertEquals(state, reloaded.getBlockState(new BlockPos(x, y, z)));
                    netherrack += state.is(Blocks.NETHERRACK) ? 1 : 0;
                }
            }
        }
        assertTrue(netherrack > 20000, netherrack + " netherrack");
        assertTrue(original.getBlockState(new BlockPos(100, 110, 200)).is(Blocks.NETHERRACK));
        assertTrue(original.getBlockState(new BlockPos(100, 90, 200)).is(Blocks.NETHERRACK), "lava is filled");
        assertTrue(original.getBlockState(new BlockPos(100, 80, 200)).is(Blocks.BLACKSTONE), "other blocks are kept");

        // A large island's noisy outline reaches past its radius and is filled there, not cut square.
        StructureSupportIslandPiece large = new StructureSupportIslandPiece(0, 0, 110, 150, 99L);
        ServerLevel edge = voidNether();
        // Only the chunks from x 144 on are placed, starting at chunk 9, so the count below sees
        // just the outline's eastern edge.
        place(edge, large, 144);
        int past = 0;
        // Columns from x 151 to 200 lie past the radius 150.
        for (int x = 151; x <= 200; x++) {
            for (int z = -200; z <= 200; z++) past += edge.isColumnWritten(x, z) ? 1 : 0;
        }
        assertTrue(past > 0, "no ground past the radius");
    }

    /** Another mod's structure, registered under its id. */
    private Structure modded(String id) {
        // A jigsaw start with a 16-block reach, registered under the given id, since
        // ModdedStructureGround judges the start by the id it finds in the registry.
        Structure tower = decode(JsonParser.parseString("{\"type\": \"jigsaw\", \"biomes\": \"#is_overworld\", \"step\":"
                + " \"surface_structures\", \"start_pool\": \"othermod:tower\", \"size\": 0, \"start_height\": {\"absolute\": 0},"
                + " \"project_start_to_heightmap\": \"WORLD_SURFACE_WG\", \"max_distance_from_center\": 16}"));
        ((WritableRegistry<Structure>) server.registryAccess().registryOrThrow(Registries.STRUCTURE))
                .register(ResourceKey.create(Registries.STRUCTURE, ResourceLocation.parse(id)), tower);
        return tower;
    }

    /** Whether the start survives the mixin at the RETURN of Structure.generate. */
    private boolean kept(Structure structure, ServerLevel level, StructureStart start) {
        // shouldCancel is what the mixin calls; an invalid start counts as not kept.
        return start.isValid() && !ModdedStructureGround.shouldCancel(structure, server.registryAccess(),
                level.getChunkSource().getGenerator(), SEED, start);
    }

    /** A chunk between cluster cells with no ground. */
    private static ChunkPos overVoid() {
        // Steps east 16 blocks at a time along z 700 until the layout column has no ground.
        int x = 700;
        while (ArchipelagoWorld.existing(SEED).column(x, 700).count > 0) x += 16;
        return new ChunkPos(new BlockPos(x, 0, 700));
    }

    private static StructureStart start(Structure structure, int minX, int maxX, int y, int z) {
        // One 7-block-tall pool piece spanning minX to maxX at a single z, so the tests control
        // exactly where the ground samples fall.
        return new StructureStart(structure, new ChunkPos(minX >> 4, z >> 4), new PiecesContainer(List.of(
                new PoolElementStructurePiece(ResourceLocation.parse("othermod:tower"), 0, new BoundingBox(minX, y, z, maxX, y + 6, z)))));
    }

    @Test
    void moddedStartOnAnIslandIsKeptAndOneOverTheVoidIsDropped() throws Exception {
        start(s -> s.randomSpawnIsland = false); // level spawn ground around the origin
        Structure tower = modded("othermod:tower");
        assertTrue(kept(tower, server.overworld(), generate(server.overworld(), tower, new ChunkPos(0, 0))));
        StructureStart floating = generate(server.overworld(), tower, overVoid());
        assertTrue(floating.isValid());
        assertFalse(kept(tower, server.overworld(), floating));
    }

    @Test
    void moddedStartsHalfOverGroundExemptOrOwnOrWithTheSettingOffAreKept() throws Exception {
        start(s -> s.groundExemptStructures = List.of(" othermod:tower ", "secondmod", "thirdmod:*"));
        var world = ArchipelagoWorld.existing(SEED);
        // Finds the first x from 0 where the column has no ground but the one 2 blocks west does:
        // the coast. The floor is the top of the first rock run at that western column.
        int x = 0;
        while (world.column(x, 0).count > 0 || world.column(x - 2, 0).count == 0) x++;
        // Samples two blocks apart: one on the coast, the rest over the void; then all hovering.
        int floor = (int) Math.floor(world.column(x - 2, 0).top[0]);
        Structure other = modded("othermod:other");
        // With samples two blocks apart, the box from x - 2 to x gives 2 samples and one of them
        // is on ground, so half over ground is kept.
        assertTrue(kept(other, server.overworld(), start(other, x - 2, x, floor, 0)));
        // Widening to x + 2 gives 3 samples with only one on ground, and the start is dropped.
        assertFalse(kept(other, server.overworld(), start(other, x - 2, x + 2, floor, 0)), "one of three");
        // The same box raised 20 blocks over the ground is dropped.
        assertFalse(kept(other, server.overworld(), start(other, x - 2, x, floor + 20, 0)), "hovering");

        StructureStart floating = generate(server.overworld(), other, overVoid());
        // An id that matches no exemption is dropped over the void.
        assertFalse(kept(modded("othermod:tower2"), server.overworld(), floating));
        // These pass by a trimmed exact id, by a bare namespace and by a namespace wildcard;
        // skyvillages:house is kept without being listed.
        for (String id : List.of("othermod:tower", "secondmod:hall", "thirdmod:keep", "skyvillages:house")) {
            assertTrue(kept(modded(id), server.overworld(), floating), id);
        }
        // The mod's own village override is kept even when it floats.
        assertTrue(kept(structure("minecraft:village_plains"), server.overworld(), floating), "the mod's own");
        // The Nether has no archipelago layout, so the rule does not apply there.
        assertTrue(kept(other, server.getLevel(Level.NETHER), floating), "no archipelago");

        start(s -> s.moddedStructuresNeedGround = false);
        Structure tower = modded("othermod:tower");
        // With moddedStructuresNeedGround off, even a start over the void is kept.
        assertTrue(kept(tower, server.overworld(), generate(server.overworld(), tower, overVoid())));
    }
}
