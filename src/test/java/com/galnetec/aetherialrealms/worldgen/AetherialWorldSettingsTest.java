/*
 * Tests how per-world settings are chosen and stored across server starts. Each test boots the mod
 * host on a temporary config folder, starts a server on a world folder with seed 7, and reads back
 * the settings file the server writes into that folder. Pending settings are set statically before
 * a start, and the start always clears them; they apply only to a save without region files. An
 * existing file is read with its missing keys filled from legacy values, and an unreadable one is
 * left as it is. Presets are saved, listed, loaded and deleted by cleaned names, and pasted JSON
 * is parsed and clamped by fromJson.
 */
package com.galnetec.aetherialrealms.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.StandInHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2 and 3: the per-world settings file on server start and stop, and named presets. */
class AetherialWorldSettingsTest {
    @TempDir
    Path dir;

    private StandInHost host;

    @BeforeEach
    void startMod() {
        host = StandInHost.start(dir.resolve("config"));
    }

    @AfterEach
    void stop() {
        host.stopServer();
        // Pending settings are static and outlive the server, so clearing them keeps one test's
        // handoff from reaching the next test.
        AetherialWorldSettings.setPending(null);
    }

    /**
     * Parses the file the server wrote rather than asking for the live object, so the assertions
     * check what was actually stored in the world folder.
     */
    private AetherialWorldSettings start(Path world) throws Exception {
        host.startServer(world, 7L);
        return AetherialWorldSettings.fromJson(Files.readString(world.resolve(AetherialWorldSettings.FILE_NAME)));
    }

    private static String defaults() {
        // fromJson validates what it reads, so the expected defaults also go through validated()
        // before both sides are compared as JSON text, which covers every field at once.
        return new AetherialWorldSettings().validated().toJson();
    }

    @Test
    void newWorldTakesDefaultsAndWritesTheDefaultsFile() throws Exception {
        AetherialWorldSettings written = start(dir.resolve("world"));
        assertEquals(defaults(), written.toJson());
        // The shared defaults file goes into the config folder given to the host, not into the
        // world folder.
        assertTrue(Files.exists(dir.resolve("config/aetherialrealms_world_defaults.json")));
        host.stopServer();
        // active() still holds the world's settings after the server has stopped.
        assertEquals(defaults(), AetherialWorldSettings.active().toJson());
    }

    @Test
    void handoffAppliesOnlyToASaveWithoutRegionFiles() throws Exception {
        AetherialWorldSettings pending = new AetherialWorldSettings();
        pending.minRadius = 55;
        AetherialWorldSettings.setPending(pending);
        // Getting 55 instead of the default 30 shows that the handoff reached a folder with no
        // region directory.
        assertEquals(55, start(dir.resolve("fresh")).minRadius);
        // The handoff is consumed by the start, so a later world does not inherit it.
        assertNull(AetherialWorldSettings.pending());
        host.stopServer();

        AetherialWorldSettings.setPending(pending);
        Path old = dir.resolve("old");
        Files.createDirectories(old.resolve("region"));
        Files.writeString(old.resolve("region/r.0.0.mca"), "x");
        // A single region file is enough to mark the save as existing, so the pending 55 is
        // ignored and the default 30 stays. The assertion below shows the handoff is cleared even
        // when it goes unused.
        assertEquals(30, start(old).minRadius);
        assertNull(AetherialWorldSettings.pending());
    }

