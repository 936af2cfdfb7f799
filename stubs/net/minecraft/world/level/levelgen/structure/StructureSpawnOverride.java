// Stand-in for Minecraft's StructureSpawnOverride (no registry serves Minecraft): the mobs that spawn inside a structure ("piece" or "full_structure" box).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * bounding_box takes any string and each spawn type any id here; Minecraft decodes an enum and a
 * registered entity type, rejecting other values.
 */
public record StructureSpawnOverride(String boundingBox, List<Spawn> spawns) {
    public static final Codec<StructureSpawnOverride> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("bounding_box").forGetter(StructureSpawnOverride::boundingBox),
            Spawn.CODEC.listOf().fieldOf("spawns").forGetter(StructureSpawnOverride::spawns)
    ).apply(instance, StructureSpawnOverride::new));

    public record Spawn(ResourceLocation type, int weight, int minCount, int maxCount) {
        public static final Codec<Spawn> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("type").forGetter(Spawn::type),
                Codec.INT.fieldOf("weight").forGetter(Spawn::weight),
                Codec.INT.fieldOf("minCount").forGetter(Spawn::minCount),
                Codec.INT.fieldOf("maxCount").forGetter(Spawn::maxCount)
        ).apply(instance, Spawn::new));
    }
}
