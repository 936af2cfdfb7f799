package com.galnetec.aetherialrealms.worldgen;

import com.galnetec.aetherialrealms.AetherialRealms;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.structures.NetherFortressPieces;

/**
 * Decides whether a candidate of the nether_complexes structure set gets a generated island, and
 * supplies that island's shape to the noise fill.
 *
 * <p>Only fortresses and bastions do. Every other structure in the set is left alone.
 */
final class NetherStructureSites {

    // --- Island shape. -------------------------------------------------------------------------

    /** Scale of a footprint in {@link #gain}. */
    private static final double FOOTPRINT_GAIN = 1.65;
    /** Offset subtracted in {@link #gain}. */
    private static final double CHARACTER_OFFSET = 0.24;
    /** Field drop per block, turning a gain into a height above the island centre. */
    private static final double SLOPE_ABOVE = 0.0135;
    /** Field drop per block below the island centre. */
    private static final double SLOPE_BELOW = 0.0041;

    /** Footprint at an island's boundary. */
    static final double CORE_EDGE_FOOTPRINT = 0.3;
    /** Upper bound on an island's footprint at its core. */
    static final double MAX_CORE_FOOTPRINT = 0.46;
    /** Footprint an island falls to one coast width past its boundary. */
    private static final double EDGE_FOOTPRINT = 0.13;
    /** Smallest natural footprint, anywhere under a site, that lets the site use the existing terrain
     *  instead of a generated island. */
    private static final double NATURAL_SUPPORT_FOOTPRINT = 0.3;
    /** Largest spread of the natural centre height under a site that still counts as existing support. */
    private static final double NATURAL_MAX_CENTER_RANGE = 24.0;
    /** Margin grown around every structure piece's bounding box. */
    private static final int FOOTPRINT_MARGIN = 12;
    /** Base coast width past the footprint boundary, before variation. */
    private static final double COAST_SKIRT = 48.0;
    /** Clamps on the coast width. */
    private static final double COAST_MIN = 12.0;
    private static final double COAST_MAX = 120.0;
    /** Blocks past the coast over which the island's height fades back to the natural one. */
    private static final double ELEVATION_FADE = 64.0;
    /** Exponent of the super-ellipse footprint norm. */
    private static final double SHAPE_EXPONENT = 3.0;
    /** The generated island surface is clamped between these heights. */
    private static final double MIN_SURFACE_Y = 150.0;
    private static final double MAX_SURFACE_Y = 200.0;
    /** Lowest height an island's underside may reach; bounds its core footprint. */
    private static final double MIN_UNDERSIDE_Y = 18.0;

    /** Half-width of the square assumed to hold a bastion's layout, around its start chunk's corner. */
    private static final int BASTION_REACH = 88;

    private static final ResourceLocation NETHER_COMPLEXES = ResourceLocation.withDefaultNamespace("nether_complexes");

    private static final ConcurrentHashMap<Long, NetherStructureSites> BY_SEED = new ConcurrentHashMap<>();

    private final long seed;
    private final net.minecraft.server.MinecraftServer owner;

    /** Natural footprint; decides whether a site can use the existing terrain. */
    private final DensityFunction naturalFootprint;

    /** Natural centre height. */
    private final DensityFunction naturalCenterY;

    /** Normalized noise for the coast roughness. */
    private final DensityFunction edgeNoise;

    /** Decided sites keyed by packed (region-x, region-z); entries are immutable once built. */
    private final ConcurrentHashMap<Long, Site> sites = new ConcurrentHashMap<>();

    /** Server-bound placement read, loaded lazily on first use. */
    private volatile Placement placement;

    private NetherStructureSites(long seed, DensityFunction naturalFootprint, DensityFunction naturalCenterY, DensityFunction edgeNoise, net.minecraft.server.MinecraftServer owner) {
        this.seed = seed;
        this.owner = owner;

        this.naturalFootprint = naturalFootprint;
        this.naturalCenterY = naturalCenterY;
        this.edgeNoise = edgeNoise;
    }

