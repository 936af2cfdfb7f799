// Stand-in for Minecraft's ServerChunkCache (no registry serves Minecraft): a server level's generator, its seeded RandomState and structure state.
package net.minecraft.server.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private ChunkGeneratorStructureState generatorState;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    /** The structure state of this level's generator, made on first use from the server's structure sets. */
    public synchronized ChunkGeneratorStructureState getGeneratorState() {
        if (generatorState == null) {
            generatorState = ChunkGeneratorStructureState.createForNormal(randomState, level.getSeed(),
                    generator.getBiomeSource(),
                    level.getServer().registryAccess().lookupOrThrow(Registries.STRUCTURE_SET));
        }
        return generatorState;
    }
}
