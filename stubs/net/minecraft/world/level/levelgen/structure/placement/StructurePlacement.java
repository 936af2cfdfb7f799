// Stand-in for Minecraft's StructurePlacement (no registry serves Minecraft): decides which chunks may start a structure of a set; read from JSON by its "type".
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public abstract class StructurePlacement {
    private static final ResourceLocation RANDOM_SPREAD = ResourceLocation.withDefaultNamespace("random_spread");

    /**
     * Only random_spread has a codec here; Minecraft dispatches through its placement type
     * registry, which also covers concentric_rings.
     */
    public static final Codec<StructurePlacement> CODEC = ResourceLocation.CODEC.dispatch("type",
            p -> p instanceof RandomSpreadStructurePlacement ? RANDOM_SPREAD : ResourceLocation.withDefaultNamespace("concentric_rings"),
            id -> id.equals(RANDOM_SPREAD) ? RandomSpreadStructurePlacement.CODEC : null);

    private final float frequency;
    private final int salt;
    private final Optional<ExclusionZone> exclusionZone;

    protected StructurePlacement(float frequency, int salt, Optional<ExclusionZone> exclusionZone) {
        this.frequency = frequency;
        this.salt = salt;
        this.exclusionZone = exclusionZone;
    }

    public float frequency() {
        return frequency;
    }

    public int salt() {
        return salt;
    }

    public Optional<ExclusionZone> exclusionZone() {
        return exclusionZone;
    }

    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        return isPlacementChunk(state, chunkX, chunkZ) && applyAdditionalChunkRestrictions(chunkX, chunkZ, state.getLevelSeed())
                && (exclusionZone.isEmpty() || !state.hasStructureChunkInRange(exclusionZone.get().otherSet(), chunkX, chunkZ,
                        exclusionZone.get().chunkCount()));
    }

    /**
     * This is always Minecraft's default frequency reduction; its legacy reduction methods, chosen
     * by frequency_reduction_method, do not exist here.
     */
    public boolean applyAdditionalChunkRestrictions(int chunkX, int chunkZ, long seed) {
        if (frequency >= 1.0F) {
            return true;
        }
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureWithSalt(seed, chunkX, chunkZ, salt);
        return random.nextFloat() < frequency;
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    public record ExclusionZone(Holder<StructureSet> otherSet, int chunkCount) {
        public static final Codec<ExclusionZone> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.lazyInitialized(() -> StructureSet.CODEC).fieldOf("other_set").forGetter(ExclusionZone::otherSet),
                Codec.intRange(1, 16).fieldOf("chunk_count").forGetter(ExclusionZone::chunkCount)
        ).apply(instance, ExclusionZone::new));
    }
}
