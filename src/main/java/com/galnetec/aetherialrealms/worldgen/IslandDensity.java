/*
 * Produces a density value for each block position that is positive only inside floating islands
 * and -1 elsewhere. Islands sit one per square cell, and every per-island choice (radius, shape,
 * rotation, peaks, thickness, spires) comes from a hash of the cell coordinates. compute first
 * tests the horizontal footprint. It then tests the vertical slab between the island top and
 * bottom. Finally it carves the sides and adds hanging spires, returning the smallest clearance to
 * any surface. Configuration is read on every call, so no state is held between calls.
 */
package com.galnetec.aetherialrealms.worldgen;

import com.mojang.serialization.MapCodec;
import com.galnetec.aetherialrealms.AetherialRealmsConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Density function registered as <b>aetherialrealms:bounded_islands</b>.
 * Islands sit on a square grid of cells; the shape, radius, peaks, spires and
 * thickness of each island are hashed from its cell coordinates, so any point
 * can be evaluated on its own, independent of chunk boundaries or generation
 * order.
 */
public final class IslandDensity implements DensityFunction.SimpleFunction {
    /**
     * Collects this mod's density function types; the static block below adds the codec under
     * "bounded_islands".
     */
    public static final DeferredRegister<MapCodec<? extends DensityFunction>> REGISTRY =
            DeferredRegister.create(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "aetherialrealms");

    /**
     * A unit codec carries no fields, so every decoded instance is equivalent and all tuning comes
     * from the config at compute time.
     */
    public static final MapCodec<IslandDensity> MAP_CODEC = MapCodec.unit(IslandDensity::new);
    public static final KeyDispatchDataCodec<IslandDensity> CODEC = new KeyDispatchDataCodec<>(MAP_CODEC);

    static {
        REGISTRY.register("bounded_islands", () -> MAP_CODEC);
    }

