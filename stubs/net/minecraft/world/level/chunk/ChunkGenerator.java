// Stand-in for Minecraft's ChunkGenerator (no registry serves Minecraft): gives a dimension its terrain and biomes.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    private static final Codec<String> TYPE = Codec.STRING.comapFlatMap(name -> {
        String id = name.contains(":") ? name : "minecraft:" + name;
        return id.equals("minecraft:noise") ? DataResult.success(id)
                : DataResult.error(() -> "Unknown chunk generator type: " + name);
    }, id -> id);
    /** {"type": "minecraft:noise", ...}: the only generator type the stand-ins have. */
    public static final Codec<ChunkGenerator> CODEC = TYPE.dispatch("type", generator -> "minecraft:noise",
            id -> Map.of("minecraft:noise", NoiseBasedChunkGenerator.CODEC).get(id));

    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    public BiomeSource getBiomeSource() {
        return this.biomeSource;
    }

    /** The Y just above the highest block of the column that counts for the heightmap type. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random);

    public int getFirstOccupiedHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return getBaseHeight(x, z, type, level, random) - 1;
    }

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public abstract int getGenDepth();
}
