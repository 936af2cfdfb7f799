// Stand-in for Minecraft's DimensionType (no registry serves Minecraft): a dimension_type entry (height range, light, rules).
package net.minecraft.world.level.dimension;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.OptionalLong;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFileCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record DimensionType(
        OptionalLong fixedTime,
        boolean hasSkyLight,
        boolean hasCeiling,
        boolean ultraWarm,
        boolean natural,
        double coordinateScale,
        boolean bedWorks,
        boolean respawnAnchorWorks,
        int minY,
        int height,
        int logicalHeight,
        TagKey<Block> infiniburn,
        ResourceLocation effectsLocation,
        float ambientLight,
        MonsterSettings monsterSettings) {
    public static final ResourceLocation OVERWORLD_EFFECTS = ResourceLocation.withDefaultNamespace("overworld");

    /**
     * Accepts the tag id with or without a leading #, whereas Minecraft's hashed tag codec
     * requires the #.
     */
    private static final Codec<TagKey<Block>> TAG_CODEC = Codec.STRING.xmap(
            name -> TagKey.create(Registries.BLOCK, ResourceLocation.parse(name.startsWith("#") ? name.substring(1) : name)),
            tag -> "#" + tag.location());

    /**
     * Reads every number without a check. Minecraft bounds coordinate_scale, min_y, height and
     * logical_height, and needs min_y and height to be multiples of 16.
     */
    public static final Codec<DimensionType> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("fixed_time").<OptionalLong>xmap(
                    time -> time.map(OptionalLong::of).orElse(OptionalLong.empty()),
                    time -> time.isPresent() ? java.util.Optional.of(time.getAsLong()) : java.util.Optional.empty())
                    .forGetter(DimensionType::fixedTime),
            Codec.BOOL.fieldOf("has_skylight").forGetter(DimensionType::hasSkyLight),
            Codec.BOOL.fieldOf("has_ceiling").forGetter(DimensionType::hasCeiling),
            Codec.BOOL.fieldOf("ultrawarm").forGetter(DimensionType::ultraWarm),
            Codec.BOOL.fieldOf("natural").forGetter(DimensionType::natural),
            Codec.DOUBLE.fieldOf("coordinate_scale").forGetter(DimensionType::coordinateScale),
            Codec.BOOL.fieldOf("bed_works").forGetter(DimensionType::bedWorks),
            Codec.BOOL.fieldOf("respawn_anchor_works").forGetter(DimensionType::respawnAnchorWorks),
            Codec.INT.fieldOf("min_y").forGetter(DimensionType::minY),
            Codec.INT.fieldOf("height").forGetter(DimensionType::height),
            Codec.INT.fieldOf("logical_height").forGetter(DimensionType::logicalHeight),
            TAG_CODEC.fieldOf("infiniburn").forGetter(DimensionType::infiniburn),
            ResourceLocation.CODEC.optionalFieldOf("effects", OVERWORLD_EFFECTS).forGetter(DimensionType::effectsLocation),
            Codec.FLOAT.fieldOf("ambient_light").forGetter(DimensionType::ambientLight),
            MonsterSettings.CODEC.forGetter(DimensionType::monsterSettings)
    ).apply(instance, DimensionType::new));
    public static final Codec<Holder<DimensionType>> CODEC = RegistryFileCodec.create(Registries.DIMENSION_TYPE, DIRECT_CODEC);

    /** monster_spawn_light_level: a number or {"type": "minecraft:uniform", "min_inclusive": a, "max_inclusive": b}. */
    public record LightRange(int minInclusive, int maxInclusive) {
        /**
         * Ignores the value of type, so any type string decodes as uniform. Minecraft's int
         * provider codec knows other types, limits the range to 0..15 and rejects a min above the
         * max.
         */
        private static final Codec<LightRange> UNIFORM = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.optionalFieldOf("type", "minecraft:uniform").forGetter(range -> "minecraft:uniform"),
                Codec.INT.fieldOf("min_inclusive").forGetter(LightRange::minInclusive),
                Codec.INT.fieldOf("max_inclusive").forGetter(LightRange::maxInclusive)
        ).apply(instance, (type, min, max) -> new LightRange(min, max)));
        public static final Codec<LightRange> CODEC = Codec.either(Codec.INT, UNIFORM).xmap(
                either -> either.map(value -> new LightRange(value, value), range -> range),
                range -> range.minInclusive == range.maxInclusive ? Either.left(range.minInclusive) : Either.right(range));
    }

    public record MonsterSettings(boolean piglinSafe, boolean hasRaids, LightRange monsterSpawnLightTest,
                                  int monsterSpawnBlockLightLimit) {
        /**
         * monster_spawn_block_light_limit takes any int here, whereas Minecraft allows only 0 to
         * 15.
         */
        public static final MapCodec<MonsterSettings> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.BOOL.fieldOf("piglin_safe").forGetter(MonsterSettings::piglinSafe),
                Codec.BOOL.fieldOf("has_raids").forGetter(MonsterSettings::hasRaids),
                LightRange.CODEC.fieldOf("monster_spawn_light_level").forGetter(MonsterSettings::monsterSpawnLightTest),
                Codec.INT.fieldOf("monster_spawn_block_light_limit").forGetter(MonsterSettings::monsterSpawnBlockLightLimit)
        ).apply(instance, MonsterSettings::new));
    }
}
