/*
 * Drives a Create World screen built on the sky islands preset through Customize. It checks the
 * settings AetherialWorldSettings keeps as pending and the dimensions the screen rebuilds from
 * them. Each test loads fresh registry data and builds a creation context from the preset's
 * dimensions; afterwards it puts back the earlier screen and clears the pending settings. The
 * second test empties the preset editors, so the mod's own hooks on the Customize button must open
 * the settings screen, and it checks which screens drop the pending settings.
 */
package com.galnetec.aetherialrealms.client;

import static com.galnetec.aetherialrealms.client.SettingsScreenTest.box;
import static com.galnetec.aetherialrealms.client.SettingsScreenTest.button;
import static com.galnetec.aetherialrealms.client.SettingsScreenTest.rowButton;
import static com.galnetec.aetherialrealms.client.SettingsScreenTest.tall;
import static com.galnetec.aetherialrealms.client.SettingsScreenTest.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnetec.aetherialrealms.worldgen.AetherialWorldSettings;

import host.StandInHost;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.PresetEditor;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4 (from Customize in Create World) and 7: the pending settings, the rebuilt dimensions and the Create World hooks. */
class CreateWorldTest {
    @TempDir
    Path dir;

    private final Minecraft mc = Minecraft.getInstance();
    private StandInHost host;
    private Screen before;
    private WorldCreationContext context;

    @BeforeEach
    void start() {
        before = mc.screen;
        host = StandInHost.start(dir);
        RegistryAccess.Frozen data = host.loadData();
        // The context holds the preset's own dimensions, so a screen made from it starts on the
        // mod's overworld and nether stems.
        context = new WorldCreationContext(data, data.lookupOrThrow(Registries.WORLD_PRESET)
                .getOrThrow(StandInHost.SKY_ISLANDS).value().createWorldDimensions());
    }

    @AfterEach
    void restore() {
        mc.screen = before;
        // Pending settings are held through a static setter and outlive any screen, so they are
        // cleared to keep them from reaching the next test.
        AetherialWorldSettings.setPending(null);
    }

    /**
     * Minecraft.setScreen runs the screen's init, which makes its buttons exist for the lookups
     * that follow.
     */
    private CreateWorldScreen createWorld(ResourceKey<WorldPreset> preset) {
        CreateWorldScreen screen = new CreateWorldScreen(new TitleScreen(), context, preset);
        mc.setScreen(screen);
        return screen;
    }

    private static String key(Holder<?> holder) {
        // orElseThrow fails when the holder is direct rather than bound to a registry key, so a
        // stem with inline settings would fail here.
        return holder.unwrapKey().orElseThrow().location().toString();
    }

    private static Holder<NoiseGeneratorSettings> noise(LevelStem stem) {
        // The cast throws if a stem's generator is not noise based.
        return ((NoiseBasedChunkGenerator) stem.generator()).generatorSettings();
    }