    @Test
    void existingFileKeepsItsValuesAndGetsLegacyValuesForMissingKeys() throws Exception {
        Path world = dir.resolve("legacy");
        Files.createDirectories(world);
        // Builds the file from the default JSON with two keys removed, so the start must fill them
        // in. Setting minRadius to 44 checks that values already in the file win over defaults.
        JsonObject json = JsonParser.parseString(new AetherialWorldSettings().toJson()).getAsJsonObject();
        json.remove("minIslandGap");
        json.remove("oresAnyHeight");
        json.addProperty("minRadius", 44);
        json.addProperty("buildTop", 512);
        Files.writeString(world.resolve(AetherialWorldSettings.FILE_NAME), json.toString());

        AetherialWorldSettings written = start(world);
        assertEquals(44, written.minRadius);
        // The removed keys come back with legacy values (gap 0, LEGACY_SATELLITES, ores not at any
        // height), not with the current defaults.
        assertEquals(0, written.minIslandGap);
        assertEquals(AetherialWorldSettings.LEGACY_SATELLITES, written.satelliteCount);
        assertEquals(100, written.trialChamberChance);
        assertFalse(written.oresAnyHeight);
        // The file on disk is rewritten with the filled-in keys.
        assertTrue(Files.readString(world.resolve(AetherialWorldSettings.FILE_NAME)).contains("\"minIslandGap\""));
        // The build top comes from the overworld dimension type (-64 + 384), not from the file.
        assertEquals(320, AetherialWorldSettings.active().buildTop);
        assertEquals(44, AetherialWorldSettings.active().minRadius);
        host.stopServer();

        // A file that cannot be read is kept as it is, and the world runs on the defaults.
        Path broken = dir.resolve("broken");
        Files.createDirectories(broken);
        // A truncated object, so the JSON cannot be parsed.
        Files.writeString(broken.resolve(AetherialWorldSettings.FILE_NAME), "{\"minRadius\": 44,");
        host.startServer(broken, 7L);
        // The unreadable text is still on disk byte for byte, while the running world uses the
        // default minRadius 30 instead of the 44 it names.
        assertEquals("{\"minRadius\": 44,", Files.readString(broken.resolve(AetherialWorldSettings.FILE_NAME)));
        assertEquals(30, AetherialWorldSettings.active().minRadius);
    }

    @Test
    void presetsAreSavedListedLoadedAndDeletedByCleanName() {
        AetherialWorldSettings settings = new AetherialWorldSettings();
        settings.maxRadius = 90;
        // The messy name is cleaned: the later load of "my/preset" returns the 95 saved under
        // "mypreset". So the spaces, the slash and the trailing dot are dropped, and both
        // spellings address one preset, which the second save overwrites.
        assertTrue(AetherialWorldSettings.savePreset(" my/preset. ", settings));
        // A name made only of dots and slashes is refused, and nothing is written for it.
        assertFalse(AetherialWorldSettings.savePreset("../..", settings));
        settings.maxRadius = 95;
        assertTrue(AetherialWorldSettings.savePreset("mypreset", settings));
        assertTrue(AetherialWorldSettings.savePreset("alpha", new AetherialWorldSettings()));
        assertTrue(AetherialWorldSettings.savePreset("Beta", new AetherialWorldSettings()));
        // The list is sorted without regard to case: alpha, Beta, mypreset. A case-sensitive order
        // would put Beta first.
        assertEquals(List.of("alpha", "Beta", "mypreset"), AetherialWorldSettings.listPresets());
        assertEquals(95, AetherialWorldSettings.loadPreset("my/preset").maxRadius);
        assertTrue(AetherialWorldSettings.deletePreset("alpha"));
        // The second delete finds no file and reports false. Loading the deleted name then gives
        // null.
        assertFalse(AetherialWorldSettings.deletePreset("alpha"));
        assertNull(AetherialWorldSettings.loadPreset("alpha"));
        assertEquals(List.of("Beta", "mypreset"), AetherialWorldSettings.listPresets());
    }

    @Test
    void pastedTextMustBeSettingsAndIsValidated() {
        AetherialWorldSettings copied = new AetherialWorldSettings();
        copied.villageSize = 3;
        assertEquals(3, AetherialWorldSettings.fromJson(copied.toJson()).villageSize);
        // Empty text, broken JSON and a JSON array all give null, so only a JSON object counts as
        // settings.
        assertNull(AetherialWorldSettings.fromJson(""));
        assertNull(AetherialWorldSettings.fromJson("{not json"));
        assertNull(AetherialWorldSettings.fromJson("[1, 2]"));
        // villageSize 9 is clamped to the top size 3. A netherMaxY below netherMinY is raised to
        // it, so 30 becomes 200.
        AetherialWorldSettings clamped = AetherialWorldSettings.fromJson("{\"villageSize\": 9, \"netherMinY\": 200, \"netherMaxY\": 30}");
        assertEquals(3, clamped.villageSize);
        assertEquals(200, clamped.netherMinY);
        assertEquals(200, clamped.netherMaxY);
    }
}
