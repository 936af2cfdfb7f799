package com.galnetec.aetherialrealms.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Finds natural island spots for Nether portals in Aetherial Realms' island Nether and stores the
 * links between requested portal positions and the island portals built for them.
 *
 * <p>Island spots are found from the chunk generator's surface heights, so no chunks need to be
 * loaded for the search.</p>
 */
public final class NetherIslandArrival {

    /**
     * Same key as in SafeNetherArrival; both must name the same settings.
     */
    private static final ResourceKey<NoiseGeneratorSettings> ISLAND_NETHER = ResourceKey.create(
            Registries.NOISE_SETTINGS, ResourceLocation.fromNamespaceAndPath("aetherialrealms", "nether_islands"));
    /**
     * Rings at radius 0, 8, ..., 128: 1 + 8 * (1 + ... + 16) = 1089 spots at most, each costing up
     * to five height queries.
     */
    private static final int SEARCH_RADIUS = 128;
    private static final int SEARCH_STEP = 8;
    /** Distance from a candidate spot to the columns checked for flatness. */
    private static final int FLAT_REACH = 6;
    /**
     * A neighbour may differ from the spot's height by up to 3 blocks: with the spot at 70,
     * heights 67 to 73 pass.
     */
    private static final int FLAT_TOLERANCE = 3;
    /** Positions this close horizontally count as the same spot. */
    private static final int LINK_RADIUS = 16;

    private NetherIslandArrival() {
    }

    /** True when the level is the Nether generated with the island noise settings. */
    public static boolean applies(ServerLevel level) {
        return level.dimension().equals(Level.NETHER)
                && level.getChunkSource().getGenerator() instanceof NoiseBasedChunkGenerator generator
                && generator.generatorSettings().is(ISLAND_NETHER);
    }

    /**
     * Searches rings around {@code target}, outward, for the nearest flat surface spot inside the
     * world border and height limits; null when none is found.
     */
    public static BlockPos findIsland(ServerLevel level, BlockPos target) {
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        RandomState randomState = level.getChunkSource().randomState();
        WorldBorder border = level.getWorldBorder();
        // Eight blocks of margin at both ends. With a build range of 0 to 256 and a logical height
        // of 128, spots between 8 and 119 are accepted.
        int lowest = level.getMinBuildHeight() + 8;
        int highest = Math.min(level.getMaxBuildHeight(), level.getMinBuildHeight() + level.getLogicalHeight()) - 1 - 8;

        for (int radius = 0; radius <= SEARCH_RADIUS; radius += SEARCH_STEP) {
            BlockPos best = null;
            long bestDistance = Long.MAX_VALUE;
            for (int dx = -radius; dx <= radius; dx += SEARCH_STEP) {
                for (int dz = -radius; dz <= radius; dz += SEARCH_STEP) {
                    // The loops walk the whole square but keep only its border.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue; // only this ring; inner rings were rejected already
                    }
                    int x = target.getX() + dx;
                    int z = target.getZ() + dz;
                    // Only x and z matter to the border check.
                    if (!border.isWithinBounds(new BlockPos(x, 0, z))) {
                        continue;
                    }
                    int top = surface(generator, randomState, level, x, z);
                    // Cheap height bounds come first, so roomy's four extra height queries run
                    // only for spots inside them.
                    if (top < lowest || top > highest || !roomy(generator, randomState, level, x, z, top)) {
                        continue;
                    }
                    // A ring is a square, so its corners lie farther than its edge midpoints.
                    // Within a ring the closest spot by straight-line distance wins, and on a tie
                    // the first one found is kept.
                    long distance = (long) dx * dx + (long) dz * dz;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new BlockPos(x, top, z);
                    }
                }
            }
            // The first ring holding any candidate wins. At radius 24 a corner (about 34 blocks)
            // is returned even when the radius-32 ring has a spot 32 blocks away.
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /** Top solid block surface, ignoring fluids. */
    private static int surface(ChunkGenerator generator, RandomState randomState, ServerLevel level, int x, int z) {
        return generator.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
    }

