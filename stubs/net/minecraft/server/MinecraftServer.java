// Stand-in for Minecraft's MinecraftServer (no registry serves Minecraft): a world folder, a seed, the registries and the levels built from the dimension stems.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final Path worldFolder;
    private final RegistryAccess.Frozen registryAccess;
    private final WorldData worldData;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    /** A server for the world in {@code worldFolder}; its levels come from the LEVEL_STEM registry on createLevels(). */
    public MinecraftServer(Path worldFolder, long seed, RegistryAccess.Frozen registryAccess) {
        this.worldFolder = worldFolder;
        this.registryAccess = registryAccess;
        WorldOptions options = new WorldOptions(seed);
        this.worldData = new WorldData() {
            @Override
            public WorldOptions worldGenOptions() {
                return options;
            }

        };
    }

    /** Builds one level per dimension stem (as vanilla does after ServerAboutToStartEvent). */
    public synchronized void createLevels() {
        Registry<LevelStem> stems = registryAccess.registryOrThrow(Registries.LEVEL_STEM);
        for (Map.Entry<ResourceKey<LevelStem>, LevelStem> entry : stems.entrySet()) {
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, entry.getKey().location());
            LevelStem stem = entry.getValue();
            levels.put(dimension, new ServerLevel(this, dimension, stem.type(), stem.generator()));
        }
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    /** The overworld, or null before the levels are created. */
    public synchronized ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public synchronized ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public synchronized Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    /** Writes every level's dirty saved data. */
    public synchronized void saveAllChunks() {
        for (ServerLevel level : levels.values()) {
            level.save();
        }
    }

    /** Saves and stops; the levels stay readable. */
    public synchronized void stopServer() {
        saveAllChunks();
    }
}
