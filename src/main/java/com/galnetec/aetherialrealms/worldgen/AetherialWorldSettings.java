package com.galnetec.aetherialrealms.worldgen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;

/**
 * Every knob of a world's character, stored once per save in
 * {@code aetherialrealms_world.json}.
 *
 * <p>Each world's own file is seeded from defaults the owner keeps in
 * {@code config/aetherialrealms_world_defaults.json}. The seeding is deliberately
 * asymmetric (see {@link #onServerAboutToStart}): a NEW world consults a pending
 * handoff left by the "World Settings" screen, so anything done in Customize is
 * carried into the save; an EXISTING world keeps its own file and never sees the
 * pending handoff.
 */
public final class AetherialWorldSettings {

    /**
     * Enum constants are stored by name in the JSON files, so renaming one changes what older
     * files load as. validated() resets a null enum to its first default.
     */
    public enum SizeMode { RANDOM, SPECIFIC }

    public enum ClusterMode { CONSISTENT, DYNAMIC }

    public enum OverlapMode { VOID, MERGE }

    public enum OceanFluid { WATER, LAVA }

    // ---- Islands ----

    /** The fraction of eligible cells that actually hold an island. */
    public double islandDensity = 1.0;
    /** CONSISTENT keeps a fixed cluster frequency; DYNAMIC lets each region vary. */
    public ClusterMode clusterMode = ClusterMode.CONSISTENT;
    /** The cluster-cell size (CONSISTENT mode), in blocks. */
    public int clusterSpacing = 1500;
    /** Dynamic-mode range of cluster sizes, in blocks. */
    public int clusterSpacingMin = 1300;
    public int clusterSpacingMax = 1800;
    /**
     * Field names are the JSON keys. onServerAboutToStart treats a missing "minIslandGap" key as a
     * world made before the current island layout, so renaming this field would send every world
     * down that path.
     */
    public int minIslandGap = 1000;
    public boolean structuresOnClustersOnly = true;
    public SizeMode sizeMode = SizeMode.RANDOM;
    // RANDOM mode radius range and the SPECIFIC mode bucket radius ranges
    public int minRadius = 30;
    public int maxRadius = 75;
    public int smallMinRadius = 8;
    public int smallMaxRadius = 20;
    public int smallPercent = 40;
    public int mediumMinRadius = 30;
    public int mediumMaxRadius = 75;
    public int mediumPercent = 45;
    public int largeMinRadius = 90;
    public int largeMaxRadius = 180;
    public int largePercent = 15;
    // The Y band a cluster's islands may occupy
    public int minIslandY = 20;
    public int maxIslandY = 170;
    // Core-height distribution weights across the low / mid / high thirds of the Y band
    public double lowWeight = 0.15;
    public double midWeight = 0.75;
    public double highWeight = 0.1;
    /** The column height the builder allows. */
    public int maxThickness = 140;
    /** Where generated terrain tops out. */
    public int buildTop = 320;
    /** Whether a cluster reaching the band's top gets a second island above it. */
    public boolean stackedIslands = false;

    // ---- Ocean ----

    public boolean oceanEnabled = false;
    public int oceanLevel = 0;
    public OceanFluid oceanFluid = OceanFluid.WATER;
    // The ocean floor's undulation
    public boolean oceanFloorVariation = true;
    public int oceanBaseDepth = 18;
    public int oceanDepthVariation = 10;
    public double oceanVariationScale = 0.05;
    public int oceanMinDepth = 8;
    public int oceanMaxDepth = 40;

    // ---- Island shapes - a weighted mix; each shape carries its own sizing ----

    public boolean classicEnabled = true;
    public double classicWeight = 1.0;
    public boolean bowlEnabled = true;
    public double bowlWeight = 1.0;
    public boolean crescentEnabled = true;
    public double crescentWeight = 1.0;
    public boolean terraceEnabled = true;
    public double terraceWeight = 1.0;
    /** Ring-shaped islands with a hole in the middle. */
    public boolean torusEnabled = true;
    public double torusWeight = 1.0;
    public OverlapMode overlapMode = OverlapMode.VOID;

    // Per-shape {size %, stretch x %, stretch z %}
    public int classicSize = 100;
    public int classicStretchX = 100;
    public int classicStretchZ = 100;
    public int bowlSize = 100;
    public int bowlStretchX = 100;
    public int bowlStretchZ = 100;
    public int crescentSize = 100;
    public int crescentStretchX = 100;
    public int crescentStretchZ = 100;
    public int terraceSize = 100;
    public int terraceStretchX = 100;
    public int terraceStretchZ = 100;
    public int torusSize = 100;
    public int torusStretchX = 100;
    public int torusStretchZ = 100;

