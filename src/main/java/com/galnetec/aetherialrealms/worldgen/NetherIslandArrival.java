/*
 * Finds a floor position for arriving on the nether floating islands and remembers which portal
 * serves which target. findIsland first scans rings of columns around the target, reading heights
 * from the generator's own terrain calculation, and keeps the nearest column that lies within the
 * height margins and is flat enough. If none qualifies and the seed's island layout is custom, it
 * scans again around the nearest layout island at the target's height. Links is per-level saved
 * data pairing target positions with portal positions, matched horizontally within a fixed radius
 * from either end.
 */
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
 * Finds arrival spots on the nether floating islands by searching the generated
 * terrain around a target.
 *
 * <p>Links pair a target position with the portal placed for it.
 */
public final class NetherIslandArrival {
  private static final ResourceKey<NoiseGeneratorSettings> ISLAND_NETHER = ResourceKey.create(
      Registries.NOISE_SETTINGS,
      ResourceLocation.fromNamespaceAndPath(
          "aetherialrealms", "nether_islands"));

  /**
   * Rings run at radius 0, 8, ..., 128 with columns sampled every 8 blocks, so the widest ring
   * spans 257 by 257 blocks.
   */
  private static final int SEARCH_RADIUS = 128;
  private static final int SEARCH_STEP = 8;
  /**
   * roomy samples four columns 6 blocks out on each axis, and each must sit within 3 blocks of the
   * centre height.
   */
  private static final int FLAT_REACH = 6;
  private static final int FLAT_TOLERANCE = 3;
  /**
   * Positions within 16 blocks horizontally, a squared distance of at most 256, count as the same
   * link.
   */
  private static final int LINK_RADIUS = 16;

  private NetherIslandArrival() {
  }

  /**
   * True only for the nether dimension when its generator is noise-based and uses the
   * aetherialrealms nether_islands settings.
   */
  public static boolean applies(ServerLevel level) {
    return level.dimension().equals(Level.NETHER)
        && level.getChunkSource().getGenerator() instanceof NoiseBasedChunkGenerator generator
        && generator.generatorSettings().is(ISLAND_NETHER);
  }

  /** The floor position of the nearest usable surface to {@code target}, or null. */
  public static BlockPos findIsland(ServerLevel level, BlockPos target) {
    BlockPos found = searchNear(level, target);
    if (found != null) {
      return found;
    }

    // Nothing near the target: search around the nearest island of the custom layout.
    NetherIslandLayout layout = NetherIslandLayout.forSeed(level.getSeed());
    // Without the custom layout there is no island list, so the fallback has nothing to search.
    if (!layout.custom()) {
      return null;
    }
    NetherIslandLayout.Island island = layout.nearestIsland(target.getX(), target.getZ());
    return island == null ? null
        : searchNear(level, BlockPos.containing(island.x(), target.getY(), island.z()));
  }