    @Override
    public double compute(FunctionContext context) {
        int configuredMinimum = AetherialRealmsConfig.MIN_ISLAND_RADIUS.get();
        int configuredRadius = AetherialRealmsConfig.MAX_ISLAND_RADIUS.get();
        // The radius is clamped to 1..240 blocks. The minimum is then capped to it so the lerp
        // below never runs backwards.
        int cappedRadius = Math.min(240, Math.max(1, configuredRadius));
        // The minimum is used as given apart from this cap, so a configured minimum above the
        // clamped radius collapses the random range to a single value.
        int minimumRadius = Math.min(configuredMinimum, cappedRadius);
        int minimumGap = AetherialRealmsConfig.MIN_ISLAND_GAP.get();
        int maximumGap = Math.max(minimumGap, AetherialRealmsConfig.MAX_ISLAND_GAP.get());
        // Integer midpoint of the gap range; for example, gaps 20..60 give 40.
        int averageGap = minimumGap + (maximumGap - minimumGap) / 2;
        // Because averageGap is never below minimumGap here, this is 2 × radius + averageGap; for
        // example, radius 100 with gaps 20..60 gives a cell size of 240.
        long cellSize = Math.max((long) cappedRadius * 2 + averageGap, (long) cappedRadius * 2 + minimumGap);
        double worldX = context.blockX();
        double worldY = context.blockY();
        double worldZ = context.blockZ();
        // Rounding centres cell n on n × cellSize, so each cell reaches half a cell either side;
        // with cellSize 240, x = 130 falls in cell 1 with localX = -110.
        long cellX = Math.round(worldX / cellSize);
        long cellZ = Math.round(worldZ / cellSize);
        long hash = mix(cellX * -7046029254386353131L ^ cellZ * -4417276706812531889L);
        // The top 53 bits are scaled into a double in [0, 1), which is reused below as this
        // island's per-cell noise.
        double noise = ((hash >>> 11) * (1.0 / (1L << 53)));
        double range = minimumRadius + (cappedRadius - minimumRadius) * noise;
        // The island in cell (0, 0) always gets the full clamped radius, and pickIslandShape gives
        // it shape 0.
        if (cellX == 0 && cellZ == 0) range = cappedRadius;
        double localX = worldX - cellX * cellSize;
        double localZ = worldZ - cellZ * cellSize;
        double radial = Math.sqrt(localX * localX + localZ * localZ);
        double angle = Math.atan2(localZ, localX);
        int shape = pickIslandShape(hash, cellX == 0 && cellZ == 0);
        // A separately mixed hash gives a rotation in [0, 2π) that the crescent, mountain and
        // fractured footprints use.
        double rotation = ((mix(hash ^ 0x632be59bd9b4e019L) >>> 11) * (1.0 / (1L << 53))) * Math.PI * 2.0;
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        double rotatedX = localX * cos + localZ * sin;
        double rotatedZ = -localX * sin + localZ * cos;
        // The lobe factor ranges from 0.80 - 0.24 to 0.80 + 0.24. The profile can therefore reach
        // 1.04 × range, and the range test below clips it.
        double radialProfile = range * (0.80
                + 0.105 * Math.sin(angle * 3.0 + noise * 8.0)
                + 0.065 * Math.sin(angle * 6.0 - noise * 11.0)
                + 0.035 * Math.cos(angle * 11.0 + noise * 19.0)
                + 0.035 * Math.cos(worldX * 0.022 + worldZ * 0.017));
        // Keeps a footprint of at least 8 blocks even when the range or the lobes are small.
        radialProfile = Math.max(8.0, radialProfile);
        double coastDistance = radial;
        if (shape == 1) { // Crescent: the footprint is bent along a curved brow.
            double brow = 0.42 * range * (1.0 - Math.pow(rotatedX / range, 2.0));
            coastDistance = Math.sqrt(rotatedX * rotatedX * 0.88 + (rotatedZ - brow) * (rotatedZ - brow) * 2.2);
        } else if (shape == 2) { // Mountain: elongated plateau with higher terrain.
            coastDistance = Math.sqrt(rotatedX * rotatedX * 0.74 + rotatedZ * rotatedZ * 2.25);
        } else if (shape == 3) { // Fractured: two related landmasses.
            double firstLobe = Math.sqrt((rotatedX - range * 0.24) * (rotatedX - range * 0.24) + (rotatedZ + range * 0.17) * (rotatedZ + range * 0.17));
            double secondLobe = Math.sqrt((rotatedX + range * 0.22) * (rotatedX + range * 0.22) + (rotatedZ - range * 0.20) * (rotatedZ - range * 0.20));
            coastDistance = Math.min(firstLobe * 1.12, secondLobe * 1.13);
        }
        double radialT = coastDistance / radialProfile;
        // A column is outside the island if it lies beyond the shaped profile or beyond the plain
        // range circle.
        if (radialT >= 1.0 || radial >= range) return -1.0;

        // Broad terrain relief on the island top.
        double relief = AetherialRealmsConfig.TERRAIN_RELIEF_SCALE.get()
                * (18.0 * Math.sin(worldX * 0.012 + noise * 4.0) * Math.cos(worldZ * 0.009)
                + (8.0 * Math.sin(worldX * 0.032 - worldZ * 0.021)
                + 4.5 * Math.cos(worldX * 0.071 + worldZ * 0.049)));

        // Each plateau carries a small cluster of extra peaks rather than a
        // single pyramid. Smooth local maxima give modest ravines between them.
        // The spawn island gets no peaks.
        double mountainRange = 0.0;
        // Only non-spawn cells get peaks; each of three peaks is centred within ±0.6 × range of
        // the cell centre.
        if (cellX != 0 || cellZ != 0) {
            for (int peak = 0; peak < 3; peak++) {
                long peakHash = mix(hash ^ (peak + 1L) * -3335678366873096957L);
                double towerX = (((peakHash >>> 11) * (1.0 / (1L << 53))) * 1.2 - 0.6) * range;
                double towerZ = (((mix(peakHash) >>> 11) * (1.0 / (1L << 53))) * 1.2 - 0.6) * range;
                // Peak radii are 0.20, 0.30 and 0.40 × range, and their heights scale by 1.0, 0.83
                // and 0.66 of 43 (mountain) or 22 blocks.
                double towerRadius = range * (0.20 + 0.10 * peak);
                double towerT = Math.hypot(localX - towerX, localZ - towerZ) / towerRadius;
                double maximumPeak = shape == 2 ? 43.0 : 22.0;
                double peakProfile = Math.pow(Math.max(0.0, 1.0 - towerT), 1.5);
                // Taking the maximum rather than the sum keeps overlapping peaks from stacking.
                mountainRange = Math.max(mountainRange, maximumPeak * (1.0 - peak * 0.17) * peakProfile);
            }
        }
        // The island top sits near y = 150 and is shifted by relief, peaks and a ±2 block
        // per-island offset.
        double baseHeight = 150.0 + relief * 0.65 + mountainRange + 4.0 * (noise - 0.5);

        // Thickness bounds are clamped to 30..175, and the maximum is never below the minimum.
        double minThickness = Math.max(30.0, Math.min(175.0, AetherialRealmsConfig.MIN_ISLAND_THICKNESS.get()));
        double maxThickness = Math.max(minThickness, Math.min(175.0, AetherialRealmsConfig.MAX_ISLAND_THICKNESS.get()));
        double thicknessNoise = (mix(hash ^ 0xa0761d6478bd642fL) >>> 11) * (1.0 / (1L << 53));
        double boundedThickness = minThickness + (maxThickness - minThickness) * thicknessNoise;
        // The thickness is also capped at baseHeight + 60 and is at least 1.
        double thickness = Math.min(boundedThickness, Math.max(1.0, baseHeight + 60.0));
        double depth = baseHeight - worldY;
        // Positions above the top or below the bottom of the slab are empty.
        if (depth < 0.0 || depth > thickness) return -1.0;
        // vertical runs from 0 at the top surface to 1 at the bottom.
        double vertical = depth / Math.max(1.0, thickness);
        double bottomT = Math.pow(vertical, 2.6);
        // The cross-section narrows with depth; at the bottom the factor 0.7 ± 0.13 leaves between
        // 0.17 and 0.43 of the profile.
        double cross = Math.max(0.0, 1.0 - bottomT * (0.7 + 0.13 * Math.sin(angle * 5.0 + noise * 13.0)));
        double coarseBreakup = Math.sin(worldX * 0.047 + noise * 5.0) * Math.cos(worldZ * 0.036 - noise * 4.0);
        double millBreakup = Math.sin(worldX * 0.117 + worldZ * 0.051) * Math.cos(worldZ * 0.096 - worldX * 0.031);
        // The cliff breakup is zero at the top surface and grows to full strength at 72% of the
        // depth, so the walkable top stays smooth.
        double cliffExposure = Math.pow(Math.min(1.0, vertical / 0.72), 1.35);
        double sharpenedStrata = Math.sin(worldX * 0.075 + worldZ * 0.043 + noise * 7.0) * Math.cos(worldZ * 0.083 - worldX * 0.026);
        double jaggedMillBreakup = Math.sin(worldX * 0.154 - worldZ * 0.113) * Math.cos(worldZ * 0.139 + worldX * 0.071);
        double weatherBreakup = Math.sin(worldX * 0.020 - worldZ * 0.017 + noise * 12.0) * Math.cos(worldZ * 0.024 + worldX * 0.013);
        // Weathered coastal rock: the broad ellipse stays stable, while exposed
        // side faces receive ridges, notches and embayments of varying depth.
        double coastalUndercut = cliffExposure * (0.075 * coarseBreakup + 0.042 * millBreakup + 0.065 * sharpenedStrata + 0.025 * jaggedMillBreakup + 0.055 * weatherBreakup);
        // boundedCross is the horizontal reach of the island at this depth, in blocks.
        double boundedCross = radialProfile * Math.max(0.0, cross + coastalUndercut);
        double jaggedHeightProfile = Math.sin(worldX * 0.063 + worldY * 0.087 + noise * 4.0) * Math.cos(worldZ * 0.071 - worldY * 0.053);
        double stalactiteScars = Math.sin(worldX * 0.037 - worldY * 0.104 + worldZ * 0.029) * Math.cos(worldZ * 0.046 + worldY * 0.068);
        double crossingFractures = Math.sin(worldX * 0.092 + worldY * 0.131 + worldZ * 0.057) * Math.cos(worldZ * 0.084 - worldY * 0.097);
        double finerStructure = Math.sin(worldX * 0.181 - worldZ * 0.128 + worldY * 0.173) * Math.cos(worldX * 0.113 + worldY * 0.089);
        double unevenStrata = Math.sin(worldY * 0.220 + worldX * 0.026 - worldZ * 0.033);
        double jaggedInterior = cliffExposure * (11.0 * jaggedHeightProfile + 7.0 * stalactiteScars + 8.0 * crossingFractures + 4.5 * finerStructure + 3.5 * unevenStrata);
        // Tapered spires hang from the underside; the field keeps the larger
        // of the island body and any spire.
        double deepestField = boundedCross - coastDistance + jaggedInterior;
        for (int spire = 0; spire < 4; spire++) {
            long spireHash = mix(hash + (spire + 1L) * -7046029254386353131L);
            double angleAroundHub = ((spireHash >>> 11) * (1.0 / (1L << 53))) * Math.PI * 2.0;
            double radialOffset = 0.12 + 0.27 * ((mix(spireHash ^ 0xd1b54a32d192ed03L) >>> 11) * (1.0 / (1L << 53)));
            double hubX = Math.cos(angleAroundHub) * range * radialOffset;
            double hubZ = Math.sin(angleAroundHub) * range * radialOffset;
            double offsetX = localX - hubX;
            double offsetZ = localZ - hubZ;
            double axisDistance = Math.sqrt(offsetX * offsetX + offsetZ * offsetZ);
            double baseRadius = range * (0.16 + 0.13 * (spire / 3.0));
            // Tip depths are 0.68, 0.76, 0.84 and 0.92 of the thickness, and base radii run from
            // 0.16 to 0.29 × range.
            double tipDepth = 0.68 + 0.08 * spire;
            // tipT stays 0 down to vertical 0.24 and reaches 1 at the tip depth; for spire 0 at
            // vertical 0.46 it is 0.22 / 0.44 = 0.5, which halves the radius.
            double tipT = Math.max(0.0, (vertical - 0.24) / Math.max(0.01, tipDepth - 0.24));
            double spireRadius = baseRadius * Math.max(0.0, 1.0 - tipT);
            // Uneven rock turns a clean cone into many awl-like projections
            // while the envelope keeps the top diameter fixed and tips closed.
            double deviation = 7.0 * Math.sin(offsetX * 0.130 + spire + worldY * 0.075) * Math.cos(offsetZ * 0.110 - spire - worldY * 0.068) +
                    4.5 * Math.sin(offsetX * 0.230 - offsetZ * 0.170 + worldY * 0.130);
            // The envelope is 0 at both the spire's root and its tip and is largest midway, so the
            // jitter never widens the top or reopens the tip.
            double envelope = Math.sin(Math.PI * Math.min(1.0, tipT));
            double stalactiteField = spireRadius + deviation * envelope - axisDistance;
            // Below its tip depth a spire contributes nothing.
            if (vertical > tipDepth) stalactiteField = -1.0;
            deepestField = Math.max(deepestField, stalactiteField);
        }
        // Each spire must still lie inside the footprint limits; the result is the smallest
        // horizontal clearance.
        double side = Math.min(range - radial, radialProfile - coastDistance);
        side = Math.min(side, deepestField);
        if (side <= 0.0) return -1.0;

        double upper = depth / 4.0;
        double lower = (thickness - depth) / 4.0;
        // The smallest of the clearance to the top, the clearance to the bottom and the side
        // clearance, each divided by 4; depth 8, thickness 100 and side 40 give min(2, 23, 10) =
        // 2.
        return Math.min(upper, Math.min(lower, side / 4.0));
    }

