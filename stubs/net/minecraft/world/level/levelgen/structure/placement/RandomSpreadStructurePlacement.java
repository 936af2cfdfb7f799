// Stand-in for Minecraft's RandomSpreadStructurePlacement (no registry serves Minecraft): one start per spacing x spacing chunk region, at a seeded offset.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    /**
     * The codec reads no spread_type, locate_offset or frequency_reduction_method; such keys are
     * ignored rather than applied.
     */
    public static final MapCodec<RandomSpreadStructurePlacement> CODEC = RecordCodecBuilder.<RandomSpreadStructurePlacement>mapCodec(instance -> instance.group(
            Codec.floatRange(0.0F, 1.0F).optionalFieldOf("frequency", 1.0F).forGetter(StructurePlacement::frequency),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("salt").forGetter(StructurePlacement::salt),
            ExclusionZone.CODEC.optionalFieldOf("exclusion_zone").forGetter(StructurePlacement::exclusionZone),
            Codec.intRange(0, 4096).fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::spacing),
            Codec.intRange(0, 4096).fieldOf("separation").forGetter(RandomSpreadStructurePlacement::separation)
    ).apply(instance, RandomSpreadStructurePlacement::new)).validate(p -> p.spacing > p.separation ? DataResult.success(p)
            : DataResult.error(() -> "Spacing has to be larger than separation"));

    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(float frequency, int salt, Optional<ExclusionZone> exclusionZone, int spacing,
                                          int separation) {
        super(frequency, salt, exclusionZone);
        this.spacing = spacing;
        this.separation = separation;
    }

    public int spacing() {
        return spacing;
    }

    public int separation() {
        return separation;
    }

    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
        random.setLargeFeatureWithSalt(seed, regionX, regionZ, salt());
        // Both offsets here are single uniform draws, as in Minecraft's linear spread; its
        // triangular spread, an average of two draws, is never used.
        int offsetX = random.nextInt(spacing - separation);
        return new ChunkPos(regionX * spacing + offsetX, regionZ * spacing + random.nextInt(spacing - separation));
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos candidate = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        return candidate.x == chunkX && candidate.z == chunkZ;
    }
}
