/*
 * Builds and caches the floating-archipelago layout for one world seed, and answers which vertical
 * ground intervals exist at any block column. Cluster anchors come from a jittered grid
 * (computeCell). They can be shrunk or dropped to keep a minimum gap (spacedCell), and they carry
 * side pieces and split pieces; the results are indexed into 64-block tiles. column() merges
 * structure-site ground, an optional ocean floor and natural island intervals into a per-thread
 * Column. Structure sites come from a lazily loaded snapshot of the running server's overworld
 * structure sets, placed per placement region or ring position and cached per 128-block tile. Each
 * cache is a concurrent map that is cleared wholesale once it passes 65536 entries, and every
 * layout draw is hashed from the seed.
 */
package com.galnetec.aetherialrealms.worldgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.galnetec.aetherialrealms.AetherialRealms;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The archipelago layout for one world seed: island clusters, their satellites and the ground under
 * structure sites, resolved per column. Cells, tiles and column lookups are lock-free per-seed caches.
 */
final class ArchipelagoWorld {
    /** World bottom. */
    static final int WORLD_MIN_Y = -64;

    /** Tallest block the column pipeline may produce. */
    final int topY;

    /**
     * Side of the square tiles used by islandsNear. A tile's list holds every island whose radius,
     * plus 2 blocks, touches any column of the 64×64 square.
     */
    private static final int TILE = 64;        // island tile size (blocks) for the interval cache
    /**
     * Added to a structure's island radius in computeSiteAt, and to the widest entry radius when
     * SetInfo sizes a set's search reach.
     */
    private static final int STRUCTURE_MARGIN = 12;

    private static final int BURIED_ISLAND_DEPTH = 150;
    /**
     * Maps a site footprint f to a height gain g = 1.65·f − 0.24. At the superellipse coast, f =
     * 0.3 gives g = 0.255, and 0.255 / 0.0135 ≈ 18.9 blocks of rise above the column's reference
     * height.
     */
    static final double FOOTPRINT_GAIN = 1.65;
    static final double CHARACTER_OFFSET = 0.24;
    static final double SLOPE_ABOVE = 0.0135;

    /**
     * Ordinal order matters. The first five shapes are the ones pickShape can draw for anchors,
     * and column() treats any ordinal at or past SATELLITE as a side piece carried by an anchor.
     */
    enum Shape {
        CLASSIC, BOWL, CRESCENT, TERRACE, TORUS, SATELLITE, SPIRE, FRAGMENT
    }

    /**
     * One world per seed. forSeed replaces the entry when the current server differs from the one
     * it was built under.
     */
    private static final ConcurrentHashMap<Long, ArchipelagoWorld> BY_SEED = new ConcurrentHashMap<>();

    final long seed;
    final AetherialWorldSettings settings;
    /** The running server this world was created under; a mismatch means its lifecycle ended (null = standalone). */
    private final MinecraftServer owner;
    private final Noises noises;
    /**
     * Underside slope used by structure sites: g / slopeBelow is how far the bottom sits below the
     * reference height. With maxThickness 200, slopeBelow is 0.7175 / 200 ≈ 0.0036, so g = 0.255
     * reaches about 71 blocks down.
     */
    final double slopeBelow;
    /**
     * Grid pitch in blocks: cell (i, j) is centred on (i·spacing, j·spacing) before jitter.
     */
    private final int spacing;
    /**
     * Farthest distance from a cell centre that a cluster's pieces can reach. computeIslandTile
     * widens its cell search by this much on every side.
     */
    private final int maxReach;

    /**
     * Tile key to the priority-sorted islands touching that tile. Lists are immutable and shared
     * by all threads.
     */
    private final ConcurrentHashMap<Long, List<Island>> islandTiles = new ConcurrentHashMap<>();
    /**
     * Holds the NO_ISLAND sentinel for empty cells, because a ConcurrentHashMap cannot store null.
     * cell() turns the sentinel back into null.
     */
    private final ConcurrentHashMap<Long, Island> cells = new ConcurrentHashMap<>();
    /** Cells before gap spacing. */
    private final ConcurrentHashMap<Long, Island> baseCells = new ConcurrentHashMap<>();

    /**
     * Per 128-block tile, the structure sites whose reach touches it. Filled only from complete
     * snapshots.
     */
    private final ConcurrentHashMap<Long, List<SiteIsland>> tiles = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, SiteIsland> structureSites = new ConcurrentHashMap<>();
    /**
     * Loaded by structures() with double-checked locking; stays null while only incomplete
     * snapshots have been produced.
     */
    private volatile Structures structures;
    /**
     * Set on first use without locking. Racing threads compute it from the same inputs and store
     * equal sites.
     */
    private volatile SiteIsland spawnIsland;

    /**
     * Interior factor at which a lake island's shore ring ends and the beach begins. lakeLevelAt
     * only counts columns at or past it.
     */
    static final double LAKE_EDGE = 0.3;
    static final double LAKE_BEACH = 0.035;
    static final double MAX_SHAPED_RADIUS = 600.0;
    /**
     * Fixed capacity of a Column; Column.add silently drops intervals beyond it.
     */
    static final int MAX_INTERVALS = 8;

    /**
     * The seven sampled noise functions. erosion may be null, and then Sample.erosion() answers
     * -1.
     */
    record Noises(DensityFunction shore, DensityFunction elevation, DensityFunction hills,
                  DensityFunction peaks, DensityFunction ridges, DensityFunction continents,
                  DensityFunction erosion) {
        Noises(DensityFunction shore, DensityFunction elevation, DensityFunction hills,
               DensityFunction peaks, DensityFunction ridges, DensityFunction continents) {
            // The six-argument form leaves erosion null, which switches off the erosion-driven
            // flattening in Island.interval.
            this(shore, elevation, hills, peaks, ridges, continents, null);
        }
    }

    /**
     * Derives the grid pitch and search reach from the settings, so both the settings and the seed
     * must be final before any lookup.
     */
    private ArchipelagoWorld(long seed, AetherialWorldSettings settings, MinecraftServer owner, Noises noises) {
        this.seed = seed;
        // Every later read goes through this validated copy, not the caller's settings object.
        this.settings = settings.copy().validated();
        this.owner = owner;
        this.noises = noises;
        var s = this.settings;
        this.slopeBelow = 0.7175 / Math.min(380, s.maxThickness);
        // Keeps 4 blocks of headroom below the build top for everything the column pipeline
        // produces.
        this.topY = s.buildTop - 4;

        int spacing;
        if (s.clusterMode == AetherialWorldSettings.ClusterMode.DYNAMIC) {
            // Draws the pitch uniformly from the inclusive range using a seed hash. With min 300
            // and max 400, unit·101 floors to 0–100, giving 300–400.
            spacing = s.clusterSpacingMin + (int) Math.floor(unit(mix(seed ^ 0xC1A5L)) * (s.clusterSpacingMax - s.clusterSpacingMin + 1));
        } else {
            spacing = s.clusterSpacing;
        }
        if (s.minIslandGap > 0) {
            // widen the grid so two grown cores (plus the structure margin) and the gap always fit
            double maxR = grownRadius(s) * 1.3 + 9 + (s.structuresOnClustersOnly ? 64 : 0);
            // Example: grown radius 100, no cluster-only structures, gap 20 gives maxR = 130 + 9 =
            // 139, so the pitch becomes at least ceil(2·139 + 20) = 298.
            spacing = Math.max(spacing, (int) Math.ceil(2 * maxR + s.minIslandGap));
        }
        this.spacing = spacing;
        // The larger of 2.25 grown radii and the satellite ring's outer edge, plus 24. Grown
        // radius 100, 4 satellites (band 44) and satelliteMaxSize 40 give 102 + 6 + 44 + 50 = 202
        // against 225, so maxReach is 249.
        this.maxReach = (int) Math.ceil(Math.max(grownRadius(s) * 2.25,
                grownRadius(s) * 1.02 + 6 + satelliteBand(Math.max(0, s.satelliteCount)) + 2 * s.satelliteMaxSize * 0.625)) + 24;
    }

    /** The largest radius an island can reach under the settings. */
    static double grownRadius(AetherialWorldSettings s) {
        // shaped islands are capped at 600 blocks
        return Math.min(MAX_SHAPED_RADIUS, s.largestRadius() * s.largestShapeGrowth());
    }

    /** Fraction of {@code box}'s columns with ground near its floor (-1/+3); sub-sampled at large volumes. */
    double groundShare(BoundingBox box) {
        // Box sizes are inclusive, so a box with minX == maxX is one column wide.
        int sx = box.maxX() - box.minX() + 1;
        int sz = box.maxZ() - box.minZ() + 1;
        // Sampling step is about a tenth of the longest side, kept within 2–8 blocks. A 50×30 box
        // samples every 5 blocks, i.e. 10×6 = 60 columns.
        int step = Math.max(2, Math.min(8, Math.max(sx, sz) / 10));
        int floor = box.minY();
        int ok = 0;
        int total = 0;
        for (int x = box.minX(); x <= box.maxX(); x += step) {
            for (int z = box.minZ(); z <= box.maxZ(); z += step) {
                total++;
                Column col = column(x, z);
                for (int i = 0; i < col.count; i++) {
                    // An interval counts when it reaches down to at most one block above the floor
                    // and up to at least three blocks below it, i.e. when ground is present around
                    // the box's base.
                    if (col.bottom[i] <= floor + 1 && col.top[i] >= floor - 3) {
                        ok++;
                        break;
                    }
                }
            }
        }
        // A box with no sampled columns reports full support.
        return total == 0 ? 1.0 : (double) ok / total;
    }

    /** Lake floor relief noise, clamped to 0–1. */
    double lakeFloorVariety(int x, int z, Sample sample) {
        // The same elevation and hills noises as the terrain, but stretched and offset, so the
        // lake-floor pattern does not line up with the surface relief.
        double nb = sample(noises.elevation, x * 2.3 + 7000, z * 2.3 - 7000);
        double nh = sample(noises.hills, x * 1.9 - 3100, z * 1.9 + 3100);
        // Example: nb = 0.2 and nh = -0.4 give 0.5 + 0.22 − 0.18 = 0.54. Results outside 0–1 are
        // clamped.
        return Math.max(0, Math.min(1, 0.5 + 1.1 * nb + 0.45 * nh));
    }

    /** Whether this column holds open lake water: a lake level applies and no ground interval spans it. */
    boolean isLakeWater(int x, int z) {
        double lake = lakeLevelAt(x, z);
        if (Double.isNaN(lake)) return false;
        Column col = column(x, z);
        for (int i = 0; i < col.count; i++) {
            // Any interval whose top reaches within half a block of the level and whose bottom
            // lies below it fills the column with ground, so there is no open water there.
            if (col.bottom[i] < lake && col.top[i] >= lake - 0.5) return false;
        }
        return true;
    }

    /**
     * The lake level this column's water should fill to, or {@link Double#NaN} when it is not lake water.
     * Only columns inside a lake island's basin ({@link #LAKE_EDGE} and inward) count.
     */
    double lakeLevelAt(int x, int z) {
        var sample = new Sample(x, z);
        double[] out = new double[3];
        // Islands come in descending priority, and islands without a lake level are skipped. The
        // first lake island whose basin interior covers the column decides the level.
        for (Island isl : islandsNear(x, z)) {
            if (!Double.isNaN(isl.lakeLevel) && isl.interval(x, z, sample, this, out)
                    && out[2] >= LAKE_EDGE) {
                return isl.lakeLevel;
            }
        }
        return Double.NaN;
    }

