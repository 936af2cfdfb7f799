/*
 * Builds the advanced world-generation editor for a shared AetherialWorldSettings draft, split
 * into four category pages. Each page is its own screen instance fixed to one category index. Its
 * constructor fills the list with rows through the parent class's button, numbers, whole, decimal
 * and toggleWithNumber helpers, which read and write the draft through getter and setter lambdas.
 * Every page change, Done and Escape first calls commitBoxes, so typed text reaches the draft
 * before the screen is replaced or closed. Reset copies one page's fields from a freshly built
 * default settings object and then rebuilds the widgets.
 */
package com.galnetec.aetherialrealms.client;

import com.galnetec.aetherialrealms.worldgen.AetherialWorldSettings;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Every island and generation knob, grouped into four pages. Every
 * back/next/category jump first commits its fields into the shared draft.
 */
final class AdvancedSettingsScreen extends SettingsListScreen {

    /**
     * Page names, indexed by category. Indices 0 to 2 match the explicit cases in addRows and
     * resetPage, and index 3 falls to their default branches. The array length bounds navigation
     * in addButtons and go.
     */
    private static final String[] CATEGORIES =
            {"Island Shapes", "Island Features", "Ocean Terrain", "Structures"};
    /**
     * One subtitle per category, in the same order as CATEGORIES. drawChrome indexes it by
     * category, so it must be at least as long as CATEGORIES.
     */
    private static final String[] SUBTITLES = {
            "Island archetype selection, spawn frequency and overlap behaviour",
            "Companions, fragmentation, biome filtering, and substrate",
            "Ocean generation settings", "Structure settings"
    };

    /**
     * Fixed for the life of the screen. Changing page builds a new screen instead of changing this
     * value, so rows never have to be swapped in place.
     */
    private final int category;

    /**
     * Entry point from other screens; it always opens the first page, Island Shapes.
     */
    AdvancedSettingsScreen(Screen parent, AetherialWorldSettings draft) {
        this(parent, draft, 0);
    }

    /**
     * Shared by the public constructor and by go, which passes the same parent and draft so every
     * page edits one object.
     */
    private AdvancedSettingsScreen(Screen parent, AetherialWorldSettings draft, int category) {
        super(Component.literal("Advanced Sky Islands Settings"), parent, draft);
        this.category = category;
        // 64 leaves room above the list for the title at y 8, the navigation bar from y 22 to 42
        // and the subtitle at y 47. The 40-pixel bottom margin keeps the Reset and Done row clear.
        listTop = 64;
        listBottomMargin = 40;
        // Runs after category is assigned, because addRows switches on it; the superclass
        // constructor runs before that field is set.
        addRows();
    }