    /** The torus hole's relative size (15..70). */
    public int torusHole = 40;
    /** Crescent horn length (0..100). */
    public int crescentHorns = 50;

    // ---- Dressing: companions, fragmentation, structures ----

    /** Floating companion islands beside a cluster anchor. */
    public boolean companionIslands = true;
    /** The anchor island breaking into scattered fragments. */
    public boolean anchorFragmentation = true;
    /** Whether the landing island spawns in a random cluster. */
    public boolean randomSpawnIsland = true;
    // Satellite floaters: how many free-floaters orbit each cluster, and their own size range, in blocks
    public int satelliteCount = 12;
    /** The minimum satellite count per cluster (-1 = legacy). */
    public int satelliteMin = 6;
    /** Terrain generator version (1..4). */
    public int terrainVersion = 4;
    /** How often large islands split (0 = never). */
    public int islandSplitting = 60;
    /** Width of the gap between split parts, in blocks. */
    public int splitGapWidth = 14;
    public int stonePillars = 50;
    public int jaggedUndersides = 70;
    public int satelliteMinSize = 8;
    public int satelliteMaxSize = 80;
    /**
     * This is static, so it is never written to JSON. It is the satelliteCount value that older
     * worlds get, and validated() keeps it by allowing -1.
     */
    public static final int LEGACY_SATELLITES = -1;
    public boolean undersideDecor = true;
    public boolean lakesAndRivers = true;
    public boolean skipOceanBiomes = false;
    public int deepslateY = 16;
    public int terrainRelief = 100;
    public int mountainStrength = 100;
    public boolean customPlacementRules = true;
    public boolean shipwrecksAnyBiome = false;
    public int fortressChance = 75;
    public int bastionChance = 75;
    public int trialChamberChance = 35;
    public boolean moddedStructuresNeedGround = true;
    public List<String> groundExemptStructures = new ArrayList<>();
    public int villageSize = 1;
    public int ironOre = 100;
    public int coalOre = 100;
    public int oreAmount = 100;
    public boolean oresAnyHeight = true;
    public int bowlLakeChance = 60;
    /** Lake depth range, in blocks. */
    public int lakeDepthMin = 4;
    public int lakeDepthMax = 30;

    // ---- Nether ----

    /** Floating islands over the void instead of normal Nether terrain (new worlds only). */
    public boolean netherIslands = true;
    /** CUSTOM layout (radius, density, gap below) instead of the NATURAL noise layout. */
    public boolean netherCustomLayout = false;
    public int netherMinRadius = 40;
    public int netherMaxRadius = 100;
    public double netherDensity = 0.5;
    /** Open void kept between custom-layout islands, in blocks. */
    public int netherMinGap = 64;
    /** The island-middle Y band; exactly 25..199 keeps the natural heights. */
    public int netherMinY = 25;
    public int netherMaxY = 199;

    // =====================================================================

    /** The world currently running, or the configured defaults when none is. */
    public static AetherialWorldSettings active() {
        // The volatile field is read once into a local, so a server stop between the check and the
        // return cannot turn the result into null. With no world running, this reads the defaults
        // file again on every call.
        AetherialWorldSettings value = active;
        return value != null ? value : loadDefaults();
    }

    /**
     * A handoff from the "World Settings" screen to the next world the player
     * starts creating. It is consumed only when a NEW world file is being
     * seeded - an existing world never reads it.
     */
    public static void setPending(AetherialWorldSettings settings) {
        // The handoff is a validated copy, so later edits to the caller's object do not change it.
        // Null clears any pending handoff.
        pending = settings == null ? null : settings.copy().validated();
    }

    /** The handoff from the Customize screen, if one was left (pure read). */
    public static AetherialWorldSettings pending() {
        return pending;
    }

    private static volatile AetherialWorldSettings active;
    private static volatile AetherialWorldSettings pending;

    public static final String FILE_NAME = "aetherialrealms_world.json";

    private static final String DEFAULTS_FILE = "aetherialrealms_world_defaults.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** A detached deep copy, so the screens can edit without touching the live world. */
    public AetherialWorldSettings copy() {
        // This is a round trip through JSON, so the structure list is rebuilt as well. Static
        // fields such as active and pending are not serialized and so are never copied.
        return GSON.fromJson(GSON.toJson(this), AetherialWorldSettings.class);
    }

