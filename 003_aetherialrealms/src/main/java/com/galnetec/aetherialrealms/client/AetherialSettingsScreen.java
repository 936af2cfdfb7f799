/*
 * Builds the sky-island settings screen: the constructor picks a starting copy of the settings,
 * addRows registers labelled rows whose getter and setter lambdas read and write the shared draft,
 * and the bottom buttons open sub-screens on that same draft or finish. Done commits the boxes,
 * runs crossCheck, then either stores the draft as pending and rewrites the world-creation
 * dimensions through applyGenerator, or saves it as defaults when no create-world screen was
 * given. applyGenerator encodes the base noise settings to JSON, patches sea level, fluid,
 * deepslate and height, and parses them back into a new overworld generator.
 */
package com.galnetec.aetherialrealms.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.galnetec.aetherialrealms.AetherialRealms;
import com.galnetec.aetherialrealms.worldgen.AetherialWorldSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class AetherialSettingsScreen extends SettingsListScreen {
	/**
	 * Noise settings that every generated overworld starts from; applyGenerator looks it up with
	 * getOrThrow, so it must be registered.
	 */
	private static final ResourceKey<NoiseGeneratorSettings> BASE = ResourceKey.create(
		Registries.NOISE_SETTINGS,
		ResourceLocation.fromNamespaceAndPath("aetherialrealms", "sky_islands")
	);

	/**
	 * Null when editing defaults outside world creation; this decides whether done() updates the
	 * world being created or saves defaults, and whether drawChrome shows the defaults notice.
	 */
	private final CreateWorldScreen createWorld;

	public AetherialSettingsScreen(Screen parent) {
		// With no create-world screen, the screen edits the saved defaults.
		this(parent, null, null);
	}

	public AetherialSettingsScreen(Screen parent, CreateWorldScreen createWorld, WorldCreationContext unused) {
		// The starting settings come from a static helper because nothing may run before super;
		// addRows runs afterwards so the draft exists for its lambdas.
		super(Component.literal("Customize Sky Islands"), parent, startingSettings(createWorld));
		this.createWorld = createWorld;
		addRows();
	}

	private static AetherialWorldSettings startingSettings(CreateWorldScreen createWorld) {
		// Inside world creation a pending draft from an earlier visit wins; outside it, or with
		// nothing pending, the saved defaults are loaded, and either one goes through copy()
		// before becoming the draft.
		AetherialWorldSettings pending = createWorld != null ? AetherialWorldSettings.pending() : null;
		return (pending != null ? pending : AetherialWorldSettings.loadDefaults()).copy();
	}

	/**
	 * Rows with a visible supplier are tied to the current mode, so the mode buttons below switch
	 * which of the paired rows are shown.
	 */
	private void addRows() {
		header("Island Layout", "Density, spacing, and footprint.");
		numbers("Island spawn density", List.of("Range: 0.01 to 1.0"), decimal(
			"Island spawn density", s -> s.islandDensity, (s, v) -> s.islandDensity = v, 0.01D, 1.0D
		));
		// Each button row takes a label supplier and an action; this action flips the mode between
		// its two values.
		button(
			"Cluster spacing mode",
			List.of(
				"CONSISTENT: Uses fixed cluster spacing.",
				"DYNAMIC: Chooses deterministic spacing from Min/Max per world seed."
			),
			() -> "Cluster spacing mode: " + draft.clusterMode,
			() -> draft.clusterMode = draft.clusterMode == AetherialWorldSettings.ClusterMode.CONSISTENT
				? AetherialWorldSettings.ClusterMode.DYNAMIC
				: AetherialWorldSettings.ClusterMode.CONSISTENT
		);
		// Both spacing rows share one title; only their visibility lambdas differ, one for
		// CONSISTENT and one for DYNAMIC.
		numbers("Island cluster spacing", List.of("Range: 32 to 2000"), whole(
			"Island cluster spacing", s -> s.clusterSpacing, (s, v) -> s.clusterSpacing = v, 32, 2000
		)).visible = () -> draft.clusterMode == AetherialWorldSettings.ClusterMode.CONSISTENT;
		numbers("Island cluster spacing", List.of("Min: 32 to 2000, Max: 32 to 2000"),
			whole("Minimum cluster spacing", s -> s.clusterSpacingMin, (s, v) -> s.clusterSpacingMin = v, 32, 2000),
			whole("Maximum cluster spacing", s -> s.clusterSpacingMax, (s, v) -> s.clusterSpacingMax = v, 32, 2000)
		).visible = () -> draft.clusterMode == AetherialWorldSettings.ClusterMode.DYNAMIC;
		numbers("Minimum island gap", List.of("Open sky kept between island clusters, satellites included. Range: 0 to 1000 (0 = islands may touch)"), whole(
			"Minimum island gap", s -> s.minIslandGap, (s, v) -> s.minIslandGap = v, 0, 1000
		));
		button(
			"Island size mode",
			List.of("RANDOM: Uses Min/Max island radius fields.", "SPECIFIC: Uses Small/Medium/Large min/max/spawn % islands configuration."),
			() -> "Island size mode: " + draft.sizeMode,
			() -> draft.sizeMode = draft.sizeMode == AetherialWorldSettings.SizeMode.RANDOM
				? AetherialWorldSettings.SizeMode.SPECIFIC
				: AetherialWorldSettings.SizeMode.RANDOM
		);
		numbers("Island radius", List.of("Min: 8 to 500, Max: 8 to 500"),
			whole("Minimum island radius", s -> s.minRadius, (s, v) -> s.minRadius = v, 8, 500),
			whole("Maximum island radius", s -> s.maxRadius, (s, v) -> s.maxRadius = v, 8, 500)
		).visible = () -> draft.sizeMode == AetherialWorldSettings.SizeMode.RANDOM;
		numbers("Small islands", List.of("Min radius, max radius, spawn %"),
			whole("Small min radius", s -> s.smallMinRadius, (s, v) -> s.smallMinRadius = v, 8, 500),
			whole("Small max radius", s -> s.smallMaxRadius, (s, v) -> s.smallMaxRadius = v, 8, 500),
			whole("Small spawn %", s -> s.smallPercent, (s, v) -> s.smallPercent = v, 0, 100)
		).visible = () -> draft.sizeMode == AetherialWorldSettings.SizeMode.SPECIFIC;
		numbers("Medium islands", List.of("Min radius, max radius, spawn %"),
			whole("Medium min radius", s -> s.mediumMinRadius, (s, v) -> s.mediumMinRadius = v, 8, 500),
			whole("Medium max radius", s -> s.mediumMaxRadius, (s, v) -> s.mediumMaxRadius = v, 8, 500),
			whole("Medium spawn %", s -> s.mediumPercent, (s, v) -> s.mediumPercent = v, 0, 100)
		).visible = () -> draft.sizeMode == AetherialWorldSettings.SizeMode.SPECIFIC;
		numbers("Large islands", List.of("Min radius, max radius, spawn %"),
			whole("Large min radius", s -> s.largeMinRadius, (s, v) -> s.largeMinRadius = v, 8, 500),
			whole("Large max radius", s -> s.largeMaxRadius, (s, v) -> s.largeMaxRadius = v, 8, 500),
			whole("Large spawn %", s -> s.largePercent, (s, v) -> s.largePercent = v, 0, 100)
		).visible = () -> draft.sizeMode == AetherialWorldSettings.SizeMode.SPECIFIC;

		header("Height Range", "Vertical spread and elevation mix.");
		// The field limits reach 2000, but crossCheck also requires the maximum to sit at least 40
		// below the snapped build height.
		numbers("Island Y range", List.of("Min: -32 to 2000, Max: -32 to 2000 (must stay below the World build height)"),
			whole("Minimum island Y", s -> s.minIslandY, (s, v) -> s.minIslandY = v, -32, 2000),
			whole("Maximum island Y", s -> s.maxIslandY, (s, v) -> s.maxIslandY = v, -32, 2000));
		button(
			"World build height",
			List.of(
				"Highest Y you can build (and islands can reach). Taller worlds use more memory",
				"and take longer to generate. 320 is normal Minecraft."
			),
			() -> "Max build height: " + AetherialWorldSettings.snapBuildTop(draft.buildTop)
				+ (draft.buildTop <= 320 ? " (normal)" : ""),
			() -> {
				// Cycles to the next allowed height: finds the index of the snapped current value
				// in BUILD_TOPS and takes the entry after it.
				int[] tops = AetherialWorldSettings.BUILD_TOPS;
				// If no entry matches, the index stays 0 and the second entry is chosen.
				int at = 0;
				for (int n = 0; n < tops.length; n++) {
					if (tops[n] == AetherialWorldSettings.snapBuildTop(draft.buildTop)) {
						at = n;
					}
				}
				// The modulo wraps the last index back to 0, so repeated presses loop through
				// every allowed height.
				draft.buildTop = tops[(at + 1) % tops.length];
			}
		);
		button(
			"Stacked islands",
			List.of(
				"Let islands sit above and below each other when far enough apart in height.",
				"Works best with a tall build height and a wide Island Y range."
			),
			() -> onOff(draft.stackedIslands),
			() -> draft.stackedIslands = !draft.stackedIslands
		);
		// Each weight may be zero on its own; crossCheck rejects only a sum of zero or less.
		numbers("Spawn height distribution", List.of("Low, Mid, and High: 0.0 to 1.0"),
			decimal("Low", s -> s.lowWeight, (s, v) -> s.lowWeight = v, 0.0D, 1.0D),
			decimal("Mid", s -> s.midWeight, (s, v) -> s.midWeight = v, 0.0D, 1.0D),
			decimal("High", s -> s.highWeight, (s, v) -> s.highWeight = v, 0.0D, 1.0D));
		numbers("Max island thickness", List.of("Range: 24 to 1024 (full island height, top-to-bottom; higher values may impact performance)"), whole(
			"Max island thickness", s -> s.maxThickness, (s, v) -> s.maxThickness = v, 24, 1024
		));

		header("Ocean", "Sea layer and level.");
		button("Ocean enabled", List.of("Toggle on or off"),
			() -> draft.oceanEnabled ? "ON" : "OFF", () -> draft.oceanEnabled = !draft.oceanEnabled);
		// applyGenerator writes this level into sea_level only while the ocean is enabled.
		numbers("Ocean level Y", List.of("Range: -64 to 2000"), whole(
			"Ocean level Y", s -> s.oceanLevel, (s, v) -> s.oceanLevel = v, -64, 2000
		));
	}

	@Override
	protected void addButtons(int left, int width, int y) {
		// Five equal buttons with four 8-pixel gaps: the width is capped at 130, else a fifth of
		// the width left after the gaps. Example: width 600 gives min(130, 568 / 5) = 113.
		int w = Math.min(130, (width - 32) / 5);
		// Centres the row on the full screen width rather than the passed left; five buttons plus
		// 32 pixels of gaps span 5 * w + 32, e.g. 800 wide with w 113 gives x = 400 - 298 = 102.
		int x = this.width / 2 - (5 * w + 32) / 2;
		addRenderableWidget(Button.builder(Component.literal("Advanced..."), b -> {
			// The sub-screen opens only when commitBoxes returns true; otherwise this screen
			// stays.
			if (commitBoxes()) {
				Minecraft.getInstance().setScreen(new AdvancedSettingsScreen(this, draft));
			}
		}).bounds(x, y, w, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Presets..."), b -> {
			if (commitBoxes()) {
				Minecraft.getInstance().setScreen(new PresetsScreen(this, draft));
			}
		}).bounds(x + w + 8, y, w, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Reset defaults"), b -> {
			// Resets in place, so the draft object held by the rows and by any sub-screen stays
			// the same; rebuildWidgets then redraws the rows from it.
			copyInto(new AetherialWorldSettings(), draft);
			notice = "All settings reset to defaults";
			rebuildWidgets();
		}).bounds(x + 2 * (w + 8), y, w, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Done"), b -> done()).bounds(x + 3 * (w + 8), y, w, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose()).bounds(x + 4 * (w + 8), y, w, 20).build());
	}

	// Copies every public instance field of the settings by reflection.
	static void copyInto(AetherialWorldSettings source, AetherialWorldSettings target) {
		// getFields returns only public fields, inherited ones included; static ones are skipped
		// so shared constants are not touched. Values are assigned as they are, so a
		// reference-typed field ends up pointing at the same object in both.
		for (Field f : AetherialWorldSettings.class.getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				try {
					// A final field raises IllegalAccessException here and keeps its old value in
					// the target.
					f.set(target, f.get(source));
				} catch (IllegalAccessException ignored) {
				}
			}
		}
	}

	/**
	 * Checks rules that span several fields and returns the first failing message, or null when
	 * all pass; the order of the checks decides which message a draft with several problems shows.
	 */
	static String crossCheck(AetherialWorldSettings s) {
		if (s.clusterSpacingMin > s.clusterSpacingMax) {
			return "Minimum cluster spacing must not exceed maximum";
		}
		if (s.minRadius > s.maxRadius || s.smallMinRadius > s.smallMaxRadius || s.mediumMinRadius > s.mediumMaxRadius || s.largeMinRadius > s.largeMaxRadius) {
			return "Each minimum radius must not exceed its maximum";
		}
		// Percentages matter only in SPECIFIC mode, so in RANDOM mode all three may be zero.
		if (s.sizeMode == AetherialWorldSettings.SizeMode.SPECIFIC && s.smallPercent + s.mediumPercent + s.largePercent == 0) {
			return "Give at least one island size a spawn % above zero";
		}
		if (s.minIslandY > s.maxIslandY) {
			return "Minimum island Y must not exceed maximum";
		}
		// Example: a snapped build height of 320 allows a maximum island Y of at most 280.
		if (s.maxIslandY > AetherialWorldSettings.snapBuildTop(s.buildTop) - 40) {
			return "Maximum island Y must be at least 40 below the World build height";
		}
		if (s.satelliteMinSize > s.satelliteMaxSize) {
			return "Smallest satellite must not exceed largest (Advanced)";
		}
		// satelliteCount acts as the maximum here.
		if (s.satelliteMin > s.satelliteCount) {
			return "Minimum satellite islands must not exceed maximum (Advanced)";
		}
		if (s.lowWeight + s.midWeight + s.highWeight <= 0.0D) {
			return "Give at least one height band a value above zero";
		}
		if (s.shapeTotal() <= 0.0D) {
			return "Enable at least one island shape (Advanced)";
		}
		if (s.lakeDepthMin > s.lakeDepthMax) {
			return "Shallowest lake depth must not exceed deepest (Advanced)";
		}
		if (s.oceanMinDepth > s.oceanMaxDepth) {
			return "Ocean minimum depth must not exceed maximum (Advanced)";
		}
		return null;
	}

	private void done() {
		// Box values are committed first so crossCheck sees them; a failed commit or check leaves
		// the screen open, and the check's message goes into error.
		if (!commitBoxes()) {
			return;
		}
		String problem = crossCheck(draft);
		if (problem != null) {
			error = problem;
			return;
		}
		draft.validated();

		if (createWorld != null) {
			// The draft is stored as pending for the next visit, and a separate copy() result is
			// what the dimension lambda captures.
			AetherialWorldSettings.setPending(draft);
			AetherialWorldSettings chosen = draft.copy();
			// The callback's registries and dimensions are cast to the concrete types
			// applyGenerator takes.
			createWorld.getUiState().updateDimensions(
				(registries, dimensions) -> applyGenerator((RegistryAccess.Frozen) registries, (WorldDimensions) dimensions, chosen)
			);
		} else {
			// Outside world creation, finishing saves the draft as the defaults for new worlds.
			AetherialWorldSettings.saveDefaults(draft);
		}
		Minecraft.getInstance().setScreen(parent);
	}

	/**
	 * Builds the overworld generator from the base preset, substituting patched noise settings
	 * when needsCustomGenerator says so; a failure while patching is logged and the base settings
	 * are kept.
	 */
	static WorldDimensions applyGenerator(RegistryAccess.Frozen registries, WorldDimensions dimensions, AetherialWorldSettings s) {
		ChunkGenerator overworld = dimensions.overworld();
		Holder<NoiseGeneratorSettings> holder = registries.lookupOrThrow(Registries.NOISE_SETTINGS).getOrThrow(BASE);
		if (s.needsCustomGenerator()) {
			try {
				RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
				// Encodes with registry-aware ops so referenced registry entries encode here and
				// decode in the parse below against the same registries.
				JsonObject json = NoiseGeneratorSettings.DIRECT_CODEC.encodeStart(ops, holder.value()).getOrThrow().getAsJsonObject();
				// Sea level and default fluid are overwritten only with the ocean enabled;
				// otherwise the base values stay.
				if (s.oceanEnabled) {
					json.addProperty("sea_level", s.oceanLevel);
					JsonObject fluid = new JsonObject();
					fluid.addProperty("Name", s.oceanFluid == AetherialWorldSettings.OceanFluid.LAVA ? "minecraft:lava" : "minecraft:water");
					JsonObject props = new JsonObject();
					// The fluid is written as a block state with level 0.
					props.addProperty("level", "0");
					fluid.add("Properties", props);
					json.add("default_fluid", fluid);
				}
				setDeepslate(json, s.deepslateY);
				int top = AetherialWorldSettings.snapBuildTop(s.buildTop);
				// For any height other than 320, the noise range starts at -64 with height top +
				// 64, so it ends at the chosen top.
				if (top != 320) {
					JsonObject noise = json.getAsJsonObject("noise");
					noise.addProperty("min_y", -64);
					noise.addProperty("height", top + 64);
				}
				NoiseGeneratorSettings custom = NoiseGeneratorSettings.DIRECT_CODEC.parse(ops, json).getOrThrow();
				holder = Holder.direct(custom);
			} catch (RuntimeException ex) {
				// Any RuntimeException, such as a failed getOrThrow or a missing noise object,
				// lands here with holder still on the base settings.
				AetherialRealms.LOGGER.error("Could not build custom island generator; using the base preset", ex);
			}
		}
		NoiseBasedChunkGenerator generator = new NoiseBasedChunkGenerator(overworld.getBiomeSource(), holder);
		// The dimension type is chosen by the same snapped top, whose number is part of its key,
		// e.g. sky_overworld_ followed by the top.
		int top = AetherialWorldSettings.snapBuildTop(s.buildTop);
		if (top != 320) {
			ResourceKey<DimensionType> key = ResourceKey.create(
				Registries.DIMENSION_TYPE,
				ResourceLocation.fromNamespaceAndPath("aetherialrealms", "sky_overworld_" + top)
			);
			// Uses get rather than getOrThrow, so a missing type only logs an error and falls
			// through to the plain generator replacement below.
			Optional<Holder.Reference<DimensionType>> type = registries.lookupOrThrow(Registries.DIMENSION_TYPE).get(key);
			if (type.isPresent()) {
				// Swaps both the overworld's dimension type and its generator.
				return new WorldDimensions(WorldDimensions.withOverworld(dimensions.dimensions(), type.get(), generator));
			}
			AetherialRealms.LOGGER.error("Missing dimension type {}; keeping the normal height", key.location());
		}
		return dimensions.replaceOverworldGenerator(registries, generator);
	}

	// Walks the settings JSON and moves every deepslate vertical gradient to start at the given Y.
	private static void setDeepslate(JsonElement element, int y) {
		if (element.isJsonObject()) {
			JsonObject o = element.getAsJsonObject();
			// Only objects that are both a vertical_gradient and named for deepslate are changed.
			if (o.has("type")
				&& o.get("type").getAsString().equals("minecraft:vertical_gradient")
				&& o.has("random_name")
				&& o.get("random_name").getAsString().equals("minecraft:deepslate")) {
				// The gradient becomes an 8-block band: fully deepslate at y and below, none at y
				// + 8 and above; e.g. y = 0 fades between 0 and 8.
				JsonObject below = new JsonObject();
				below.addProperty("absolute", y);
				JsonObject above = new JsonObject();
				above.addProperty("absolute", y + 8);
				o.add("true_at_and_below", below);
				o.add("false_at_and_above", above);
			}
			// The walk also descends into a matched object, so nested gradients are updated too;
			// primitives end the recursion.
			for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
				setDeepslate(entry.getValue(), y);
			}
		} else if (element.isJsonArray()) {
			for (JsonElement child : element.getAsJsonArray()) {
				setDeepslate(child, y);
			}
		}
	}

	@Override
	public void onClose() {
		// Leaving writes nothing; within this screen pending and default settings change only in
		// done().
		Minecraft.getInstance().setScreen(parent);
	}

	@Override
	protected void drawChrome(GuiGraphics g) {
		g.drawCenteredString(font, title, width / 2, 14, 0xFFFFFF);
		// Thin divider lines just above the list and just below its bottom margin.
		g.fill(0, listTop - 6, width, listTop - 5, 0x60FFFFFF);
		g.fill(0, height - listBottomMargin + 4, width, height - listBottomMargin + 5, 0x60FFFFFF);
		g.drawString(font, "Advanced contains archetype mix, overlap behavior, ocean block type, and structure controls.",
			(width - contentWidth()) / 2, height - 56, 0xD0D0D0);
		// Shown only when editing defaults, where done() saves them instead of touching a world.
		if (createWorld == null) {
			g.drawCenteredString(font, "Editing the defaults for new worlds; existing worlds keep their own settings.",
				width / 2, 26, 0xD5BF89);
		}
	}
}