    private void addRows() {
        // Any category other than 0, 1 or 2 reaches the default branch, the Structures page.
        switch (category) {
            case 0 -> {
                // Each island type carries its own weight (0–1 spawn chance) and a stretch
                // knob set: an overall size multiplier plus a separate east-west and
                // north-south stretch, so an island can be short-and-wide or long-and-narrow.
                shape("Classic island", "A rounded shaped island.",
                        () -> draft.classicEnabled, () -> draft.classicEnabled = !draft.classicEnabled,
                        decimal("Classic island", s -> s.classicWeight, (s, v) -> s.classicWeight = v, 0.0, 1.0));
                shape("Bowl island", "A bowl shaped island.",
                        () -> draft.bowlEnabled, () -> draft.bowlEnabled = !draft.bowlEnabled,
                        decimal("Bowl island", s -> s.bowlWeight, (s, v) -> s.bowlWeight = v, 0.0, 1.0));
                shape("Crescent island", "A moon shaped island.",
                        () -> draft.crescentEnabled, () -> draft.crescentEnabled = !draft.crescentEnabled,
                        decimal("Crescent island", s -> s.crescentWeight, (s, v) -> s.crescentWeight = v, 0.0, 1.0));
                shape("Terrace island", "A stepped plateau shaped island.",
                        () -> draft.terraceEnabled, () -> draft.terraceEnabled = !draft.terraceEnabled,
                        decimal("Terrace island", s -> s.terraceWeight, (s, v) -> s.terraceWeight = v, 0.0, 1.0));
                shape("Torus island", "A ring (donut) shaped island with a hole through the middle.",
                        () -> draft.torusEnabled, () -> draft.torusEnabled = !draft.torusEnabled,
                        decimal("Torus island", s -> s.torusWeight, (s, v) -> s.torusWeight = v, 0.0, 1.0));
                // Each sizing call adds one row of three boxes for a single island type; see
                // sizing for the ranges.
                sizing("Classic", s -> s.classicSize, (s, v) -> s.classicSize = v,
                        s -> s.classicStretchX, (s, v) -> s.classicStretchX = v,
                        s -> s.classicStretchZ, (s, v) -> s.classicStretchZ = v);
                sizing("Bowl", s -> s.bowlSize, (s, v) -> s.bowlSize = v,
                        s -> s.bowlStretchX, (s, v) -> s.bowlStretchX = v,
                        s -> s.bowlStretchZ, (s, v) -> s.bowlStretchZ = v);
                sizing("Crescent", s -> s.crescentSize, (s, v) -> s.crescentSize = v,
                        s -> s.crescentStretchX, (s, v) -> s.crescentStretchX = v,
                        s -> s.crescentStretchZ, (s, v) -> s.crescentStretchZ = v);
                sizing("Terrace", s -> s.terraceSize, (s, v) -> s.terraceSize = v,
                        s -> s.terraceStretchX, (s, v) -> s.terraceStretchX = v,
                        s -> s.terraceStretchZ, (s, v) -> s.terraceStretchZ = v);
                sizing("Torus", s -> s.torusSize, (s, v) -> s.torusSize = v,
                        s -> s.torusStretchX, (s, v) -> s.torusStretchX = v,
                        s -> s.torusStretchZ, (s, v) -> s.torusStretchZ = v);
                // Whole-number box limited to 0 to 100, with the range also stated in the tooltip
                // text.
                numbers("Crescent horn length", List.of(
                                "Percent, 0 to 100. Higher gives longer, thinner horns around a deeper bay."),
                        whole("Crescent horn length", s -> s.crescentHorns, (s, v) -> s.crescentHorns = v, 0, 100));
                numbers("Torus hole size", List.of(
                                "Width of the hole, percent of the island's radius, 15 to 70."),
                        whole("Torus hole size", s -> s.torusHole, (s, v) -> s.torusHole = v, 15, 70));
                // The label reads the draft each time it is asked, so it follows the toggle. Any
                // mode other than VOID shows as Merge and flips to VOID; only VOID flips to MERGE.
                button("Island overlap", List.of(
                                "How islands at overlapping heights interact with one another."),
                        () -> "Mode: " + (draft.overlapMode == AetherialWorldSettings.OverlapMode.VOID ? "Void" : "Merge"),
                        () -> draft.overlapMode = draft.overlapMode == AetherialWorldSettings.OverlapMode.VOID
                                ? AetherialWorldSettings.OverlapMode.MERGE
                                : AetherialWorldSettings.OverlapMode.VOID);
            }
            case 1 -> {
                // Plain on/off rows in this page use onOff to turn the boolean into the label and
                // a lambda that negates the field.
                button("Companion islands", List.of(
                                "Generate satellite and spire islands around anchor islands."),
                        () -> onOff(draft.companionIslands), () -> draft.companionIslands = !draft.companionIslands);
                // The getters clamp with Math.max(0, ...), so a negative stored value shows as 0,
                // while the setters store whatever the box commits. The maximum box is backed by
                // satelliteCount, not a field named for a maximum.
                numbers("Satellite islands", List.of(
                                "Min: 0 to 128, Max: 0 to 128. Each island gets a random number in this range."),
                        whole("Minimum satellite islands", s -> Math.max(0, s.satelliteMin), (s, v) -> s.satelliteMin = v, 0, 128),
                        whole("Maximum satellite islands", s -> Math.max(0, s.satelliteCount), (s, v) -> s.satelliteCount = v, 0, 128));
                // Two independent boxes, each limited to 4 to 400; this row sets no rule between
                // the smaller and larger value.
                numbers("Satellite size", List.of(
                                "Blocks across. Min: 4 to 400, Max: 4 to 400 (16 = one chunk). Most come out small."),
                        whole("Smallest satellite", s -> s.satelliteMinSize, (s, v) -> s.satelliteMinSize = v, 4, 400),
                        whole("Largest satellite", s -> s.satelliteMaxSize, (s, v) -> s.satelliteMaxSize = v, 4, 400));
                button("Anchor fragmentation", List.of(
                                "Add debris and small outcroppings around anchor islands."),
                        () -> onOff(draft.anchorFragmentation), () -> draft.anchorFragmentation = !draft.anchorFragmentation);
                button("Random starting island", List.of(
                                "The island you start on gets a random shape and size, like the others.",
                                "Off: always a classic island."),
                        () -> onOff(draft.randomSpawnIsland), () -> draft.randomSpawnIsland = !draft.randomSpawnIsland);
                button("Skip ocean biomes", List.of(
                                "Do not generate island clusters where the sampled biome is ocean."),
                        () -> onOff(draft.skipOceanBiomes), () -> draft.skipOceanBiomes = !draft.skipOceanBiomes);
                button("Underside decorations", List.of(
                                "Dripstone, glow berry vines, glow lichen, amethyst and cliff vines."),
                        () -> onOff(draft.undersideDecor), () -> draft.undersideDecor = !draft.undersideDecor);
                numbers("All ores", List.of(
                                "Percent of every ore kept, 0 to 100 (100 = normal). Lower means fewer ores of every kind."),
                        whole("All ores", s -> s.oreAmount, (s, v) -> s.oreAmount = v, 0, 100));
                button("Ores at any height", List.of(
                                "Every ore, from Minecraft and other mods (diamonds, redstone, Create zinc...),",
                                "can be found inside any island, whatever its height. Also in the Nether islands."),
                        () -> onOff(draft.oresAnyHeight), () -> draft.oresAnyHeight = !draft.oresAnyHeight);
                // Both boxes allow up to 500 percent, unlike the 0 to 100 All ores row above.
                numbers("Iron and coal ore", List.of(
                                "Percent of normal, 0 to 500. Below 100 removes some; above 100 adds extra veins inside islands."),
                        whole("Iron ore", s -> s.ironOre, (s, v) -> s.ironOre = v, 0, 500),
                        whole("Coal ore", s -> s.coalOre, (s, v) -> s.coalOre = v, 0, 500));
                numbers("Bowl lakes", List.of(
                                "Percent of bowl islands that hold a big lake, 0 to 100. A raised rim keeps the water in.",
                                "Make bowls bigger (Island Shapes) for an inland sea."),
                        whole("Bowl lakes", s -> s.bowlLakeChance, (s, v) -> s.bowlLakeChance = v, 0, 100));
                // Only the shallow box clamps on read: a stored value of 1 shows as 2. The deepest
                // box shows the raw field.
                numbers("Bowl lake depth", List.of(
                                "Shallowest and deepest parts of a lake, in blocks. Min: 2 to 60, Max: 2 to 60.",
                                "The floor varies between them, with shoals, deep holes and sandbars."),
                        whole("Shallowest lake depth", s -> Math.max(2, s.lakeDepthMin), (s, v) -> s.lakeDepthMin = v, 2, 60),
                        whole("Deepest lake depth", s -> s.lakeDepthMax, (s, v) -> s.lakeDepthMax = v, 2, 60));
                button("Lakes and rivers", List.of(
                                "Lakes on island tops, and rivers that pour off the edges as waterfalls."),
                        () -> onOff(draft.lakesAndRivers), () -> draft.lakesAndRivers = !draft.lakesAndRivers);
                // The range follows the world height span from Y -64 to Y 320.
                numbers("Deepslate starts at Y", List.of(
                                "Island interior at or below this height uses deepslate."),
                        whole("Deepslate starts at Y", s -> s.deepslateY, (s, v) -> s.deepslateY = v, -64, 320));
                // Hills and the rows below reuse the single-box numbers pattern; only the ranges
                // differ, for example 0 to 400 for hills and 0 to 300 for mountains.
                numbers("Hills", List.of("Rolling hill strength on island tops (percent)."),
                        whole("Hills", s -> s.terrainRelief, (s, v) -> s.terrainRelief = v, 0, 400));
                numbers("Mountains & spires", List.of(
                                "Peaks and needle spires on larger islands (percent, 0 = off)."),
                        whole("Mountains & spires", s -> s.mountainStrength, (s, v) -> s.mountainStrength = v, 0, 300));
                numbers("Island splitting", List.of(
                                "Percent, 0 to 100. Big islands break into several pieces with chasms between them, often at different heights."),
                        whole("Island splitting", s -> s.islandSplitting, (s, v) -> s.islandSplitting = v, 0, 100));
                numbers("Chasm width", List.of(
                                "Average width of the chasms between split pieces, 4 to 48 blocks."),
                        whole("Chasm width", s -> s.splitGapWidth, (s, v) -> s.splitGapWidth = v, 4, 48));
                numbers("Stone pillars", List.of(
                                "Percent, 0 to 200. Groups of tall, thin stone pillars with grass and trees on top (0 = none)."),
                        whole("Stone pillars", s -> s.stonePillars, (s, v) -> s.stonePillars = v, 0, 200));
                numbers("Jagged undersides", List.of(
                                "Percent, 0 to 150. Undersides hang down in many sharp points like an upside-down mountain range (0 = smooth)."),
                        whole("Jagged undersides", s -> s.jaggedUndersides, (s, v) -> s.jaggedUndersides = v, 0, 150));
            }
            case 2 -> {
                // The label prints the block id for the current fluid. Only LAVA shows the lava
                // id; WATER flips to LAVA, and any other value flips to WATER.
                button("Ocean fluid", List.of(
                                "The source-fluid block used to fill the configured ocean level."),
                        () -> draft.oceanFluid == AetherialWorldSettings.OceanFluid.LAVA
                                ? "minecraft:lava" : "minecraft:water",
                        () -> draft.oceanFluid = draft.oceanFluid == AetherialWorldSettings.OceanFluid.WATER
                                ? AetherialWorldSettings.OceanFluid.LAVA
                                : AetherialWorldSettings.OceanFluid.WATER);
                button("Ocean-floor variation", List.of(
                                "Adds noise-driven depth variation to the ocean floor."),
                        () -> onOff(draft.oceanFloorVariation),
                        () -> draft.oceanFloorVariation = !draft.oceanFloorVariation);
                numbers("Base depth", List.of("Average depth below ocean level, in blocks."),
                        whole("Base depth", s -> s.oceanBaseDepth, (s, v) -> s.oceanBaseDepth = v, 0, 384));
                numbers("Depth variation", List.of("Maximum variation from base depth, in blocks."),
                        whole("Depth variation", s -> s.oceanDepthVariation, (s, v) -> s.oceanDepthVariation = v, 0, 384));
                // The only decimal box on this page. Its lower bound is 0.001, not 0.
                numbers("Variation scale", List.of("Lower is broader; higher is tighter variation."),
                        decimal("Variation scale", s -> s.oceanVariationScale, (s, v) -> s.oceanVariationScale = v, 0.001, 1.0));
                // Minimum and maximum depth are separate boxes with the same 0 to 384 range;
                // nothing in this row keeps one below the other.
                numbers("Minimum depth", List.of("The shallowest ocean floor permitted below ocean level."),
                        whole("Minimum depth", s -> s.oceanMinDepth, (s, v) -> s.oceanMinDepth = v, 0, 384));
                numbers("Maximum depth", List.of("The deepest ocean floor permitted below ocean level."),
                        whole("Maximum depth", s -> s.oceanMaxDepth, (s, v) -> s.oceanMaxDepth = v, 0, 384));
            }
            default -> {
                button("Custom placement rules", List.of(
                                "Use Aetherial Realms' island-aware structure placement rules."),
                        () -> onOff(draft.customPlacementRules),
                        () -> draft.customPlacementRules = !draft.customPlacementRules);
                button("Shipwrecks in any biome", List.of(
                                "Allow vanilla shipwrecks to bypass their normal biome restrictions."),
                        () -> onOff(draft.shipwrecksAnyBiome),
                        () -> draft.shipwrecksAnyBiome = !draft.shipwrecksAnyBiome);
                // True shows "On island clusters only" and false shows "Anywhere"; the button
                // flips the boolean.
                button("Structure islands", List.of(
                                "Where structures may get an island of their own. Clusters only keeps the gaps empty;",
                                "Anywhere gives more structures but fills the gaps. Strongholds always get one."),
                        () -> draft.structuresOnClustersOnly ? "On island clusters only" : "Anywhere",
                        () -> draft.structuresOnClustersOnly = !draft.structuresOnClustersOnly);
                // Modded structures (e.g. the Create structure packs) are kept only when
                // they land on island ground.
                button("Modded structures need ground", List.of(
                                "Structures from other mods (like the Create structure packs) are left out",
                                "unless at least half of them sits on island ground, so nothing hangs over the void.",
                                "Sky Villages are built to float and are always allowed."),
                        () -> onOff(draft.moddedStructuresNeedGround),
                        () -> draft.moddedStructuresNeedGround = !draft.moddedStructuresNeedGround);
                // villageSize cycles with value % 3 + 1: 1 goes to 2, 2 to 3, and 3 back to 1. A
                // stored 0 becomes 1 on the first press, and 5 becomes 3. Labels map 2 to Large, 3
                // to Huge and every other value to Normal.
                button("Village size", List.of(
                                "Sky world villages: Large and Huge add more streets and houses,",
                                "and give villages bigger islands."),
                        () -> switch (draft.villageSize) {
                            case 2 -> "Large";
                            case 3 -> "Huge";
                            default -> "Normal";
                        },
                        () -> draft.villageSize = draft.villageSize % 3 + 1);
                // The three chance rows are whole percentages from 0 to 100.
                numbers("Trial chamber chance", List.of(
                                "Percent of trial chamber spots that get a chamber (sky world only)."),
                        whole("Trial chamber chance", s -> s.trialChamberChance, (s, v) -> s.trialChamberChance = v, 0, 100));
                numbers("Nether fortress chance", List.of("Percent of Nether fortress candidates that spawn."),
                        whole("Nether fortress chance", s -> s.fortressChance, (s, v) -> s.fortressChance = v, 0, 100));
                numbers("Bastion chance", List.of("Percent of bastion candidates that spawn."),
                        whole("Bastion chance", s -> s.bastionChance, (s, v) -> s.bastionChance = v, 0, 100));
            }
        }
    }