    /** Clamps every value into a range the generator survives, and repairs null enums / lists. */
    public AetherialWorldSettings validated() {
        if (clusterMode == null) clusterMode = ClusterMode.CONSISTENT;
        if (sizeMode == null) sizeMode = SizeMode.RANDOM;
        if (overlapMode == null) overlapMode = OverlapMode.VOID;
        if (oceanFluid == null) oceanFluid = OceanFluid.WATER;
        islandDensity = clamp(islandDensity, 0.01, 1.0);
        clusterSpacing = clamp(clusterSpacing, 32, 2000);
        clusterSpacingMin = clamp(clusterSpacingMin, 32, 2000);
        // The max is clamped after the min and uses the clamped min as its floor, so max >= min
        // always holds. The same order is used for every min/max pair below.
        clusterSpacingMax = clamp(clusterSpacingMax, clusterSpacingMin, 2000);
        minRadius = clamp(minRadius, 8, 500);
        maxRadius = clamp(maxRadius, minRadius, 500);
        smallMinRadius = clamp(smallMinRadius, 8, 500);
        smallMaxRadius = clamp(smallMaxRadius, smallMinRadius, 500);
        mediumMinRadius = clamp(mediumMinRadius, 8, 500);
        mediumMaxRadius = clamp(mediumMaxRadius, mediumMinRadius, 500);
        largeMinRadius = clamp(largeMinRadius, 8, 500);
        largeMaxRadius = clamp(largeMaxRadius, largeMinRadius, 500);
        smallPercent = clamp(smallPercent, 0, 100);
        mediumPercent = clamp(mediumPercent, 0, 100);
        largePercent = clamp(largePercent, 0, 100);
        // If every bucket is 0%, the mix cannot pick anything, so all islands become medium.
        if (smallPercent + mediumPercent + largePercent == 0) mediumPercent = 100;
        minIslandY = clamp(minIslandY, -32, 2000);
        maxIslandY = clamp(maxIslandY, minIslandY, 2000);
        lowWeight = clamp(lowWeight, 0, 1);
        midWeight = clamp(midWeight, 0, 1);
        highWeight = clamp(highWeight, 0, 1);
        // If all three weights are 0, every core height falls in the middle third.
        if (lowWeight + midWeight + highWeight <= 0) midWeight = 1.0;
        maxThickness = clamp(maxThickness, 24, 1024);
        buildTop = clamp(buildTop, 128, 2032);
        oceanLevel = clamp(oceanLevel, -64, 2000);
        oceanBaseDepth = clamp(oceanBaseDepth, 0, 384);
        oceanDepthVariation = clamp(oceanDepthVariation, 0, 384);
        oceanVariationScale = clamp(oceanVariationScale, 0.001, 1);
        oceanMinDepth = clamp(oceanMinDepth, 0, 384);
        oceanMaxDepth = clamp(oceanMaxDepth, oceanMinDepth, 384);
        classicWeight = clamp(classicWeight, 0, 1);
        bowlWeight = clamp(bowlWeight, 0, 1);
        crescentWeight = clamp(crescentWeight, 0, 1);
        terraceWeight = clamp(terraceWeight, 0, 1);
        torusWeight = clamp(torusWeight, 0, 1);
        // Only classic is turned back on. The other shapes keep their disabled state or zero
        // weight, so the total becomes exactly 1.0.
        if (shapeTotal() <= 0) {
            classicEnabled = true;
            classicWeight = 1.0;
        }
        classicSize = clamp(classicSize, 25, 300);
        bowlSize = clamp(bowlSize, 25, 300);
        crescentSize = clamp(crescentSize, 25, 300);
        terraceSize = clamp(terraceSize, 25, 300);
        torusSize = clamp(torusSize, 25, 300);
        classicStretchX = clamp(classicStretchX, 50, 300);
        classicStretchZ = clamp(classicStretchZ, 50, 300);
        bowlStretchX = clamp(bowlStretchX, 50, 300);
        bowlStretchZ = clamp(bowlStretchZ, 50, 300);
        crescentStretchX = clamp(crescentStretchX, 50, 300);
        crescentStretchZ = clamp(crescentStretchZ, 50, 300);
        terraceStretchX = clamp(terraceStretchX, 50, 300);
        terraceStretchZ = clamp(terraceStretchZ, 50, 300);
        torusStretchX = clamp(torusStretchX, 50, 300);
        torusStretchZ = clamp(torusStretchZ, 50, 300);
        torusHole = clamp(torusHole, 15, 70);
        crescentHorns = clamp(crescentHorns, 0, 100);
        if (groundExemptStructures == null) groundExemptStructures = new ArrayList<>();
        deepslateY = clamp(deepslateY, -64, 320);
        terrainRelief = clamp(terrainRelief, 0, 400);
        mountainStrength = clamp(mountainStrength, 0, 300);
        fortressChance = clamp(fortressChance, 0, 100);
        bastionChance = clamp(bastionChance, 0, 100);
        trialChamberChance = clamp(trialChamberChance, 0, 100);
        villageSize = clamp(villageSize, 1, 3);
        ironOre = clamp(ironOre, 0, 500);
        coalOre = clamp(coalOre, 0, 500);
        oreAmount = clamp(oreAmount, 0, 100);
        bowlLakeChance = clamp(bowlLakeChance, 0, 100);
        lakeDepthMin = clamp(lakeDepthMin, -1, 60);
        // The max never drops below 2, even when min is -1. For example, min -1 and max 0 become
        // -1 and 2.
        lakeDepthMax = clamp(lakeDepthMax, Math.max(2, lakeDepthMin), 60);
        minIslandGap = clamp(minIslandGap, 0, 1000);
        satelliteCount = clamp(satelliteCount, LEGACY_SATELLITES, 128);
        // The upper bound follows satelliteCount. A count of 12 allows -1..12, and the legacy
        // count of -1 allows only -1..0.
        satelliteMin = clamp(satelliteMin, -1, Math.max(0, satelliteCount));
        satelliteMinSize = clamp(satelliteMinSize, 4, 400);
        terrainVersion = clamp(terrainVersion, 1, 4);
        islandSplitting = clamp(islandSplitting, 0, 100);
        splitGapWidth = clamp(splitGapWidth, 4, 48);
        stonePillars = clamp(stonePillars, 0, 200);
        jaggedUndersides = clamp(jaggedUndersides, 0, 150);
        // This runs after satelliteMinSize is clamped, so the max uses the final min as its floor.
        satelliteMaxSize = clamp(satelliteMaxSize, satelliteMinSize, 400);
        netherMinRadius = clamp(netherMinRadius, 16, 300);
        netherMaxRadius = clamp(netherMaxRadius, netherMinRadius, 300);
        netherDensity = clamp(netherDensity, 0.01, 1.0);
        netherMinGap = clamp(netherMinGap, 0, 1000);
        netherMinY = clamp(netherMinY, 25, 220);
        netherMaxY = clamp(netherMaxY, netherMinY, 220);
        return this;
    }

