/*
 * Starts the mod host and checks what registration left behind: the ids in four worldgen
 * registries, the entity types with spawn placement rules, both config specs, the config screen
 * extension, the one preset editor and two dimension effects. It then starts a server with seed 42
 * and checks the registry data it loaded: the world preset, the two noise settings, four dimension
 * types, and level stems that are exactly overworld and nether.
 */
package com.galnetec.aetherialrealms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnetec.aetherialrealms.client.AetherialRealmsClientConfig;

import host.StandInHost;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.dimension.LevelStem;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: what the host sees after constructing the mod and posting the registration events. */
class ModStartTest {
    /**
     * Static, so the single test and the teardown after all tests share one directory.
     */
    @TempDir
    static Path dir;

    @AfterAll
    static void stop() {
        // Runs once after every test in the class has finished. It starts a host on the shared
        // directory and calls stopServer on it.
        StandInHost.start(dir).stopServer();
    }

    /**
     * The registry name gets the minecraft namespace, so "worldgen/feature" is looked up as
     * minecraft:worldgen/feature. The recorded ids come back as strings.
     */
    private static List<String> ids(StandInHost host, String registry) {
        return host.registered().get(ResourceLocation.withDefaultNamespace(registry)).stream()
                .map(ResourceLocation::toString).toList();
    }

    @Test
    void registersEveryPartOfTheMod() {
        StandInHost host = StandInHost.start(dir.resolve("config"));
        // Compared as sets, so registration order does not matter, but a missing or extra id
        // fails.
        assertEquals(Set.of("aetherialrealms:bounded_islands", "aetherialrealms:structure_island",
                "aetherialrealms:archipelago", "aetherialrealms:nether_layout", "aetherialrealms:overworld_climate"),
                Set.copyOf(ids(host, "worldgen/density_function_type")));
        assertEquals(Set.of("aetherialrealms:island_bound", "aetherialrealms:island_surface"),
                Set.copyOf(ids(host, "worldgen/structure_type")));
        assertEquals(Set.of("aetherialrealms:island_underside", "aetherialrealms:island_water",
                "aetherialrealms:island_ores", "aetherialrealms:island_lake"), Set.copyOf(ids(host, "worldgen/feature")));
        // A single structure piece is expected, so a list is enough here; a duplicate registration
        // would still fail it.
        assertEquals(List.of("aetherialrealms:structure_island"), ids(host, "worldgen/structure_piece"));
        // Only the entity types of the spawn rules are compared. Two rules for the same type
        // collapse in the set.
        assertEquals(Set.of(EntityType.COD, EntityType.SALMON, EntityType.TROPICAL_FISH, EntityType.TURTLE, EntityType.FROG),
                Set.copyOf(host.spawnPlacements().getRules().stream().map(rule -> rule.type()).toList()));
        assertEquals(Set.of(AetherialRealmsConfig.SPEC, AetherialRealmsClientConfig.SPEC),
                Set.copyOf(host.container().getConfigs().stream().map(ModConfig::getSpec).toList()));
        assertTrue(host.container().getCustomExtension(IConfigScreenFactory.class).isPresent());
        // Only the sky islands preset has a preset editor.
        assertEquals(Set.of(StandInHost.SKY_ISLANDS), host.presetEditors().keySet());
        assertEquals(Set.of(ResourceLocation.fromNamespaceAndPath("aetherialrealms", "clear_nether"),
                ResourceLocation.fromNamespaceAndPath("aetherialrealms", "vanilla_nether")), host.dimensionEffects().keySet());

        host.startServer(dir.resolve("world"), 42L);
        RegistryAccess data = host.server().registryAccess();
        assertTrue(data.registryOrThrow(Registries.WORLD_PRESET).containsKey(StandInHost.SKY_ISLANDS.location()));
        for (String id : List.of("sky_islands", "nether_islands")) {
            assertTrue(data.registryOrThrow(Registries.NOISE_SETTINGS)
                    .containsKey(ResourceLocation.fromNamespaceAndPath("aetherialrealms", id)), id);
        }
        for (String id : List.of("clear_nether", "vanilla_nether", "sky_overworld_512", "sky_overworld_2032")) {
            assertTrue(data.registryOrThrow(Registries.DIMENSION_TYPE)
                    .containsKey(ResourceLocation.fromNamespaceAndPath("aetherialrealms", id)), id);
        }
        // An end stem or any other extra stem on the started server fails this.
        assertEquals(Set.of(LevelStem.OVERWORLD, LevelStem.NETHER),
                Set.copyOf(data.registryOrThrow(Registries.LEVEL_STEM).registryKeySet()));
    }
}