    /**
     * Builds one row with three boxes for one island type from a display name and three
     * getter/setter pairs. Size is limited to 25 to 300 and each stretch to 50 to 300. The name is
     * put in front of every box label, for example "Bowl East-West stretch".
     */
    private void sizing(String name, Function<AetherialWorldSettings, Integer> size,
            BiConsumer<AetherialWorldSettings, Integer> setSize,
            Function<AetherialWorldSettings, Integer> ew,
            BiConsumer<AetherialWorldSettings, Integer> setEw,
            Function<AetherialWorldSettings, Integer> ns,
            BiConsumer<AetherialWorldSettings, Integer> setNs) {
        numbers(name + " size & stretch", List.of(
                        "Boxes: Size % (25 to 300), East-West stretch % and North-South stretch % (50 to 300).",
                        "100 = normal. Stretching one way makes a long island."),
                whole(name + " size", size, setSize, 25, 300),
                whole(name + " East-West stretch", ew, setEw, 50, 300),
                whole(name + " North-South stretch", ns, setNs, 50, 300));
    }

    /**
     * Combines an on/off toggle and its spawn weight box into one row. The description is shown
     * together with a shared line explaining the weight scale. enabled is read through a supplier,
     * so the label shows the draft's current state each time it is rendered.
     */
    private void shape(String label, String description, BooleanSupplier enabled, Runnable toggle,
            SettingsListScreen.Num weight) {
        toggleWithNumber(label, List.of(description, "1.0 = 100% chance to spawn."),
                () -> onOff(enabled.getAsBoolean()), toggle, weight);
    }