    /** Total weight across the enabled shapes. */
    public double shapeTotal() {
        return (classicEnabled ? classicWeight : 0)
                + (bowlEnabled ? bowlWeight : 0)
                + (crescentEnabled ? crescentWeight : 0)
                + (terraceEnabled ? terraceWeight : 0)
                + (torusEnabled ? torusWeight : 0);
    }

    /** {size %, stretch x %, stretch z %} for a shape id (0 classic .. 4 torus). */
    public int[] shapeSizing(int shape) {
        return switch (shape) {
            case 1 -> new int[] {bowlSize, bowlStretchX, bowlStretchZ};
            case 2 -> new int[] {crescentSize, crescentStretchX, crescentStretchZ};
            case 3 -> new int[] {terraceSize, terraceStretchX, terraceStretchZ};
            case 4 -> new int[] {torusSize, torusStretchX, torusStretchZ};
            // Any id outside 1..4 falls back to classic.
            default -> new int[] {classicSize, classicStretchX, classicStretchZ};
        };
    }

    /** The largest size factor any enabled shape can produce (at least 1). */
    public double largestShapeGrowth() {
        // The index order must match the ids in shapeSizing: 0 classic, 1 bowl, 2 crescent, 3
        // terrace, 4 torus.
        boolean[] on = {classicEnabled && classicWeight > 0, bowlEnabled && bowlWeight > 0,
                crescentEnabled && crescentWeight > 0, terraceEnabled && terraceWeight > 0,
                torusEnabled && torusWeight > 0};
        double most = 1.0;
        for (int n = 0; n < on.length; n++) {
            if (!on[n]) continue;
            int[] sizing = shapeSizing(n);
            // Size times the larger stretch. For example, size 150 with stretch X 200 and Z 100
            // gives 1.5 × 2.0 = 3.0. Shapes below 100% never lower the starting 1.0.
            most = Math.max(most, sizing[0] / 100.0 * Math.max(sizing[1], sizing[2]) / 100.0);
        }
        return most;
    }