    @Test
    void customizeStoresPendingSettingsAndRebuildsTheDimensions() {
        CreateWorldScreen createWorld = createWorld(StandInHost.SKY_ISLANDS);
        button(mc, "selectWorld.customizeType").onPress();
        // Opened from Create World, the screen edits the world being made and not the saved
        // defaults, so the defaults notice must not be drawn.
        assertFalse(texts(mc).contains("Editing the defaults for new worlds; existing worlds keep their own settings."));
        tall(mc);
        box(mc, "Minimum island radius").setValue("44");
        button(mc, "Done").onPress();
        // Done goes back to the same Create World instance instead of building a new one.
        assertSame(createWorld, mc.screen);
        assertEquals(44, AetherialWorldSettings.pending().minRadius);
        Map<ResourceKey<LevelStem>, LevelStem> stems = createWorld.getUiState().getSettings().selectedDimensions().dimensions();
        // At the default build height with Nether islands on, the overworld uses the sky island
        // noise and keeps the vanilla overworld type. The nether uses the island noise with the
        // clear nether type.
        assertEquals("aetherialrealms:sky_islands", key(noise(stems.get(LevelStem.OVERWORLD))));
        assertEquals("minecraft:overworld", key(stems.get(LevelStem.OVERWORLD).type()));
        assertEquals("aetherialrealms:nether_islands", key(noise(stems.get(LevelStem.NETHER))));
        assertEquals("aetherialrealms:clear_nether", key(stems.get(LevelStem.NETHER).type()));

        button(mc, "selectWorld.customizeType").onPress();
        tall(mc);
        assertEquals("44", box(mc, "Minimum island radius").getValue(), "the pending settings win over the defaults");
        rowButton(mc, "Ocean enabled").onPress();
        box(mc, "Ocean level Y").setValue("40");
        // One press moves the build height to 512, as asserted below. Five more presses later
        // bring it back round to 320, so the cycle has six heights.
        rowButton(mc, "World build height").onPress();
        rowButton(mc, "Nether islands").onPress();
        // Advanced opens on page one, and Next moves to page two, where the deepslate row is. The
        // first Done below leaves the advanced pages and the second leaves the settings screen.
        button(mc, "Advanced...").onPress();
        button(mc, "Next →").onPress();
        tall(mc);
        box(mc, "Deepslate starts at Y").setValue("100");
        button(mc, "Done").onPress();
        button(mc, "Done").onPress();
        assertSame(createWorld, mc.screen);

        AetherialWorldSettings pending = AetherialWorldSettings.pending();
        assertTrue(pending.oceanEnabled && !pending.netherIslands);
        assertEquals(512, pending.buildTop);
        assertEquals(100, pending.deepslateY);
        stems = createWorld.getUiState().getSettings().selectedDimensions().dimensions();
        NoiseGeneratorSettings overworld = noise(stems.get(LevelStem.OVERWORLD)).value();
        assertEquals("aetherialrealms:sky_overworld_512", key(stems.get(LevelStem.OVERWORLD).type()));
        // Sea level follows the ocean level of 40, and the fluid is water. minY -64 with height
        // 576 spans up to 512, the chosen build top.
        assertEquals(40, overworld.seaLevel());
        assertEquals("Block{minecraft:water}[level=0]", overworld.defaultFluid().toString());
        assertEquals(-64, overworld.noiseSettings().minY());
        assertEquals(576, overworld.noiseSettings().height());
        // The deepslate gradient runs from Y 100 up to 108.
        assertTrue(overworld.surfaceRule().toString().contains(
                "randomName=minecraft:deepslate, trueAtAndBelow=Absolute[y=100], falseAtAndAbove=Absolute[y=108]"));
        // With Nether islands off, the nether returns to vanilla noise but keeps the mod's
        // vanilla_nether type.
        assertEquals("minecraft:nether", key(noise(stems.get(LevelStem.NETHER))));
        assertEquals("aetherialrealms:vanilla_nether", key(stems.get(LevelStem.NETHER).type()));

        button(mc, "selectWorld.customizeType").onPress();
        tall(mc);
        // Five presses finish the six-step cycle begun above: from 512 back to 320.
        for (int i = 0; i < 5; i++) {
            rowButton(mc, "World build height").onPress();
        }
        button(mc, "Done").onPress();
        stems = createWorld.getUiState().getSettings().selectedDimensions().dimensions();
        assertEquals("minecraft:overworld", key(stems.get(LevelStem.OVERWORLD).type()), "back at 320, no tall type is left");
        // 384 is 320 minus the minimum Y of -64, the vanilla overworld height.
        assertEquals(384, noise(stems.get(LevelStem.OVERWORLD)).value().noiseSettings().height());
    }

    @Test
    void withoutAnEditorTheHooksOpenTheSettingsScreen() {
        // A copy is taken before the live map is emptied, so the finally block can put the editors
        // back.
        Map<ResourceKey<WorldPreset>, PresetEditor> editors = Map.copyOf(host.presetEditors());
        host.presetEditors().clear();
        try {
            CreateWorldScreen createWorld = createWorld(StandInHost.SKY_ISLANDS);
            Button customize = button(mc, "selectWorld.customizeType");
            // With no editor, the game leaves Customize disabled when the screen opens.
            assertFalse(customize.active);
            // Rendering the screen runs the hook that re-enables the button.
            texts(mc);
            assertTrue(customize.active, "re-enabled by the render hook");
            // Mouse button 1 is the right click.
            mc.mouseHandler.press(customize.getX() + 1, customize.getY() + 1, 1);
            assertSame(createWorld, mc.screen, "only a left click opens it");
            // Button 0, the left click, is reported handled and opens the mod's settings screen.
            assertTrue(mc.mouseHandler.press(customize.getX() + 1, customize.getY() + 1, 0));
            assertInstanceOf(AetherialSettingsScreen.class, mc.screen);
            button(mc, "Done").onPress();
            assertSame(createWorld, mc.screen);
            assertNotNull(AetherialWorldSettings.pending());

            // A null preset gives a world type other than sky islands; its Customize button must
            // stay as the game set it.
            CreateWorldScreen other = createWorld(null);
            Button otherCustomize = button(mc, "selectWorld.customizeType");
            texts(mc);
            assertFalse(otherCustomize.active, "another world type is left alone");
            mc.mouseHandler.press(otherCustomize.getX() + 1, otherCustomize.getY() + 1, 0);
            assertSame(other, mc.screen);

            // Back on the sky islands screen, a click on Cancel must still run Cancel's own
            // action.
            mc.setScreen(createWorld);
            Button cancel = button(mc, "gui.cancel");
            texts(mc);
            mc.mouseHandler.press(cancel.getX() + 1, cancel.getY() + 1, 0);
            assertInstanceOf(TitleScreen.class, mc.screen, "another button keeps its own action");
            assertNull(AetherialWorldSettings.pending(), "the title screen clears the handoff");
        } finally {
            // Restored in finally so a failed assertion does not leave the next test without the
            // editor.
            host.presetEditors().putAll(editors);
        }
        // Pending settings are set by hand to check that opening the world list alone clears them.
        AetherialWorldSettings.setPending(new AetherialWorldSettings());
        mc.setScreen(new SelectWorldScreen(new TitleScreen()));
        assertNull(AetherialWorldSettings.pending(), "the world list clears the handoff");
    }
}