    @Override
    protected void addButtons(int left, int width, int y) {
        // The navigation bar sits at a fixed y of 22, above the list that starts at 64. The y
        // parameter is used only for the bottom Reset and Done row.
        int barY = 22;
        Button back = addRenderableWidget(Button.builder(Component.literal("← Back"),
                        b -> go(category - 1))
                .bounds(left, barY, 100, 20).build());
        // Back is disabled on the first page, so go is never called with -1 from this button.
        back.active = category > 0;
        // The middle button wraps: on the last page (3 + 1) % 4 gives 0 and returns to the first
        // page. Its width, width - 216, leaves the 100-pixel side buttons plus an 8-pixel gap on
        // each side.
        addRenderableWidget(Button.builder(Component.literal(
                        "Category: " + CATEGORIES[category] + " (" + (category + 1) + " / " + CATEGORIES.length + ")"),
                        b -> go((category + 1) % CATEGORIES.length))
                .bounds(left + 108, barY, width - 216, 20).build());
        Button next = addRenderableWidget(Button.builder(Component.literal("Next →"),
                        b -> go(category + 1))
                .bounds(left + width - 100, barY, 100, 20).build());
        // Next is disabled on the last page, where the wrapping middle button is the only way
        // forward.
        next.active = category < CATEGORIES.length - 1;
        // Reset and Done are 150 pixels wide and centred as a pair: Reset spans from width/2 - 154
        // to width/2 - 4, and Done from width/2 + 4 to width/2 + 154.
        addRenderableWidget(Button.builder(Component.literal("Reset this page"),
                        b -> resetPage())
                .bounds(this.width / 2 - 154, y, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> {
                    // If committing the boxes fails, the screen stays open so the entry can be
                    // corrected.
                    if (commitBoxes()) {
                        // Returns straight to the screen that opened the advanced settings,
                        // because every page is built with that same parent rather than with the
                        // previous page.
                        Minecraft.getInstance().setScreen(parent);
                    }
                })
                .bounds(this.width / 2 + 4, y, 150, 20).build());
    }