    /** Tracks the server as well as the seed: a session reloaded on the same seed must not keep the
     *  previous session's islands. */
    static NetherStructureSites forSeed(long seed, DensityFunction naturalFootprint, DensityFunction naturalCenterY, DensityFunction edgeNoise) {
        net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        // compute() is atomic per seed. An instance is reused only for the identical server
        // object; any other server, or null, replaces it along with its cached sites and
        // placement.
        return BY_SEED.compute(seed, (key, existing) -> existing != null && existing.owner == server
                ? existing : new NetherStructureSites(seed, naturalFootprint, naturalCenterY, edgeNoise, server));
    }

    /**
     * The footprint field the fill evaluates: the natural value, raised to the strongest overlapping
     * site island's own footprint (Math.max, so nothing ever lowers the natural Nether).
     */
    double footprint(int x, int z, double natural) {
        Placement p = placement();
        if (!p.enabled) return natural;

        double result = natural;
        int region = p.spacing * 16;
        // floorDiv puts negative coordinates into region −1 rather than 0. A region spans spacing
        // × 16 blocks, for example 432 blocks for a spacing of 27.
        int regionX = Math.floorDiv(x, region), regionZ = Math.floorDiv(z, region);
        // Islands can reach into neighbouring regions, so the query covers the 3x3 neighbourhood.
        double edge = Double.NaN;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Island island = site(p, regionX + dx, regionZ + dz).generated;
                if (island == null) continue;
                double ex = x - island.centerX, ez = z - island.centerZ;
                double r = Math.sqrt(ex * ex + ez * ez);
                if (r > island.reach) continue;
                // The noise is sampled at most once per column, and only when some island is
                // within reach.
                if (Double.isNaN(edge)) edge = edgeNoise(x, z);
                double value = island.footprint(ex, ez, r, edge);
                // Max never lowers the natural value.
                if (value > result) result = value;
            }
        }
        return result;
    }

    /** The centre height the fill evaluates, pulled toward the heights of overlapping islands. */
    double centerY(int x, int z, double natural) {
        Placement p = placement();
        if (!p.enabled) return natural;

        int region = p.spacing * 16;
        int regionX = Math.floorDiv(x, region), regionZ = Math.floorDiv(z, region);
        // Blend every overlapping island's y by its own elevation weight, then pull the natural
        // height toward the blend by the strongest weight.
        double maxWeight = 0.0, weightSum = 0.0, weighted = 0.0;
        double edge = Double.NaN;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Island island = site(p, regionX + dx, regionZ + dz).generated;
                if (island == null) continue;
                double ex = x - island.centerX, ez = z - island.centerZ;
                double r = Math.sqrt(ex * ex + ez * ez);
                if (r > island.reach) continue;
                if (Double.isNaN(edge)) edge = edgeNoise(x, z);
                double weight = island.elevationWeight(ex, ez, r, edge);
                if (weight <= 0.0) continue;
                maxWeight = Math.max(maxWeight, weight);
                weightSum += weight;
                weighted += weight * island.centerY(ex, ez, r, edge);
            }
        }
        if (maxWeight <= 0.0) return natural;

        // weightSum is positive here, because only weights above zero are added. With natural 100,
        // siteY 140 and a max weight of 0.5, the result is 120.
        double siteY = weighted / weightSum;
        return natural + (siteY - natural) * maxWeight;
    }

    private double edgeNoise(int x, int z) {
        return this.edgeNoise.compute(new DensityFunction.SinglePointContext(x, 0, z));
    }

    /** The (possibly empty) site for a region, computed once and cached. */
    private Site site(Placement p, int regionX, int regionZ) {
        // Region X goes in the high 32 bits. Z is masked to the low 32 bits so that a negative Z
        // cannot sign-extend over the X half.
        long key = ((long) regionX << 32) ^ ((long) regionZ & 0xFFFFFFFFL);
        Site site = this.sites.get(key);
        if (site != null) return site;

        // Bounds the cache.
        if (this.sites.size() > 8192) this.sites.clear();

        site = computeSite(p, regionX, regionZ);
        // Two threads may compute the same region at once. The first one stored wins, and every
        // caller returns that one instance.
        Site raced = this.sites.putIfAbsent(key, site);
        return raced != null ? raced : site;
    }

    private Site computeSite(Placement p, int regionX, int regionZ) {
        ChunkPos candidate = p.placement.getPotentialStructureChunk(this.seed, regionX * p.spacing, regionZ * p.spacing);
        // A candidate that fails the placement's extra chunk restrictions holds no structure.
        if (!p.placement.applyAdditionalChunkRestrictions(candidate.x, candidate.z, this.seed)) return Site.NONE;

        // Replay the weighted structure pick, dropping entries whose chance roll fails.
        boolean fortress = false, bastion = false;
        List<Entry> remaining = new ArrayList<>(p.entries);
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureSeed(this.seed, candidate.x, candidate.z);
        int total = 0;
        for (Entry e : remaining) total += e.weight();
        // One roll per candidate is compared against both the fortress and bastion chances.
        int roll = IslandBoundStructure.candidateRoll(this.seed, candidate.x, candidate.z);
        while (!remaining.isEmpty() && total > 0) {
            int j = random.nextInt(total);
            int k = 0;
            for (Entry e : remaining) {
                j -= e.weight();
                if (j < 0) break;
                k++;
            }
            Entry picked = remaining.get(k);
            if (picked.kind() == Kind.FORTRESS) {
                if (roll < AetherialWorldSettings.active().fortressChance) {
                    fortress = true;
                    break;
                }
            } else {
                // Any other structure ends the replay with whichever flags are already set.
                if (picked.kind() != Kind.BASTION) break;
                if (roll < AetherialWorldSettings.active().bastionChance) {
                    bastion = true;
                    break;
                }
            }
            // A failed entry is removed and its weight subtracted before the next weighted roll.
            remaining.remove(k);
            total -= picked.weight();
        }
        if (!fortress && !bastion) return Site.NONE;

        List<BoundingBox> parts = new ArrayList<>();
        if (fortress) parts.addAll(fortressLayout(this.seed, candidate));
        if (bastion) {
            int sx = candidate.getMinBlockX(), sz = candidate.getMinBlockZ();
            // Only x and z of this box are read; y is 0. The square is 176 blocks wide, centred on
            // the start chunk's minimum corner.
            parts.add(new BoundingBox(sx - BASTION_REACH, 0, sz - BASTION_REACH, sx + BASTION_REACH, 0, sz + BASTION_REACH));
        }

        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BoundingBox box : parts) {
            minX = Math.min(minX, box.minX() - FOOTPRINT_MARGIN);
            minZ = Math.min(minZ, box.minZ() - FOOTPRINT_MARGIN);
            maxX = Math.max(maxX, box.maxX() + FOOTPRINT_MARGIN);
            maxZ = Math.max(maxZ, box.maxZ() + FOOTPRINT_MARGIN);
        }

        // Sample the natural terrain under every padded piece: if it is solid and level enough,
        // the site uses it as it is.
        double lowest = Double.MAX_VALUE, highest = -Double.MAX_VALUE;
        boolean naturalSupport = true;
        for (BoundingBox box : parts) {
            int bx0 = box.minX() - FOOTPRINT_MARGIN, bx1 = box.maxX() + FOOTPRINT_MARGIN;
            int bz0 = box.minZ() - FOOTPRINT_MARGIN, bz1 = box.maxZ() + FOOTPRINT_MARGIN;
            // The walk steps one chunk at a time and overshoots by 15 while clamping with
            // Math.min, so the far edge is always sampled. For 0..40 it samples 0, 16, 32 and 40.
            for (int x = bx0; x <= bx1 + 15 && naturalSupport; x += 16) {
                for (int z = bz0; z <= bz1 + 15; z += 16) {
                    DensityFunction.SinglePointContext ctx = new DensityFunction.SinglePointContext(Math.min(x, bx1), 0, Math.min(z, bz1));
                    if (this.naturalFootprint.compute(ctx) < NATURAL_SUPPORT_FOOTPRINT) {
                        naturalSupport = false;
                        break;
                    }
                    double c = this.naturalCenterY.compute(ctx);
                    lowest = Math.min(lowest, c);
                    highest = Math.max(highest, c);
                }
            }
            if (!naturalSupport) break;
        }
        // The site uses existing terrain only if every sample is solid enough and the centre
        // heights span at most 24 blocks.
        if (naturalSupport && highest - lowest <= NATURAL_MAX_CENTER_RANGE) {
            AetherialRealms.LOGGER.debug("Nether structure site chunk {} ({}{}) uses existing island {}..{} x {}..{}",
                    candidate, fortress ? "fortress" : "", bastion ? " bastion" : "", minX, maxX, minZ, maxZ);
            // A non-empty site with no island, so it adds nothing to the footprint or height
            // fields.
            return new Site(candidate, null);
        }

        double centerX = (minX + maxX) / 2.0, centerZ = (minZ + maxZ) / 2.0;
        // Each padded box adds 12 blocks on both sides, so both half extents are at least 12 and
        // the divisions below never divide by zero.
        double halfX = (maxX - minX) / 2.0, halfZ = (maxZ - minZ) / 2.0;
        // Grow the super-ellipse until it covers every corner of every padded piece.
        double scale = 1.0;
        for (BoundingBox box : parts) {
            double[] xs = {box.minX() - FOOTPRINT_MARGIN, box.maxX() + FOOTPRINT_MARGIN};
            double[] zs = {box.minZ() - FOOTPRINT_MARGIN, box.maxZ() + FOOTPRINT_MARGIN};
            for (double px : xs) {
                for (double pz : zs) {
                    // The union's own corner has a norm of (1 + 1)^(1/3), about 1.26. Scale
                    // therefore ends at least that large.
                    scale = Math.max(scale, Island.superNorm((px - centerX) / halfX, (pz - centerZ) / halfZ));
                }
            }
        }

        double naturalCenter = this.naturalCenterY.compute(new DensityFunction.SinglePointContext((int) Math.floor(centerX), 0, (int) Math.floor(centerZ)));
        // Natural centre plus about 18.9 blocks (gain(0.3) = 0.255, divided by 0.0135). For
        // example, a natural centre of 120 gives about 138.9, which is then clamped up to 150.
        double naturalSurface = naturalCenter + gain(CORE_EDGE_FOOTPRINT) / SLOPE_ABOVE;
        double surfaceY = Math.max(MIN_SURFACE_Y, Math.min(MAX_SURFACE_Y, naturalSurface));
        // Shape depends only on seed and candidate chunk, so the same site always gets the same
        // island.
        long shapeHash = mix(this.seed ^ candidate.x * -7046029254386353131L ^ candidate.z * -4417276706812531889L);
        Island island = new Island(centerX, centerZ, halfX * scale, halfZ * scale, surfaceY, shapeHash);
        AetherialRealms.LOGGER.debug("Nether structure site chunk {} ({}{}) generates island at {}, {} (footprint {}..{} x {}..{}, surface Y {})",
                candidate, fortress ? "fortress" : "", bastion ? " bastion" : "", (int) centerX, (int) centerZ,
                minX, maxX, minZ, maxZ, (int) surfaceY);
        return new Site(candidate, island);
    }

    private record Entry(Kind kind, int weight) {
    }

    /** Role of a structure-set entry in the site decision. */
    private enum Kind {
        FORTRESS, BASTION, OTHER
    }

    /** Placement of the nether_complexes structure set, read from one server's registries. */
    private static final class Placement {
        /**
         * Callers check enabled before touching the null placement.
         */
        static final Placement DISABLED = new Placement(null, null, 1, List.of(), false);

        final net.minecraft.server.MinecraftServer server;
        final RandomSpreadStructurePlacement placement;
        final int spacing;
        final List<Entry> entries;
        final boolean enabled;

        Placement(net.minecraft.server.MinecraftServer server, RandomSpreadStructurePlacement placement, int spacing, List<Entry> entries, boolean enabled) {
            this.server = server;
            this.placement = placement;
            this.spacing = spacing;
            this.entries = entries;
            this.enabled = enabled;
        }

        static Placement load(net.minecraft.server.MinecraftServer server) {
            if (server == null) {
                AetherialRealms.LOGGER.warn("Nether structure islands disabled: no running server");
                return DISABLED;
            }

            StructureSet complexes = server.registryAccess().registryOrThrow(Registries.STRUCTURE_SET).get(NETHER_COMPLEXES);
            if (complexes == null) {
                AetherialRealms.LOGGER.warn("Nether structure islands disabled: structure set {} missing", NETHER_COMPLEXES);
                return DISABLED;
            }

            StructurePlacement placement = complexes.placement();
            if (!(placement instanceof RandomSpreadStructurePlacement random)) {
                AetherialRealms.LOGGER.warn("Nether structure islands disabled: {} is not random_spread", NETHER_COMPLEXES);
                return DISABLED;
            }

            List<Entry> entries = new ArrayList<>();
            boolean anyBound = false;
            for (StructureSet.StructureSelectionEntry selection : complexes.structures()) {
                Structure structure = selection.structure().value();
                Kind kind = Kind.OTHER;
                if (structure instanceof IslandBoundStructure bound) {
                    // Any island-bound structure that is not a fortress counts as a bastion.
                    kind = bound.isFortress() ? Kind.FORTRESS : Kind.BASTION;
                    anyBound = true;
                }
                entries.add(new Entry(kind, selection.weight()));
            }

            AetherialRealms.LOGGER.info("Nether structure islands: spacing {} separation {} with {} structure entries",
                    random.spacing(), random.separation(), entries.size());
            // Spacing is at least 1, so a region is never zero blocks wide. The feature is enabled
            // only when some entry is island-bound.
            return new Placement(server, random, Math.max(1, random.spacing()), List.copyOf(entries), anyBound);
        }
    }

    /** A decided site; {@code generated} is null when no island is generated. */
    private record Site(net.minecraft.world.level.ChunkPos candidate, Island generated) {
        static final Site NONE = new Site(null, null);
    }

    /**
     * A generated island: a lobed super-ellipse footprint whose coast fades into the natural terrain.
     */
    private static final class Island {
        final double centerX, centerZ;
        final double semiX, semiZ;
        final double surfaceY;
        final double maxFootprint;
        final double reach;
        final double phase1, phase2, phase3, phase4;

        Island(double centerX, double centerZ, double semiX, double semiZ, double surfaceY, long hash) {
            this.centerX = centerX;
            this.centerZ = centerZ;

            // Elongate along one axis so islands are not all shaped alike.
            double stretch = 1.0 + 0.35 * unit(mix(hash ^ 0x9E3779B97F4A7C15L));
            boolean alongX = (hash & 1L) == 0L;
            // Semi-axes are at least 24 blocks before stretching. The stretch lies in 1.0..1.35,
            // and the lowest hash bit picks the axis.
            this.semiX = Math.max(24, semiX) * (alongX ? stretch : 1.0);
            this.semiZ = Math.max(24, semiZ) * (alongX ? 1.0 : stretch);
            this.surfaceY = surfaceY;

            // Largest core footprint that keeps the underside above MIN_UNDERSIDE_Y.
            double room = surfaceY - MIN_UNDERSIDE_Y;
            // The core footprint is capped by whichever bound is lower: the gain at
            // MAX_CORE_FOOTPRINT (1.65 × 0.46 − 0.24 = 0.519) or the bound derived from the room
            // above MIN_UNDERSIDE_Y.
            double allowed = Math.min(gain(MAX_CORE_FOOTPRINT), room / (1.0 / SLOPE_ABOVE + 1.0 / SLOPE_BELOW));
            // This inverts gain(), so a gain of 0.519 maps back to (0.519 + 0.24) / 1.65 = 0.46.
            // The floor of 0.32 keeps the core above CORE_EDGE_FOOTPRINT even when there is little
            // room.
            this.maxFootprint = Math.max(0.32, (allowed + CHARACTER_OFFSET) / FOOTPRINT_GAIN);

            // Furthest distance at which the island affects footprint or height.
            this.reach = Math.max(this.semiX, this.semiZ) * 1.45 + COAST_MAX + ELEVATION_FADE + 2.0;

            this.phase1 = unit(hash) * Math.PI * 2.0;
            this.phase2 = unit(mix(hash ^ 0x632BE59BD9B4E019L)) * Math.PI * 2.0;
            this.phase3 = unit(mix(hash ^ 0xA0761D6478BD642FL)) * Math.PI * 2.0;
            this.phase4 = unit(mix(hash ^ 0xD1B54A32D192ED03L)) * Math.PI * 2.0;
        }

        /** Radial roughness: a sum of angular harmonics. Positive values push the coast outward. */
        private double lobes(double angle) {
            return 0.40 * Math.sin(2 * angle + this.phase4)
                    + 0.35 * Math.sin(3 * angle + this.phase1)
                    + 0.25 * Math.sin(5 * angle + this.phase2)
                    + 0.15 * Math.sin(9 * angle + this.phase3);
        }

        /** Super-ellipse norm (exponent above 2 squares off the ellipse). */
        private static double superNorm(double u, double v) {
            return Math.pow(Math.pow(Math.abs(u), SHAPE_EXPONENT) + Math.pow(Math.abs(v), SHAPE_EXPONENT),
                    1.0 / SHAPE_EXPONENT);
        }

        /** Normalized shape distance: 1.0 is the footprint boundary. */
        private double norm(double ex, double ez, double angle) {
            double q = superNorm(ex / this.semiX, ez / this.semiZ);
            // Lobes only ever widen the footprint, by at most 1 + 0.35 × 1.15 = 1.4025, since the
            // harmonic amplitudes sum to 1.15.
            return q / (1.0 + 0.35 * Math.max(0.0, lobes(angle)));
        }

        /** How wide the coast stands at this angle, shared by density and height. */
        private double coastDistance(double angle, double edgeNoise) {
            // With no lobe or noise this is 48 blocks. Footprint and height both call this with
            // the same angle and noise, so they agree on where the coast is.
            double coast = COAST_SKIRT * (1.0 + 0.60 * lobes(angle + 0.7) + 0.50 * edgeNoise);
            return Math.max(COAST_MIN, Math.min(COAST_MAX, coast));
        }

        /** Exact distance outside the footprint for a normalized norm {@code q > 1}. */
        private static double outside(double r, double q) {
            // For a fixed angle the norm scales linearly with r, because the lobes depend only on
            // the angle. The boundary along the ray therefore sits at r / q. With r = 150 and q =
            // 1.5, the boundary is at 100 and the column is 50 blocks outside.
            return r * (1.0 - 1.0 / q);
        }

        /**
         * Plateau with steep coastal cliffs: inside the footprint the value climbs from
         * {@link #CORE_EDGE_FOOTPRINT} to {@link #maxFootprint}; beyond it the value falls linearly,
         * reaching {@link #EDGE_FOOTPRINT} one coast width out.
         */
        double footprint(double ex, double ez, double r, double edgeNoise) {
            double angle = Math.atan2(ez, ex);
            // The centre column is treated as q = 0 directly.
            double q = r < 1.0e-6 ? 0.0 : norm(ex, ez, angle);
            if (q <= 1.0) {
                // At q = 1 the core is 0, so this branch also yields CORE_EDGE_FOOTPRINT, matching
                // the outer branch at t = 0 with no seam.
                double core = 1.0 - q * q;
                double jitter = 0.70 + 0.18 * Math.sin(2 * angle + this.phase4) + 0.12 * lobes(angle) + 0.20 * edgeNoise;
                double height = Math.pow(core, 0.75) * jitter;

                // Scaled past 1 so the core saturates at maxFootprint.
                height = Math.max(0.0, Math.min(1.0, height * 1.15));
                return CORE_EDGE_FOOTPRINT + (this.maxFootprint - CORE_EDGE_FOOTPRINT) * height;
            }

            double coast = coastDistance(angle, edgeNoise);
            double t = outside(r, q) / coast;
            // This value is not clamped. It keeps falling past one coast width, for example to
            // −0.04 at two widths, which the Math.max in the caller hides behind the natural
            // value.
            return CORE_EDGE_FOOTPRINT - (CORE_EDGE_FOOTPRINT - EDGE_FOOTPRINT) * t;
        }

        /**
         * Where this column stops being island: 1.0 inside the footprint and the coast, fading to 0
         * across {@link #ELEVATION_FADE} blocks past the jittered coast.
         */
        double elevationWeight(double ex, double ez, double r, double edgeNoise) {
            if (r < 1.0e-6) return 1.0;
            double angle = Math.atan2(ez, ex);
            double q = norm(ex, ez, angle);
            if (q <= 1.0) return 1.0;

            double inward = outside(r, q) - coastDistance(angle, edgeNoise);
            if (inward <= 0.0) return 1.0;
            double t = 1.0 - Math.min(1.0, inward / ELEVATION_FADE);
            // This is a smoothstep: 32 blocks into the 64-block fade gives t = 0.5 and a weight of
            // 0.5.
            return t * t * (3.0 - 2.0 * t);
        }

        /** Island centre height at this column; outside the footprint it holds the boundary's height. */
        double centerY(double ex, double ez, double r, double edgeNoise) {
            double angle = Math.atan2(ez, ex);
            double q = r < 1.0e-6 ? 0.0 : norm(ex, ez, angle);
            double f = q <= 1.0 ? footprint(ex, ez, r, edgeNoise) : CORE_EDGE_FOOTPRINT;

            // Here gain(0.3) / 0.0135 is about 18.9 blocks and gain(0.46) / 0.0135 is about 38.4
            // blocks. So the centre sinks as the footprint grows, and centre + gain(f) /
            // SLOPE_ABOVE always returns surfaceY.
            return this.surfaceY - gain(f) / SLOPE_ABOVE;
        }

        private static double unit(long hash) {
            // Takes the top 53 bits, giving a uniform value in [0, 1).
            return (hash >>> 11) * 0x1.0p-53d;
        }
    }

    // --- Fortress layout, replayed from the vanilla piece generator. ---------------------------
    static final Object FORTRESS_LAYOUT_LOCK = new Object();

    /**
     * Bounding boxes of every piece of the fortress starting in {@code chunk}, without placing any
     * blocks.
     *
     * @param seed  the level seed.
     * @param chunk the start chunk.
     * @return the generated fortress layout.
     */
    static List<BoundingBox> fortressLayout(long seed, ChunkPos chunk) {
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0));
        random.setLargeFeatureSeed(seed, chunk.x, chunk.z);

        StructurePiecesBuilder builder = new StructurePiecesBuilder();

        // The lock is package-visible, so other code in this package can serialize on the same
        // object.
        synchronized (FORTRESS_LAYOUT_LOCK) { // below can mutate private static fields
            // The start piece sits at block offset 2, 2 inside the start chunk. Any change to the
            // order of random draws changes the layout.
            NetherFortressPieces.StartPiece start = new NetherFortressPieces.StartPiece(random, chunk.getBlockX(2), chunk.getBlockZ(2));
            builder.addPiece(start);
            start.addChildren(start, builder, random);

            // Expand pending children in random order until none are left.
            List<StructurePiece> pending = start.pendingChildren;
            while (!pending.isEmpty()) {
                // Children are expanded in a random order drawn from the same random.
                StructurePiece next = pending.remove(random.nextInt(pending.size()));
                next.addChildren(start, builder, random);
            }
        }

        List<BoundingBox> pieces = new ArrayList<>();
        for (StructurePiece piece : builder.build().pieces()) {
            pieces.add(piece.getBoundingBox());
        }
        return pieces;
    }

    /** Containing box of the whole layout — the fortress's true footprint. */
    static BoundingBox fortressFootprint(long seed, ChunkPos chunk) {
        // This never throws, because the layout always contains at least the start piece.
        return BoundingBox.encapsulatingBoxes(fortressLayout(seed, chunk)).orElseThrow();
    }

    // --- Helpers. ------------------------------------------------------------------------------

    /** Field height a footprint stands for; divided by a slope it gives blocks. */
    private static double gain(double footprint) {
        return FOOTPRINT_GAIN * footprint - CHARACTER_OFFSET;
    }

    private Placement placement() {
        Placement current = this.placement;
        if (current == null) {
            synchronized (this) {
                current = this.placement;
                if (current == null) {
                    // If neither an owner nor a current server exists, load() returns DISABLED.
                    // Because that result is non-null, it is kept for the life of this instance.
                    this.placement = current = Placement.load(this.owner != null ? this.owner : net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer());
                }
            }
        }
        return current;
    }

    /** SplitMix64 finalizer, for decorrelated per-shape streams. */
    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }
}
