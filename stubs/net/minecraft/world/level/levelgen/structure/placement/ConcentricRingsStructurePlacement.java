// Stand-in for Minecraft's ConcentricRingsStructurePlacement (no registry serves Minecraft): starts on rings around the origin.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * Unlike Minecraft's, this placement has no codec, so it cannot be read from JSON, and it lacks a
 * locate offset and frequency reduction method.
 */
public class ConcentricRingsStructurePlacement extends StructurePlacement {
    private final int distance;
    private final int spread;
    private final int count;
    private final HolderSet<Biome> preferredBiomes;

    public ConcentricRingsStructurePlacement(float frequency, int salt, Optional<ExclusionZone> exclusionZone, int distance,
                                             int spread, int count, HolderSet<Biome> preferredBiomes) {
        super(frequency, salt, exclusionZone);
        this.distance = distance;
        this.spread = spread;
        this.count = count;
        this.preferredBiomes = preferredBiomes;
    }

    public int distance() {
        return distance;
    }

    public int spread() {
        return spread;
    }

    public int count() {
        return count;
    }

    public HolderSet<Biome> preferredBiomes() {
        return preferredBiomes;
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        List<ChunkPos> positions = state.getRingPositionsFor(this);
        return positions != null && positions.contains(new ChunkPos(chunkX, chunkZ));
    }
}
