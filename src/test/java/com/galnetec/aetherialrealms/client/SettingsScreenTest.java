/*
 * Before each test, opens the mod's config screen through the container's config screen factory,
 * with a title screen as parent. The tests then drive it as a player would: typing into boxes,
 * pressing buttons, scrolling, and rendering a frame to read the text drawn. The static helpers
 * find widgets by label or message and are shared with the Create World tests. The tests cover
 * saving defaults, input checks, mode rows, reset and cancel, the advanced pages, the presets
 * screen and the fog toggle, and they check the files written under the temp directory. Afterwards
 * the earlier screen is put back and Nether fog is set off.
 */
package com.galnetec.aetherialrealms.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnetec.aetherialrealms.worldgen.AetherialWorldSettings;

import host.StandInHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4 (from the config entry), 5, 6 and 8: the settings screens as a player drives them. */
class SettingsScreenTest {
    @TempDir
    Path dir;

    private final Minecraft mc = Minecraft.getInstance();
    private StandInHost host;
    private Screen before;

    @BeforeEach
    void open() {
        before = mc.screen;
        host = StandInHost.start(dir);
        mc.setScreen(host.container().getCustomExtension(IConfigScreenFactory.class).get()
                .createScreen(host.container(), new TitleScreen()));
    }

    @AfterEach
    void restore() {
        mc.screen = before;
        // The fog setting is a static config value, so it is set back off to keep the fog test
        // from leaking into the others.
        AetherialRealmsClientConfig.NETHER_FOG.set(false);
    }

    static List<String> texts(Minecraft mc) {
        // Renders one frame into a fresh GuiGraphics with the mouse at 0,0. Text counts only if
        // that frame draws it, so a message must still be on screen when this is called.
        GuiGraphics g = new GuiGraphics();
        mc.renderScreen(g, 0, 0, 0f);
        return g.texts();
    }

