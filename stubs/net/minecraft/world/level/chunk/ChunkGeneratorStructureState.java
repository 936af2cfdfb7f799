// Stand-in for Minecraft's ChunkGeneratorStructureState (no registry serves Minecraft): a dimension's seed and ring positions.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final BiomeSource biomeSource;
    private final long levelSeed;
    private final Map<ConcentricRingsStructurePlacement, List<ChunkPos>> ringPositions = new ConcurrentHashMap<>();

    private ChunkGeneratorStructureState(RandomState randomState, BiomeSource biomeSource, long levelSeed) {
        this.randomState = randomState;
        this.biomeSource = biomeSource;
        this.levelSeed = levelSeed;
    }

    /** Ring positions are computed on demand for any placement, so the set lookup is not read. */
    public static ChunkGeneratorStructureState createForNormal(RandomState randomState, long seed, BiomeSource biomeSource,
                                                               HolderLookup<StructureSet> structureSets) {
        return new ChunkGeneratorStructureState(randomState, biomeSource, seed);
    }

    public long getLevelSeed() {
        return this.levelSeed;
    }

    /** Whether the other set places a start within range chunks of this chunk. */
    public boolean hasStructureChunkInRange(Holder<StructureSet> structureSet, int chunkX, int chunkZ, int range) {
        for (int x = chunkX - range; x <= chunkX + range; x++) {
            for (int z = chunkZ - range; z <= chunkZ + range; z++) {
                if (structureSet.value().placement().isStructureChunk(this, x, z)) return true;
            }
        }
        return false;
    }

    public List<ChunkPos> getRingPositionsFor(ConcentricRingsStructurePlacement placement) {
        return this.ringPositions.computeIfAbsent(placement, this::generateRingPositions);
    }

    /**
     * count starts on rings around the origin: spread starts on the first ring about 4 x distance
     * chunks out, each next ring 6 x distance farther and fuller. A start moves to a nearby chunk
     * of a preferred biome when one is found.
     */
    private List<ChunkPos> generateRingPositions(ConcentricRingsStructurePlacement placement) {
        List<ChunkPos> positions = new ArrayList<>();
        Random random = new Random(this.levelSeed ^ 0x5DEECE66DL * (placement.salt() + 1L));
        double angle = random.nextDouble() * Math.PI * 2.0;
        int perRing = Math.max(1, placement.spread());
        int ring = 0;
        int onRing = 0;
        for (int i = 0; i < placement.count(); i++) {
            double distance = placement.distance() * (4.0 + ring * 6.0 + (random.nextDouble() - 0.5) * 2.5);
            int chunkX = (int) Math.round(Math.cos(angle) * distance);
            int chunkZ = (int) Math.round(Math.sin(angle) * distance);
            List<ChunkPos> preferred = new ArrayList<>();
            for (int x = chunkX - 6; x <= chunkX + 6; x += 2) {
                for (int z = chunkZ - 6; z <= chunkZ + 6; z += 2) {
                    if (placement.preferredBiomes().contains(this.biomeSource.getNoiseBiome((x << 2) + 2, 0, (z << 2) + 2,
                            this.randomState.sampler()))) preferred.add(new ChunkPos(x, z));
                }
            }
            positions.add(preferred.isEmpty() ? new ChunkPos(chunkX, chunkZ) : preferred.get(random.nextInt(preferred.size())));
            angle += Math.PI * 2.0 / perRing;
            if (++onRing == perRing) {
                ring++;
                onRing = 0;
                perRing = Math.max(1, Math.min(perRing + 2 * perRing / (ring + 1), placement.count() - i - 1));
                angle += random.nextDouble() * Math.PI * 2.0;
            }
        }
        return positions;
    }
}
