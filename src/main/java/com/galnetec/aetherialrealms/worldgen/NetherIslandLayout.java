package com.galnetec.aetherialrealms.worldgen;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hashed grid layout of the nether floating islands: each cell holds at most one
 * island, with its position, radius and height drawn from the cell hash. The cell
 * size keeps neighbouring islands at least the configured minimum gap apart.
 */
final class NetherIslandLayout {
  private static final double COAST_FOOTPRINT = 0.145;
  private static final double CORE_RISE = 0.33;
  private static final double VOID_FOOTPRINT = -0.12;
  private static final double MAX_COAST = 1.2;
  private static final double SHORE_WOBBLE = 0.12;
  private static final double LOBE_3 = 0.05;
  private static final double LOBE_5 = 0.03;

  private static final double NATURAL_MID = 113.0;
  private static final double NATURAL_LOW = -88.0;
  private static final double NATURAL_HIGH = 86.0;

  private static final double FOOTPRINT_GAIN = 1.65;
  private static final double CHARACTER_OFFSET = 0.24;
  private static final double SLOPE_BELOW = 0.0041;
  private static final double LOWEST_UNDERSIDE_Y = 18.0;
  private static final double MIN_CORE_RISE = 0.06;

  /**
   * One layout per seed, rebuilt when the running server changes, so each server reads its own
   * active settings.
   */
  private static final ConcurrentHashMap<Long, NetherIslandLayout> BY_SEED = new ConcurrentHashMap<>();

  private final long seed;
  private final net.minecraft.server.MinecraftServer owner;
  private final boolean custom;
  private final boolean naturalHeights;
  private final int minRadius;
  private final int maxRadius;
  private final int minY;
  private final int maxY;
  private final double density;
  private final int spacing;
  private final double jitter;

  /** An island placed in one grid cell. */
  record Island(double x, double z, double radius, double centerY,
      double phase3, double phase5) {
  }

  NetherIslandLayout(long seed, AetherialWorldSettings settings,
      net.minecraft.server.MinecraftServer owner) {
    // Reads from a validated copy, leaving the caller's settings untouched.
    AetherialWorldSettings s = settings.copy().validated();
    this.seed = seed;
    this.owner = owner;
    this.custom = s.netherCustomLayout;
    this.minRadius = s.netherMinRadius;
    this.maxRadius = s.netherMaxRadius;
    this.density = s.netherDensity;
    this.minY = s.netherMinY;
    this.maxY = s.netherMaxY;
    // The exact range 25 to 199 counts as natural, and then natural heights pass through
    // unchanged.
    this.naturalHeights = minY == 25 && maxY == 199;
    // Jitter is at least 32. For example, maxRadius 100 gives jitter 50, and with a gap of 64 the
    // spacing is ceil(2 * (120 + 50) + 64) = 404.
    this.jitter = Math.max(32.0, maxRadius * 0.5);

    // A cell fits two islands of the largest wobbled radius (maxRadius * 1.2) with
    // their centre jitter, plus the minimum gap.
    spacing = (int) Math.ceil(2.0 * (maxRadius * MAX_COAST + jitter) + s.netherMinGap);
  }

  static NetherIslandLayout forSeed(long seed) {
    net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks
        .getCurrentServer();
    // compute swaps the entry atomically, so concurrent callers for one seed get the same
    // instance.
    return BY_SEED.compute(seed, (key, existing) -> existing != null
        && existing.owner == server
            ? existing
            : new NetherIslandLayout(key,
                AetherialWorldSettings.active(), server));
  }

  boolean custom() {
    return custom;
  }

  int spacing() {
    return spacing;
  }

  /** The island of the given cell, or null when the cell's hash misses the density. */
  Island islandInCell(int cellX, int cellZ) {
    // The same seed and cell always give the same island. unit() is uniform in [0, 1), so density
    // 0.3 fills about 30% of cells.
    long hash = mix(seed ^ cellX * -7_046_029_254_386_353_131L
        ^ cellZ * -4_417_276_706_812_531_889L);
    if (unit(hash) >= density) {
      return null;
    }

    // The centre sits up to jitter blocks either way from the cell centre on each axis.
    double x = (cellX + 0.5) * spacing
        + (unit(mix(hash ^ 0x632be59bd9b4e019L)) * 2.0 - 1.0) * jitter;
    double z = (cellZ + 0.5) * spacing
        + (unit(mix(hash ^ 0xa0761d6478bd642fL)) * 2.0 - 1.0) * jitter;
    double radius = minRadius + (maxRadius - minRadius)
        * unit(mix(hash ^ 0xd1b54a32d192ed03L));
    double centerY = minY + (maxY - minY)
        * unit(mix(hash ^ 0x8cb92ba72f3d8dd7L));
    double phase3 = unit(mix(hash ^ 0x2545f4914f6cdd1dL)) * Math.PI * 2.0;
    double phase5 = unit(mix(hash ^ 0x369dea0f31a53f85L)) * Math.PI * 2.0;
    return new Island(x, z, radius, centerY, phase3, phase5);
  }

