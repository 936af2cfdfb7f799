/*
 * Lets a player edit sky-island world-generation settings, either for a world being created or as
 * the saved defaults for new worlds. The constructor registers every row once through superclass
 * helpers, and each row's getter and setter lambdas read and write the superclass's draft. Done
 * commits the text boxes, runs crossCheck, and then either stores the draft as pending and pushes
 * a dimension update into the create-world UI, or saves it as defaults. applyGenerator builds the
 * overworld noise settings, sometimes by editing the base preset as JSON, picks a dimension type
 * by build height, and hands off to applyNether. Cancel writes no settings, apart from the Nether
 * fog toggle, which writes client config at once.
 */
package com.galnetec.aetherialrealms.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.galnetec.aetherialrealms.AetherialRealms;
import com.galnetec.aetherialrealms.worldgen.AetherialWorldSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class AetherialSettingsScreen extends SettingsListScreen {
    /**
     * Noise-settings preset that every overworld generator starts from; applyGenerator uses it
     * unchanged when no custom generator is needed.
     */
    private static final ResourceKey<NoiseGeneratorSettings> BASE = ResourceKey.create(
            Registries.NOISE_SETTINGS,
            ResourceLocation.fromNamespaceAndPath("aetherialrealms", "sky_islands"));
    /**
     * Nether noise settings used by applyNether when nether islands are on; when they are off, the
     * vanilla Nether key is used instead.
     */
    private static final ResourceKey<NoiseGeneratorSettings> ISLAND_NETHER = ResourceKey.create(
            Registries.NOISE_SETTINGS,
            ResourceLocation.fromNamespaceAndPath("aetherialrealms", "nether_islands"));
    /**
     * Null means the screen edits the stored defaults; startingSettings, done() and drawChrome
     * each branch on this.
     */
    private final CreateWorldScreen createWorld;

    /**
     * Opens the defaults editor, with no world being created.
     */
    public AetherialSettingsScreen(final Screen parent) {
        this(parent, null, null);
    }

    /**
     * The settings from startingSettings go to the superclass; addRows runs only after super
     * returns, so the rows are registered on a fully constructed screen.
     */
    public AetherialSettingsScreen(final Screen parent, final CreateWorldScreen createWorld, final WorldCreationContext context) {
        super(Component.literal("Customize Sky Islands"), parent, startingSettings(createWorld));
        this.createWorld = createWorld;
        addRows();
    }

    /**
     * Pending settings are consulted only while a world is being created. If none are pending, or
     * no world is being created, the stored defaults are the starting point, and either way the
     * screen starts from copy() of that object.
     */
    private static AetherialWorldSettings startingSettings(final CreateWorldScreen createWorld) {
        final AetherialWorldSettings pending = createWorld != null ? AetherialWorldSettings.pending() : null;
        return (pending != null ? pending : AetherialWorldSettings.loadDefaults()).copy();
    }

    /**
     * Rows whose visible supplier reads a mode field belong to that mode, so toggling the mode's
     * button changes which group the supplier reports as visible. The min and max arguments of
     * whole and decimal match the ranges quoted in each hint.
     */
    private void addRows() {
        header("Island Layout", "Density, spacing, and footprint.");
        numbers("Island spawn density", List.of("Range: 0.01 to 1.0"),
                decimal("Island spawn density", s -> s.islandDensity, (s, v) -> s.islandDensity = v, 0.01, 1.0));
        // The toggle maps CONSISTENT to DYNAMIC and any other value to CONSISTENT.
        button("Cluster spacing mode",
                List.of(
                        "CONSISTENT: Uses fixed cluster spacing.",
                        "DYNAMIC: Chooses deterministic spacing from Min/Max per world seed."
                ),
                () -> "Cluster spacing mode: " + draft.clusterMode,
                () -> draft.clusterMode = draft.clusterMode == AetherialWorldSettings.ClusterMode.CONSISTENT
                        ? AetherialWorldSettings.ClusterMode.DYNAMIC
                        : AetherialWorldSettings.ClusterMode.CONSISTENT);
        // This row and the next share a label and are never visible together, because each tests a
        // different cluster mode.
        numbers("Island cluster spacing", List.of("Range: 32 to 2000"),
                whole("Island cluster spacing", s -> s.clusterSpacing, (s, v) -> s.clusterSpacing = v, 32, 2000))
                .visible = () -> draft.clusterMode == AetherialWorldSettings.ClusterMode.CONSISTENT;
        // The check that min does not exceed max is not made here; crossCheck makes it when Done
        // is pressed.
        numbers("Island cluster spacing", List.of("Min: 32 to 2000, Max: 32 to 2000"),
                whole("Minimum cluster spacing", s -> s.clusterSpacingMin, (s, v) -> s.clusterSpacingMin = v, 32, 2000),
                whole("Maximum cluster spacing", s -> s.clusterSpacingMax, (s, v) -> s.clusterSpacingMax = v, 32, 2000))
                .visible = () -> draft.clusterMode == AetherialWorldSettings.ClusterMode.DYNAMIC;
        // 0 is within range and lets islands touch.
        numbers("Minimum island gap",
                List.of("Open sky kept between island clusters, satellites included. Range: 0 to 1000 (0 = islands may touch)"),
                whole("Minimum island gap", s -> s.minIslandGap, (s, v) -> s.minIslandGap = v, 0, 1000));
        button("Island size mode",
                List.of(
                        "RANDOM: Uses Min/Max island radius fields.",
                        "SPECIFIC: Uses Small/Medium/Large min/max/spawn % islands configuration."
                ),
                () -> "Island size mode: " + draft.sizeMode,
                () -> draft.sizeMode = draft.sizeMode == AetherialWorldSettings.SizeMode.RANDOM
                        ? AetherialWorldSettings.SizeMode.SPECIFIC
                        : AetherialWorldSettings.SizeMode.RANDOM);
        // RANDOM mode only; crossCheck rejects minRadius above maxRadius.
        numbers("Island radius", List.of("Min: 8 to 500, Max: 8 to 500"),
                whole("Minimum island radius", s -> s.minRadius, (s, v) -> s.minRadius = v, 8, 500),
                whole("Maximum island radius", s -> s.maxRadius, (s, v) -> s.maxRadius = v, 8, 500))
                .visible = () -> draft.sizeMode == AetherialWorldSettings.SizeMode.RANDOM;
        // Each spawn % is bounded on its own. The three percentages need not add up to 100, and
        // crossCheck rejects only the case where all three are zero.
        numbers("Small islands", List.of("Min radius, max radius, spawn %"),
                whole("Small min radius", s -> s.smallMinRadius, (s, v) -> s.smallMinRadius = v, 8, 500),
                whole("Small max radius", s -> s.smallMaxRadius, (s, v) -> s.smallMaxRadius = v, 8, 500),
                whole("Small spawn %", s -> s.smallPercent, (s, v) -> s.smallPercent = v, 0, 100))
                .visible = () -> draft.sizeMode == AetherialWorldSettings.SizeMode.SPECIFIC;
        numbers("Medium islands", List.of("Min radius, max radius, spawn %"),
                whole("Medium min radius", s -> s.mediumMinRadius, (s, v) -> s.mediumMinRadius = v, 8, 500),
                whole("Medium max radius", s -> s.mediumMaxRadius, (s, v) -> s.mediumMaxRadius = v, 8, 500),
                whole("Medium spawn %", s -> s.mediumPercent, (s, v) -> s.mediumPercent = v, 0, 100))
                .visible = () -> draft.sizeMode == AetherialWorldSettings.SizeMode.SPECIFIC;
        numbers("Large islands", List.of("Min radius, max radius, spawn %"),
                whole("Large min radius", s -> s.largeMinRadius, (s, v) -> s.largeMinRadius = v, 8, 500),
                whole("Large max radius", s -> s.largeMaxRadius, (s, v) -> s.largeMaxRadius = v, 8, 500),
                whole("Large spawn %", s -> s.largePercent, (s, v) -> s.largePercent = v, 0, 100))
                .visible = () -> draft.sizeMode == AetherialWorldSettings.SizeMode.SPECIFIC;

        header("Height Range", "Vertical spread and elevation mix.");
        // The hint's build-height limit is enforced by crossCheck: maxIslandY may be at most the
        // snapped build top minus 40.
        numbers("Island Y range", List.of("Min: -32 to 2000, Max: -32 to 2000 (must stay below the World build height)"),
                whole("Minimum island Y", s -> s.minIslandY, (s, v) -> s.minIslandY = v, -32, 2000),
                whole("Maximum island Y", s -> s.maxIslandY, (s, v) -> s.maxIslandY = v, -32, 2000));
        // The label shows the snapped value, while the "(normal)" suffix tests the raw buildTop
        // against 320.
        button("World build height",
                List.of(
                        "Highest Y you can build (and islands can reach). Taller worlds use more memory",
                        "and take longer to generate. 320 is normal Minecraft."
                ),
                () -> "Max build height: " + AetherialWorldSettings.snapBuildTop(draft.buildTop)
                        + (draft.buildTop <= 320 ? " (normal)" : ""),
                () -> {
                    // The button cycles through BUILD_TOPS: it finds the index of the snapped
                    // current value and steps one forward, wrapping around.
                    final int[] tops = AetherialWorldSettings.BUILD_TOPS;
                    int at = 0;
                    for (int n = 0; n < tops.length; n++) {
                        // If several entries match, the last index wins. If none match, at stays 0
                        // and the next value is the second entry.
                        if (tops[n] == AetherialWorldSettings.snapBuildTop(draft.buildTop)) at = n;
                    }
                    // Wrap example: with a three-entry table and at = 2, (2 + 1) % 3 = 0 selects
                    // the first entry.
                    draft.buildTop = tops[(at + 1) % tops.length];
                });
        button("Stacked islands",
                List.of(
                        "Let islands sit above and below each other when far enough apart in height.",
                        "Works best with a tall build height and a wide Island Y range."
                ),
                () -> onOff(draft.stackedIslands),
                () -> draft.stackedIslands = !draft.stackedIslands);
        // The weights are not required to add up to 1; crossCheck rejects only a sum of zero or
        // less.
        numbers("Spawn height distribution", List.of("Low, Mid, and High: 0.0 to 1.0"),
                decimal("Low", s -> s.lowWeight, (s, v) -> s.lowWeight = v, 0.0, 1.0),
                decimal("Mid", s -> s.midWeight, (s, v) -> s.midWeight = v, 0.0, 1.0),
                decimal("High", s -> s.highWeight, (s, v) -> s.highWeight = v, 0.0, 1.0));
        // Bounded here only; no cross-field check involves thickness.
        numbers("Max island thickness", List.of("Range: 24 to 1024 (full island height, top-to-bottom; higher values may impact performance)"),
                whole("Max island thickness", s -> s.maxThickness, (s, v) -> s.maxThickness = v, 24, 1024));

        header("Ocean", "Sea layer and level.");
        // Shows a bare ON/OFF instead of going through onOff.
        button("Ocean enabled", List.of("Toggle on or off"),
                () -> draft.oceanEnabled ? "ON" : "OFF",
                () -> draft.oceanEnabled = !draft.oceanEnabled);
        // applyGenerator writes this as sea_level only when the ocean is enabled and a custom
        // generator is built.
        numbers("Ocean level Y", List.of("Range: -64 to 2000"),
                whole("Ocean level Y", s -> s.oceanLevel, (s, v) -> s.oceanLevel = v, -64, 2000));

        header("Nether", "Terrain and fog.");
        // applyNether reads this flag to choose both the Nether noise settings and the dimension
        // type.
        button("Nether islands",
                List.of(
                        "ON: the Nether is floating islands over the void.",
                        "OFF: normal Nether terrain. Only applies to a world being created."
                ),
                () -> onOff(draft.netherIslands),
                () -> draft.netherIslands = !draft.netherIslands);
        // Visible only with nether islands on; the custom-layout rows below require both flags.
        button("Nether island layout",
                List.of(
                        "NATURAL: islands scattered by noise, in uneven sizes and groups.",
                        "CUSTOM: uses the radius, density and gap below."
                ),
                () -> draft.netherCustomLayout ? "Layout: CUSTOM" : "Layout: NATURAL",
                () -> draft.netherCustomLayout = !draft.netherCustomLayout)
                .visible = () -> draft.netherIslands;
        numbers("Nether island radius", List.of("Min: 16 to 300, Max: 16 to 300"),
                whole("Minimum Nether island radius", s -> s.netherMinRadius, (s, v) -> s.netherMinRadius = v, 16, 300),
                whole("Maximum Nether island radius", s -> s.netherMaxRadius, (s, v) -> s.netherMaxRadius = v, 16, 300))
                .visible = () -> draft.netherIslands && draft.netherCustomLayout;
        numbers("Nether island density", List.of("Range: 0.01 to 1.0 (lower leaves more spots empty)"),
                decimal("Nether island density", s -> s.netherDensity, (s, v) -> s.netherDensity = v, 0.01, 1.0))
                .visible = () -> draft.netherIslands && draft.netherCustomLayout;
        numbers("Minimum Nether island gap",
                List.of(
                        "Open void kept between natural islands. Range: 0 to 1000",
                        "Fortress and bastion islands are placed separately and can sit closer."
                ),
                whole("Minimum Nether island gap", s -> s.netherMinGap, (s, v) -> s.netherMinGap = v, 0, 1000))
                .visible = () -> draft.netherIslands && draft.netherCustomLayout;
        numbers("Nether island Y range",
                List.of(
                        "Height of an island's middle; its surface is usually 15 to 70 blocks higher.",
                        "Min: 25 to 220, Max: 25 to 220"
                ),
                whole("Minimum Nether island Y", s -> s.netherMinY, (s, v) -> s.netherMinY = v, 25, 220),
                whole("Maximum Nether island Y", s -> s.netherMaxY, (s, v) -> s.netherMaxY = v, 25, 220))
                .visible = () -> draft.netherIslands;
        // A display setting, so it writes the config directly and does not wait
        // for Done/Cancel.
        button("Nether fog",
                List.of(
                        "Thick fog in the Nether of every Aetherial Realms world, including existing ones.",
                        "Your own display setting: applies right away and is not undone by Cancel."
                ),
                () -> onOff(AetherialRealmsClientConfig.NETHER_FOG.get()),
                () -> {
                    // save() right after set() keeps the config in step with the flip, so a later
                    // Cancel has nothing to undo.
                    AetherialRealmsClientConfig.NETHER_FOG.set(!AetherialRealmsClientConfig.NETHER_FOG.get());
                    AetherialRealmsClientConfig.NETHER_FOG.save();
                });
    }

    @Override
    protected void addButtons(final int left, final int width, final int y) {
        // Five buttons share (width - 32): Advanced, Presets, Reset defaults,
        // Done, Cancel, each at most 130 wide.
        final int w = Math.min(130, (width - 32) / 5);
        // Centering uses the screen's own width rather than the width parameter, so the row of 5 *
        // w + 32 pixels sits centred on screen.
        int x = this.width / 2 - (5 * w + 32) / 2;
        this.addRenderableWidget(Button.builder(Component.literal("Advanced..."),
                b -> {
                    // The sub-screen opens only when commitBoxes reports success; otherwise this
                    // screen stays. AdvancedSettingsScreen receives the same draft object, so its
                    // edits land in this screen's draft.
                    if (commitBoxes()) Minecraft.getInstance().setScreen(new AdvancedSettingsScreen(this, draft));
                }).bounds(x, y, w, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Presets..."),
                b -> {
                    // Like Advanced, this opens only after a successful commit and passes the same
                    // draft object.
                    if (commitBoxes()) Minecraft.getInstance().setScreen(new PresetsScreen(this, draft));
                }).bounds(x + w + 8, y, w, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Reset defaults"),
                b -> {
                    // Fields are copied into the existing draft rather than replacing it, so
                    // anything already holding that object sees the reset. Nether fog lives in
                    // client config, not in the draft, so this does not change it.
                    copyInto(new AetherialWorldSettings(), draft);
                    notice = "All settings reset to defaults";
                    // Rebuilding the widgets makes the rows show the reset values instead of stale
                    // text.
                    rebuildWidgets();
                }).bounds(x + 2 * (w + 8), y, w, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Done"), b -> done()).bounds(x + 3 * (w + 8), y, w, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose()).bounds(x + 4 * (w + 8), y, w, 20).build());
    }

    /**
     * Copies every public instance field from source into target.
     */
    static void copyInto(final AetherialWorldSettings source, final AetherialWorldSettings target) {
        // getFields returns only public fields, inherited ones included. Values are assigned by
        // reference, so objects and arrays end up shared between source and target.
        for (final Field f : AetherialWorldSettings.class.getFields()) {
            // Static fields are skipped, so shared constants are never overwritten.
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                // A field that rejects the write is left unchanged in target, and the copy goes on
                // to the next field.
                f.set(target, f.get(source));
            } catch (final IllegalAccessException ignored) {
            }
        }
    }

    /**
     * Cross-field check over the whole draft.
     * Returns a user-facing message or null when the draft is coherent.
     */
    static String crossCheck(final AetherialWorldSettings s) {
        // The checks run in a fixed order and the first failure is returned, so the player sees
        // one message at a time.
        if (s.clusterSpacingMin > s.clusterSpacingMax) return "Minimum cluster spacing must not exceed maximum";
        if (s.minRadius > s.maxRadius || s.smallMinRadius > s.smallMaxRadius
                || s.mediumMinRadius > s.mediumMaxRadius || s.largeMinRadius > s.largeMaxRadius) {
            return "Each minimum radius must not exceed its maximum";
        }
        // The all-zero spawn % check applies only in SPECIFIC mode; RANDOM ignores the
        // percentages.
        if (s.sizeMode == AetherialWorldSettings.SizeMode.SPECIFIC
                && s.smallPercent + s.mediumPercent + s.largePercent == 0) {
            return "Give at least one island size a spawn % above zero";
        }
        if (s.minIslandY > s.maxIslandY) return "Minimum island Y must not exceed maximum";
        // Example: if the build top snaps to 320, maxIslandY may be up to 280, and 281 fails.
        if (s.maxIslandY > AetherialWorldSettings.snapBuildTop(s.buildTop) - 40) {
            return "Maximum island Y must be at least 40 below the World build height";
        }
        if (s.netherMinRadius > s.netherMaxRadius) return "Minimum Nether island radius must not exceed maximum";
        if (s.netherMinY > s.netherMaxY) return "Minimum Nether island Y must not exceed maximum";
        if (s.satelliteMinSize > s.satelliteMaxSize) return "Smallest satellite must not exceed largest (Advanced)";
        // satelliteCount serves as the upper bound that satelliteMin is checked against.
        if (s.satelliteMin > s.satelliteCount) return "Minimum satellite islands must not exceed maximum (Advanced)";
        // A sum of zero or less is rejected even though each weight row is bounded to 0.0 to 1.0
        // on its own.
        if (s.lowWeight + s.midWeight + s.highWeight <= 0) return "Give at least one height band a value above zero";
        if (s.shapeTotal() <= 0) return "Enable at least one island shape (Advanced)";
        if (s.lakeDepthMin > s.lakeDepthMax) return "Shallowest lake depth must not exceed deepest (Advanced)";
        if (s.oceanMinDepth > s.oceanMaxDepth) return "Ocean minimum depth must not exceed maximum (Advanced)";
        return null;
    }

    /**
     * The order matters: text boxes first, then cross-field checks, then validated(), and only
     * after that is anything stored. A failure returns early and keeps the screen open.
     */
    private void done() {
        if (!commitBoxes()) return;
        final String problem = crossCheck(draft);
        if (problem != null) {
            // The message goes to the superclass's error field, and the screen stays open.
            error = problem;
            return;
        }
        draft.validated();
        if (createWorld != null) {
            // The draft is stored as pending so that reopening this screen for the same world
            // starts from it.
            AetherialWorldSettings.setPending(draft);
            final AetherialWorldSettings chosen = draft.copy();
            // The update lambda captures chosen rather than the draft field, and the create-world
            // UI runs it against its own registries and dimensions.
            createWorld.getUiState().updateDimensions(
                    (registries, dimensions) -> applyGenerator(registries, dimensions, chosen));
        } else {
            // Without a world being created, Done writes the draft as the defaults for new worlds.
            AetherialWorldSettings.saveDefaults(draft);
        }
        // Both branches return to the parent screen.
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * Builds the overworld generator from the base island preset. When the
     * settings need a custom generator, the preset is round-tripped through its
     * codec as JSON and edited there.
     */
    static WorldDimensions applyGenerator(final RegistryAccess.Frozen registries,
                                          final WorldDimensions dimensions,
                                          final AetherialWorldSettings s) {
        // Only the biome source is kept from the current overworld generator; the noise settings
        // are replaced.
        final ChunkGenerator overworld = dimensions.overworld();
        Holder<NoiseGeneratorSettings> chosen = registries.lookupOrThrow(Registries.NOISE_SETTINGS).getOrThrow(BASE);
        // When no custom generator is needed, the registry holder for BASE is used as it stands.
        if (s.needsCustomGenerator()) {
            try {
                // RegistryOps lets registry-backed fields encode and decode as registry references
                // during the JSON round trip.
                final RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
                final JsonObject json = NoiseGeneratorSettings.DIRECT_CODEC.encodeStart(ops, chosen.value())
                        .getOrThrow().getAsJsonObject();
                // With the ocean off, the preset's own sea level and default fluid stay unchanged.
                if (s.oceanEnabled) {
                    json.addProperty("sea_level", s.oceanLevel);
                    final JsonObject fluid = new JsonObject();
                    fluid.addProperty("Name", s.oceanFluid == AetherialWorldSettings.OceanFluid.LAVA
                            ? "minecraft:lava" : "minecraft:water");
                    final JsonObject props = new JsonObject();
                    // Block-state properties are strings in this JSON form, so the level is
                    // written as "0".
                    props.addProperty("level", "0");
                    fluid.add("Properties", props);
                    json.add("default_fluid", fluid);
                }
                // The deepslate transition is rewritten on every custom build, whatever the ocean
                // setting.
                setDeepslate(json, s.deepslateY);
                final int top = AetherialWorldSettings.snapBuildTop(s.buildTop);
                // Example: top 512 gives min_y -64 and height 576, a span from -64 up to 511. A
                // top of 320 keeps the preset's noise range.
                if (top != 320) {
                    final JsonObject noise = json.getAsJsonObject("noise");
                    noise.addProperty("min_y", -64);
                    noise.addProperty("height", top + 64);
                }
                // Decoding re-validates the edited JSON; getOrThrow throws on failure, which the
                // catch below handles.
                final NoiseGeneratorSettings custom = NoiseGeneratorSettings.DIRECT_CODEC
                        .parse(ops, json).getOrThrow();
                chosen = Holder.direct(custom);
            } catch (final RuntimeException ex) {
                // A broken JSON edit falls back to the unedited base preset.
                AetherialRealms.LOGGER.error("Could not build custom island generator; using the base preset", ex);
            }
        }
        final NoiseBasedChunkGenerator generator = new NoiseBasedChunkGenerator(
                overworld.getBiomeSource(), chosen);
        // The top is recomputed here because the earlier one is scoped to the try block, and this
        // path runs whether or not a custom generator was built.
        final int top = AetherialWorldSettings.snapBuildTop(s.buildTop);
        if (top != 320) {
            // Example: top 512 looks up aetherialrealms:sky_overworld_512.
            final ResourceKey<DimensionType> key = ResourceKey.create(Registries.DIMENSION_TYPE,
                    ResourceLocation.fromNamespaceAndPath("aetherialrealms", "sky_overworld_" + top));
            final Optional<Holder.Reference<DimensionType>> type = registries
                    .lookupOrThrow(Registries.DIMENSION_TYPE).get(key);
            if (type.isPresent()) {
                return applyNether(registries,
                        new WorldDimensions(WorldDimensions.withOverworld(dimensions.dimensions(), type.get(), generator)), s);
            }
            // With the type missing, the code falls through to the normal overworld type below.
            AetherialRealms.LOGGER.error("Missing dimension type {}; keeping the normal height", key.location());
        }
        // The normal overworld type is set, since an earlier Done may have left a tall one.
        return applyNether(registries, new WorldDimensions(WorldDimensions.withOverworld(dimensions.dimensions(),
                registries.lookupOrThrow(Registries.DIMENSION_TYPE).getOrThrow(ResourceKey.create(
                        Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace("overworld"))), generator)), s);
    }

    /**
     * Points the Nether at the floating-island preset, or back at vanilla
     * noise, together with the matching dimension type.
     */
    private static WorldDimensions applyNether(final RegistryAccess.Frozen registries,
                                               final WorldDimensions dimensions,
                                               final AetherialWorldSettings s) {
        // A dimension set with no Nether stem is returned unchanged.
        final LevelStem nether = dimensions.dimensions().get(LevelStem.NETHER);
        if (nether == null) return dimensions;
        // Turning nether islands off points the Nether back at the vanilla noise settings, which
        // undoes an earlier choice.
        final Holder<NoiseGeneratorSettings> settings = registries.lookupOrThrow(Registries.NOISE_SETTINGS)
                .getOrThrow(s.netherIslands ? ISLAND_NETHER : NoiseGeneratorSettings.NETHER);
        final ResourceKey<DimensionType> type = ResourceKey.create(Registries.DIMENSION_TYPE,
                ResourceLocation.fromNamespaceAndPath("aetherialrealms",
                        s.netherIslands ? "clear_nether" : "vanilla_nether"));
        // The stems are copied into a LinkedHashMap, which keeps the existing order while the
        // Nether entry is replaced. The new generator reuses the old Nether generator's biome
        // source.
        final Map<ResourceKey<LevelStem>, LevelStem> stems = new LinkedHashMap<>(dimensions.dimensions());
        stems.put(LevelStem.NETHER, new LevelStem(
                registries.lookupOrThrow(Registries.DIMENSION_TYPE).getOrThrow(type),
                new NoiseBasedChunkGenerator(nether.generator().getBiomeSource(), settings)));
        return new WorldDimensions(stems);
    }

    /**
     * Moves the deepslate transition in a generator settings JSON: every
     * vertical gradient named minecraft:deepslate gets y and y + 8 as bounds.
     */
    private static void setDeepslate(final JsonElement element, final int y) {
        // Depth-first walk. Primitives and nulls are ignored, and a matched gradient's children
        // are still searched.
        if (element.isJsonObject()) {
            final JsonObject o = element.getAsJsonObject();
            // Only a node with both type vertical_gradient and random_name deepslate is edited, so
            // other gradients keep their bounds.
            if (o.has("type") && o.get("type").getAsString().equals("minecraft:vertical_gradient")
                    && o.has("random_name") && o.get("random_name").getAsString().equals("minecraft:deepslate")) {
                final JsonObject below = new JsonObject();
                below.addProperty("absolute", y);
                final JsonObject above = new JsonObject();
                // Example: y = 0 gives true_at_and_below 0 and false_at_and_above 8, blending
                // deepslate in over 8 blocks.
                above.addProperty("absolute", y + 8);
                o.add("true_at_and_below", below);
                o.add("false_at_and_above", above);
            }
            // The bounds are replaced before this loop, so the walk also descends into the newly
            // added bound objects, which contain nothing to change.
            for (final Map.Entry<String, JsonElement> entry : o.entrySet()) {
                setDeepslate(entry.getValue(), y);
            }
        } else if (element.isJsonArray()) {
            for (final JsonElement child : element.getAsJsonArray()) setDeepslate(child, y);
        }
    }

    @Override
    public void onClose() {
        // Returns to the parent without saving the draft, so Cancel discards unsaved edits except
        // the Nether fog.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    protected void drawChrome(final GuiGraphics g) {
        g.drawCenteredString(font, title, width / 2, 14, 0xFFFFFF);
        // Two one-pixel separator lines, above the list and above the bottom margin, drawn with
        // alpha 0x60.
        g.fill(0, listTop - 6, width, listTop - 5, 0x60FFFFFF);
        g.fill(0, height - listBottomMargin + 4, width, height - listBottomMargin + 5, 0x60FFFFFF);
        g.drawString(font, "Advanced contains archetype mix, overlap behavior, ocean block type, and structure controls.",
                (width - contentWidth()) / 2, height - 56, 0xD0D0D0);
        // The notice appears only when editing defaults, matching the null createWorld branch in
        // done().
        if (createWorld == null) {
            g.drawCenteredString(font, "Editing the defaults for new worlds; existing worlds keep their own settings.",
                    width / 2, 26, 0xD5BF89);
        }
    }
}