    /**
     * Reuses the cached world only when it was built under the current server. Otherwise it builds
     * a fresh one from the currently active settings, and the noises argument is used only in that
     * case.
     */
    static ArchipelagoWorld forSeed(long seed, Noises noises) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return BY_SEED.compute(seed, (s, existing) ->
                existing != null && existing.owner == server ? existing
                        : new ArchipelagoWorld(s, AetherialWorldSettings.active(), server, noises));
    }

    /** The seed's world for this server, or null. */
    static ArchipelagoWorld existing(long seed) {
        ArchipelagoWorld world = BY_SEED.get(seed);
        // A cached world built under another server is hidden; one built with no server is
        // returned while no server is running.
        return world != null && world.owner == ServerLifecycleHooks.getCurrentServer() ? world : null;
    }

    /** Standalone world: no cache entry, no server tie. */
    static ArchipelagoWorld create(long seed, AetherialWorldSettings settings, Noises noises) {
        // The returned world is never entered into BY_SEED, so forSeed and existing do not see it.
        return new ArchipelagoWorld(seed, settings, null, noises);
    }

    // ------------------------------------------------------------------ per-column override
    /** Up to 8 ground intervals (top, bottom, interior) for one column. */
    static final class Column {
        /**
         * The world starts out null, so a new Column never matches a query. key packs x into the
         * high and z into the low 32 bits.
         */
        long key = Long.MIN_VALUE; ArchipelagoWorld world; int count;
        final double[] top = new double[MAX_INTERVALS], bottom = new double[MAX_INTERVALS];
        /** Interior factor per interval (0 at the coast, 1 at the center). */
        final double[] interior = new double[MAX_INTERVALS];

        /**
         * Rejects intervals thinner than half a block. NaN heights also fail the comparison, so
         * they are dropped too.
         */
        void add(double t, double b, double e) {
            if (count >= MAX_INTERVALS || !(t - b > 0.5)) return;
            top[count] = t; bottom[count] = b; interior[count] = e; count++;
        }

        /**
         * True when the span [b, t], widened by clearance on both sides, intersects any stored
         * interval.
         */
        boolean overlaps(double t, double b, double clearance) {
            for (int i = 0; i < count; i++) {
                if (b < top[i] + clearance && t > bottom[i] - clearance) return true;
            }
            return false;
        }
    }

    /**
     * One Column per thread, reused for every query on that thread. A caller must copy what it
     * needs before asking for another column or world.
     */
    private static final ThreadLocal<Column> COLUMN = ThreadLocal.withInitial(Column::new);
    private static final ThreadLocal<double[]> SCRATCH = ThreadLocal.withInitial(() -> new double[3]);

    /** The column's island stack; valid until this thread queries another column. */
    Column column(int x, int z) {
        // Repeated queries for the same column and world return the cached stack without
        // recomputation.
        Column col = COLUMN.get();
        long key = ((long) x << 32) ^ (z & 0xFFFFFFFFL);
        if (col.key == key && col.world == this) return col;
        col.key = key;
        col.world = this;
        col.count = 0;
        Sample sample = new Sample(x, z);

        // Shared scratch for interval results. Each result is copied into the Column by add()
        // before the buffer is reused.
        double[] out = SCRATCH.get();
        // structure-site ground first, then the ocean floor, then the natural islands
        for (SiteIsland site : structureIslands(x, z)) {
            if (siteInterval(site, x, z, sample, out)) col.add(out[0], out[1], out[2]);
        }
        // The ocean floor is a single interval from the seabed down to the world bottom, with full
        // interior.
        if (settings.oceanEnabled) col.add(oceanFloor(x, z), WORLD_MIN_Y, 1.0);
        // Index where natural intervals start. VOID overlap checks begin here, so site ground and
        // ocean floor never make a natural island drop out.
        int ocean = col.count;
        double pillar = -1.0;

        // Islands arrive in descending priority. Higher-priority islands therefore win VOID
        // conflicts and are the ones kept when the 8-interval cap is reached.
        for (Island isl : islandsNear(x, z)) {
            // side pieces whose anchor sits on structure ground are left out
            if (isl.shape.ordinal() >= Shape.SATELLITE.ordinal() && insideStructureGround(isl)) continue;
            if (!isl.interval(x, z, sample, this, out)) continue;
            // void mode: a natural island that overlaps an earlier one is dropped
            if (settings.overlapMode == AetherialWorldSettings.OverlapMode.VOID
                    && col.count > ocean && overlapsNatural(col, ocean, out[0], out[1])) continue;
            // Pillars need terrain version 4 or later, pillars enabled, an island of radius at
            // least 22, and one of the five anchor shapes or a satellite (spires and fragments are
            // excluded).
            if (settings.terrainVersion >= 4 && settings.stonePillars > 0 && isl.radius >= 22
                    && (isl.shape.ordinal() < Shape.SATELLITE.ordinal() || isl.shape == Shape.SATELLITE)) {
                // pillars only where no structure ground or ocean floor is present
                if (pillar < 0) pillar = (ocean <= 0 && structureIslands(x, z).isEmpty())
                        ? pillarHeight(x, z, isl.radius) : 0;
                if (pillar > 0) {
                    // Blends the pillar in by interior: none at interior 0.1 or less, full at 0.25
                    // or more. The top is capped at topY.
                    out[0] = Math.min(topY, out[0] + pillar * smooth((out[2] - 0.1) / 0.15));
                }
            }
            col.add(out[0], out[1], out[2]);
        }
        return col;
    }

    /** Whether structure-site ground covers the island's own center. */
    private boolean insideStructureGround(Island isl) {
        // Memoized on the Island itself. Racing threads compute the same answer, so an extra
        // evaluation is harmless.
        Boolean memo = isl.insideSite;
        if (memo != null) return memo;
        // The anchor's floored centre is tested with the same site geometry column() uses.
        int ax = (int) Math.floor(isl.x), az = (int) Math.floor(isl.z);
        boolean inside = false;
        var sample = new Sample(ax, az);
        double[] buf = new double[3];
        for (SiteIsland site : structureIslands(ax, az)) {
            if (siteInterval(site, ax, az, sample, buf)) { inside = true; break; }
        }
        isl.insideSite = inside;
        return inside;
    }

    private static boolean overlapsNatural(Column col, int fromIndex, double top, double bottom) {
        for (int i = fromIndex; i < col.count; i++) {
            // Same test as Column.overlaps, with a fixed 4-block clearance.
            if (bottom < col.top[i] + 4 && top > col.bottom[i] - 4) return true;
        }
        return false;
    }

    /** Lazily sampled per-column noises shared by shape resolution. */
    final class Sample {
        final int x, z;
        private double shore = Double.NaN, hills = Double.NaN, peaks = Double.NaN, ridges = Double.NaN;

        Sample(int x, int z) {
            this.x = x;
            this.z = z;
        }

        double shore() {
            return Double.isNaN(shore) ? (shore = sample(noises.shore, x, z)) : shore;
        }

        double hills() {
            return Double.isNaN(hills) ? (hills = sample(noises.hills, x, z)) : hills;
        }

        double peaks() {
            return Double.isNaN(peaks) ? (peaks = sample(noises.peaks, x, z)) : peaks;
        }

        double ridges() {
            // Sampled on a 1.5× stretched, offset grid, so ridge noise differs from the raw ridges
            // field at the same column.
            return Double.isNaN(ridges) ? (ridges = sample(noises.ridges, x * 1.5 + 777, z * 1.5 - 777)) : ridges;
        }

        /** Stretched elevation noise for broad mountain ranges. */
        double broad() {
            // Not cached, unlike the others; each call samples again.
            return sample(noises.elevation, x * 1.7 - 12000, z * 1.7 + 12000);
        }

        private double erosion = Double.NaN;

        /** Erosion noise, or -1 when the world has none. */
        double erosion() {
            if (noises.erosion == null) return -1;
            return Double.isNaN(erosion) ? (erosion = sample(noises.erosion, x, z)) : erosion;
        }
    }

    private static double sample(DensityFunction f, double x, double z) {
        // Evaluates a noise at floored block coordinates on y = 0.
        return f.compute(new DensityFunction.SinglePointContext((int) Math.floor(x), 0, (int) Math.floor(z)));
    }

    /** Natural island intervals at a column (no structure ground, no ocean floor). */
    List<double[]> naturalIntervals(int x, int z) {
        var sample = new Sample(x, z);
        double[] buf = new double[3];
        java.util.ArrayList<double[]> out = new java.util.ArrayList<>(2);
        for (Island isl : islandsNear(x, z)) {
            // The buffer is reused for every island, so each hit is cloned before being stored.
            // Only natural islands are included.
            if (isl.interval(x, z, sample, this, buf)) out.add(buf.clone());
        }
        return out;
    }

    // ------------------------------------------------------------------ ocean basin
    private double oceanFloor(int x, int z) {
        var s = this.settings;
        double depth = s.oceanBaseDepth;
        // Adds noise-driven variation when enabled; the variation scale multiplies block
        // coordinates after a ×64 factor.
        if (s.oceanFloorVariation && s.oceanDepthVariation > 0) {
            double scale = s.oceanVariationScale * 64;
            depth += s.oceanDepthVariation * sample(noises.elevation, x * scale + 31000, z * scale - 31000) * 1.6;
        }
        depth = Math.max(s.oceanMinDepth, Math.min(s.oceanMaxDepth, depth));
        // Example: base depth 40 inside min 20 and max 60 at ocean level 30 gives a seabed at Y
        // −10. The seabed is never lower than WORLD_MIN_Y + 1.
        return Math.max(WORLD_MIN_Y + 1, s.oceanLevel - depth);
    }

    // ------------------------------------------------------------------ tiled interval cache
    /** All islands whose bounds can touch columns of the tile holding ({@code x},{@code z}), highest priority first. */
    private List<Island> islandsNear(int x, int z) {
        int ti = Math.floorDiv(x, TILE), tj = Math.floorDiv(z, TILE);
        // Packs the tile indices into one long in the same layout Column keys use.
        long key = ((long) ti << 32) ^ (tj & 0xFFFFFFFFL);
        var map = islandTiles;
        List<Island> list = map.get(key);
        if (list == null) {
            // The size check and clear are not atomic with the insert. A cleared list is simply
            // rebuilt on the next miss.
            if (map.size() > 65536) map.clear();
            list = computeIslandTile(ti, tj);
            // When two threads build the same tile, putIfAbsent keeps the first list and both
            // callers return it.
            List<Island> existing = map.putIfAbsent(key, list);
            if (existing != null) list = existing;
        }
        return list;
    }

    private List<Island> computeIslandTile(int ti, int tj) {
        int x0 = ti * TILE, z0 = tj * TILE, x1 = x0 + TILE - 1, z1 = z0 + TILE - 1;
        // cells are centered on multiples of spacing, so round by half a cell
        int i0 = Math.floorDiv(x0 - maxReach + spacing / 2, spacing), i1 = Math.floorDiv(x1 + maxReach + spacing / 2, spacing);
        int j0 = Math.floorDiv(z0 - maxReach + spacing / 2, spacing), j1 = Math.floorDiv(z1 + maxReach + spacing / 2, spacing);
        java.util.ArrayList<Island> out = new java.util.ArrayList<>();
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                Island anchor = cell(i, j);
                if (anchor == null) continue;
                // Both the anchor and each of its side pieces are tested on their own against the
                // tile.
                addIfNear(out, anchor, x0, z0, x1, z1);
                for (Island sub : anchor.extras) addIfNear(out, sub, x0, z0, x1, z1);
            }
        }
        // Sorted by priority, highest first. Island.priority puts anchors (weight 1.0) ahead of
        // satellites, spires and fragments, and breaks ties by radius.
        out.sort((a, b) -> Double.compare(b.priority, a.priority));
        return out.isEmpty() ? List.of() : List.copyOf(out);
    }

    private static void addIfNear(java.util.ArrayList<Island> out, Island isl, int x0, int z0, int x1, int z1) {
        // Clamps the island centre into the tile rectangle to find the tile's closest point to it.
        double px = Math.max(x0, Math.min(x1, isl.x)), pz = Math.max(z0, Math.min(z1, isl.z));
        if (Math.hypot(px - isl.x, pz - isl.z) <= isl.radius + 2) out.add(isl);
    }

    /**
     * Sentinel for an empty cell; compared by identity and never handed out by cell().
     */
    private static final Island NO_ISLAND = new Island(Shape.CLASSIC, 0, 0, 1, 0, 1, 0, 0, 0);

    /** The cluster's anchor island, or null if the cell holds none. */
    Island cell(int i, int j) {
        // Gives each grid cell its own key through the same high/low 32-bit packing.
        long key = ((long) i << 32) ^ (j & 0xFFFFFFFFL);
        var map = cells;
        Island cell = map.get(key);
        if (cell == null) {
            if (map.size() > 65536) map.clear();
            // With a minimum gap, cells go through spacedCell; otherwise the unspaced cluster is
            // used directly.
            cell = settings.minIslandGap > 0 ? spacedCell(i, j) : baseCell(i, j);
            Island existing = map.putIfAbsent(key, cell);
            if (existing != null) cell = existing;
        }
        return cell == NO_ISLAND ? null : cell;
    }

    /** The seed's cluster before gap spacing. */
    private Island baseCell(int i, int j) {
        // Kept in its own map so spacedCell can read neighbours' unshrunk clusters. Each spaced
        // cell then depends only on base cells, never on other spaced cells.
        long key = ((long) i << 32) ^ (j & 0xFFFFFFFFL);
        var map = baseCells;
        Island cell = map.get(key);
        if (cell == null) {
            if (map.size() > 65536) map.clear();
            cell = computeCell(i, j, 1.0);
            Island existing = map.putIfAbsent(key, cell);
            if (existing != null) cell = existing;
        }
        return cell;
    }

    // ------------------------------------------------------------------ island gap
    // A cluster shrinks, or is dropped, when a higher-ranked neighbour leaves it too little room
    // for the minimum gap.

    /** Vertical separation (blocks) at which two islands no longer count as stacked. */
    private double stackClearance() {
        // Example: maxThickness 100 gives 250 blocks. Islands whose base heights differ by at
        // least this much do not constrain each other when stacking is on.
        return settings.maxThickness * 1.2 + 130;
    }

    /** Extra horizontal clearance kept for structures that attach to clusters. */
    private double attachMargin() {
        // The 64-block margin matches the extra width the constructor adds to the grid pitch for
        // the same setting.
        return settings.structuresOnClustersOnly ? 64 : 0;
    }

    /** Whether (x, z) lies within 90% of the radius of a nearby cluster anchor. */
    boolean onCluster(double x, double z) {
        // Rounds to the nearest cell centre and checks it and its eight neighbours. It uses the
        // spaced clusters, so dropped or shrunk anchors count as they finally are.
        int ci = (int) Math.round(x / spacing), cj = (int) Math.round(z / spacing);
        for (int i = ci - 1; i <= ci + 1; i++) {
            for (int j = cj - 1; j <= cj + 1; j++) {
                Island a = cell(i, j);
                if (a == null) continue;
                if (Math.hypot(a.x - x, a.z - z) <= a.radius * 0.9) return true;
            }
        }
        return false;
    }

    private double rank(Island isl, int i, int j) {
        // The spawn cell outranks every other cell, so it is never shrunk.
        if (i == 0 && j == 0) return Double.MAX_VALUE;
        // radius plus a hashed fraction so ranks rarely tie; the spawn cell always wins
        return isl.radius + unit(mix(hash(seed ^ 0x6A09E667L, i, j)));
    }

    /**
     * Shrinks this cluster so its core keeps the minimum gap from every higher-ranked neighbour.
     * Lower-ranked neighbours are ignored, because they shrink themselves against this one.
     */
    private Island spacedCell(int i, int j) {
        Island base = baseCell(i, j);
        if (base == NO_ISLAND || (i == 0 && j == 0)) return base;
        double gap = settings.minIslandGap, attach = attachMargin();
        double myRank = rank(base, i, j);
        // Neighbour cells are searched up to 4 cells out. Example: extent 150, gap 20, spacing 300
        // gives ceil(320 / 300) = 2.
        int reach = (int) Math.min(4, Math.ceil((2 * base.extent + gap + 2 * attach) / spacing));
        // higher-ranked neighbours in reach: their cores plus their satellites
        java.util.ArrayList<double[]> neighbors = new java.util.ArrayList<>();
        for (int di = -reach; di <= reach; di++) {
            for (int dj = -reach; dj <= reach; dj++) {
                if (di == 0 && dj == 0) continue;
                Island b = baseCell(i + di, j + dj);
                // Skips empty cells and neighbours that do not outrank this one. Because rank adds
                // a hashed fraction, two cells rarely tie.
                if (b == NO_ISLAND || rank(b, i + di, j + dj) <= myRank) continue;
                if (settings.stackedIslands && Math.abs(b.surfaceY - base.surfaceY) >= stackClearance()) continue;
                // Neighbours whose whole clusters cannot come within the gap plus both attach
                // margins are skipped.
                if (Math.hypot(b.x - base.x, b.z - base.z) > base.extent + b.extent + gap + 2 * attach) continue;
                // A neighbour's core counts with the attach margin added. Its satellites are added
                // below as separate discs at their own radius.
                neighbors.add(new double[]{b.x, b.z, b.coreExtent + attach});
                for (Island sub : b.extras) {
                    if (sub.shape == Shape.SATELLITE)
                        neighbors.add(new double[]{sub.x, sub.z, sub.radius});
                }
            }
        }
        if (neighbors.isEmpty()) return base;
        // room left by the tightest neighbour
        double allowed = Double.MAX_VALUE;
        for (double[] n : neighbors) {
            // Room left is the centre distance minus the neighbour's disc, the gap and this
            // cluster's own attach margin.
            allowed = Math.min(allowed, Math.hypot(n[0] - base.x, n[1] - base.z) - n[2] - gap - attach);
        }
        // scale the cluster down until its core fits; below 30% (or 8 blocks) the cell is dropped
        double scale = Math.min(1.0, allowed / base.coreExtent);
        if (base.radius * scale < Math.max(8, base.radius * 0.3)) return NO_ISLAND;
        Island result = computeCell(i, j, scale);
        // The core extent need not shrink in proportion to scale, so up to six more rounds each
        // shrink by 3 % more than the remaining overshoot.
        for (int tries = 0; tries < 6 && result.coreExtent > allowed; tries++) {
            scale *= 0.97 * allowed / result.coreExtent;
            if (base.radius * scale < Math.max(8, base.radius * 0.3)) return NO_ISLAND;
            result = computeCell(i, j, scale);
        }
        if (result.coreExtent > allowed) return NO_ISLAND;
        // own satellites that crowd a higher-ranked neighbour are dropped
        java.util.ArrayList<Island> kept = new java.util.ArrayList<>(result.extras.size());
        for (Island sub : result.extras) {
            boolean ok = true;
            if (sub.shape == Shape.SATELLITE) {
                for (double[] n : neighbors) {
                    // A satellite is dropped when its edge comes within the gap of any
                    // higher-ranked neighbour's disc. Spires and fragments are kept
                    // unconditionally.
                    if (Math.hypot(n[0] - sub.x, n[1] - sub.z) - n[2] - sub.radius < gap) {
                        ok = false;
                        break;
                    }
                }
            }
            if (ok) kept.add(sub);
        }
        // Extent is recomputed after pruning, because a dropped satellite may have been the
        // outermost piece.
        result.extras = List.copyOf(kept);
        result.extent = clusterExtent(result);
        return result;
    }

    /** Outermost point of an anchor and its side pieces, measured from the anchor. */
    private static double clusterExtent(Island anchor) {
        // At least the anchor's own radius, even with no side pieces.
        double e = anchor.radius;
        for (Island sub : anchor.extras) e = Math.max(e, Math.hypot(sub.x - anchor.x, sub.z - anchor.z) + sub.radius);
        return e;
    }

    /** The seed's cluster at grid ({@code i},{@code j}), its radius scaled by {@code scale} (see {@link #spacedCell}). */
    private Island computeCell(int i, int j, double scale) {
        var s = this.settings;
        // Every draw below uses a distinct xor of this cell hash, so each property is varied
        // independently per cell.
        long h = hash(seed, i, j);
        boolean spawn = i == 0 && j == 0;
        // jitter centers inside the cell, less so on wide grids
        double jitter = spacing <= 300 ? 0.7 : 210.0 / spacing + 0.1;
        double cx = i * (double) spacing, cz = j * (double) spacing;
        double x = spawn ? 0 : cx + (unit(mix(h ^ 1)) - 0.5) * jitter * spacing;
        double z = spawn ? 0 : cz + (unit(mix(h ^ 2)) - 0.5) * jitter * spacing;

        // Non-spawn cells are empty with probability 1 − islandDensity; the spawn cell is always
        // filled.
        if (!spawn && unit(h) >= s.islandDensity) return NO_ISLAND;
        // Optionally leaves cells empty where the continents noise reads below -0.19 at the
        // jittered centre.
        if (!spawn && s.skipOceanBiomes && sample(noises.continents, x, z) < -0.19) return NO_ISLAND;

        boolean randomSpawn = spawn && s.randomSpawnIsland;
        // A fixed spawn island gets the larger of 60 % of the largest radius and min(48, largest).
        // With largest 120 that is max(72, 48) = 72.
        double radius = spawn && !randomSpawn
                ? Math.max(s.largestRadius() * 0.6, Math.min(48, s.largestRadius()))
                : pickRadius(mix(h ^ 3)) * scale;
        if (randomSpawn)
            radius = Math.max(radius, Math.min(56, s.largestRadius()));
        Shape shape = spawn && !randomSpawn ? Shape.CLASSIC : pickShape(mix(h ^ 4));
        // per-shape size and axis stretch; the longer axis keeps the radius
        double sqX = 1, sqZ = 1;
        if (!spawn || randomSpawn) {
            // Sizing entries: [0] is a size percentage, [1] and [2] are X and Z axis percentages.
            // Example {100, 150, 100} on radius 80 gives norm 1.5, radius 120, squash X 1 and Z ≈
            // 0.667.
            int[] sz = s.shapeSizing(shape.ordinal());
            sqX = sz[1] / 100.0;
            sqZ = sz[2] / 100.0;
            double norm = Math.max(sqX, sqZ);
            radius = Math.min(MAX_SHAPED_RADIUS, radius * sz[0] / 100.0 * norm);
            sqX /= norm;
            sqZ /= norm;
        }
        double locationY = spawn ? (s.minIslandY + s.maxIslandY) / 2.0 : pickY(mix(h ^ 5));
        // Thickness follows the geometric-mean radius, so strongly squashed islands come out
        // thinner.
        double thickness = thicknessFor(radius * Math.sqrt(sqX * sqZ), mix(h ^ 6));

        Island isl = new Island(shape, x, z, radius, locationY, thickness, radius, 1.0, mix(h ^ 7));
        // a torus or crescent at spawn is shifted so the origin lies on its ring rather than in the hole or bite
        if (randomSpawn && (shape == Shape.TORUS || shape == Shape.CRESCENT)) {
            double angle, reach;
            if (shape == Shape.TORUS) {
                angle = unit(mix(h ^ 0xCL)) * Math.PI * 2;
                // The torus reach lands midway across the ring, between hole and rim.
                reach = 0.8 * radius * (1 + s.torusHole / 100.0) / 2;
            } else {
                double bend = s.crescentHorns / 100.0;
                double basinRadius = 0.93 - 0.5 * bend;
                angle = isl.crescentAngle + Math.PI;
                reach = radius * (1 - basinRadius + 0.8) / 2;
            }
            // Negated so the ring point at the chosen angle lands on the origin; the island centre
            // moves the opposite way.
            x = -Math.cos(angle) * reach * sqX;
            z = -Math.sin(angle) * reach * sqZ;
            isl = new Island(shape, x, z, radius, locationY, thickness, radius, 1.0, mix(h ^ 7));
        }
        isl.squashX = sqX;
        isl.squashZ = sqZ;
        if (shape == Shape.BOWL && !spawn && s.terrainVersion >= 4 && s.bowlLakeChance > 0
                && unit(mix(h ^ 0xBL)) < s.bowlLakeChance / 100.0) {
            // A lake is only set on non-spawn bowls. It is set before splitIntoPieces, which
            // leaves lake islands whole.
            isl.lakeLevel = Math.floor(locationY) + 8;
        }
        splitIntoPieces(isl, mix(h ^ 9), spawn);
        // the spawn cluster places its satellites around a ring of at least 110 blocks
        Island ringAnchor = spawn && s.satelliteCount != -1
                ? new Island(shape, x, z, Math.max(radius, 110), locationY, thickness, radius, 1.0, mix(h ^ 7))
                : isl;
        // Non-spawn satellites are placed around the unscaled radius (radius / scale). spacedCell
        // later drops those that crowd a higher-ranked neighbour.
        double ringBase = spawn ? ringAnchor.radius : radius / scale;
        isl.extras = extras(ringAnchor, mix(h ^ 8), ringBase);
        isl.extent = clusterExtent(isl);
        // the core covers the anchor and every side piece except satellites
        double coreExtent = radius;
        // Satellites are left out of the core, so spacedCell only has to fit the anchor, spires
        // and fragments against its neighbours.
        for (Island sub : isl.extras) if (sub.shape != Shape.SATELLITE)
            coreExtent = Math.max(coreExtent, Math.hypot(sub.x - x, sub.z - z) + sub.radius);
        isl.coreExtent = coreExtent;
        return isl;
    }

    // ------------------------------------------------------------------ island splits (terrain v4)

    /** Splits a big island into Voronoi pieces separated by chasms, each with its own height offset and depth. */
    private void splitIntoPieces(Island isl, long h, boolean spawn) {
        var s = this.settings;
        // Splitting needs terrain version 4 or later, splitting enabled, and an island radius of
        // at least 40.
        if (s.terrainVersion < 4 || s.islandSplitting <= 0 || isl.radius < 40) return;
        if (!Double.isNaN(isl.lakeLevel)) return; // lake islands stay whole
        if (spawn && (isl.shape == Shape.TORUS || isl.shape == Shape.CRESCENT)) return;
        double intensity = s.islandSplitting / 100.0;
        // Chance of splitting is 25 % at the lowest intensity, rising to 100 % at full intensity.
        if (unit(h) >= 0.25 + 0.75 * intensity) return;
        double r = isl.radius;
        // 2 to 6 pieces, more on bigger islands and at higher intensity
        int ceiling = (int) Math.max(2, Math.min(6, Math.round(r / 20.0)));
        // Example: full intensity, a draw of 0.5 and ceiling 5 give 2 + (int)(0.5·4·1 + 0.5) = 4
        // pieces.
        int lobes = Math.min(ceiling, 2 + (int) (unit(mix(h ^ 1)) * (ceiling - 1) * (0.35 + 0.65 * intensity) + 0.5));
        // Four doubles per piece: x, z, surface offset, depth factor.
        double[] pieces = new double[lobes * 4];
        // piece 0 sits near the center (exactly on it at spawn)
        double offset = spawn ? 0 : 0.15 * r;
        double jh = unit(mix(h ^ 2)) * Math.PI * 2;
        pieces[0] = spawn ? 0 : isl.x + Math.cos(jh) * offset * unit(mix(h ^ 3));
        pieces[1] = spawn ? 0 : isl.z + Math.sin(jh) * offset * unit(mix(h ^ 3));
        pieces[2] = 0;
        // The central piece has no height offset and a depth factor of 1.
        pieces[3] = 1;
        double start = unit(mix(h ^ 4)) * Math.PI * 2;
        for (int k = 1; k < lobes; k++) {
            long e = mix(h ^ (64 + k));
            // The other pieces are spread evenly around the circle, each turned by up to ±0.4
            // radians.
            double a = start + Math.PI * 2 * (k - 1) / (lobes - 1) + (unit(e) - 0.5) * 0.8;
            double reach = r * (0.55 + 0.3 * unit(mix(e ^ 1)));
            pieces[4 * k] = isl.x + Math.cos(a) * reach;
            pieces[4 * k + 1] = isl.z + Math.sin(a) * reach;
            // height offset: mostly near level, some raised, some lowered
            double yr = unit(mix(e ^ 2)), ySpan = unit(mix(e ^ 3));
            // About 55 % stay within ±6 blocks, 20 % rise by 8–18 blocks and 25 % sink by 10–32
            // blocks.
            pieces[4 * k + 2] = yr < 0.55 ? (ySpan - 0.5) * 12 : yr < 0.75 ? 8 + ySpan * 10 : -10 - ySpan * 22;
            // underside depth factor
            pieces[4 * k + 3] = 0.75 + 0.45 * unit(mix(e ^ 4));
        }
        isl.pieces = pieces;
        isl.halfGap = s.splitGapWidth / 2.0;
    }

    /**
     * Stone pillars rising from island tops, clustered in seeded zones and kept away from spawn.
     * Returns the height to add above the shape's top, or 0.
     */
    private double pillarHeight(int x, int z, double radius) {
        double density = settings.stonePillars / 100.0;
        if (density <= 0) return 0;
        // no pillars within 40 blocks of spawn
        if ((double) x * x + (double) z * z < 40 * 40) return 0;
        // One candidate pillar per 18-block cell. The 3×3 neighbourhood covers every pillar whose
        // skirt can reach this column.
        int cell = 18;
        int ci = Math.floorDiv(x, cell), cj = Math.floorDiv(z, cell);
        double peak = 0;
        for (int di = -1; di <= 1; di++) {
            for (int dj = -1; dj <= 1; dj++) {
                long h = hash(seed ^ 0x51A11A5L, ci + di, cj + dj);
                // Pillar centres stay within the middle 60 % of their cell; radii range from 3.5
                // to 7.5 blocks.
                double px = (ci + di + 0.2 + 0.6 * unit(mix(h ^ 1))) * cell;
                double pz = (cj + dj + 0.2 + 0.6 * unit(mix(h ^ 2))) * cell;
                double pr = 3.5 + 4.0 * unit(mix(h ^ 3));
                double dx = x - px, dz = z - pz, dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > pr * 1.3 + 3) continue;
                double zone = pillarZone(px, pz, density);
                if (zone <= 0) continue;
                // Placement chance grows with zone strength and density and is capped at 90 %.
                double placement = Math.min(0.9, (0.2 + 0.6 * zone) * Math.min(1.6, density + 0.3));
                if (unit(h) >= placement) continue;
                // Full height is 22–74 blocks, skewed toward the low end. It is scaled by
                // radius/60, but never below half, so small islands get shorter pillars.
                double full = 22 + 52 * Math.pow(unit(mix(h ^ 4)), 1.4);
                full *= Math.max(0.5, Math.min(1.0, radius / 60));
                // wobbly outline, with a stepped crown toward the rim
                double angle = Math.atan2(dz, dx);
                double rr = pr * (1 + 0.18 * Math.sin(3 * angle + unit(mix(h ^ 5)) * 6.283)
                        + 0.1 * Math.sin(5 * angle + unit(mix(h ^ 6)) * 6.283));
                double height;
                if (dist < rr) {
                    double t = dist / rr;
                    height = full * (1 - 0.3 * smooth((t - 0.6) / 0.4));
                    // Example: full 50 at t = 0.8 gives smooth(0.5) = 0.5, so 50·0.85 = 42.5,
                    // snapped to 40 + 1 = 41.
                    if (t > 0.6) height = Math.floor(height / 5) * 5 + 1;
                } else if (dist < rr + 3) {
                    // low rubble skirt around the base
                    height = Math.min(full * 0.35, 6) * (1 - (dist - rr) / 3);
                } else {
                    continue;
                }
                // Overlapping pillars keep the tallest height at the column.
                peak = Math.max(peak, height);
            }
        }
        return peak;
    }

    /** Seeded pillar zones: 0 outside, rising to 1 at a zone's center. */
    private double pillarZone(double x, double z, double density) {
        // Zones live on a 112-block grid. A cell hosts a zone with probability min(0.9, 0.2 +
        // 0.35·density), and zone radii are 38–84 blocks.
        int cell = 112;
        int ci = (int) Math.floor(x / cell), cj = (int) Math.floor(z / cell);
        double best = 0;
        for (int di = -1; di <= 1; di++) for (int dj = -1; dj <= 1; dj++) {
            long h = hash(seed ^ 0x20E5L, ci + di, cj + dj);
            if (unit(h) >= Math.min(0.9, 0.2 + 0.35 * density)) continue;
            double zx = (ci + di + 0.15 + 0.7 * unit(mix(h ^ 1))) * cell;
            double zz = (cj + dj + 0.15 + 0.7 * unit(mix(h ^ 2))) * cell;
            double zr = 38 + 46 * unit(mix(h ^ 3));
            // Negative outside a zone's radius, so starting best at 0 yields 0 when no zone covers
            // the point.
            best = Math.max(best, 1 - Math.hypot(x - zx, z - zz) / zr);
        }
        return best;
    }

    /** Seeded downward cones under islands, as a factor on the underside depth. */
    double undersideCones(int x, int z) {
        // Two layers: broad cones on 36-block cells (radius 15–30, drop 0.45–1.0) and small cones
        // on 13-block cells (radius 5–11, drop 0.2–0.55), the latter weighted by 0.8.
        return conesOn(x, z, 36, 15, 15, 0.45, 0.55, 49381L)
                + 0.8 * conesOn(x, z, 13, 5, 6, 0.2, 0.35, 381390L);
    }

    private double conesOn(int x, int z, int cell, double minR, double spanR, double minDrop, double spanDrop, long salt) {
        int ci = Math.floorDiv(x, cell), cj = Math.floorDiv(z, cell);
        double best = 0;
        for (int di = -1; di <= 1; di++) for (int dj = -1; dj <= 1; dj++) {
            long h = hash(seed ^ salt, ci + di, cj + dj);
            double cx2 = (ci + di + 0.1 + 0.8 * unit(h)) * cell;
            double cz2 = (cj + dj + 0.1 + 0.8 * unit(mix(h ^ 1))) * cell;
            double cr = minR + spanR * unit(mix(h ^ 2));
            double d = Math.hypot(x - cx2, z - cz2);
            if (d >= cr) continue;
            // Each cell holds one cone whose drop falls off as (1 − d/r)^1.5; the strongest cone
            // among the 3×3 cells wins.
            best = Math.max(best, (minDrop + spanDrop * unit(mix(h ^ 3))) * Math.pow(1 - d / cr, 1.5));
        }
        return best;
    }

    private double thicknessFor(double radius, long h) {
        // Example: maxThickness 100, draw 0.5 and radius 44 give 100·0.725·0.7 ≈ 50.8. The result
        // is never below 10.
        double t = settings.maxThickness * (0.45 + 0.55 * unit(h)) * Math.min(1.0, 0.3 + radius / 110.0);
        return Math.max(10, t);
    }

    /**
     * Side pieces carried by a cluster anchor: satellites, needle spires and, when enabled, fragments
     * hanging below the rim.
     *
     * @param satelliteRingBase radius the satellite ring is placed around
     */
    private List<Island> extras(Island anchor, long h, double satelliteRingBase) {
        var s = this.settings;
        java.util.ArrayList<Island> list = new java.util.ArrayList<>();
        double r = anchor.radius;
        // Satellites and spires need companion islands enabled and an anchor radius of at least
        // 14.
        if (s.companionIslands && r >= 14) {
            // A satelliteCount of −1 selects the legacy layout: 1–3 satellites, without the axis
            // squash and without overlap checks.
            boolean legacy = s.satelliteCount == -1;
            int satellites = legacy
                    ? 1 + (int) (unit(mix(h ^ 0x11)) * 3)
                    : s.satelliteCount == 0 ? 0 : satelliteRoll(s, unit(mix(h ^ 0x11)));
            if (legacy) {
                for (int n = 0; n < satellites; n++) {
                    long e = mix(h ^ (0x100 + n));
                    double a = unit(e) * Math.PI * 2;
                    double dist = r * (1.15 + 0.75 * unit(mix(e ^ 1)));
                    // Legacy satellites sit 1.15–1.9 radii out, with radius max(5, 12–28 % of r),
                    // from 30 blocks below to 25 above the anchor surface.
                    double sr = Math.max(5, r * (0.12 + 0.16 * unit(mix(e ^ 2))));
                    double dy = anchor.surfaceY + (unit(mix(e ^ 3)) * 55 - 30);
                    double thick = thicknessFor(sr, mix(e ^ 4)) * 0.8;
                    list.add(new Island(Shape.SATELLITE, anchor.x + Math.cos(a) * dist, anchor.z + Math.sin(a) * dist,
                            sr, dy, thick, sr, 0.5, mix(e ^ 5)));
                }
            } else {
                satellites(anchor, h, satellites, list, satelliteRingBase);
            }

            // Zero to two spires, 1.05–1.5 radii out, 4–7 blocks wide, 5–35 blocks above the
            // surface, 30–70 blocks tall.
            int spires = (int) (unit(mix(h ^ 0x12)) * 3);
            for (int n = 0; n < spires; n++) {
                long e = mix(h ^ (0x200 + n));
                double a = unit(e) * Math.PI * 2;
                double dist = r * (1.05 + 0.45 * unit(mix(e ^ 1)));
                double sr = 4 + 3 * unit(mix(e ^ 2));
                double dy = anchor.surfaceY + 5 + 30 * unit(mix(e ^ 3));
                double thick = 30 + 40 * unit(mix(e ^ 4));
                list.add(new Island(Shape.SPIRE, anchor.x + Math.cos(a) * dist * anchor.squashX,
                        anchor.z + Math.sin(a) * dist * anchor.squashZ, sr, dy, thick, sr, 0.3, mix(e ^ 5)));
            }
        }

        // fragments: small chunks hanging below the rim
        if (s.anchorFragmentation && r >= 10) {
            // Example: radius 60 gives 4 + floor(u·7), i.e. 4–10 fragments. Their depth below the
            // surface (4–40 blocks) is skewed toward shallow by the power 1.5.
            int frag = 4 + (int) (unit(mix(h ^ 0x13)) * Math.min(10.0, 3 + r / 15));
            for (int n = 0; n < frag; n++) {
                long e = mix(h ^ (0x300 + n));
                double a = unit(e) * Math.PI * 2;
                double dist = r * (0.92 + 0.38 * unit(mix(e ^ 1)));
                double sr = 4 + 5 * unit(mix(e ^ 2)) * Math.min(1.0, r / 40);
                double dy = anchor.surfaceY - 4 - 36 * Math.pow(unit(mix(e ^ 3)), 1.5);
                list.add(new Island(Shape.FRAGMENT, anchor.x + Math.cos(a) * dist * anchor.squashX,
                        anchor.z + Math.sin(a) * dist * anchor.squashZ, sr, dy, 8 + sr * 1.6, sr, 0.2, mix(e ^ 5)));
            }
        }
        return list;
    }

    /**
     * Satellite count for a roll {@code u} in [0, 1): uniform between the minimum and
     * {@code satelliteCount}. A negative minimum means (max+1)/2; the minimum is clamped to the maximum.
     */
    static int satelliteRoll(AetherialWorldSettings s, double u) {
        int max = s.satelliteCount;
        // Example: satelliteCount 6 with a negative minimum gives a minimum of 3, so a roll of
        // 0.99 yields 3 + floor(3.96) = 6.
        int min = s.satelliteMin < 0 ? (max + 1) / 2 : Math.min(s.satelliteMin, max);
        return Math.min(max, min + (int) (u * (max - min + 1)));
    }

    /** Width of the satellite band beyond the anchor radius for a given count. */
    static double satelliteBand(int count) {
        // Example: 4 satellites give a 44-block band; no satellites give 0.
        return count <= 0 ? 0 : 20 + 12 * Math.sqrt(count);
    }

    /** Places satellites around the anchor, up to 8 attempts each to avoid overlapping earlier ones; a fifth hang well below. */
    private void satellites(Island anchor, long h, int target, java.util.List<Island> out, double baseSize) {
        double band = satelliteBand(target);
        java.util.ArrayList<double[]> placed = new java.util.ArrayList<>(target);
        for (int n = 0; n < target; n++) {
            long e = mix(h ^ (0x100 + n));
            // Satellite radii are 62.5 % of the configured sizes.
            double lo = settings.satelliteMinSize * 0.625, hi = settings.satelliteMaxSize * 0.625;
            // skewed toward small satellites
            double rr = lo + (hi - lo) * Math.pow(unit(mix(e ^ 2)), 2.2);
            double sx = 0, sz = 0;
            boolean ok = false;
            for (int attempt = 0; attempt < 8 && !ok; attempt++) {
                double a = unit(mix(e ^ (0x10 + attempt))) * Math.PI * 2;
                // Each attempt sits the satellite's own radius plus 6 blocks outside the anchor
                // ring, plus a random share of the band.
                double extra = rr + 6 + band * Math.pow(unit(mix(e ^ (0x20 + attempt))), 0.8);
                sx = anchor.x + Math.cos(a) * (baseSize * 1.02 * anchor.squashX + extra);
                sz = anchor.z + Math.sin(a) * (baseSize * 1.02 * anchor.squashZ + extra);
                ok = true;
                for (double[] p : placed) {
                    // Rejects an attempt that comes within 6 blocks of an earlier satellite's
                    // edge.
                    if (Math.hypot(p[0] - sx, p[1] - sz) < p[2] + rr + 6) {
                        ok = false;
                        break;
                    }
                }
            }
            // A satellite that fails all 8 attempts is skipped, so fewer than the target may be
            // placed.
            if (!ok) continue;
            placed.add(new double[]{sx, sz, rr});
            boolean inverted = unit(mix(e ^ 3)) < 0.2; // a fifth hang well below the anchor
            double sy = inverted ? anchor.surfaceY - 35 - 45 * unit(mix(e ^ 6))
                    : anchor.surfaceY - 18 + 30 * unit(mix(e ^ 6));
            // Heights are clamped to between Y −44 and 40 blocks under topY.
            sy = Math.max(-44, Math.min(topY - 40, sy));
            double st = Math.min(rr * (1 + 1.2 * unit(mix(e ^ 4))), settings.maxThickness * 0.6);
            out.add(new Island(Shape.SATELLITE, sx, sz, rr, sy, Math.max(8, st), rr, 0.5, mix(e ^ 5)));
        }
    }

    // ------------------------------------------------------------------ shape draws
    private double pickRadius(long h) {
        var s = this.settings;
        double u = unit(mix(h));
        if (s.sizeMode == AetherialWorldSettings.SizeMode.RANDOM) {
            // RANDOM mode draws uniformly between the overall bounds.
            return s.minRadius + (s.maxRadius - s.minRadius) * u;
        }
        int total = Math.max(1, s.smallPercent + s.mediumPercent + s.largePercent);
        // The size class comes from the raw hash modulo the percentage total, and the position
        // inside the class from mix(h). Example: 50/30/20 with pick 65 falls in the medium class.
        int pick = (int) (Long.remainderUnsigned(h, total));
        if (pick < s.smallPercent) {
            return s.smallMinRadius + (s.smallMaxRadius - s.smallMinRadius) * u;
        } else if (pick < s.smallPercent + s.mediumPercent) {
            return s.mediumMinRadius + (s.mediumMaxRadius - s.mediumMinRadius) * u;
        }
        return s.largeMinRadius + (s.largeMaxRadius - s.largeMinRadius) * u;
    }

    private Shape pickShape(long h) {
        var s = this.settings;
        // Disabled shapes weigh 0. When every weight is 0, CLASSIC is returned.
        double[] w = {s.classicEnabled ? s.classicWeight : 0, s.bowlEnabled ? s.bowlWeight : 0,
                s.crescentEnabled ? s.crescentWeight : 0, s.terraceEnabled ? s.terraceWeight : 0,
                s.torusEnabled ? s.torusWeight : 0};
        double total = w[0] + w[1] + w[2] + w[3] + w[4];
        if (total <= 0) return Shape.CLASSIC;
        double p = unit(h) * total;
        Shape[] shapes = {Shape.CLASSIC, Shape.BOWL, Shape.CRESCENT, Shape.TERRACE, Shape.TORUS};
        for (int i = 0; i < 5; i++) {
            if (p < w[i]) return shapes[i];
            p -= w[i];
        }
        return Shape.TERRACE;
    }

    double pickY(long h) {
        var s = this.settings;
        double total = s.lowWeight + s.midWeight + s.highWeight;
        double p = unit(h) * total;
        // Picks one of three equal-height bands by weight. When all weights are 0, p is 0 and the
        // top band is chosen.
        int band = p < s.lowWeight ? 0 : p < s.lowWeight + s.midWeight ? 1 : 2;
        double span = (s.maxIslandY - s.minIslandY) / 3.0;
        // Example: Y range 0–180 gives 60-block bands; band 1 with a draw of 0.5 gives 90. The
        // result never exceeds topY − 40.
        return Math.min(topY - 40, s.minIslandY + span * (band + unit(mix(h))));
    }

    // ------------------------------------------------------------------ island records
    static final class Island {
        final Shape shape;
        /**
         * size is stored as given. priority combines the caller's weight with the radius.
         */
        final double x, z, radius, surfaceY, thickness, size, priority;
        final double phaseA, phaseB, phaseC, phaseD, crescentAngle;
        /** Side pieces carried by an anchor: satellites, spires and fragments. */
        List<Island> extras = List.of();
        /** Lazily resolved: whether structure-site ground covers this island's center. */
        volatile Boolean insideSite;
        /** Outermost point of anchor and side pieces, measured from the anchor. */
        double extent;
        /** Outermost point of the anchor and its non-satellite side pieces. */
        double coreExtent;
        /** Split pieces (null = whole): quadruples of {x, z, surface offset, depth factor}. */
        double[] pieces;
        /** Half-width of the chasms between pieces. */
        double halfGap;
        /** Natural lake level (NaN = none). */
        double lakeLevel = Double.NaN;

        /** Axis squash applied to distances from the center. */
        double squashX = 1, squashZ = 1;

        Island(Shape shape, double x, double z, double radius, double surfaceY, double thickness, double size,
               double priority, long hash) {
                    this.shape = shape;
                    this.x = x;
                    this.z = z;
                    this.radius = radius;
                    this.surfaceY = surfaceY;
                    this.thickness = thickness;
                    this.size = size;
                    // Anchors pass a weight of 1.0 and side pieces 0.5, 0.3 or 0.2, so the weight
                    // orders pieces first and radius orders them within a weight.
                    this.priority = priority * 1000 + radius;
                    this.phaseA = unit(hash) * Math.PI * 2;
                    this.phaseB = unit(mix(hash ^ 0x632BE59BD9B4E019L)) * Math.PI * 2;
                    this.phaseC = unit(mix(hash ^ 0xA0761D6478BD642FL)) * Math.PI * 2;
                    this.phaseD = unit(mix(hash ^ 0xD1B54A32D192ED03L)) * Math.PI * 2;
                    this.crescentAngle = unit(mix(hash ^ 0x9E3779B97F4A7C15L)) * Math.PI * 2;
                }

                /**
                 * Angular coast wobble from four seeded harmonics. Its magnitude is at most 1.15.
                 */
                private double lobes(double theta) {
                    return 0.4 * Math.sin(2 * theta + phaseD) + 0.35 * Math.sin(3 * theta + phaseA)
                            + 0.25 * Math.sin(5 * theta + phaseB) + 0.15 * Math.sin(9 * theta + phaseC);
                }

                /** Resolves this island's ground at a column into {top, bottom, interior}; false if the column misses it. */
                boolean interval(int px, int pz, Sample s, ArchipelagoWorld owner, double[] out) {
                    // The column is measured in the island's unsquashed frame. lx, lz place it
                    // back around the centre, so split pieces and the crescent bite are tested in
                    // that frame.
                    double dx = px - x, dz = pz - z;
                    if (squashX != 1 || squashZ != 1) { dx /= squashX; dz /= squashZ; }
                    double lx = x + dx, lz = z + dz;
                    double r = Math.sqrt(dx * dx + dz * dz);
                    // Early out: the coast never reaches beyond the radius.
                    if (r >= radius) return false;
                    double theta = Math.atan2(dz, dx);
                    double rr = r;
                    double radial;
                    if (shape == Shape.SATELLITE && owner.settings.satelliteCount != -1) {
                        // satellites are rotated, flattened ellipses with a ragged coast
                        double ct = Math.cos(phaseA), st = Math.sin(phaseA);
                        double u = dx * ct + dz * st;
                        // Rotates by phaseA and stretches the cross axis by 1/(0.45–0.85), which
                        // narrows the ellipse along it.
                        double v = (-dx * st + dz * ct) / (0.45 + 0.4 * (phaseB / (2 * Math.PI)));
                        rr = Math.sqrt(u * u + v * v);
                        if (rr >= radius) return false;
                        theta = Math.atan2(v, u);
                        double skew = 0.07 * Math.sin(4 * theta + phaseC) + 0.04 * Math.sin(6 * theta + phaseD);
                        radial = 0.76 + 0.20 * lobes(theta) + skew + 0.10 * s.shore();
                        radial = Math.max(0.42, Math.min(1.0, radial));
                    } else {
                        // fragments and spires get weaker coast lobes
                        double lobeStrength = (shape == Shape.FRAGMENT || shape == Shape.SPIRE) ? 0.08 : 0.12;
                        radial = 0.8 + lobeStrength * lobes(theta) + 0.10 * s.shore();
                        radial = Math.max(0.55, Math.min(1.0, radial));
                    }
                    // Coast distance at this angle. With radial clamped to 0.55–1.0, an anchor's
                    // coast lies between 55 % and 100 % of its radius.
                    double onset = radius * radial;
                    if (rr >= onset) return false;
                    // Interior factor: 1 at the centre, 0 at the coast.
                    double e = 1 - rr / onset;
                    double coastDist = onset - rr;

                    if (shape == Shape.TORUS) {
                        double hole = onset * owner.settings.torusHole / 100.0
                                * (1.0 + 0.10 * Math.sin(3 * theta + phaseB) + 0.06 * s.shore());
                        if (rr <= hole) return false;
                        // Interior peaks midway across the ring. With onset 100 and hole 40, rr =
                        // 70 gives min(30, 30) / 30 = 1.
                        e = Math.min(onset - rr, rr - hole) / Math.max(1, (onset - hole) / 2);
                        // the inner wall counts as coast too
                        coastDist = Math.min(coastDist, rr - hole);
                    }
                    if (shape == Shape.CRESCENT) {
                        // a circular bite taken out of one side; its edge counts as coast
                        double bite = owner.settings.crescentHorns / 100.0;
                        double biteRR = 0.55 - 0.3 * bite;
                        double biteR = 0.93 - 0.5 * bite;
                        double cxc = x + Math.cos(crescentAngle) * radius * biteRR;
                        double czc = z + Math.sin(crescentAngle) * radius * biteRR;
                        // Example: crescentHorns 50 gives biteRR 0.4 and biteR 0.68. The bite
                        // circle sits 0.4 r out and has radius 0.72 r; columns inside it return
                        // false.
                        double dBite = Math.hypot(lx - cxc, lz - czc) - radius * (1.0 + biteRR - biteR);
                        if (dBite <= 0) return false;
                        e = Math.min(e, dBite / (radius * 0.45 * biteR / 0.93));
                        coastDist = Math.min(coastDist, dBite);
                    }
                    // split islands: chasms along the Voronoi borders between pieces
                    double surf = surfaceY, depthFactor = 1.0;
                    double coastToChasm = Double.MAX_VALUE;
                    if (pieces != null) {
                        int cnt = pieces.length / 4;
                        int nearest = 0;
                        double bestD = Double.MAX_VALUE;
                        for (int k = 0; k < cnt; k++) {
                            double d = sq(lx - pieces[4 * k]) + sq(lz - pieces[4 * k + 1]);
                            if (d < bestD) { bestD = d; nearest = k; }
                        }
                        double bx = pieces[4 * nearest], bz = pieces[4 * nearest + 1];
                        // distance to the Voronoi border against every other piece
                        double db = java.lang.Double.MAX_VALUE;
                        for (int k = 0; k < cnt; k++) {
                            if (k == nearest) continue;
                            double nx = pieces[4 * k] - bx, nz = pieces[4 * k + 1] - bz;
                            double mag = Math.sqrt(nx * nx + nz * nz);
                            if (mag < 1e-6) continue;
                            // Distance from the column to the perpendicular bisector between its
                            // nearest piece and piece k. The smallest value is the distance to the
                            // Voronoi border.
                            db = Math.min(db, mag / 2 - ((lx - bx) * nx + (lz - bz) * nz) / mag);
                        }
                        // Chasm half-width is scaled by shore noise and wobbled by ±1.5 blocks, so
                        // the chasm edges are ragged.
                        double edge = halfGap * (0.7 + 0.3 * (s.shore() + 1)) + 1.5 * Math.sin(px * 0.31 + pz * 0.17 + phaseB);
                        if (db < edge) return false;
                        e = Math.min(e, (db - edge) / (radius * 0.3));
                        coastToChasm = db - edge; // chasm walls drop like coasts
                        // The whole Voronoi cell of a piece shares that piece's surface offset and
                        // underside depth factor.
                        surf += pieces[4 * nearest + 2];
                        depthFactor = pieces[4 * nearest + 3];
                    }
                    e = Math.max(0, Math.min(1, e));
                    var settings = owner.settings;
                    // spires: a narrow column rising a little above its base height, rooted deep
                    if (shape == Shape.SPIRE) {
                        double topH = surfaceY + 6 * e;
                        double botH = surfaceY - thickness * (0.25 + 0.75 * Math.pow(e, 0.6));
                        out[0] = Math.min(topH, owner.topY);
                        // Spire and fragment bottoms are clamped to Y −62.
                        out[1] = Math.max(botH, -62);
                        out[2] = e;
                        return true;
                    }
                    // fragments: small chunks with a rough top
                    if (shape == Shape.FRAGMENT) {
                        double fragTop = surfaceY + 2 * e + 1.5 * s.hills();
                        double fragBot = surfaceY - thickness * (0.3 + 0.7 * Math.pow(e, 0.7));
                        out[0] = fragTop;
                        out[1] = Math.max(fragBot, -62);
                        out[2] = e;
                        return true;
                    }
                    boolean terracePlateau = settings.terrainVersion >= 2;
                    double scale = Math.min(1.0, radius / 120.0);
                    double relief = settings.terrainRelief / 100.0;
                    // v2+: flat-topped plateau; earlier: a dome
                    double plateau = terracePlateau ? (5 + 9 * scale) * smooth(e / 0.5) * (0.5 + 0.5 * Math.min(relief, 2.0))
                            : (10 + 27 * scale) * Math.pow(e, 1.1);
                    double ranges = relief * 12 * s.hills() * smooth(e / 0.35)
                            * Math.min(1.0, radius / 60.0);
                    // v3: hills flatten where erosion is high
                    if (settings.terrainVersion >= 3) ranges *= 1.0 - 0.6 * smooth((s.erosion() - 0.05) / 0.5);
                    double crest = 0;
                    double strength = settings.mountainStrength / 100.0;
                    // small satellites get no mountains
                    if (strength > 0 && (shape != Shape.SATELLITE || radius >= 24)) {
                        double broad = s.broad();
                        // ridge is non-zero only where |peaks| < 0.3, and reaches 1 at peaks = 0.
                        double ridge = Math.max(0, (1 - Math.abs(s.peaks()) - 0.7) / 0.3);
                        crest = terracePlateau ? strength * (26 * Math.pow(Math.max(0, broad), 1.4) + 48 * Math.pow(ridge, 2.2))
                                * smooth((e - 0.25) / 0.5) * Math.min(1.0, radius / 110.0)
                                : strength * (34 * Math.pow(Math.max(0, broad), 1.4) + 80 * Math.pow(ridge, 2.2))
                                * smooth((e - 0.15) / 0.5) * Math.min(1.0, radius / 90.0);
                        // v3: mountains fade out where erosion is high
                        if (settings.terrainVersion >= 3) crest *= 1.0 - smooth((s.erosion() + 0.45) / 0.4);
                        if (shape == Shape.BOWL) crest *= 0.3;
                        if (shape == Shape.SATELLITE) crest *= 0.6;
                    }
                    // the surface drops up to 14 blocks toward the coast (5 toward a chasm)
                    double skirt = 14 * (1 - smooth(coastDist / 20));
                    if (coastToChasm < Double.MAX_VALUE) skirt = Math.max(skirt, 5 * (1 - smooth(coastToChasm / 8)));
                    double h = surf + plateau + ranges + crest - skirt;
                    if (shape == Shape.BOWL) {
                        // crater rim and a sunken basin
                        h += 10 * Math.exp(-sq((e - 0.25) / 0.12)) - 22 * smooth((e - 0.35) / 0.45);
                    } else if (shape == Shape.TERRACE) {
                        // Snaps the height above the base down to 6-block steps: a rise of 17
                        // becomes 12.
                        h = surf + Math.floor((h - surf) / 6) * 6;
                    }
                    // lake islands: a shore ring above the water, a thin beach at the level, then the lake floor
                    if (!Double.isNaN(lakeLevel)) {
                        if (e < LAKE_EDGE) {
                            double t2 = smooth((e - 0.18) / 0.12);
                            // The shore ring never drops below 2.5 blocks over the water. Between
                            // interior 0.18 and 0.3 it is pulled toward that height.
                            h = Math.max(h + (lakeLevel + 2.5 - h) * t2, lakeLevel + 2.5);
                        } else if (e < LAKE_EDGE + LAKE_BEACH) {
                            // A flat beach half a block above the water, for interior 0.3 to
                            // 0.335.
                            h = lakeLevel + 0.5;
                        } else {
                            double inward = e - LAKE_EDGE - LAKE_BEACH;
                            if (settings.lakeDepthMin < 0) {
                                // fixed depth scaled by island size
                                double lakeDepth = 10 + 20 * Math.min(1.0, radius / 150.0);
                                h = Math.min(h, lakeLevel - 2 - lakeDepth * smooth(inward / 0.30));
                            } else {
                                // depth between the configured bounds, varied by lakeFloorVariety
                                double v = owner.lakeFloorVariety(px, pz, s);
                                double lakeDepth = settings.lakeDepthMin + (settings.lakeDepthMax - settings.lakeDepthMin) * v;
                                double lakeFloor = lakeLevel - 1 - lakeDepth * smooth(inward / 0.22);
                                // A shallow patch leaves ground at level + 0.5. isLakeWater then
                                // sees ground at the level and reports no open water there.
                                if (v < 0.06 && inward > 0.08) lakeFloor = lakeLevel + 0.5; // shallow patch
                                h = Math.min(h, lakeFloor);
                            }
                        }
                    }
                    h = Math.min(h, owner.topY);

                    double keepRidge = 1 - Math.abs(s.ridges());
                    double depth;
                    if (settings.terrainVersion >= 4) {
                        // v4 undersides: a smooth bowl plus seeded downward cones
                        double jag = settings.jaggedUndersides / 100.0;
                        // Higher jaggedness flattens the smooth bowl and adds more cone drop, both
                        // in proportion to thickness.
                        depth = thickness * (0.12 + (0.88 - 0.45 * Math.min(1.0, jag)) * Math.pow(e, 0.8)) * (0.85 + 0.3 * keepRidge)
                                + jag * thickness * 0.75 * Math.pow(e, 0.45) * owner.undersideCones(px, pz);
                        depth *= depthFactor;
                    } else {
                        // earlier undersides: ridge noise spikes
                        double spikes = 40 * sq(Math.max(0, (keepRidge - 0.55) / 0.45)) * e
                                * Math.min(1.0, radius / 80.0);
                        depth = thickness * (0.12 + 0.88 * Math.pow(e, 0.75)) * (0.78 + 0.32 * keepRidge) + spikes;
                    }
                    double bottom = Math.max(surf - depth, -62);
                    // Caps the underside 3 blocks below the top even where the depth would come
                    // out smaller.
                    bottom = Math.min(bottom, h - 3); // keep at least a 3-block shell
                    out[0] = h;
                    out[1] = bottom;
                    out[2] = e;
                    return true;
                }
    }

    // ------------------------------------------------------------------ structure-island sites

    /** Ground of a structure site at a column into {top, bottom, interior}; false outside its footprint. */
    private boolean siteInterval(SiteIsland site, int x, int z, Sample sample, double[] out) {
        // Works in the site's frame, relative to its centre.
        double dx = x - site.centerX, dz = z - site.centerZ;
        double r = Math.sqrt(dx * dx + dz * dz);
        if (r > site.reach) return false;
        double f = site.footprint(dx, dz, r, sample.shore());
        // Columns whose footprint gives no positive gain are outside the site's ground.
        double g = FOOTPRINT_GAIN * f - CHARACTER_OFFSET;
        if (g <= 0) return false;
        // Interior saturates to 1 once the gain reaches 0.45.
        double e = Math.min(1.0, g / 0.45);
        double center = site.centerY(dx, dz, r, sample.shore());
        double relief = settings.terrainRelief / 100.0;
        double hills = relief * 12 * sample.hills() * smooth(e / 0.35) * 0.7;
        // Inside the superellipse, centerY already subtracted this same gain, so the top sits at
        // surfaceY plus hills. Outside, the gain falls off and the top slopes down to the
        // reference height.
        double top = Math.min(center + g / SLOPE_ABOVE + hills, topY);
        double ridged = 1 - Math.abs(sample.ridges());
        double bottom;
        if (settings.terrainVersion >= 4) {
            double jag = settings.jaggedUndersides / 100.0;
            // The same gain sets the underside depth through slopeBelow. At version 4 or later
            // that depth is softened by up to 25 % and cones are added.
            bottom = center - g / slopeBelow * (1 - 0.25 * Math.min(1.0, jag))
                    - jag * settings.maxThickness * 0.55 * Math.pow(e, 0.45) * undersideCones(x, z);
        } else {
            double spikes = 40 * sq(Math.max(0, (ridged - 0.55) / 0.45)) * e;
            bottom = center - g / slopeBelow - spikes;
        }
        bottom = Math.max(bottom, -62);
        out[0] = top;
        out[1] = Math.min(bottom, top - 3);
        out[2] = e;
        return true;
    }

    /** Structure sites whose reach touches the 128-block tile holding ({@code x},{@code z}). */
    private List<SiteIsland> structureIslands(int x, int z) {
        Structures st = structures();
        // Site tiles are 128 blocks, unlike the 64-block island tiles.
        int ti = Math.floorDiv(x, 128), tj = Math.floorDiv(z, 128);
        long key = ((long) ti << 32) ^ (tj & 0xFFFFFFFFL);
        List<SiteIsland> list = tiles.get(key);
        if (list == null) {
            if (tiles.size() > 65536) tiles.clear();
            // Built even for an incomplete snapshot; only storing it depends on completeness.
            list = computeTile(st, ti, tj);
            // A tile of an incomplete snapshot is not kept, so its ring sites come once it loads.
            List<SiteIsland> existing = st.complete ? tiles.putIfAbsent(key, list) : null;
            if (existing != null) list = existing;
        }
        return list;
    }

    /** Highest natural island top at a column, or NaN. */
    private double naturalTop(int x, int z) {
        double best = Double.NaN;
        for (double[] interval : naturalIntervals(x, z)) {
            // NaN means no natural island covers the column.
            if (Double.isNaN(best) || interval[0] > best) best = interval[0];
        }
        return best;
    }

    /**
     * Sentinel meaning no spawn ground is needed; compared by identity in computeTile.
     */
    private static final SiteIsland NO_SPAWN_GROUND = SiteIsland.create(0, 0, 24, 24, 100, 0.0041, 1L);
    /**
     * When set, each computed site is recorded as a text line giving id, chunk, anchor, radius and
     * outcome.
     */
    static volatile Queue<String> debugSites;

    private boolean naturalGroundAtSpawn() {
        // Samples a 3×3 grid 4 blocks apart around the origin. All nine columns need natural
        // ground.
        for (int dx = -4; dx <= 4; dx += 4) {
            for (int dz = -4; dz <= 4; dz += 4) {
                if (naturalIntervals(dx, dz).isEmpty()) return false;
            }
        }
        return true;
    }

    /** Ground under spawn, or {@link #NO_SPAWN_GROUND} when a random spawn island already covers it. */
    private SiteIsland spawnIsland() {
        SiteIsland island = spawnIsland;
        if (island == null) {
            if (settings.randomSpawnIsland && naturalGroundAtSpawn()) {
                spawnIsland = NO_SPAWN_GROUND;
                return NO_SPAWN_GROUND;
            }
            double surface = naturalTop(0, 0);
            if (Double.isNaN(surface)) surface = (settings.minIslandY + settings.maxIslandY) / 2.0;
            // Clamps the spawn surface between 8 blocks above the ocean (or Y −24 without an
            // ocean) and 40 blocks under topY.
            surface = Math.max(settings.oceanEnabled ? settings.oceanLevel + 8 : -24.0, Math.min(topY - 40, surface));
            island = SiteIsland.create(0, 0, 40, 40, surface, slopeBelow, hash(seed ^ 0x5BA3L, 0, 0));
            spawnIsland = island;
        }
        return island;
    }

    private List<SiteIsland> computeTile(Structures st, int ti, int tj) {
        int size = 128;
        int x0 = ti * size, z0 = tj * size, x1 = x0 + size - 1, z1 = z0 + size - 1;
        java.util.ArrayList<SiteIsland> out = new java.util.ArrayList<>(2);
        SiteIsland spawn = spawnIsland();
        // Closest point of the tile to the origin, so the spawn site is listed only in tiles
        // within its reach.
        double sx = Math.max(x0, Math.min(x1, 0)), sz = Math.max(z0, Math.min(z1, 0));
        if (spawn != NO_SPAWN_GROUND && Math.hypot(sx, sz) <= spawn.reach) out.add(spawn);
        for (int s = 0; st.enabled && s < st.sets.size(); s++) {
            SetInfo set = st.sets.get(s);
            if (set.ring != null) {
                for (int n = 0; n < set.ring.size(); n++) {
                    ChunkPos c = set.ring.get(n);
                    // A cheap pre-filter against the set's widest possible reach, before the site
                    // is computed.
                    double cx = c.getMiddleBlockX(), cz = c.getMiddleBlockZ();
                    if (Math.hypot(Math.max(x0, Math.min(x1, cx)) - cx, Math.max(z0, Math.min(z1, cz)) - cz)
                            > set.maxReach) continue;
                    SiteIsland island = structureSite(st, s, n, Integer.MIN_VALUE);
                    if (island == SiteIsland.NONE) continue;
                    double nx = Math.max(x0, Math.min(x1, island.centerX)), nz = Math.max(z0, Math.min(z1, island.centerZ));
                    // The final filter uses the site's actual centre and reach.
                    if (Math.hypot(nx - island.centerX, nz - island.centerZ) <= island.reach) out.add(island);
                }
            } else {
                // Regions are spacing chunks wide, i.e. spacing·16 blocks. The scan covers every
                // region whose site could reach the tile.
                int regionBlocks = set.spacing * 16;
                int reach = set.maxReach;
                int ri0 = Math.floorDiv(x0 - reach, regionBlocks), ri1 = Math.floorDiv(x1 + reach, regionBlocks);
                int rj0 = Math.floorDiv(z0 - reach, regionBlocks), rj1 = Math.floorDiv(z1 + reach, regionBlocks);
                for (int ri = ri0; ri <= ri1; ri++) {
                    for (int rj = rj0; rj <= rj1; rj++) {
                        SiteIsland island = structureSite(st, s, ri, rj);
                        if (island == SiteIsland.NONE) continue;
                        double nx = Math.max(x0, Math.min(x1, island.centerX)), nz = Math.max(z0, Math.min(z1, island.centerZ));
                        if (Math.hypot(nx - island.centerX, nz - island.centerZ) <= island.reach) out.add(island);
                    }
                }
            }
        }
        return out.isEmpty() ? List.of() : List.copyOf(out);
    }

    /** Cached site of one placement region; {@code rj == Integer.MIN_VALUE} means ring index {@code ri}. */
    private SiteIsland structureSite(Structures st, int setIndex, int ri, int rj) {
        // Set index in the top bits, then 26 bits each of the masked region indices. For ring sets
        // ri carries the ring index.
        long key = ((long) setIndex << 52) ^ ((ri & 0x3FFFFFFL) << 26) ^ (rj & 0x3FFFFFFL);
        // An incomplete snapshot lacks the ring sets, so its set indices differ: it shares no sites.
        SiteIsland island = st.complete ? structureSites.get(key) : null;
        if (island == null) {
            if (structureSites.size() > 65536) structureSites.clear();
            SetInfo set = st.sets.get(setIndex);
            // Ring sets take the listed chunk directly; spread sets ask the placement for the
            // region's chunk.
            island = rj == Integer.MIN_VALUE ? computeSiteAt(st, set, set.ring.get(ri))
                    : computeStructureSite(st, set, ri, rj);
            SiteIsland existing = st.complete ? structureSites.putIfAbsent(key, island) : null;
            if (existing != null) island = existing;
        }
        return island;
    }

    private SiteIsland computeStructureSite(Structures st, SetInfo set, int ri, int rj) {
        // Region indices are converted back to chunk coordinates by multiplying by the placement
        // spacing.
        ChunkPos chunk = set.placement.getPotentialStructureChunk(seed, ri * set.spacing, rj * set.spacing);
        // Region candidates that fail the placement's extra chunk restrictions, or fall inside
        // another set's exclusion zone, get no site.
        if (!set.placement.applyAdditionalChunkRestrictions(chunk.x, chunk.z, seed)) return SiteIsland.NONE;
        if (set.exclusion != null && set.exclusion.excludes(seed, chunk)) return SiteIsland.NONE;
        return computeSiteAt(st, set, chunk);
    }

    /**
     * Picks the set's structure for this chunk like vanilla's weighted draw and, when it needs ground
     * that the natural islands don't already provide, creates a site island under it.
     */
    private SiteIsland computeSiteAt(Structures st, SetInfo set, ChunkPos chunk) {
        int midX = chunk.getMiddleBlockX(), midZ = chunk.getMiddleBlockZ();
        long h = hash(seed ^ 0x7F4A7C15L, chunk.x, chunk.z);
        double surfaceY = naturalTop(midX, midZ);
        // Without natural ground at the chunk middle, the height is drawn like an island height,
        // 10 blocks up.
        if (Double.isNaN(surfaceY)) surfaceY = pickY(h) + 10;
        double floor = settings.oceanEnabled ? settings.oceanLevel + 8 : -24.0;
        surfaceY = Math.max(floor, Math.min(topY - 40, surfaceY));

        java.util.ArrayList<Entry> remaining = new java.util.ArrayList<>(set.entries);
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        // Seeded from the world seed and chunk, so the draw is the same on every run for the same
        // chunk.
        random.setLargeFeatureSeed(seed, chunk.x, chunk.z);
        int total = 0;
        for (Entry e : remaining) total += e.weight();
        Entry chosen = null;
        while (!remaining.isEmpty() && total > 0) {
            // Weighted pick: subtract weights until the roll goes negative. With weights 3 and 1,
            // a roll of 2 picks the first entry, a roll of 3 the second.
            int roll = random.nextInt(total);
            int k = 0;
            for (Entry e : remaining) {
                roll -= e.weight();
                if (roll < 0) break;
                k++;
            }
            Entry picked = remaining.get(k);
            // An entry without island-surface behaviour ends the draw with nothing chosen, so no
            // site is made.
            if (picked.surface() == null) break;
            int ax = picked.surface().anchorCorner() ? chunk.getMinBlockX() : midX;
            int az = picked.surface().anchorCorner() ? chunk.getMinBlockZ() : midZ;
            if (st.biomeAllows(picked, ax, (int) surfaceY, az)) {
                chosen = picked;
                break;
            }
            // An entry rejected by biome is removed from the draw and the draw repeats with the
            // rest.
            remaining.remove(k);
            total -= picked.weight();
        }
        if (chosen == null || !chosen.surface().needsGround()) return SiteIsland.NONE;
        if (!chosen.surface().rollsSkyChance(settings, seed, chunk.x, chunk.z)) return SiteIsland.NONE;

        int ax = chosen.surface().anchorCorner() ? chunk.getMinBlockX() : midX;
        int az = chosen.surface().anchorCorner() ? chunk.getMinBlockZ() : midZ;
        int r = chosen.surface().islandRadius(settings) + STRUCTURE_MARGIN;
        boolean buried = chosen.surface().buryDepth() > 0;
        // Buried structures are raised to at least Y 98, still capped 40 blocks under topY, and
        // always get new ground.
        if (buried) surfaceY = Math.min(topY - 40, Math.max(surfaceY, 98.0));
        // natural ground supports the site when every sampled column has a thick interval near the surface
        boolean supported = !buried;
        // Samples every 16 blocks, clamped so the last sample falls on +r. Example: r = 30 samples
        // at −30, −14, 2, 18 and 30 on each axis, 25 columns in all.
        for (int dx = -r; dx <= r + 15 && supported; dx += 16) {
            for (int dz = -r; dz <= r + 15 && supported; dz += 16) {
                boolean ok = false;
                for (double[] interval : naturalIntervals(ax + Math.min(dx, r), az + Math.min(dz, r))) {
                    // Support means a natural top within 12 blocks of the site surface, with at
                    // least 12 blocks of ground under it.
                    if (Math.abs(interval[0] - surfaceY) <= 12 && interval[0] - interval[1] >= 12) ok = true;
                }
                if (!ok) {
                    supported = false;
                    break;
                }
            }
        }
        // With cluster-only structures, an unsupported random-spread site away from any cluster
        // gets no ground. Ring sites are never dropped this way.
        boolean dropped = !supported && settings.structuresOnClustersOnly && set.ring == null && !onCluster(ax, az);
        Queue<String> debug = debugSites;
        if (debug != null) {
            debug.add(chosen.id() + " " + chunk.x + " " + chunk.z + " " + ax + " " + az + " "
                    + chosen.surface().islandRadius(settings) + " "
                    + (supported ? "existing" : dropped ? "dropped" : "new"));
        }
        if (!supported && !dropped) {
            AetherialRealms.LOGGER.debug("Structure {} at chunk {} gets island ground at {}, {} (surface Y {})",
                    chosen.id(), chunk, ax, az, (int) surfaceY);
            // Both half-axes are the structure radius plus margin; SiteIsland.create then scales
            // them by the cube root of 2.
            return SiteIsland.create(ax, az, r, r, surfaceY, slopeBelow, mix(h ^ 9L));
        }
        return SiteIsland.NONE;
    }

    /** The structure rules, loaded once; an incomplete snapshot is retried on the next call. */
    private Structures structures() {
        Structures st = structures;
        if (st == null) {
            synchronized (this) {
                st = structures;
                if (st == null) {
                    // An instance built without a server falls back to whichever server is running
                    // at the call.
                    st = Structures.load(this, owner != null ? owner : ServerLifecycleHooks.getCurrentServer());
                    // Only complete snapshots are kept. An incomplete one is returned once, and
                    // the next call loads again.
                    if (st.complete) structures = st;
                }
            }
        }
        return st;
    }

    void setStructuresForTesting(Structures st) {
        structures = st;
    }

    record Entry(String id, Structure structure, IslandSurfaceStructure surface, int weight) {}

    /** A placement's exclusion zone: no site within {@code chunks} chunks of another set's start. */
    static final class Exclusion {
        final net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement other;
        final int chunks;

        Exclusion(net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement other,
                  int chunks) {
            this.other = other;
            this.chunks = chunks;
        }

        /**
         * Scans the other set's regions covering this chunk ± chunks. It reports true when any
         * candidate start lies within that square and passes the other placement's restrictions.
         */
        boolean excludes(long seed, ChunkPos chunk) {
            int spacing = other.spacing();
            int ri0 = Math.floorDiv(chunk.x - chunks, spacing);
            int ri1 = Math.floorDiv(chunk.x + chunks, spacing);
            int rj0 = Math.floorDiv(chunk.z - chunks, spacing);
            int rj1 = Math.floorDiv(chunk.z + chunks, spacing);
            for (int ri = ri0; ri <= ri1; ri++) for (int rj = rj0; rj <= rj1; rj++) {
                ChunkPos cand = other.getPotentialStructureChunk(seed, ri * spacing, rj * spacing);
                if (Math.abs(cand.x - chunk.x) <= chunks && Math.abs(cand.z - chunk.z) <= chunks
                        && other.applyAdditionalChunkRestrictions(cand.x, cand.z, seed)) return true;
            }
            return false;
        }
    }

    static final class SetInfo {
        final String id;
        final net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement placement;
        /** Placement spacing in chunks; 1 for ring sets. */
        final int spacing;
        final List<Entry> entries;
        final Exclusion exclusion;
        final int maxReach;
        /** Ring positions for concentric-ring sets; null for random-spread sets. */
        final List<ChunkPos> ring;

        SetInfo(String id, net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement placement,
                List<Entry> entries, Exclusion exclusion) {
            this(id, placement, entries, exclusion, null);
        }

        SetInfo(String id, net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement placement,
                List<Entry> entries, Exclusion exclusion, List<ChunkPos> ring) {
            this.id = id;
            this.placement = placement;
            this.ring = ring;
            // Ring sets have no placement and use spacing 1.
            this.spacing = placement == null ? 1 : Math.max(1, placement.spacing());
            this.entries = entries;
            this.exclusion = exclusion;
            int maxRadius = 16;
            // Starts from 16, so a set whose entries report smaller radii still gets that minimum
            // reach.
            for (Entry e : entries) if (e.surface != null) maxRadius = Math.max(maxRadius, e.surface.islandRadiusMax());
            // reach of the widest site any entry of this set can produce
            double semi = (maxRadius + STRUCTURE_MARGIN) * Math.cbrt(2.0);
            // Accounts for create's cube-root-of-2 scale and the 35 % stretch. Radius 16 gives
            // semi ≈ 35.3 and a reach of about 264.6, so maxReach is 296.
            this.maxReach = (int) SiteIsland.reachFor(semi * 1.35, semi * 1.35) + 32;
        }
    }

    interface BiomeCheck {
        boolean allows(Entry entry, int x, int y, int z);
    }

    /** Snapshot of the overworld structure sets whose structures need island ground. */
    static final class Structures {
        /**
         * Disabled snapshot: no sets, every biome refused. complete stays true, so structures()
         * keeps it.
         */
        static final Structures DISABLED = new Structures(false, List.of(), (entry, x, y, z) -> false);
        final boolean enabled;
        final List<SetInfo> sets;
        final BiomeCheck biomes;
        /** False when ring positions were not available yet; such a snapshot is not kept. */
        boolean complete = true;

        Structures(boolean enabled, List<SetInfo> sets, BiomeCheck biomes) {
            this.enabled = enabled;
            this.sets = sets;
            this.biomes = biomes;
        }

        boolean biomeAllows(Entry entry, int x, int y, int z) {
            return biomes.allows(entry, x, y, z);
        }

        /** Loads the rules from a running server; every failure degrades to {@link #DISABLED}. */
        static Structures load(ArchipelagoWorld world, MinecraftServer server) {
            // Returns the disabled snapshot when custom placement rules are off, when no server is
            // running, when the overworld is not an archipelago generator, and on any runtime
            // failure. All of these are cached as complete.
            if (!world.settings.customPlacementRules) return DISABLED;
            if (server == null) {
                AetherialRealms.LOGGER.warn("Overworld structure islands disabled: no running server");
                return DISABLED;
            }
            try {
                RegistryAccess.Frozen access = server.registryAccess();
                LevelStem stem = access.registryOrThrow(Registries.LEVEL_STEM).get(LevelStem.OVERWORLD);
                if (stem == null || !(stem.generator() instanceof NoiseBasedChunkGenerator generator)
                        || !IslandSurfaceStructure.isArchipelago(generator)) {
                    return DISABLED;
                }
                Holder<NoiseGeneratorSettings> noiseSettings = generator.generatorSettings();
                // Built from the overworld's own noise settings and this world's seed, so biome
                // checks sample the same climate noise.
                RandomState state = RandomState.create(noiseSettings.value(),
                        access.lookupOrThrow(Registries.NOISE), world.seed);
                Registry<StructureSet> setRegistry = access.registryOrThrow(Registries.STRUCTURE_SET);
                RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
                java.util.ArrayList<SetInfo> sets = new java.util.ArrayList<>();
                boolean incomplete = false;
                for (Map.Entry<ResourceKey<StructureSet>, StructureSet> e : setRegistry.entrySet()) {
                    StructureSet set = e.getValue();
                    java.util.ArrayList<Entry> entries = new java.util.ArrayList<>();
                    boolean any = false;
                    for (StructureSet.StructureSelectionEntry entry : set.structures()) {
                        Structure structure = entry.structure().value();
                        IslandSurfaceStructure surface = structure instanceof IslandSurfaceStructure s ? s : null;
                        // A set is kept only if at least one of its entries needs island ground;
                        // all of its entries are kept so the weighted draw stays intact.
                        any |= surface != null && surface.needsGround();
                        entries.add(new Entry(entry.structure().unwrapKey().map(k -> k.location().toString()).orElse("?"),
                                structure, surface, entry.weight()));
                    }
                    if (!any) continue;
                    if (set.placement() instanceof RandomSpreadStructurePlacement spread) {
                        sets.add(new SetInfo(e.getKey().location().toString(), spread, List.copyOf(entries),
                                exclusionOf(spread, ops, setRegistry)));
                        continue;
                    }
                    if (set.placement() instanceof ConcentricRingsStructurePlacement rings) {
                        // Ring positions come from the overworld's generator state; a null result
                        // marks the snapshot incomplete.
                        List<ChunkPos> starts = ringStarts(server, rings);
                        if (starts == null) {
                            AetherialRealms.LOGGER.debug("No ring positions yet for {}", e.getKey().location());
                            incomplete = true;
                            continue;
                        }
                        sets.add(new SetInfo(e.getKey().location().toString(), null, List.copyOf(entries), null,
                                List.copyOf(starts)));
                    }
                }
                if (!incomplete) {
                    AetherialRealms.LOGGER.info("Overworld structure islands: {} structure sets", sets.size());
                }
                BiomeSource biomeSource = generator.getBiomeSource();
                Climate.Sampler sampler = state.sampler();
                Structures loaded = new Structures(true, List.copyOf(sets),
                        (candidate, x, y, z) -> candidate.surface().anyBiome(generator) || candidate.structure().biomes()
                                .contains(stableBiome(biomeSource, sampler, x, y, z)));
                loaded.complete = !incomplete;
                return loaded;
            } catch (RuntimeException ex) {
                AetherialRealms.LOGGER.error("Overworld structure islands disabled", ex);
                return DISABLED;
            }
        }

        private static List<ChunkPos> ringStarts(MinecraftServer server, ConcentricRingsStructurePlacement rings) {
            ServerLevel overworld = server.overworld();
            if (overworld == null) return null;
            return overworld.getChunkSource().getGeneratorState().getRingPositionsFor(rings);
        }

        private static final Climate.TargetPoint ORIGIN = Climate.target(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);

        /** Biome at a block position from the climate sampler alone. */
        static Holder<Biome> stableBiome(BiomeSource source, Climate.Sampler sampler, int x, int y, int z) {
            // Block coordinates are converted to quart coordinates, the resolution at which biomes
            // are stored.
            int qx = QuartPos.fromBlock(x);
            int qy = QuartPos.fromBlock(y);
            int qz = QuartPos.fromBlock(z);
            if (source instanceof MultiNoiseBiomeSource multi) {
                multi.getNoiseBiome(ORIGIN);
                return multi.getNoiseBiome(sampler.sample(qx, qy, qz));
            }
            // Other biome sources get the climate sampler directly.
            return source.getNoiseBiome(qx, qy, qz, sampler);
        }

        /** The placement's exclusion zone, read back through the placement codec; null if it has none. */
        private static Exclusion exclusionOf(RandomSpreadStructurePlacement placement, RegistryOps<JsonElement> ops,
                                             Registry<StructureSet> sets) {
            // The placement is encoded back to JSON so its exclusion zone can be read; a failed
            // encode means no exclusion.
            JsonElement json = StructurePlacement.CODEC.encodeStart(ops, placement).result().orElse(null);
            if (json == null || !json.isJsonObject()) return null;
            JsonObject zone = json.getAsJsonObject().getAsJsonObject("exclusion_zone");
            if (zone == null) return null;
            StructureSet other = sets.get(ResourceLocation.parse(zone.get("other_set").getAsString()));
            if (other != null && other.placement() instanceof RandomSpreadStructurePlacement otherSpread) {
                // Only an exclusion against another random-spread set is honoured; any other kind
                // is ignored.
                return new Exclusion(otherSpread, zone.get("chunk_count").getAsInt());
            }
            return null;
        }
    }

    /**
     * Ground created under one structure site: a noisy superellipse footprint whose surface sits at
     * {@code surfaceY} and whose underside slopes down with {@code slopeBelow}.
     */
    static final class SiteIsland {
        /** Footprint at the coast of the superellipse. */
        static final double CORE_EDGE_FOOTPRINT = 0.3;

        /** Upper bound of the footprint at the center. */
        static final double MAX_CORE_FOOTPRINT = 0.46;

        /** Footprint one coast distance outside the superellipse. */
        private static final double EDGE_FOOTPRINT = 0.13;

        /** Base coast width (blocks) outside the superellipse. */
        private static final double COAST_SKIRT = 48.0;

        /**
         * Bounds on the coast width from coastDistance; COAST_MAX also sets part of reachFor.
         */
        private static final double COAST_MIN = 12.0;
        private static final double COAST_MAX = 120.0;

        /** Distance (blocks) past the coast over which the elevation weight fades to 0. */
        private static final double ELEVATION_FADE = 64.0;

        /**
         * Superellipse exponent: 3 gives a shape between a circle and a rounded square.
         */
        private static final double EXPONENT = 3.0;
        /**
         * maxFootprint is limited so the underside at the centre stays above this height.
         */
        private static final double MIN_UNDERSIDE_Y = -52.0;
        /**
         * Sentinel for no site; compared by identity in computeTile and structureSite.
         */
        static final SiteIsland NONE = new SiteIsland(0, 0, 24, 24, 100, 0.0041, 0L);

        final double centerX, centerZ;

        /** Superellipse semi-axes (at least 24, one axis stretched up to 35%). */
        final double semiX, semiZ;
        final double surfaceY;
        final double maxFootprint;
        final double reach;

        final double phaseA, phaseB, phaseC, phaseD;

        static SiteIsland create(double x, double z, double halfX, double halfZ, double surfaceY,
                             double slopeBelow, long hash) {
            // axes scaled by the cube root of 2
            double scale = Math.cbrt(2.0);
            // Example: half-axes of 40 become about 50.4 before the random stretch.
            return new SiteIsland(x, z, halfX * scale, halfZ * scale, surfaceY, slopeBelow, hash);
        }

        /** Farthest distance from the center at which the site can still produce ground. */
        static double reachFor(double semiX, double semiZ) {
            // Lobes divide the norm by at most 1 + 0.55·1.15 ≈ 1.63, so 1.65 semi-axes cover the
            // widest bulge. Coast width and fade are added on top.
            return Math.max(semiX, semiZ) * 1.65
                    + COAST_MAX + ELEVATION_FADE + 2;
        }

        private SiteIsland(double x, double z, double halfX, double halfZ, double surfaceY,
                          double slopeBelow, long hash) {
            double stretch = 1 + 0.35 * unit(mix(hash ^ 0x9E3779B97F4A7C15L));
            // The low hash bit picks which axis gets the 1–1.35× stretch.
            boolean elongateX = (hash & 1) == 0;
            this.centerX = x;
            this.centerZ = z;
            this.semiX = Math.max(24, halfX) * (elongateX ? stretch : 1);
            this.semiZ = Math.max(24, halfZ) * (elongateX ? 1 : stretch);
            this.surfaceY = surfaceY;
            // limit the central footprint so the underside stays above MIN_UNDERSIDE_Y
            double room = surfaceY - MIN_UNDERSIDE_Y;
            // Example: surface 100 and slopeBelow 0.0041 give room 152 over (74.1 + 243.9), about
            // 0.478. That is below gain(0.46) = 0.519, so maxFootprint = (0.478 + 0.24) / 1.65 ≈
            // 0.435.
            double gMax = Math.min(gain(MAX_CORE_FOOTPRINT), room / (1 / SLOPE_ABOVE + 1 / slopeBelow));
            this.maxFootprint = Math.max(0.32, (gMax + CHARACTER_OFFSET) / FOOTPRINT_GAIN);
            this.reach = reachFor(this.semiX, this.semiZ);
            this.phaseA = unit(hash) * Math.PI * 2;
            this.phaseB = unit(mix(hash ^ 0x632BE59BD9B4E019L)) * Math.PI * 2;
            this.phaseC = unit(mix(hash ^ 0xA0761D6478BD642FL)) * Math.PI * 2;
            this.phaseD = unit(mix(hash ^ 0xD1B54A32D192ED03L)) * Math.PI * 2;
        }

        private static double gain(double footprint) {
            return FOOTPRINT_GAIN * footprint - CHARACTER_OFFSET;
        }

        private double lobes(double theta) {
            return 0.4 * Math.sin(2 * theta + phaseD) + 0.35 * Math.sin(3 * theta + phaseA)
                    + 0.25 * Math.sin(5 * theta + phaseB) + 0.15 * Math.sin(9 * theta + phaseC);
        }

        /** Superellipse norm (1 on the coast), widened where the lobes bulge outward. */
        private double norm(double dx, double dz, double theta) {
            double inner = Math.pow(Math.abs(dx) / semiX, EXPONENT) + Math.pow(Math.abs(dz) / semiZ, EXPONENT);
            // The norm is 1 on the coast. Positive lobes lower it, pushing the coast outward.
            return Math.pow(inner, 1 / EXPONENT) / (1 + 0.55 * Math.max(0, lobes(theta)));
        }

        /** Coast width at this angle, clamped to [COAST_MIN, COAST_MAX]. */
        private double coastDistance(double theta, double shore) {
            // Example: shore 0 with lobes 0 gives 48 blocks; the result stays within 12–120.
            double coast = COAST_SKIRT * (1 + 0.75 * lobes(theta + 0.7) + 0.6 * shore);
            return Math.max(COAST_MIN, Math.min(COAST_MAX, coast));
        }

        /** Footprint at this column: above CORE_EDGE_FOOTPRINT inside the superellipse, falling off outside. */
        double footprint(double dx, double dz, double horizontal, double shore) {
            double theta = Math.atan2(dz, dx);
            double n = horizontal < 1e-6 ? 0 : norm(dx, dz, theta);
            if (n <= 1) {
                double solid = 1 - n * n;
                double slope = 0.7 + 0.18 * Math.sin(2 * theta + phaseD) + 0.12 * lobes(theta) + 0.2 * shore;
                // Falls from 1 at the centre to 0 at the coast, tilted by seeded angular noise and
                // shore noise.
                double e = Math.max(0, Math.min(1, Math.pow(solid, 0.75) * slope * 1.15));
                return CORE_EDGE_FOOTPRINT + (maxFootprint - CORE_EDGE_FOOTPRINT) * e;
            }
            // Along the ray from the centre, the coast lies at horizontal/n, so this is the
            // distance past the coast.
            double below = horizontal * (1 - 1 / n);
            double skirt = below / coastDistance(theta, shore);
            // Falls linearly from 0.3 at the coast to 0.13 one coast width out. Gain reaches 0 at
            // a footprint of about 0.145, roughly 0.91 coast widths out.
            return CORE_EDGE_FOOTPRINT - (CORE_EDGE_FOOTPRINT - EDGE_FOOTPRINT) * skirt;
        }

        /** Reference height at this column: the surface lowered by the footprint's gain over SLOPE_ABOVE. */
        double centerY(double dx, double dz, double horizontal, double shore) {
            double theta = Math.atan2(dz, dx);
            double n = horizontal < 1e-6 ? 0 : norm(dx, dz, theta);
            double footprint = n <= 1 ? footprint(dx, dz, horizontal, shore) : CORE_EDGE_FOOTPRINT;
            // Inside, this cancels the column's own gain in siteInterval. Outside, it holds at the
            // coast reference, 18.9 blocks under the surface.
            return surfaceY - gain(footprint) / SLOPE_ABOVE;
        }

        /** 1 inside the footprint and its coast, easing to 0 over ELEVATION_FADE blocks beyond. */
        double elevationWeight(double dx, double dz, double horizontal, double shore) {
            if (horizontal < 1e-6) return 1;
            double theta = Math.atan2(dz, dx);
            double n = norm(dx, dz, theta);
            if (n <= 1) return 1;
            // Weight stays 1 through the coast band and only starts fading beyond it.
            double beyond = horizontal * (1 - 1 / n) - coastDistance(theta, shore);
            if (beyond <= 0) return 1;
            double t = 1 - Math.min(1, beyond / ELEVATION_FADE);
            // Smoothstep of the remaining fraction, so the weight eases out over the 64 fade
            // blocks.
            return t * t * (3 - 2 * t);
        }
    }

    private static double smooth(double t) {
        // Clamped smoothstep: 0 at or below 0, 1 at or above 1, and 0.5 at 0.5.
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    private static double sq(double v) {
        return v * v;
    }

    static long hash(long seed, int i, int j) {
        // Combines seed and both grid indices through two multiplications and two mix rounds, so
        // neighbouring cells get unrelated hashes.
        return mix(mix(seed + i * -7046029254386353131L) + j * -4417276706812531889L);
    }

    static double unit(long hash) {
        // Keeps the top 53 bits and scales them into [0, 1); the result never reaches 1.
        return (hash >>> 11) * 0x1p-53;
    }

    /** SplitMix64 finalizer. */
    static long mix(long h) {
        h = (h ^ (h >>> 30)) * -4658895280553007687L;
        h = (h ^ (h >>> 27)) * -7723592293110705685L;
        return h ^ (h >>> 31);
    }
}
