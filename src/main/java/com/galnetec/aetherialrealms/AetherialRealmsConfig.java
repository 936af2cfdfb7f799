/*
 * Builds the common config spec from static fields in a single static initializer. Each push opens
 * a section (terrain, islandShapes, structureSupport, netherStructures) and each pop closes it, so
 * every value defined in between is stored under that section's path. The order of the defines
 * also sets the order of entries in the file. AetherialRealms registers SPEC, and other code reads
 * the value fields. Each min and each max is range-checked on its own, and the spec does not
 * relate the two values of a pair.
 */
package com.galnetec.aetherialrealms;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class AetherialRealmsConfig {
    /**
     * Assigned last, after every value is defined and every section is popped, because build()
     * captures the builder's contents at that moment.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.DoubleValue ISLAND_DENSITY;
    public static final ModConfigSpec.IntValue MIN_ISLAND_RADIUS;
    public static final ModConfigSpec.IntValue MAX_ISLAND_RADIUS;
    public static final ModConfigSpec.IntValue MIN_ISLAND_Y;
    public static final ModConfigSpec.IntValue MAX_ISLAND_Y;
    public static final ModConfigSpec.IntValue MIN_ISLAND_THICKNESS;
    public static final ModConfigSpec.IntValue MAX_ISLAND_THICKNESS;
    public static final ModConfigSpec.IntValue MIN_ISLAND_GAP;
    public static final ModConfigSpec.IntValue MAX_ISLAND_GAP;
    public static final ModConfigSpec.IntValue MIN_CLUSTER_SPACING;
    public static final ModConfigSpec.IntValue MAX_CLUSTER_SPACING;
    public static final ModConfigSpec.DoubleValue TERRAIN_RELIEF_SCALE;

    public static final ModConfigSpec.IntValue CLASSIC_WEIGHT;
    public static final ModConfigSpec.IntValue CRESCENT_WEIGHT;
    public static final ModConfigSpec.IntValue MOUNTAIN_WEIGHT;
    public static final ModConfigSpec.IntValue FRACTURED_WEIGHT;

    public static final ModConfigSpec.BooleanValue OCEANS_ENABLED;
    public static final ModConfigSpec.BooleanValue ISLANDS_OVER_OCEAN_BIOMES;

    public static final ModConfigSpec.IntValue STRUCTURE_SUPPORT_DEPTH;
    public static final ModConfigSpec.IntValue STRUCTURE_SUPPORT_GRID;
    public static final ModConfigSpec.DoubleValue STRUCTURE_SUPPORT_THRESHOLD;

    public static final ModConfigSpec.IntValue FORTRESS_CHANCE;
    public static final ModConfigSpec.IntValue BASTION_CHANCE;
    public static final ModConfigSpec.IntValue FORTRESS_FLATNESS;

    static {
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment(
                "Shared island terrain settings for all supported dimensions.",
                "The custom Overworld island density consumes island radius, gap and thickness. Other values are reserved."
        ).push("terrain");
        // Fraction clamped to 0..1 with a default of 0.4.
        ISLAND_DENSITY = builder
                .comment("Island density, from the supplied reference JSON.")
                .defineInRange("islandDensity", 0.4D, 0.0D, 1.0D);
        // Radii are in blocks, 1 to 2048; by default they run from 200 to 240.
        MIN_ISLAND_RADIUS = builder.defineInRange("minIslandRadius", 200, 1, 2048);
        MAX_ISLAND_RADIUS = builder.defineInRange("maxIslandRadius", 240, 1, 2048);
        // The range -64 to 320 matches the vanilla overworld build limits.
        MIN_ISLAND_Y = builder.defineInRange("minIslandY", -32, -64, 320);
        MAX_ISLAND_Y = builder.defineInRange("maxIslandY", 200, -64, 320);
        // The upper bound of 384 is the full overworld height span, 320 minus -64.
        MIN_ISLAND_THICKNESS = builder
                .comment("Minimum distance in blocks from the island surface to its deepest rock tip.")
                .defineInRange("minIslandThicknessBlocks", 30, 1, 384);
        MAX_ISLAND_THICKNESS = builder
                .comment("Maximum depth from island surface to the lowest stone tip (175 blocks by default).")
                .defineInRange("maxIslandThicknessBlocks", 175, 1, 384);
        // Zero is allowed here, unlike radius and thickness, which start at 1.
        MIN_ISLAND_GAP = builder
                .comment("Minimum clear horizontal gap between the bounded island footprints (blocks).")
                .defineInRange("minIslandGap", 100, 0, 2048);
        MAX_ISLAND_GAP = builder
                .comment("Upper target gap for the center grid; irregular coastlines can create larger apparent gaps.")
                .defineInRange("maxIslandGap", 300, 0, 4096);
        // Default spacing runs from 1000 to 2000 blocks, each bound limited to 1..16384.
        MIN_CLUSTER_SPACING = builder.defineInRange("minClusterSpacing", 1000, 1, 16384);
        MAX_CLUSTER_SPACING = builder.defineInRange("maxClusterSpacing", 2000, 1, 16384);
        // A scale of 0 is accepted; the default of 1.0 leaves relief unscaled, up to a factor of
        // 16.
        TERRAIN_RELIEF_SCALE = builder.defineInRange("terrainReliefScale", 1.0D, 0.0D, 16.0D);
        // The key in the file is "oceanEnabled", not the field name, so that key is what users
        // edit.
        OCEANS_ENABLED = builder.define("oceanEnabled", false);
        ISLANDS_OVER_OCEAN_BIOMES = builder
                .comment("False matches disable_islands_over_ocean_biomes=true in the supplied JSON.")
                .define("islandsOverOceanBiomes", false);
        // Closes "terrain"; values defined after this fall outside that section.
        builder.pop();

        builder.comment("Relative shape weights. Zero disables the corresponding island shape.").push("islandShapes");
        // All four default to 25, so with equal weights no shape is favoured; each weight is
        // limited to 0..100.
        CLASSIC_WEIGHT = builder.defineInRange("classicWeight", 25, 0, 100);
        CRESCENT_WEIGHT = builder.defineInRange("crescentWeight", 25, 0, 100);
        MOUNTAIN_WEIGHT = builder.defineInRange("mountainWeight", 25, 0, 100);
        FRACTURED_WEIGHT = builder.defineInRange("fracturedWeight", 25, 0, 100);
        builder.pop();

        builder.comment("Sampling parameters reserved for terrain-backed structure placement.").push("structureSupport");
        // Depth is in blocks, 1 to 384; the grid size runs from 1 to 33, and the threshold is a
        // 0..1 fraction with a default of 0.60.
        STRUCTURE_SUPPORT_DEPTH = builder.defineInRange("supportCheckDepth", 48, 1, 384);
        STRUCTURE_SUPPORT_GRID = builder.defineInRange("supportSampleGridSize", 5, 1, 33);
        STRUCTURE_SUPPORT_THRESHOLD = builder.defineInRange("supportThreshold", 0.60D, 0.0D, 1.0D);
        builder.pop();

        builder.comment(
                "Nether structure acceptance. The vanilla structure-set weight is still 2:3; these percentages filter its candidate sites."
        ).push("netherStructures");
        // Percentages are 0 to 100; at the default of 75, three out of four candidate sites pass
        // the filter described in the section comment.
        FORTRESS_CHANCE = builder
                .comment("Chance (percent) for a fortress structure candidate.")
                .defineInRange("fortressChancePercent", 75, 0, 100);
        BASTION_CHANCE = builder
                .comment("Chance (percent) for a bastion structure candidate.")
                .defineInRange("bastionChancePercent", 75, 0, 100);
        // The lower bound of 2 blocks keeps some tolerance; the default allows a 12-block spread
        // across the core samples.
        FORTRESS_FLATNESS = builder
                .comment("Maximum surface height variation, in blocks, for fortress core terrain samples.")
                .defineInRange("fortressFlatnessBlocks", 12, 2, 48);
        builder.pop();

        SPEC = builder.build();
    }

    /**
     * Private and empty because the class only exposes static config handles.
     */
    private AetherialRealmsConfig() {
    }
}