    /** True when the four columns {@link #FLAT_REACH} away sit roughly at the standing height. */
    private static boolean roomy(ChunkGenerator generator, RandomState randomState, ServerLevel level, int x, int z, int top) {
        // Only four columns along the axes are checked; diagonals and the columns in between are
        // not.
        int[][] offsets = {{FLAT_REACH, 0}, {-FLAT_REACH, 0}, {0, FLAT_REACH}, {0, -FLAT_REACH}};
        for (int[] offset : offsets) {
            int other = surface(generator, randomState, level, x + offset[0], z + offset[1]);
            if (Math.abs(other - top) > FLAT_TOLERANCE) {
                return false;
            }
        }
        return true;
    }

    /** The link store for portals in this (Nether) level. */
    public static Links links(ServerLevel nether) {
        // Creates an empty store on first use, kept per level under FILE_NAME.
        return nether.getDataStorage().computeIfAbsent(Links.FACTORY, Links.FILE_NAME);
    }

    /**
     * Persistent links between requested portal positions and the island portals built for them.
     */
    public static final class Links extends SavedData {
        static final String FILE_NAME = "aetherialrealms_nether_portal_links";

        public record Link(BlockPos target, BlockPos portal) {
            static final Codec<Link> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    BlockPos.CODEC.fieldOf("target").forGetter(Link::target),
                    BlockPos.CODEC.fieldOf("portal").forGetter(Link::portal)
            ).apply(instance, Link::new));
        }

        static final SavedData.Factory<Links> FACTORY = new SavedData.Factory<>(Links::new, Links::load);
        private static final Codec<List<Link>> LIST_CODEC = Link.CODEC.listOf();

        private final List<Link> links;

        public Links() {
            this.links = new ArrayList<>();
        }

        private Links(List<Link> links) {
            this.links = new ArrayList<>(links);
        }

        private static Links load(CompoundTag tag, HolderLookup.Provider registries) {
            // A missing or unparsable "links" entry loads as no links. The list is copied so add
            // can change it.
            return new Links(LIST_CODEC.parse(NbtOps.INSTANCE, tag.get("links")).result().orElse(List.of()));
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // If encoding fails, no "links" entry is written, and the store then loads as empty.
            LIST_CODEC.encodeStart(NbtOps.INSTANCE, links).result().ifPresent(list -> tag.put("links", list));
            return tag;
        }

        public void add(BlockPos target, BlockPos portal) {
            // A new link replaces every link whose target lies within 16 blocks of the new target.
            links.removeIf(link -> near(link.target(), target));
            links.add(new Link(target, portal));
            // Marks the store for saving; without it the change is not written.
            setDirty();
        }

        /** Island portal linked to the nearest target near {@code target}, or null. */
        public BlockPos portalFor(BlockPos target) {
            Link link = closest(target, true);
            return link == null ? null : link.portal();
        }

        /** Target linked to the nearest island portal near {@code portal}, or null. */
        public BlockPos targetFor(BlockPos portal) {
            Link link = closest(portal, false);
            return link == null ? null : link.target();
        }

        /**
         * When distances tie, the link that comes first in the list wins.
         */
        private Link closest(BlockPos pos, boolean byTarget) {
            Link best = null;
            long bestDistance = Long.MAX_VALUE;
            for (Link link : links) {
                BlockPos other = byTarget ? link.target() : link.portal();
                if (!near(other, pos)) {
                    continue;
                }
                long distance = horizontalDistanceSqr(other, pos);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = link;
                }
            }
            return best;
        }

        private static boolean near(BlockPos a, BlockPos b) {
            return horizontalDistanceSqr(a, b) <= (long) LINK_RADIUS * LINK_RADIUS;
        }

        private static long horizontalDistanceSqr(BlockPos a, BlockPos b) {
            // Coordinate differences are squared in long because the square of a difference
            // overflows int at large coordinates.
            long dx = a.getX() - b.getX();
            long dz = a.getZ() - b.getZ();
            return dx * dx + dz * dz;
        }
    }
}