    /** The build heights a value can be snapped to. */
    public static final int[] BUILD_TOPS = {320, 512, 768, 1024, 1536, 2032};

    public static int snapBuildTop(int value) {
        int best = BUILD_TOPS[0];
        for (int top : BUILD_TOPS) {
            // The comparison is strict, so a tie goes to the smaller height. 416 is 96 from both
            // 320 and 512 and snaps to 320. 600 snaps to 512.
            if (Math.abs(top - value) < Math.abs(best - value)) best = top;
        }
        return best;
    }

    /** The biggest radius this file can produce. */
    public int largestRadius() {
        if (sizeMode == SizeMode.RANDOM) return maxRadius;
        // In SPECIFIC mode, only buckets with a nonzero percent count. The floor of 8 matches the
        // smallest radius validated() allows.
        int max = 8;
        if (smallPercent > 0) max = Math.max(max, smallMaxRadius);
        if (mediumPercent > 0) max = Math.max(max, mediumMaxRadius);
        if (largePercent > 0) max = Math.max(max, largeMaxRadius);
        return max;
    }

    /** True when the generator needs the custom (non-vanilla) terrain path. */
    public boolean needsCustomGenerator() {
        // 16 and 320 are the built-in defaults for deepslateY and buildTop. Any other value, or an
        // ocean, needs the custom path.
        return oceanEnabled || deepslateY != 16 || buildTop != 320;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    /** Parses and validates, or returns null when the text is not a settings file at all. */
    public static AetherialWorldSettings fromJson(String json) {
        try {
            AetherialWorldSettings read = GSON.fromJson(json, AetherialWorldSettings.class);
            // Gson returns null for empty text, which yields null here rather than a settings
            // object. Malformed JSON throws and also yields null.
            return read == null ? null : upgradeTemplate(read, json).validated();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static AetherialWorldSettings upgradeTemplate(AetherialWorldSettings read, String json) {
        // A version 3 template written before islandSplitting existed is treated as version 4
        if (read.terrainVersion == 3 && !json.contains("\"islandSplitting\"")) read.terrainVersion = 4;
        return read;
    }

    // ============== Presets: named presets, stored one file each ==============

    private static java.nio.file.Path presetDir() {
        return net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve("aetherialrealms_presets");
    }

    /** A filesystem-safe preset name (alphanumerics, spaces, dash, underscore). */
    public static String cleanPresetName(String name) {
        // Trimming happens before the strip, and the 40-character cut after it. Slashes and dots
        // never survive, so the resolved file always stays inside the preset folder.
        String clean = name == null ? "" : name.trim().replaceAll("[^A-Za-z0-9 _-]", "");
        return clean.length() > 40 ? clean.substring(0, 40) : clean;
    }

    public static java.util.List<String> listPresets() {
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(presetDir())) {
            // The 5 removed characters are ".json".
            return files.map(f -> f.getFileName().toString())
                    .filter(n -> n.endsWith(".json"))
                    .map(n -> n.substring(0, n.length() - 5))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
        } catch (java.io.IOException ex) {
            // A missing preset folder also ends up here, so it lists as empty.
            return java.util.List.of();
        }
    }

    public static boolean savePreset(String name, AetherialWorldSettings settings) {
        String clean = cleanPresetName(name);
        // An empty name, such as one made only of stripped characters, is refused before any file
        // is touched.
        if (clean.isEmpty()) return false;
        try {
            java.nio.file.Files.createDirectories(presetDir());
            // A preset of the same cleaned name is overwritten. Only a validated copy is written,
            // so the caller's object is left unchanged.
            java.nio.file.Files.writeString(presetDir().resolve(clean + ".json"),
                    GSON.toJson(settings.copy().validated()));
            return true;
        } catch (java.io.IOException ex) {
            com.galnetec.aetherialrealms.AetherialRealms.LOGGER.warn("Could not save preset {}: {}", clean, ex.toString());
            return false;
        }
    }

    public static AetherialWorldSettings loadPreset(String name) {
        try {
            return fromJson(java.nio.file.Files.readString(presetDir().resolve(cleanPresetName(name) + ".json")));
        } catch (java.io.IOException ex) {
            return null;
        }
    }

    public static boolean deletePreset(String name) {
        try {
            return java.nio.file.Files.deleteIfExists(presetDir().resolve(cleanPresetName(name) + ".json"));
        } catch (java.io.IOException ex) {
            return false;
        }
    }

    // ============== Persistence: per-world files, seeded from config defaults ==============

    private static java.nio.file.Path defaultsPath() {
        return net.neoforged.fml.loading.FMLPaths.CONFIGDIR.get().resolve(DEFAULTS_FILE);
    }

    /** The owner-edited defaults a new world is seeded from (built-in values when absent). */
    public static AetherialWorldSettings loadDefaults() {
        try {
            java.nio.file.Path path = defaultsPath();
            // A file that is missing, empty, unreadable or malformed falls through to the built-in
            // values. Only read errors and parse errors are logged.
            if (java.nio.file.Files.exists(path)) {
                String text = java.nio.file.Files.readString(path);
                AetherialWorldSettings read = GSON.fromJson(text, AetherialWorldSettings.class);
                if (read != null) return upgradeTemplate(read, text).validated();
            }
        } catch (java.io.IOException | RuntimeException ex) {
            com.galnetec.aetherialrealms.AetherialRealms.LOGGER.warn("Could not read {}: {}",
                    DEFAULTS_FILE, ex.toString());
        }
        return new AetherialWorldSettings();
    }

    /** Overwrites the defaults file. */
    public static void saveDefaults(AetherialWorldSettings settings) {
        try {
            java.nio.file.Files.createDirectories(defaultsPath().getParent());
            java.nio.file.Files.writeString(defaultsPath(), GSON.toJson(settings.copy().validated()));
        } catch (java.io.IOException | RuntimeException ex) {
            com.galnetec.aetherialrealms.AetherialRealms.LOGGER.warn("Could not save {}: {}",
                    DEFAULTS_FILE, ex.toString());
        }
    }

    public static void onServerAboutToStart(net.neoforged.neoforge.event.server.ServerAboutToStartEvent event) {
        net.minecraft.server.MinecraftServer server = event.getServer();
        // This runs on every server start, so the owner always has a defaults file to edit.
        if (!java.nio.file.Files.exists(defaultsPath())) {
            saveDefaults(new AetherialWorldSettings());
            com.galnetec.aetherialrealms.AetherialRealms.LOGGER.info("Wrote {} with the default sky world settings", defaultsPath());
        }
        java.nio.file.Path root = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT);
        java.nio.file.Path file = root.resolve(FILE_NAME);
        AetherialWorldSettings settings = null;
        try {
            if (java.nio.file.Files.exists(file)) {
                // An existing file is this world's settings; a missing key means the file
                // predates that setting, so the older behaviour is kept and written back
                String text = java.nio.file.Files.readString(file);
                settings = GSON.fromJson(text, AetherialWorldSettings.class);
                // Every check below reads the original text, so all that apply run on a single
                // start, and each write includes the changes made before it. After the rewrite
                // every key is present, so none of them runs again. validated() changes settings
                // in place.
                if (settings != null && !text.contains("\"terrainVersion\"")) {
                    // An existing world file is not passed through upgradeTemplate. A file without
                    // the key is pinned to version 1.
                    settings.terrainVersion = 1;
                    java.nio.file.Files.writeString(file, GSON.toJson(settings.validated()));
                }
                // This must be read together with the check on bowlLakeChance below. Only a file
                // that has bowlLakeChance but no lakeDepthMin gets -1. A file missing both gets
                // bowlLakeChance 0 instead and keeps the default lake depth.
                if (settings != null && text.contains("\"bowlLakeChance\"") && !text.contains("\"lakeDepthMin\"")) {
                    settings.lakeDepthMin = -1;
                    java.nio.file.Files.writeString(file, GSON.toJson(settings.validated()));
                }
                if (settings != null && !text.contains("\"oresAnyHeight\"")) {
                    settings.oresAnyHeight = false;
                    java.nio.file.Files.writeString(file, GSON.toJson(settings.validated()));
                }
                if (settings != null && !text.contains("\"bowlLakeChance\"")) {
                    settings.bowlLakeChance = 0;
                    java.nio.file.Files.writeString(file, GSON.toJson(settings.validated()));
                }
                if (settings != null && !text.contains("\"randomSpawnIsland\"")) {
                    settings.randomSpawnIsland = false;
                    java.nio.file.Files.writeString(file, GSON.toJson(settings.validated()));
                }
                if (settings != null && !text.contains("\"torusEnabled\"")) {
                    // The torus shape and the crescent horns stay off for older worlds
                    settings.torusEnabled = false;
                    settings.crescentHorns = 0;
                    java.nio.file.Files.writeString(file, GSON.toJson(settings.validated()));
                }
                if (settings != null && !text.contains("\"satelliteMin\"")) {
                    settings.satelliteMin = -1;
                    java.nio.file.Files.writeString(file, GSON.toJson(settings.validated()));
                }
                if (settings != null && !text.contains("\"structuresOnClustersOnly\"")) {
                    settings.structuresOnClustersOnly = false;
                    java.nio.file.Files.writeString(file, GSON.toJson(settings.validated()));
                }
                if (settings != null && !text.contains("\"minIslandGap\"")) {
                    // Keep the original island layout of this older world
                    settings.minIslandGap = 0;
                    settings.satelliteCount = LEGACY_SATELLITES;
                    settings.trialChamberChance = 100;
                    java.nio.file.Files.writeString(file, GSON.toJson(settings.validated()));
                    com.galnetec.aetherialrealms.AetherialRealms.LOGGER.info("Kept the original island layout for this existing world");
                }
            }
        } catch (java.io.IOException | RuntimeException ex) {
            com.galnetec.aetherialrealms.AetherialRealms.LOGGER.error("Could not read {}; using defaults", file, ex);
            // The unreadable file is kept, not overwritten as a fresh world's.
            if (settings == null) settings = loadDefaults();
        }
        if (settings == null) {
            // A fresh world takes the Customize handoff; absent one its file
            // mirrors the owner defaults.
            AetherialWorldSettings handedOver = pending;
            boolean newWorld = isNewWorld(root);
            // The handoff applies only when the save also has no region files. Otherwise, the
            // world file is seeded from the owner defaults.
            settings = (newWorld && handedOver != null) ? handedOver.copy() : loadDefaults();
            // The handoff is cleared whether or not it was used, so it can never carry over to a
            // later world.
            pending = null;
            try {
                java.nio.file.Files.writeString(file, GSON.toJson(settings.validated()));
            } catch (java.io.IOException ex) {
                com.galnetec.aetherialrealms.AetherialRealms.LOGGER.error("Could not save {}", file, ex);
            }
            com.galnetec.aetherialrealms.AetherialRealms.LOGGER.info("Created Aetherial Realms world settings ({})",
                    (newWorld && handedOver != null) ? "from Customize" : "defaults");
        }
        // This is the same object that was just written, or the migrated one. validated() returns
        // this.
        active = settings.validated();
        // The build height is taken from the server's own Overworld dimension type,
        // not from the file.
        try {
            net.minecraft.world.level.dimension.LevelStem stem = server.registryAccess()
                    .registryOrThrow(Registries.LEVEL_STEM)
                    .get(net.minecraft.world.level.dimension.LevelStem.OVERWORLD);
            if (stem != null) {
                net.minecraft.world.level.dimension.DimensionType type = stem.type().value();
                // The top is minY plus height. For example, minY -64 and height 384 give 320. This
                // value is only held in memory; the world file keeps whatever buildTop it had.
                active.buildTop = type.minY() + type.height();
            }
        } catch (RuntimeException ex) {
            com.galnetec.aetherialrealms.AetherialRealms.LOGGER.warn("Could not read the Overworld height; using {}", active.buildTop);
        }
    }

    /**
     * After this, active() reads the defaults file on each call until the next server start.
     */
    public static void onServerStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        // Back to defaults rather than the last world's values for anything that
        // reads settings outside a running world
        active = null;
    }

    /** A world with no committed terrain yet takes the Customize handoff. */
    private static boolean isNewWorld(java.nio.file.Path root) {
        java.nio.file.Path region = root.resolve("region");
        if (!java.nio.file.Files.isDirectory(region)) return true;
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(region)) {
            // A region folder that exists but is empty still counts as new, because no chunk has
            // been saved yet.
            return files.findAny().isEmpty();
        } catch (java.io.IOException ex) {
            return false; // when unknowable, never hijack an existing world
        }
    }
}