  /**
   * The island footprint at the given column: rises from the coast value towards
   * the island core and falls to the void value outside the wobbled shore.
   */
  double footprint(int x, int z, double shore) {
    // Only the island of the column's own cell counts. Any part of it spilling into a neighbouring
    // cell reads as void there.
    Island island = islandInCell(Math.floorDiv(x, spacing),
        Math.floorDiv(z, spacing));
    if (island == null) {
      return VOID_FOOTPRINT;
    }

    double dx = x - island.x;
    double dz = z - island.z;
    double angle = Math.atan2(dz, dx);
    // Shore is clamped to [-1, 1], so the wobble stays within ±0.2 and the shore radius within 0.8
    // to 1.2 times the radius.
    double wobble = SHORE_WOBBLE * Math.max(-1.0, Math.min(1.0, shore))
        + LOBE_3 * Math.sin(3.0 * angle + island.phase3)
        + LOBE_5 * Math.sin(5.0 * angle + island.phase5);
    // 1 at the centre, 0 on the wobbled shore, negative outside it.
    double inside = 1.0 - Math.sqrt(dx * dx + dz * dz)
        / (island.radius * (1.0 + wobble));
    double rise = Math.min(CORE_RISE, footprintLimit(island.centerY)
        - COAST_FOOTPRINT);
    // Inside, the value climbs from 0.145 at the coast to 0.145 + rise at the centre. Outside, it
    // falls 1.5 per unit and reaches the -0.12 floor at inside ≈ -0.177.
    return inside > 0.0
        ? COAST_FOOTPRINT + rise * Math.pow(inside, 0.6)
        : Math.max(VOID_FOOTPRINT, COAST_FOOTPRINT + 1.5 * inside);
  }

  /** Upper bound of the footprint for an island centred at the given height. */
  private static double footprintLimit(double centerY) {
    // centerY 118 gives (100 * 0.0041 + 0.24) / 1.65 ≈ 0.394. The 0.205 floor keeps the rise at
    // least 0.06.
    double gain = (centerY - LOWEST_UNDERSIDE_Y) * SLOPE_BELOW;
    return Math.max(COAST_FOOTPRINT + MIN_CORE_RISE,
        (gain + CHARACTER_OFFSET) / FOOTPRINT_GAIN);
  }

  /** Caps the natural footprint unless the default height range is in use. */
  double naturalFootprint(double natural, double naturalCenterY) {
    return naturalHeights ? natural
        : Math.min(natural, footprintLimit(naturalCenterY(naturalCenterY)));
  }

  boolean movesNaturalHeights() {
    return !naturalHeights;
  }

  double centerY(int x, int z) {
    Island island = islandInCell(Math.floorDiv(x, spacing), Math.floorDiv(z, spacing));
    return island != null ? island.centerY : (minY + maxY) / 2.0;
  }

  /** Maps a natural centre height into the configured height range. */
  double naturalCenterY(double natural) {
    if (naturalHeights) {
      return natural;
    }
    // Maps natural 25..199 onto 0..1. With a range of 40 to 120, natural 112 gives share 0.5 and
    // height 80.
    double share = (natural - NATURAL_MID - NATURAL_LOW) / (NATURAL_HIGH - NATURAL_LOW);
    return minY + (maxY - minY) * Math.max(0.0, Math.min(1.0, share));
  }

  /** Finds the nearest island within two cells of the given position. */
  Island nearestIsland(int x, int z) {
    // Checks the 5×5 block of cells around the position and returns null when none holds an
    // island.
    int cellX = Math.floorDiv(x, spacing);
    int cellZ = Math.floorDiv(z, spacing);
    Island best = null;
    double bestDistance = Double.MAX_VALUE;
    for (int ox = -2; ox <= 2; ox++) {
      for (int oz = -2; oz <= 2; oz++) {
        Island island = islandInCell(cellX + ox, cellZ + oz);
        if (island == null) {
          continue;
        }
        double distance = (island.x - x) * (island.x - x)
            + (island.z - z) * (island.z - z);
        if (distance < bestDistance) {
          bestDistance = distance;
          best = island;
        }
      }
    }
    return best;
  }

  private static double unit(long value) {
    // Keeps the top 53 bits, giving a double in [0, 1) with every step equally likely.
    return (value >>> 11) * 0x1.0p-53;
  }

  /**
   * Scrambles all bits, so neighbouring cells and different salts give unrelated values.
   */
  private static long mix(long value) {
    value = (value ^ (value >>> 30)) * -4_658_895_280_553_007_687L;
    value = (value ^ (value >>> 27)) * -7_723_592_293_110_705_685L;
    return value ^ (value >>> 31);
  }
}
