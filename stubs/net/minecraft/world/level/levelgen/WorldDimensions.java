// Stand-in for Minecraft's WorldDimensions (no registry serves Minecraft): the level stems a world is created with.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;

public record WorldDimensions(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
    static final Codec<ResourceKey<LevelStem>> KEY_CODEC = ResourceLocation.CODEC.xmap(
            location -> ResourceKey.create(Registries.LEVEL_STEM, location), ResourceKey::location);
    static final Codec<Map<ResourceKey<LevelStem>, LevelStem>> MAP_CODEC = Codec.unboundedMap(KEY_CODEC, LevelStem.CODEC)
            .xmap(LinkedHashMap::new, map -> map);
    /** {"dimensions": {"minecraft:overworld": {...}, ...}}. */
    public static final Codec<WorldDimensions> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            MAP_CODEC.fieldOf("dimensions").forGetter(WorldDimensions::dimensions)
    ).apply(instance, WorldDimensions::new));

    public WorldDimensions {
        dimensions = new LinkedHashMap<>(dimensions);
    }

    public ChunkGenerator overworld() {
        LevelStem stem = this.dimensions.get(LevelStem.OVERWORLD);
        if (stem == null) throw new IllegalStateException("Overworld settings missing");
        return stem.generator();
    }

    /** A copy of the stems with the overworld replaced by the given type and generator. */
    public static Map<ResourceKey<LevelStem>, LevelStem> withOverworld(Map<ResourceKey<LevelStem>, LevelStem> dimensions,
                                                                       Holder<DimensionType> type, ChunkGenerator generator) {
        Map<ResourceKey<LevelStem>, LevelStem> copy = new LinkedHashMap<>(dimensions);
        copy.put(LevelStem.OVERWORLD, new LevelStem(type, generator));
        return copy;
    }
}
