package com.galnetec.aetherialrealms.worldgen;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galnetec.aetherialrealms.AetherialRealms;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.structures.ShipwreckStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Wraps a vanilla structure so it generates on the archipelago islands: the
 * delegate decides where it wants to be, placements without island ground
 * under them are skipped, villages can be enlarged with the world's village
 * size, and structures with a bury depth are sunk into the thickest run of
 * island rock below them.
 */
public final class IslandSurfaceStructure extends Structure {

	public static final DeferredRegister<StructureType<?>> TYPES =
			DeferredRegister.create(BuiltInRegistries.STRUCTURE_TYPE, "aetherialrealms");

	public static final MapCodec<IslandSurfaceStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			settingsCodec(instance),
			Structure.DIRECT_CODEC.fieldOf("delegate").forGetter(v -> v.delegate),
			Codec.intRange(4, 256).fieldOf("island_radius").forGetter(v -> v.islandRadius),
			Codec.STRING.optionalFieldOf("anchor", "center").forGetter(v -> v.anchor),
			Codec.BOOL.optionalFieldOf("needs_ground", true).forGetter(v -> v.needsGround),
			Codec.BOOL.optionalFieldOf("any_biome_when_enabled", false).forGetter(v -> v.anyBiomeOption),
			Codec.intRange(0, 64).optionalFieldOf("bury_depth", 0).forGetter(v -> v.buryDepth),
			Codec.BOOL.optionalFieldOf("trim_to_island", false).forGetter(v -> v.trimToIsland),
			Codec.STRING.optionalFieldOf("sky_chance", "").forGetter(v -> v.skyChance),
			Codec.STRING.optionalFieldOf("size_setting", "").forGetter(v -> v.sizeSetting)
	).apply(instance, IslandSurfaceStructure::new));

	public static final DeferredHolder<StructureType<?>, StructureType<IslandSurfaceStructure>> TYPE =
			TYPES.register("island_surface", () -> () -> CODEC);

	private final Structure delegate;
	private final int islandRadius;
	private final String anchor;
	private final boolean needsGround;
	/**
	 * With the shipwrecks-anywhere world setting on, a shipwreck delegate is
	 * placed without its biome check.
	 */
	private final boolean anyBiomeOption;
	private final int buryDepth;
	private final boolean trimToIsland;
	private final String skyChance;
	/**
	 * "village" makes the footprint radius and the delegate's jigsaw size
	 * follow the world's village size setting.
	 */
	private final String sizeSetting;

	public IslandSurfaceStructure(StructureSettings settings, Structure delegate, int islandRadius, String anchor,
			boolean needsGround, boolean anyBiomeOption) {
		// These overloads fill in the same defaults as the codec: bury depth 0, no trimming, empty
		// sky_chance and size_setting.
		this(settings, delegate, islandRadius, anchor, needsGround, anyBiomeOption, 0, false, "");
	}

	public IslandSurfaceStructure(StructureSettings settings, Structure delegate, int islandRadius, String anchor,
			boolean needsGround, boolean anyBiomeOption, int buryDepth) {
		this(settings, delegate, islandRadius, anchor, needsGround, anyBiomeOption, buryDepth, false, "");
	}

	public IslandSurfaceStructure(StructureSettings settings, Structure delegate, int islandRadius, String anchor,
			boolean needsGround, boolean anyBiomeOption, int buryDepth, boolean trimToIsland, String skyChance) {
		this(settings, delegate, islandRadius, anchor, needsGround, anyBiomeOption, buryDepth, trimToIsland, skyChance, "");
	}

	public IslandSurfaceStructure(StructureSettings settings, Structure delegate, int islandRadius, String anchor,
			boolean needsGround, boolean anyBiomeOption, int buryDepth, boolean trimToIsland, String skyChance, String sizeSetting) {
		super(settings);
		this.delegate = delegate;
		this.islandRadius = islandRadius;
		this.anchor = anchor;
		this.needsGround = needsGround;
		this.anyBiomeOption = anyBiomeOption;
		this.buryDepth = buryDepth;
		this.trimToIsland = trimToIsland;
		this.skyChance = skyChance;
		this.sizeSetting = sizeSetting;
	}

	/**
	 * Rebuild the delegate jigsaw with a different depth/distance. The
	 * remaining settings are read from its private fields by reflection.
	 */
	private static Structure withSize(JigsawStructure j, int depth, int maxDistance) throws ReflectiveOperationException {
		// Every field name must match a private field of JigsawStructure. Any lookup or access
		// failure surfaces as IllegalStateException, not as the declared
		// ReflectiveOperationException.
		Function<String, Object> get = name -> {
			try {
				Field f = JigsawStructure.class.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(j);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		};
		// Biomes, spawn overrides, step and terrain adaptation are copied unchanged; only depth
		// and maxDistance differ from the delegate.
		StructureSettings settings = new StructureSettings(j.biomes(), j.spawnOverrides(), j.step(), j.terrainAdaptation());
		return new JigsawStructure(settings,
				(Holder<net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool>) get.apply("startPool"),
				(Optional<net.minecraft.resources.ResourceLocation>) get.apply("startJigsawName"),
				depth,
				(HeightProvider) get.apply("startHeight"),
				(Boolean) get.apply("useExpansionHack"),
				(Optional<Heightmap.Types>) get.apply("projectStartToHeightmap"),
				maxDistance,
				(List<net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasBinding>) get.apply("poolAliases"),
				(DimensionPadding) get.apply("dimensionPadding"),
				(LiquidSettings) get.apply("liquidSettings"));
	}

	/** the configured village size, clamped to 1..3. */
	private static int villageSize(AetherialWorldSettings settings) {
		// Values below 1 act as 1 and values above 3 act as 3.
		return Math.max(1, Math.min(3, settings.villageSize));
	}

	/**
	 * the footprint radius this instance should keep on ground: the configured radius, enlarged for
	 * village sizes 2 and 3.
	 */
	int islandRadius(AetherialWorldSettings settings) {
		if (!"village".equals(sizeSetting)) {
			return islandRadius;
		}
		return switch (villageSize(settings)) {
			// Example: island_radius 40 becomes 56 at size 2 and 68 at size 3.
			case 2 -> (int) Math.round(islandRadius * 1.4);
			case 3 -> (int) Math.round(islandRadius * 1.7);
			default -> islandRadius;
		};
	}

	/** the largest footprint any size can use. */
	int islandRadiusMax() {
		// Uses the same 1.7 factor as size 3, so it equals the largest radius
		// islandRadius(settings) can return.
		return "village".equals(sizeSetting) ? (int) Math.round(islandRadius * 1.7) : islandRadius;
	}

	/**
	 * the delegate to place here: a bigger village in archipelago worlds when the world wants it (sizes
	 * 2 and 3 only — size 1 is exactly vanilla), vanilla sizes everywhere else.
	 */
	private Structure delegateFor(GenerationContext context) {
		if (!"village".equals(sizeSetting) || !isArchipelago(context.chunkGenerator())) {
			return delegate;
		}
		int size = villageSize(AetherialWorldSettings.active());
		if (size == 1) {
			return delegate;
		}
		Structure cached = scaledDelegate;
		if (cached != null && scaledFor == size) {
			return cached;
		}
		// Double-checked under the instance lock so concurrent chunk workers build at most one
		// scaled delegate per size. The cache holds a single size; a change of the world's village
		// size rebuilds it.
		synchronized (this) {
			if (scaledDelegate != null && scaledFor == size) {
				return scaledDelegate;
			}
			Structure made = delegate;
			if (delegate instanceof JigsawStructure j) {
				try {
					// Size 2 uses depth 10 and max distance 112; size 3 uses depth 14 and max
					// distance 128.
					int depth = size == 2 ? 10 : 14;
					made = withSize(j, depth, size == 2 ? 112 : 128);
				} catch (ReflectiveOperationException | RuntimeException e) {
					AetherialRealms.LOGGER.warn("Could not enlarge villages; using normal size", e);
				}
			}
			scaledDelegate = made;
			scaledFor = size;
			return made;
		}
	}

	private volatile Structure scaledDelegate;
	/**
	 * -1 means nothing is cached yet, since villageSize only ever yields 1 to 3.
	 */
	private volatile int scaledFor = -1;

	/**
	 * The sky roll. trial chambers run the world's trial-chamber chance;
	 * everything else places its sky copy always.
	 */
	boolean rollsSkyChance(AetherialWorldSettings settings, long seed, int chunkX, int chunkZ) {
		int chance = switch (skyChance) {
			case "trial_chambers" -> settings.trialChamberChance;
			default -> 100;
		};
		// A chance of 100 or more passes without rolling. The seed is XORed with a fixed constant
		// before rolling.
		return chance >= 100 || IslandBoundStructure.candidateRoll(seed ^ 0x7121A1L, chunkX, chunkZ) < chance;
	}

	int buryDepth() {
		return buryDepth;
	}

	boolean needsGround() {
		return needsGround;
	}

	int islandRadius() {
		return islandRadius;
	}

	boolean anchorCorner() {
		return "corner".equals(anchor);
	}

	@Override
	public StructureType<?> type() {
		return TYPE.get();
	}

	/** Per noise settings: whether the final density contains an {@link ArchipelagoDensity}. */
	private static final Map<NoiseGeneratorSettings, Boolean> ARCHIPELAGO =
			Collections.synchronizedMap(new WeakHashMap<>());

	static boolean isArchipelago(ChunkGenerator generator) {
		if (generator instanceof NoiseBasedChunkGenerator noise) {
			NoiseGeneratorSettings gen = noise.generatorSettings().value();
			return ARCHIPELAGO.computeIfAbsent(gen, settings -> {
				boolean[] found = {false};
				// mapAll is used only to walk the density tree; each node is returned unchanged,
				// and only the found flag matters.
				settings.noiseRouter().finalDensity().mapAll(f -> {
					if (f instanceof ArchipelagoDensity) {
						found[0] = true;
					}
					return f;
				});
				return found[0];
			});
		}
		return false;
	}

	@Override
	public Optional<GenerationStub> findValidGenerationPoint(GenerationContext context) {
		// A shipwreck in any biome also skips this wrapper's own biome filter, which tests the same
		// validBiome as the delegate's.
		return anyBiome(context.chunkGenerator()) ? findGenerationPoint(context) : super.findValidGenerationPoint(context);
	}

	/** True when this wrapper generates its shipwreck in any biome of the generator's world. */
	boolean anyBiome(ChunkGenerator generator) {
		return anyBiomeOption && delegate instanceof ShipwreckStructure && isArchipelago(generator)
				&& AetherialWorldSettings.active().shipwrecksAnyBiome;
	}

	@Override
	protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
		// The sky roll applies only when sky_chance is set and the world is an archipelago.
		if (!skyChance.isEmpty() && isArchipelago(context.chunkGenerator())
				&& !rollsSkyChance(AetherialWorldSettings.active(), context.seed(), context.chunkPos().x, context.chunkPos().z)) {
			// the sky roll failed for this chunk
			return Optional.empty();
		}

		Optional<GenerationStub> stub = (anyBiome(context.chunkGenerator()) && delegate instanceof ShipwreckStructure shipwreck)
				// findGenerationPoint directly: skips the biome check that
				// findValidGenerationPoint adds
				? shipwreck.findGenerationPoint(context)
				: delegateFor(context).findValidGenerationPoint(context);
		// log why a buried structure found no place here
		if (buryDepth > 0 && stub.isEmpty() && isArchipelago(context.chunkGenerator())) {
			ChunkPos c = context.chunkPos();
			Holder<Biome> biome = context.biomeSource()
					.getNoiseBiome(c.getMiddleBlockX() >> 2, 0, c.getMiddleBlockZ() >> 2, context.randomState().sampler());
			report(context, "vanilla check said no (biome "
					+ biome.unwrapKey().map(k -> k.location().toString()).orElse("?")
					+ ", allowed here: " + context.validBiome().test(biome) + ")");
		}
		// Outside archipelago worlds the delegate's result is returned unchanged.
		if (stub.isEmpty() || !isArchipelago(context.chunkGenerator())) {
			return stub;
		}

		// Buried structures skip the void and ground checks below and rely on the bury placement
		// alone.
		if (buryDepth > 0) {
			return buryInIsland(stub.get(), context);
		}

		BlockPos pos = stub.get().position();
		int ground = context.chunkGenerator().getBaseHeight(pos.getX(), pos.getZ(),
				Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
		// Both this check and the next one use a margin of 8 above the minimum build height.
		if (pos.getY() <= context.heightAccessor().getMinBuildHeight() + 8) {
			// The structure was placed at the bottom of the void, not on an island.
			AetherialRealms.LOGGER.debug("Skipped {} at {}: placed at the bottom of the void", delegate.type(), pos);
			return Optional.empty();
		}
		if (ground <= context.heightAccessor().getMinBuildHeight() + 8) {
			// No island ground under this position.
			AetherialRealms.LOGGER.debug("Skipped {} at {}: no island ground", delegate.type(), pos);
			return Optional.empty();
		}
		if (needsGround) {
			// Only place when the footprint around the chunk anchor is island
			// ground near the height found at the structure's position.
			ArchipelagoWorld world = ArchipelagoWorld.existing(context.seed());
			ChunkPos chunk = context.chunkPos();
			int ax = anchorCorner() ? chunk.getMinBlockX() : chunk.getMiddleBlockX();
			int az = anchorCorner() ? chunk.getMinBlockZ() : chunk.getMiddleBlockZ();
			// Without an existing archipelago world the footprint check is skipped and the stub is
			// kept.
			if (world != null && !groundUnder(world, ax, az, islandRadius(AetherialWorldSettings.active()), ground)) {
				AetherialRealms.LOGGER.debug("Skipped {} at {}: footprint not on island ground", delegate.type(), pos);
				return Optional.empty();
			}
		}
		return stub;
	}

	/**
	 * Whether the square footprint of the given radius around (x, z) is island
	 * ground: every sample on an 8-block grid needs a column run whose top is
	 * within 24 blocks of y and which is at least 8 blocks thick.
	 */
	private static boolean groundUnder(ArchipelagoWorld world, int x, int z, int radius, int y) {
		// The grid steps by 8 from -radius, so the far edge is reached only when radius is a
		// multiple of 8. Radius 20 samples offsets -20, -12, -4, 4 and 12, giving 25 points.
		for (int r = -radius; r <= radius; r += 8) {
			for (int s = -radius; s <= radius; s += 8) {
				ArchipelagoWorld.Column column = world.column(x + r, z + s);
				boolean ok = false;
				for (int i = 0; i < column.count && !ok; i++) {
					ok = Math.abs(column.top[i] - y) <= 24
							&& column.top[i] - column.bottom[i] >= 8;
				}
				if (!ok) {
					return false;
				}
			}
		}
		return true;
	}

	private static final AtomicInteger REPORTS = new AtomicInteger();

	private static final int MIN_FLOOR = 6;

	private void report(GenerationContext context, String what) {
		// Only the first 60 reports are logged, across all instances.
		if (REPORTS.incrementAndGet() <= 60) {
			AetherialRealms.LOGGER.info("Sky world {} at chunk {}: {}",
					BuiltInRegistries.STRUCTURE_TYPE.getKey(delegate.type()), context.chunkPos(), what);
		}
	}

	/**
	 * Sink the stub's pieces into the island under them: with the archipelago
	 * world available its columns decide the placement, otherwise the thickest
	 * solid run of the generator's column at the structure's centre does.
	 */
	private Optional<GenerationStub> buryInIsland(GenerationStub stub, GenerationContext context) {
		StructurePiecesBuilder builder = stub.getPiecesBuilder();
		// An empty builder means the delegate produced no pieces, so there is nothing to bury.
		if (builder.isEmpty()) {
			return Optional.empty();
		}
		ArchipelagoWorld world = ArchipelagoWorld.existing(context.seed());
		int maxY = context.heightAccessor().getMaxBuildHeight() - 1;

		// Single-element array used as an out-parameter for the vertical offset chosen by place.
		int[] dy = new int[1];
		StructurePiecesBuilder placed;
		if (world != null) {
			placed = buryPieces(world, builder, buryDepth, trimToIsland, maxY, dy);
		} else {
			BoundingBox box = builder.getBoundingBox();
			// Without an archipelago world only the centre column of the generator is sampled, and
			// no trimming is done.
			int[] run = thickestRun(context, (box.minX() + box.maxX()) / 2, (box.minZ() + box.maxZ()) / 2);
			placed = place(builder, run[0], run[1], buryDepth, false, maxY, dy, null);
		}
		if (placed == null) {
			report(context, "skipped (no island thick enough under it)");
			return Optional.empty();
		}
		report(context, "placed, " + placed.build().pieces().size() + " pieces, top at Y "
				+ placed.getBoundingBox().maxY());
		// The stub position moves by the same offset as the pieces so both stay consistent.
		return Optional.of(new GenerationStub(stub.position().above(dy[0]), Either.right(placed)));
	}

	/**
	 * Bury one builder against the real columns: the thickest column run under
	 * the sample points (the centre, plus four inner points when trimming) gives
	 * the top and thickness to place into, and trimming then keeps only the
	 * pieces that sit inside island rock.
	 */
	static StructurePiecesBuilder buryPieces(ArchipelagoWorld world, StructurePiecesBuilder builder, int buryDepth, boolean trim, int maxBuildY, int[] dyOut) {
		BoundingBox box = builder.getBoundingBox();
		int x = (box.minX() + box.maxX()) / 2;
		int z = (box.minZ() + box.maxZ()) / 2;
		// With trimming, the extra samples lie halfway between the centre and each corner of the
		// bounding box.
		int[][] samples = trim
				? new int[][] {{x, z}, {(box.minX() + x) / 2, (box.minZ() + z) / 2},
						{(box.maxX() + x) / 2, (box.maxZ() + z) / 2},
						{(box.minX() + x) / 2, (box.maxZ() + z) / 2},
						{(box.maxX() + x) / 2, (box.minZ() + z) / 2}}
				: new int[][] {{x, z}};
		double bestTop = 0;
		double bestLength = 0;
		for (int[] s : samples) {
			ArchipelagoWorld.Column column = world.column(s[0], s[1]);
			for (int i = 0; i < column.count; i++) {
				// Strictly greater, so among equal runs the first one found is kept.
				if (column.top[i] - column.bottom[i] > bestLength) {
					bestLength = column.top[i] - column.bottom[i];
					bestTop = column.top[i];
				}
			}
		}
		// With no column runs at any sample, bestLength stays 0 and length becomes -4, so place
		// always rejects it.
		// keep a margin below the run's top and off its thickness
		int top = (int) Math.floor(bestTop) - 2;
		int length = (int) Math.floor(bestLength) - 4;
		return place(builder, top, length, buryDepth, trim, maxBuildY, dyOut,
				trim ? world : null);
	}

	/**
	 * Shift all pieces vertically by one offset so they sit buried in the run,
	 * kept at least 12 blocks under the build limit; with a world given, only
	 * the pieces inside island rock are kept.
	 */
	private static StructurePiecesBuilder place(StructurePiecesBuilder builder, int bestTop, int bestLength, int buryDepth,
			boolean trim, int maxBuildY, int[] dyOut, ArchipelagoWorld world) {
		BoundingBox box = builder.getBoundingBox();
		// untrimmed placements need the whole structure height in the run,
		// trimmed ones only the bury depth and some room
		int needed = trim ? buryDepth + 12 : box.getYSpan() + buryDepth + MIN_FLOOR;
		if (bestLength < needed) {
			return null;
		}
		// put the structure's top buryDepth below the top of the run
		int dy = bestTop - buryDepth - box.maxY();
		if (trim) {
			// when trimming, sink it further so it sits around the middle of
			// the usable part of the run
			int usable = Math.max(0, bestLength - buryDepth - 8);
			// This can only lower dy, never raise it.
			dy = Math.min(dy, bestTop - buryDepth - box.minY() - usable / 2
					+ Math.min(box.getYSpan(), usable) / 2);
		}
		int topLimit = maxBuildY - 12;
		// The clamp only ever lowers the structure. The run is not checked again afterwards.
		if (box.maxY() + dy > topLimit) {
			dy = topLimit - box.maxY();
		}
		// This mutates the caller's builder. With trimming, the kept builder receives these
		// already shifted pieces.
		builder.offsetPiecesVertically(dy);
		dyOut[0] = dy;
		if (world == null) {
			return builder;
		}
		// keep only the pieces enclosed by island rock
		StructurePiecesBuilder kept = new StructurePiecesBuilder();
		for (StructurePiece piece : builder.build().pieces()) {
			if (insideIsland(world, piece.getBoundingBox())) {
				kept.addPiece(piece);
			}
		}
		// Null when trimming removes every piece, which the caller treats as no placement.
		return kept.isEmpty() ? null : kept;
	}

	/**
	 * Whether a buried piece is enclosed by island rock: at its four corners
	 * (inset by one block) and its centre, some column run must reach at least
	 * 3 blocks above the piece and 3 blocks below it.
	 */
	private static boolean insideIsland(ArchipelagoWorld world, BoundingBox box) {
		// The one-block inset is clamped so pieces at most two blocks wide still get valid,
		// non-inverted sample points. X from 0 to 1 samples X 1 only.
		int minX = box.minX() + 1, maxX = Math.max(minX, box.maxX() - 1);
		int minZ = box.minZ() + 1, maxZ = Math.max(minZ, box.maxZ() - 1);
		int[][] points = {
				{minX, minZ}, {minX, maxZ}, {maxX, minZ}, {maxX, maxZ},
				{(minX + maxX) / 2, (minZ + maxZ) / 2},
		};
		for (int[] p : points) {
			ArchipelagoWorld.Column column = world.column(p[0], p[1]);
			boolean covered = false;
			for (int i = 0; i < column.count && !covered; i++) {
				covered = column.top[i] >= box.maxY() + 3 && column.bottom[i] <= box.minY() - 3;
			}
			if (!covered) {
				return false;
			}
		}
		return true;
	}

	/** the longest unbroken run of non-air blocks in the column, as {top, thickness}. */
	private static int[] thickestRun(GenerationContext context, int x, int z) {
		NoiseColumn column = context.chunkGenerator().getBaseColumn(
				x, z, context.heightAccessor(), context.randomState());
		int min = context.heightAccessor().getMinBuildHeight();
		int max = context.heightAccessor().getMaxBuildHeight() - 1;
		int bestTop = 0, bestLength = 0, top = 0, length = 0;
		// Scans top down, so each run's top is its first non-air block. On equal lengths the
		// highest run wins.
		for (int y = max; y >= min; y--) {
			if (!column.getBlock(y).isAir()) {
				if (length == 0) {
					top = y;
				}
				if (++length > bestLength) {
					bestLength = length;
					bestTop = top;
				}
			} else {
				length = 0;
			}
		}
		// An all-air column yields {0, 0}, which place rejects.
		return new int[] {bestTop, bestLength};
	}

}
