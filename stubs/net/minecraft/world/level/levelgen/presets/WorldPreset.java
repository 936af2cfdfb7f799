// Stand-in for Minecraft's WorldPreset (no registry serves Minecraft): a worldgen/world_preset entry (the dimensions of a world type).
package net.minecraft.world.level.levelgen.presets;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPreset {
    private static final Codec<ResourceKey<LevelStem>> KEY_CODEC = ResourceLocation.CODEC.xmap(
            location -> ResourceKey.create(Registries.LEVEL_STEM, location), ResourceKey::location);
    /** {"dimensions": {"minecraft:overworld": {"type": ..., "generator": ...}, ...}}. */
    public static final Codec<WorldPreset> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(KEY_CODEC, LevelStem.CODEC).fieldOf("dimensions").forGetter(preset -> preset.dimensions)
    ).apply(instance, WorldPreset::new));
    /**
     * A preset without a minecraft:overworld entry decodes here; Minecraft's WorldPreset codec
     * rejects such a preset as missing its overworld dimension.
     */
    public static final Codec<Holder<WorldPreset>> CODEC = RegistryFileCodec.create(Registries.WORLD_PRESET, DIRECT_CODEC);

    private final Map<ResourceKey<LevelStem>, LevelStem> dimensions;

    public WorldPreset(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
        this.dimensions = new LinkedHashMap<>(dimensions);
    }

    public WorldDimensions createWorldDimensions() {
        return new WorldDimensions(this.dimensions);
    }
}