    static Button button(Minecraft mc, String prefix) {
        // Takes the first child button whose message starts with the prefix, in children order.
        // Prefixes such as "Category:" match a button whose text changes. A missing button fails
        // with its prefix.
        return mc.screen.children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().startsWith(prefix))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + prefix));
    }

    /** The button of the row labelled {@code label}: the first one below the label. */
    static Button rowButton(Minecraft mc, String label) {
        GuiGraphics g = new GuiGraphics();
        mc.renderScreen(g, 0, 0, 0f);
        // Uses the Y of the first drawn text equal to the label. The match is exact, so the label
        // must be drawn as given.
        int y = g.drawn().stream().filter(t -> t.text().equals(label)).findFirst().orElseThrow().y();
        // Picks the first child, in children order, that is a button below the label. That is the
        // row's own button only while buttons are listed top to bottom.
        return mc.screen.children().stream().filter(c -> c instanceof Button b && b.getY() > y)
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    static EditBox box(Minecraft mc, String name) {
        // Gives null instead of failing when no box has that name, which lets tests assert that a
        // row is hidden.
        return mc.screen.children().stream().filter(c -> c instanceof EditBox b && b.getMessage().getString().equals(name))
                .map(EditBox.class::cast).findFirst().orElse(null);
    }

    /** Lays the screen out tall enough that every row is on it. */
    static void tall(Minecraft mc) {
        // 427 wide by 4000 high gives widgets to rows that would be scrolled off a normal screen,
        // so box and rowButton can reach them.
        mc.screen.init(mc, 427, 4000);
    }

    private Path defaultsFile() {
        // Saved defaults land here under the temp directory. Tests check that the file is absent
        // to show that nothing was saved.
        return dir.resolve("aetherialrealms_world_defaults.json");
    }

    @Test
    void configEntryShowsTheDefaultsAndDoneSavesThem() {
        AetherialWorldSettings saved = new AetherialWorldSettings();
        saved.minRadius = 42;
        AetherialWorldSettings.saveDefaults(saved);
        // Reopened after saving, because the screen opened before the test had already read the
        // older defaults.
        mc.setScreen(host.container().getCustomExtension(IConfigScreenFactory.class).get()
                .createScreen(host.container(), new TitleScreen()));
        assertTrue(texts(mc).contains("Editing the defaults for new worlds; existing worlds keep their own settings."));
        assertEquals("1.0", box(mc, "Island spawn density").getValue());
        // Scrolls down one notch at a time until the radius box is laid out. It gives up after 40
        // notches, so a missing row fails on the assertion below instead of looping.
        for (int i = 0; i < 40 && box(mc, "Minimum island radius") == null; i++) {
            mc.screen.mouseScrolled(0, 0, 0, -1);
        }
        assertEquals("42", box(mc, "Minimum island radius").getValue());
        box(mc, "Minimum island radius").setValue("55");
        button(mc, "Done").onPress();
        // Done saves and returns to the parent title screen.
        assertInstanceOf(TitleScreen.class, mc.screen);
        assertEquals(55, AetherialWorldSettings.loadDefaults().minRadius);
    }

    @Test
    void badInputKeepsTheScreenOpenWithItsMessage() {
        EditBox density = box(mc, "Island spawn density");
        density.setValue("x");
        // Scrolling is refused while a box holds text that is not a number, so the same box stays
        // laid out.
        mc.screen.mouseScrolled(0, 0, 0, -3);
        assertSame(density, box(mc, "Island spawn density"), "no scroll over a broken value");
        assertTrue(texts(mc).contains("Enter a number for Island spawn density"));
        tall(mc);
        Screen screen = mc.screen;
        // Each case puts one bad value in a field, presses Done, expects the screen to stay with
        // the message, and then puts the old value back so the next case fails only on its own
        // field. For instance, with the default build height of 320, a maximum Y must be at most
        // 280, so 300 is refused.
        String[][] cases = {
                {"Island spawn density", "1.5", "Island spawn density must be 0.01 to 1"},
                {"Minimum island radius", "30.5", "Minimum island radius must be a whole number"},
                {"Minimum island Y", "200", "Minimum island Y must not exceed maximum"},
                {"Maximum island Y", "300", "Maximum island Y must be at least 40 below the World build height"}};
        for (String[] c : cases) {
            EditBox edited = box(mc, c[0]);
            String old = edited.getValue();
            edited.setValue(c[1]);
            button(mc, "Done").onPress();
            assertSame(screen, mc.screen, c[0]);
            assertTrue(texts(mc).contains(c[2]), c[2]);
            edited.setValue(old);
        }
        // No Done in this test got past the checks, so the defaults file was never written.
        assertFalse(Files.exists(defaultsFile()));
    }

    @Test
    void modeButtonsShowAndHideTheirRows() {
        tall(mc);
        // Switching the spacing mode replaces the single spacing row with a minimum spacing row
        // that starts at 1300.
        rowButton(mc, "Cluster spacing mode").onPress();
        assertNull(box(mc, "Island cluster spacing"));
        assertEquals("1300", box(mc, "Minimum cluster spacing").getValue());
        rowButton(mc, "Island size mode").onPress();
        assertNull(box(mc, "Minimum island radius"));
        assertEquals("20", box(mc, "Small max radius").getValue());
        assertNull(box(mc, "Nether island density"));
        // The density row appears only once the layout is CUSTOM. Turning Nether islands off then
        // hides all the Nether rows, the layout label included.
        rowButton(mc, "Nether island layout").onPress();
        assertEquals("Layout: CUSTOM", rowButton(mc, "Nether island layout").getMessage().getString());
        assertEquals("0.5", box(mc, "Nether island density").getValue());
        rowButton(mc, "Nether islands").onPress();
        assertNull(box(mc, "Nether island density"));
        assertNull(box(mc, "Minimum Nether island Y"));
        assertFalse(texts(mc).contains("Nether island layout"));
    }

    @Test
    void resetDefaultsAndCancel() {
        tall(mc);
        box(mc, "Minimum island radius").setValue("99");
        rowButton(mc, "Cluster spacing mode").onPress();
        // Changing a mode leaves typed values in the draft.
        assertEquals("99", box(mc, "Minimum island radius").getValue());
        button(mc, "Reset defaults").onPress();
        // Reset puts the radius back to 30 and brings back the single spacing row at 1500, so the
        // spacing mode is reset too.
        assertEquals("30", box(mc, "Minimum island radius").getValue());
        assertEquals("1500", box(mc, "Island cluster spacing").getValue());
        assertTrue(texts(mc).contains("All settings reset to defaults"));
        box(mc, "Minimum island radius").setValue("99");
        // Cancel drops the typed 99 and writes no file.
        button(mc, "Cancel").onPress();
        assertInstanceOf(TitleScreen.class, mc.screen);
        assertFalse(Files.exists(defaultsFile()));
    }

    @Test
    void advancedPagesEditTheSharedDraft() {
        Screen settings = mc.screen;
        // Advanced opens on the first of four pages, where Back is disabled.
        button(mc, "Advanced...").onPress();
        assertTrue(texts(mc).contains("Category: Island Shapes (1 / 4)"));
        assertFalse(button(mc, "← Back").active);
        tall(mc);
        box(mc, "Torus hole size").setValue("5");
        button(mc, "Next →").onPress();
        // A torus hole of 5 is outside 15 to 70, so Next stays on page one and shows the message.
        assertTrue(texts(mc).contains("Torus hole size must be 15 to 70"));
        box(mc, "Torus hole size").setValue("60");
        button(mc, "Next →").onPress();
        assertTrue(texts(mc).contains("Category: Island Features (2 / 4)"));
        tall(mc);
        box(mc, "Deepslate starts at Y").setValue("0");
        button(mc, "Next →").onPress();
        tall(mc);
        box(mc, "Base depth").setValue("30");
        rowButton(mc, "Ocean fluid").onPress();
        // One press moves the ocean fluid to lava. Reset this page below puts it back to water.
        assertEquals("minecraft:lava", rowButton(mc, "Ocean fluid").getMessage().getString());
        button(mc, "Next →").onPress();
        // Page four is the last, so Next is disabled there.
        assertFalse(button(mc, "Next →").active);
        tall(mc);
        box(mc, "Bastion chance").setValue("10");
        button(mc, "← Back").onPress();
        assertTrue(texts(mc).contains("Category: Ocean Terrain (3 / 4)"));
        tall(mc);
        assertEquals("30", box(mc, "Base depth").getValue());
        // Resets only page three: base depth goes from 30 back to 18, while the torus hole,
        // deepslate and bastion values on the other pages survive, as checked below.
        button(mc, "Reset this page").onPress();
        assertEquals("18", box(mc, "Base depth").getValue());
        // From page three, two presses reach page one, so the category button wraps from four back
        // to one.
        button(mc, "Category:").onPress();
        button(mc, "Category:").onPress();
        assertTrue(texts(mc).contains("Category: Island Shapes (1 / 4)"));
        button(mc, "Done").onPress();
        assertSame(settings, mc.screen);
        // The second Done saves the shared draft as the defaults.
        button(mc, "Done").onPress();
        AetherialWorldSettings saved = AetherialWorldSettings.loadDefaults();
        assertEquals(List.of(60, 0, 18, 10), List.of(saved.torusHole, saved.deepslateY, saved.oceanBaseDepth, saved.bastionChance));
        assertEquals(AetherialWorldSettings.OceanFluid.WATER, saved.oceanFluid);
    }

    @Test
    void presetsScreenSavesLoadsDeletesCopiesPastesAndPages() {
        Screen settings = mc.screen;
        button(mc, "Presets...").onPress();
        assertTrue(texts(mc).contains("No saved presets yet. Type a name below and press Save."));
        assertFalse(button(mc, "Load").active);
        // "./" has no letter, digit or space, so it is refused. "My/Preset!" below has the other
        // characters removed and is saved as MyPreset.
        box(mc, "Preset name").setValue("./");
        button(mc, "Save").onPress();
        assertTrue(texts(mc).contains("Enter a preset name (letters, numbers, spaces)"));
        box(mc, "Preset name").setValue("My/Preset!");
        button(mc, "Save").onPress();
        assertTrue(texts(mc).contains("Saved preset \"MyPreset\""));
        assertTrue(Files.exists(dir.resolve("aetherialrealms_presets/MyPreset.json")));
        // button throws when no button matches, so this checks that the new preset is listed and
        // marked selected with "> ".
        button(mc, "> MyPreset");

        mc.keyboardHandler.setClipboard("not settings");
        button(mc, "Paste JSON").onPress();
        assertTrue(texts(mc).contains("The clipboard does not contain Aetherial Realms settings"));
        mc.keyboardHandler.setClipboard("{\"minRadius\": 77}");
        // Valid JSON is pasted into the draft, and Copy shows radius 77.
        button(mc, "Paste JSON").onPress();
        button(mc, "Copy as JSON").onPress();
        assertTrue(mc.keyboardHandler.getClipboard().contains("\"minRadius\": 77"));
        // Loading the preset saved earlier replaces the pasted radius 77 with that preset's 30.
        button(mc, "Load").onPress();
        assertTrue(texts(mc).contains("Loaded preset \"MyPreset\""));
        button(mc, "Copy as JSON").onPress();
        assertTrue(mc.keyboardHandler.getClipboard().contains("\"minRadius\": 30"));
        button(mc, "Delete").onPress();
        assertTrue(texts(mc).contains("Deleted preset \"MyPreset\""));
        // Deleting leaves nothing selected, so Delete is disabled.
        assertFalse(button(mc, "Delete").active);

        for (int i = 0; i < 10; i++) {
            box(mc, "Preset name").setValue("p" + i);
            button(mc, "Save").onPress();
        }
        // Ten presets are saved, but only eight rows are shown.
        assertEquals(List.of("p0", "p1", "p2", "p3", "p4", "p5", "p6", "p7"), presetButtons());
        button(mc, "↓").onPress();
        // One press of ↓ shows p2 to p9, the last eight. p9 is marked because it was saved last.
        assertEquals(List.of("p2", "p3", "p4", "p5", "p6", "p7", "p8", "> p9"), presetButtons());
        button(mc, "↑").onPress();
        button(mc, "p3").onPress();
        assertEquals("p3", box(mc, "Preset name").getValue());
        // After ↑ the list starts at p0 again, so p3 is the fourth row, now marked after being
        // picked.
        assertEquals("> p3", presetButtons().get(3));
        button(mc, "Done").onPress();
        assertSame(settings, mc.screen);
    }

    private List<String> presetButtons() {
        // Matches preset rows only: "p" and one digit, with an optional "> " selection mark.
        return mc.screen.children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().matches("(> )?p\\d"))
                .map(c -> ((Button) c).getMessage().getString()).toList();
    }

    @Test
    void fogToggleSwitchesBothNetherEffectsAtOnce() throws Exception {
        DimensionSpecialEffects clear = DimensionSpecialEffects.EFFECTS.get(ResourceLocation.parse("aetherialrealms:clear_nether"));
        DimensionSpecialEffects vanilla = DimensionSpecialEffects.EFFECTS.get(ResourceLocation.parse("aetherialrealms:vanilla_nether"));
        // Both effects read the same fog setting, which starts off.
        assertFalse(clear.isFoggyAt(0, 0) || vanilla.isFoggyAt(5, 5));
        tall(mc);
        rowButton(mc, "Nether fog").onPress();
        // A single toggle turns fog on for both effects at once.
        assertTrue(clear.isFoggyAt(0, 0) && vanilla.isFoggyAt(5, 5));
        assertEquals("Enabled", rowButton(mc, "Nether fog").getMessage().getString());
        button(mc, "Cancel").onPress();
        // The display setting applies immediately and is not part of the draft, so Cancel leaves
        // it on.
        assertTrue(clear.isFoggyAt(0, 0), "Cancel does not undo the display setting");
        ModConfig client = host.container().getConfigs().stream()
                .filter(c -> c.getSpec() == AetherialRealmsClientConfig.SPEC).findFirst().orElseThrow();
        // The change is written to the client config file right away.
        assertTrue(Files.readString(host.configFile(client)).contains("nether_fog = true"));
    }
}