  private static BlockPos searchNear(ServerLevel level, BlockPos target) {
    ChunkGenerator generator = level.getChunkSource().getGenerator();
    RandomState randomState = level.getChunkSource().randomState();
    WorldBorder border = level.getWorldBorder();

    // The floor must stay 8 blocks above the minimum build height and 8 blocks below the last
    // block of the lower of the build and logical limits.
    int minFloorY = level.getMinBuildHeight() + 8;
    int maxFloorY = Math.min(level.getMaxBuildHeight(), level.getMinBuildHeight() + level.getLogicalHeight())
        - 1 - 8;

    for (int radius = 0; radius <= SEARCH_RADIUS; radius += SEARCH_STEP) {
      BlockPos best = null;
      long bestDistance = Long.MAX_VALUE;
      for (int dx = -radius; dx <= radius; dx += SEARCH_STEP) {
        for (int dz = -radius; dz <= radius; dz += SEARCH_STEP) {
          // Only the new ring; inner rings already failed.
          if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
            continue;
          }
          int x = target.getX() + dx;
          int z = target.getZ() + dz;
          if (!border.isWithinBounds(new BlockPos(x, 0, z))) {
            continue;
          }
          int top = surface(generator, randomState, level, x, z);
          if (top < minFloorY || top > maxFloorY
              || !roomy(generator, randomState, level, x, z, top)) {
            continue;
          }
          // Only columns on the current ring compete, so an inner ring's hit is returned before
          // any outer column is considered.
          long distance = (long) dx * dx + (long) dz * dz;
          if (distance < bestDistance) {
            bestDistance = distance;
            best = new BlockPos(x, top, z);
          }
        }
      }
      if (best != null) {
        return best;
      }
    }
    return null;
  }

  private static int surface(ChunkGenerator generator, RandomState randomState,
      ServerLevel level, int x, int z) {
    // The height comes from the generator rather than from placed blocks, so the column need not
    // be generated yet.
    return generator.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
  }

  private static boolean roomy(ChunkGenerator generator, RandomState randomState,
      ServerLevel level, int x, int z, int top) {
    int[][] offsets = { { FLAT_REACH, 0 }, { -FLAT_REACH, 0 }, { 0, FLAT_REACH }, { 0, -FLAT_REACH } };
    for (int[] offset : offsets) {
      int other = surface(generator, randomState, level, x + offset[0], z + offset[1]);
      if (Math.abs(other - top) > FLAT_TOLERANCE) {
        return false;
      }
    }
    return true;
  }

  public static Links links(ServerLevel nether) {
    // Loads the stored links for this level, or starts an empty set when none are saved.
    return nether.getDataStorage().computeIfAbsent(Links.FACTORY, Links.FILE_NAME);
  }

  public static final class Links extends SavedData {
    static final String FILE_NAME = "aetherialrealms_nether_portal_links";

    public record Link(BlockPos target, BlockPos portal) {
      static final Codec<Link> CODEC = RecordCodecBuilder.create(instance -> instance
          .group(
              BlockPos.CODEC.fieldOf("target").forGetter(Link::target),
              BlockPos.CODEC.fieldOf("portal").forGetter(Link::portal))
          .apply(instance, Link::new));
    }

    static final SavedData.Factory<Links> FACTORY = new SavedData.Factory<>(Links::new,
        Links::load);

    private static final Codec<List<Link>> LIST_CODEC = Link.CODEC.listOf();

    private final List<Link> links;

    public Links() {
      this.links = new ArrayList<>();
    }

    private Links(List<Link> links) {
      this.links = new ArrayList<>(links);
    }

    private static Links load(CompoundTag tag, HolderLookup.Provider registries) {
      // A missing or unparsable links entry gives an empty list instead of failing the load.
      return new Links(LIST_CODEC.parse(NbtOps.INSTANCE, tag.get("links"))
          .result().orElse(List.of()));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
      // When encoding fails the tag is returned without a links entry.
      LIST_CODEC.encodeStart(NbtOps.INSTANCE, links).result().ifPresent(list -> tag.put("links", list));
      return tag;
    }

    public void add(BlockPos target, BlockPos portal) {
      // Dropping every link whose target is within 16 blocks keeps one link per target area, so
      // the newest portal replaces older ones; setDirty marks the data for saving.
      links.removeIf(link -> near(link.target(), target));
      links.add(new Link(target, portal));
      setDirty();
    }

    public BlockPos portalFor(BlockPos target) {
      Link link = closest(target, true);
      return link == null ? null : link.portal();
    }

    public BlockPos targetFor(BlockPos portal) {
      Link link = closest(portal, false);
      return link == null ? null : link.target();
    }

    /**
     * byTarget selects which end of each link is compared; the result is null when nothing lies
     * within 16 blocks, and on equal distance the earlier link stays.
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
      // Height is ignored, so links match by column only; long arithmetic keeps the squares from
      // overflowing.
      long dx = a.getX() - b.getX();
      long dz = a.getZ() - b.getZ();
      return dx * dx + dz * dz;
    }
  }
}