    /**
     * commitBoxes runs first, so the current page's text is committed even if target is then
     * rejected as out of range. A successful jump replaces this screen with a new page over the
     * same draft and parent.
     */
    private void go(int target) {
        if (commitBoxes() && target >= 0 && target < CATEGORIES.length) {
            Minecraft.getInstance().setScreen(new AdvancedSettingsScreen(parent, draft, target));
        }
    }

    /** Reset only this category's fields back to their defaults. */
    private void resetPage() {
        // A new settings object supplies the default values. Only the fields listed for the
        // current page are copied into the draft; other pages keep their edits.
        AetherialWorldSettings d = new AetherialWorldSettings();
        switch (category) {
            case 0 -> {
                draft.classicEnabled = d.classicEnabled;
                draft.classicWeight = d.classicWeight;
                draft.bowlEnabled = d.bowlEnabled;
                draft.bowlWeight = d.bowlWeight;
                draft.crescentEnabled = d.crescentEnabled;
                draft.crescentWeight = d.crescentWeight;
                draft.terraceEnabled = d.terraceEnabled;
                draft.terraceWeight = d.terraceWeight;
                draft.torusEnabled = d.torusEnabled;
                draft.torusWeight = d.torusWeight;
                draft.torusHole = d.torusHole;
                draft.crescentHorns = d.crescentHorns;
                // Builds public field names such as classicSize, bowlStretchX or torusStretchZ and
                // copies each default by reflection. getField finds only public fields, and a name
                // that cannot be found or set is skipped without any message.
                for (String n : new String[] {"classic", "bowl", "crescent", "terrace", "torus"}) {
                    for (String f : new String[] {"Size", "StretchX", "StretchZ"}) {
                        try {
                            Field field = AetherialWorldSettings.class.getField(n + f);
                            field.set(draft, field.get(d));
                        } catch (ReflectiveOperationException ignored) {
                        }
                    }
                }
                draft.overlapMode = d.overlapMode;
            }
            case 1 -> {
                draft.companionIslands = d.companionIslands;
                draft.anchorFragmentation = d.anchorFragmentation;
                draft.randomSpawnIsland = d.randomSpawnIsland;
                draft.satelliteCount = d.satelliteCount;
                draft.satelliteMin = d.satelliteMin;
                draft.lakesAndRivers = d.lakesAndRivers;
                draft.ironOre = d.ironOre;
                draft.coalOre = d.coalOre;
                draft.oreAmount = d.oreAmount;
                draft.oresAnyHeight = d.oresAnyHeight;
                draft.bowlLakeChance = d.bowlLakeChance;
                draft.lakeDepthMin = d.lakeDepthMin;
                draft.lakeDepthMax = d.lakeDepthMax;
                draft.satelliteMinSize = d.satelliteMinSize;
                draft.satelliteMaxSize = d.satelliteMaxSize;
                draft.undersideDecor = d.undersideDecor;
                draft.skipOceanBiomes = d.skipOceanBiomes;
                draft.deepslateY = d.deepslateY;
                draft.terrainRelief = d.terrainRelief;
                draft.mountainStrength = d.mountainStrength;
                draft.islandSplitting = d.islandSplitting;
                draft.splitGapWidth = d.splitGapWidth;
                draft.stonePillars = d.stonePillars;
                draft.jaggedUndersides = d.jaggedUndersides;
                // terrainVersion is reset with this page even though no row on the page edits it.
                draft.terrainVersion = d.terrainVersion;
            }
            case 2 -> {
                draft.oceanFluid = d.oceanFluid;
                draft.oceanFloorVariation = d.oceanFloorVariation;
                draft.oceanBaseDepth = d.oceanBaseDepth;
                draft.oceanDepthVariation = d.oceanDepthVariation;
                draft.oceanVariationScale = d.oceanVariationScale;
                draft.oceanMinDepth = d.oceanMinDepth;
                draft.oceanMaxDepth = d.oceanMaxDepth;
            }
            default -> {
                draft.customPlacementRules = d.customPlacementRules;
                draft.shipwrecksAnyBiome = d.shipwrecksAnyBiome;
                draft.fortressChance = d.fortressChance;
                draft.bastionChance = d.bastionChance;
                draft.trialChamberChance = d.trialChamberChance;
                draft.villageSize = d.villageSize;
                draft.structuresOnClustersOnly = d.structuresOnClustersOnly;
                draft.moddedStructuresNeedGround = d.moddedStructuresNeedGround;
            }
        }
        // Clears any error left by an earlier failed commit. rebuildWidgets is the Screen method
        // that removes the widgets and runs init again, so the rows are recreated after the draft
        // has changed. No commit runs first, so text typed on this page but not yet committed is
        // not written to the draft.
        error = "";
        rebuildWidgets();
    }

    @Override
    public void onClose() {
        // Escape follows the same rule as Done: the screen closes only when every box commits.
        if (commitBoxes()) {
            Minecraft.getInstance().setScreen(parent);
        }
    }

    @Override
    protected void drawChrome(GuiGraphics g) {
        // The title is drawn in white at y 8, above the navigation bar.
        g.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        // The subtitle is drawn in grey at y 47, between the navigation bar, which ends at y 42,
        // and the list top at 64.
        g.drawCenteredString(font, SUBTITLES[category], width / 2, 47, 0xA6A6A6);
    }
}
