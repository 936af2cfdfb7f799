package com.galnetec.aetherialrealms.worldgen;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galnetec.aetherialrealms.AetherialRealms;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * A Nether fortress or bastion bound to island ground: it wraps vanilla's
 * placement and, on the island Nether, only keeps starts that pass a budget
 * roll and sit over enough island terrain. Surviving layouts are moved
 * vertically as one so they rest on the ground.
 */
public final class IslandBoundStructure extends Structure {

    public static final DeferredRegister<StructureType<?>> TYPES =
        DeferredRegister.create(BuiltInRegistries.STRUCTURE_TYPE, "aetherialrealms");

    public static final MapCodec<IslandBoundStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
        .group(
            settingsCodec(instance),
            Structure.DIRECT_CODEC.fieldOf("delegate").forGetter(s -> s.delegate),
            Codec.INT.fieldOf("support_radius").forGetter(s -> s.supportRadius),
            Codec.INT.fieldOf("minimum_ground_y").forGetter(s -> s.minimumGroundY),
            Codec.BOOL.optionalFieldOf("align_to_surface", false).forGetter(s -> s.alignToSurface))
        .apply(instance, IslandBoundStructure::new));

    public static final DeferredHolder<StructureType<?>, StructureType<IslandBoundStructure>> TYPE =
        TYPES.register("island_bound", () -> () -> CODEC);

    /**
     * Only generators using these noise settings get the roll and the ground checks; all others
     * use the delegate unchanged.
     */
    private static final ResourceKey<NoiseGeneratorSettings> ISLAND_NETHER =
        ResourceKey.create(Registries.NOISE_SETTINGS,
            ResourceLocation.fromNamespaceAndPath("aetherialrealms", "nether_islands"));

    private final Structure delegate;
    private final int supportRadius;
    private final int minimumGroundY;
    private final boolean alignToSurface;

    public IslandBoundStructure(StructureSettings settings, Structure delegate, int supportRadius,
                                int minimumGroundY, boolean alignToSurface) {
        super(settings);
        this.delegate = delegate;
        this.supportRadius = supportRadius;
        this.minimumGroundY = minimumGroundY;
        this.alignToSurface = alignToSurface;
    }

    @Override
    public StructureType<?> type() {
        return TYPE.get();
    }

    /** Fortresses are the structures aligned to the island surface. */
    boolean isFortress() {
        return alignToSurface;
    }

    /**
     * The budget roll for one candidate chunk, in [0, 100): its own mixer,
     * seeded from the world seed and the chunk coordinates.
     */
    static int candidateRoll(long seed, int chunkX, int chunkZ) {
        // Chunk coordinates are widened to long before multiplying, so neighbouring chunks differ
        // in high bits too.
        long h = seed ^ chunkX * 341873128712L ^ chunkZ * 132897987541L;
        // Each shift-and-multiply step spreads every input bit over the whole word.
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        // floorMod keeps negative hashes in [0, 100). A chance of 30 passes rolls 0 to 29, about
        // 30% of candidate chunks.
        return (int) Math.floorMod(h, 100L);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        if (!(context.chunkGenerator() instanceof NoiseBasedChunkGenerator noise)
            || !noise.generatorSettings().is(ISLAND_NETHER)) {
            return delegate.findValidGenerationPoint(context);
        }
        boolean fortress = alignToSurface;
        // A chance of zero turns the structure off.
        int chance = fortress ? AetherialWorldSettings.active().fortressChance
                               : AetherialWorldSettings.active().bastionChance;
        if (chance == 0) return Optional.empty();
        // A chance of 100 or more always passes. The roll depends only on seed and chunk, so it
        // repeats between runs.
        if (candidateRoll(context.seed(), context.chunkPos().x, context.chunkPos().z) >= chance) {
            return Optional.empty();
        }
        // The delegate's layout is built only after the cheaper roll has passed.
        Optional<GenerationStub> delegateStub = delegate.findValidGenerationPoint(context);
        if (delegateStub.isEmpty()) return Optional.empty();
        // Fortress layouts are built under a shared lock.
        StructurePiecesBuilder pieces;
        if (fortress) {
            synchronized (NetherStructureSites.FORTRESS_LAYOUT_LOCK) {
                pieces = delegateStub.get().getPiecesBuilder();
            }
        } else {
            pieces = delegateStub.get().getPiecesBuilder();
        }
        // A delegate stub with no pieces has nothing to place.
        if (pieces.isEmpty()) return Optional.empty();

        int offsetY;
        if (fortress) {
            Integer offset = fortressVerticalOffset(context, pieces);
            if (offset == null) return Optional.empty();
            offsetY = offset;
        } else {
            // Bastions: sample a 5x5 grid of chunk centres. The centre must be
            // island ground, at least 19 samples valid, and the valid heights
            // within 45 blocks of each other. The start's lowest block then
            // sits one below the centre surface.
            int cx = context.chunkPos().getMiddleBlockX();
            int cz = context.chunkPos().getMiddleBlockZ();
            // The loops run dx outer and dz inner, so index 12 is dx = 0, dz = 0, the centre
            // chunk.
            int[] heights = new int[25];
            int index = 0;
            int valid = 0;
            int min = Integer.MAX_VALUE;
            int max = Integer.MIN_VALUE;
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    int y = terrainHeight(context, cx + dx * 16, cz + dz * 16);
                    heights[index++] = y;
                    if (y >= minimumGroundY) {
                        valid++;
                        min = Math.min(min, y);
                        max = Math.max(max, y);
                    }
                }
            }
            // Example: groundY 70 and a layout minY of 40 give an offset of 29, so the lowest
            // block lands at 69.
            if (heights[12] < minimumGroundY || valid < 19 || max - min > 45) {
                return Optional.empty();
            }
            int groundY = heights[12];
            offsetY = (groundY - 1) - pieces.getBoundingBox().minY();
        }

        // The pieces and the origin get the same offset so they stay aligned.
        pieces.offsetPiecesVertically(offsetY);
        BlockPos origin = delegateStub.get().position().offset(0, offsetY, 0);
        return Optional.of(new GenerationStub(origin, Either.right(pieces)));
    }

    /** Minimum island footprint support before a fortress anchors anywhere. */
    private static final double FORTRESS_MIN_SUPPORT = 0.85;
    /** Deck target: this fraction up the sorted support heights. */
    private static final double FORTRESS_DECK_PERCENTILE = 0.80;
    private static final int FORTRESS_SAMPLE_STEP = 8;

    /**
     * The fortress gate: sample every 8 blocks inside the pieces' footprint;
     * reject unless at least 85% of the samples are over island ground; then
     * move the layout so its deck lands one block below the 80th percentile
     * of the supported heights. Returns the vertical offset, or {@code null}
     * when rejected.
     */
    private Integer fortressVerticalOffset(GenerationContext context, StructurePiecesBuilder pieces) {
        List<StructurePiece> list = pieces.build().pieces();
        BoundingBox all = pieces.getBoundingBox();
        IntArrayList heights = new IntArrayList();
        int total = 0;
        // The bound runs up to step - 1 past maxX, and the clamp below makes the last column
        // sample maxX itself. Example: minX 0, maxX 20 samples 0, 8, 16 and 20.
        for (int x = all.minX(); x <= all.maxX() + FORTRESS_SAMPLE_STEP - 1; x += FORTRESS_SAMPLE_STEP) {
            int sx = Math.min(x, all.maxX());
            for (int z = all.minZ(); z <= all.maxZ() + FORTRESS_SAMPLE_STEP - 1; z += FORTRESS_SAMPLE_STEP) {
                int sz = Math.min(z, all.maxZ());
                // The overall box can hold gaps between pieces; only points under some piece count
                // toward support.
                if (!insideAnyPiece(list, sx, sz)) continue;
                total++;
                int y = terrainHeight(context, sx, sz);
                if (y >= minimumGroundY) heights.add(y);
            }
        }
        // No sampled point under a piece means no support ratio, so the start is rejected.
        if (total == 0) return null;
        double support = (double) heights.size() / total;
        if (support < FORTRESS_MIN_SUPPORT) {
            AetherialRealms.LOGGER.warn(
                "Nether fortress at chunk {} rejected: only {}% of its footprint is on island ground",
                context.chunkPos(), Math.round(support * 100.0));
            return null;
        }
        // Sorted ascending. The support check guarantees at least one height here.
        heights.sort(null);
        // Example: 10 heights give index floor(8) = 8, the second highest.
        int surface = heights.getInt(Math.min(heights.size() - 1,
            (int) Math.floor(heights.size() * FORTRESS_DECK_PERCENTILE)));
        int deckTarget = surface - 1;
        // The fortress deck sits four blocks above the start piece's base.
        int deckY = list.get(0).getBoundingBox().minY() + 4;
        // Example: start minY 48 puts the deck at 52; a surface of 75 makes the target 74, so the
        // offset is 22.
        int offset = deckTarget - deckY;
        AetherialRealms.LOGGER.debug(
            "Nether fortress at chunk {} placed on island: support {}%, deck Y {}",
            context.chunkPos(), Math.round(support * 100.0), deckTarget);
        return offset;
    }

    private static boolean insideAnyPiece(List<StructurePiece> pieces, int x, int z) {
        for (StructurePiece piece : pieces) {
            BoundingBox box = piece.getBoundingBox();
            if (x >= box.minX() && x <= box.maxX() && z >= box.minZ() && z <= box.maxZ()) {
                return true;
            }
        }
        return false;
    }

    /** The generated surface height of the column at {@code x}, {@code z}. */
    private static int terrainHeight(GenerationContext context, int x, int z) {
        // WORLD_SURFACE_WG is the generator's height estimate, so it works before any chunk is
        // built.
        return context.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
            context.heightAccessor(), context.randomState());
    }
}