    /**
     * Chooses shape 0 classic, 1 crescent, 2 mountain or 3 fractured by config weight, always 0
     * for the spawn cell or when all weights sum to zero.
     */
    private static int pickIslandShape(long hash, boolean spawnIsland) {
        if (spawnIsland) return 0;
        int[] weights = {
                AetherialRealmsConfig.CLASSIC_WEIGHT.get(),
                AetherialRealmsConfig.CRESCENT_WEIGHT.get(),
                AetherialRealmsConfig.MOUNTAIN_WEIGHT.get(),
                AetherialRealmsConfig.FRACTURED_WEIGHT.get()
        };
        int total = 0;
        for (int weight : weights) total += weight;
        if (total == 0) return 0;
        // With weights 4, 2, 1, 1 the total is 8; a pick of 5 passes classic (5 ≥ 4), leaves 1,
        // and 1 < 2 selects crescent.
        int pick = (int) Long.remainderUnsigned(mix(hash ^ 0x9e3779b97f4a7c15L), total);
        for (int shape = 0; shape < weights.length; shape++) {
            if (pick < weights[shape]) return shape;
            pick -= weights[shape];
        }
        return 0;
    }

    private static double clamp01(double value) {
        return value < 0.0 ? 0.0 : (value > 1.0 ? 1.0 : value);
    }

    /**
     * Scrambles a 64-bit value with xor-shifts and multiplications so that nearby cell coordinates
     * give unrelated hashes.
     */
    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * -4658895280553007687L;
        value = (value ^ (value >>> 27)) * -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    /**
     * Declared bounds for the value range; compute itself returns -1 or a positive distance
     * divided by 4.
     */
    @Override public double minValue() { return -100.0; }
    @Override public double maxValue() { return 100.0; }
    @Override public KeyDispatchDataCodec<? extends DensityFunction> codec() { return CODEC; }
}
