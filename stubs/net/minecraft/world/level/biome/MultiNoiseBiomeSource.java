// Stand-in for Minecraft's MultiNoiseBiomeSource (no registry serves Minecraft): the biome whose climate point fits the sampled climate best.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class MultiNoiseBiomeSource extends BiomeSource {
    private static final Codec<Pair<Climate.ParameterPoint, Holder<Biome>>> ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Biome.CODEC.fieldOf("biome").forGetter(Pair::getSecond),
            Climate.ParameterPoint.CODEC.fieldOf("parameters").forGetter(Pair::getFirst)
    ).apply(instance, (biome, point) -> Pair.of(point, biome)));

    /** A preset name; its biomes are looked up by id through the ops' biome registry. */
    private static final Codec<Preset> PRESET_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Preset, T>> decode(DynamicOps<T> ops, T input) {
            // The game resolves a preset as an entry of its
            // worldgen/multi_noise_biome_source_parameter_list registry, which datapacks can
            // extend; here only the two ids that Presets.table builds in code are known.
            return Codec.STRING.parse(ops, input).flatMap(name -> {
                String id = name.contains(":") ? name : "minecraft:" + name;
                List<Pair<ResourceKey<Biome>, Climate.ParameterPoint>> table = Presets.table(id);
                if (table == null) return DataResult.error(() -> "Unknown multi_noise preset: " + name);
                List<Pair<Climate.ParameterPoint, Holder<Biome>>> entries = new ArrayList<>();
                for (Pair<ResourceKey<Biome>, Climate.ParameterPoint> row : table) {
                    // Biomes of the preset that the registry lacks are left out.
                    Biome.CODEC.parse(ops, ops.createString(row.getFirst().location().toString())).result()
                            .ifPresent(biome -> entries.add(Pair.of(row.getSecond(), biome)));
                }
                if (entries.isEmpty()) return DataResult.error(() -> "No biome of preset " + id + " is registered");
                return DataResult.success(Pair.of(new Preset(id, entries), input));
            });
        }

        @Override
        public <T> DataResult<T> encode(Preset input, DynamicOps<T> ops, T prefix) {
            return Codec.STRING.encode(input.id(), ops, prefix);
        }
    };

    /** {"preset": "minecraft:overworld"} or {"biomes": [{"biome": id, "parameters": point}, ...]}. */
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = RecordCodecBuilder.<MultiNoiseBiomeSource>mapCodec(instance -> instance.group(
            PRESET_CODEC.optionalFieldOf("preset").forGetter(source -> source.preset),
            ENTRY_CODEC.listOf().optionalFieldOf("biomes").forGetter(source -> source.preset.isPresent()
                    ? Optional.empty() : Optional.of(source.parameters.values()))
    ).apply(instance, (preset, biomes) -> new MultiNoiseBiomeSource(preset, biomes.orElse(null))))
            .validate(source -> source.parameters != null ? DataResult.success(source)
                    : DataResult.error(() -> "multi_noise needs \"preset\" or \"biomes\""));

    private final Optional<Preset> preset;
    private final Climate.ParameterList<Holder<Biome>> parameters;

    private MultiNoiseBiomeSource(Optional<Preset> preset, List<Pair<Climate.ParameterPoint, Holder<Biome>>> biomes) {
        this.preset = preset;
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> values = preset.map(Preset::entries).orElse(biomes);
        this.parameters = values == null || values.isEmpty() ? null : new Climate.ParameterList<>(values);
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return this.parameters.values().stream().map(Pair::getSecond);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return getNoiseBiome(sampler.sample(quartX, quartY, quartZ));
    }

    public Holder<Biome> getNoiseBiome(Climate.TargetPoint target) {
        return this.parameters.findValue(target);
    }

    private record Preset(String id, List<Pair<Climate.ParameterPoint, Holder<Biome>>> entries) {
    }

    /** The climate points of the two built-in presets (a plain stand-in table). */
    private static final class Presets {
        private static final float[] ANY = {-1.0F, 1.0F}, FROZEN = {-1.0F, -0.45F}, COLD = {-0.45F, -0.15F},
                MILD = {-0.15F, 0.2F}, WARM = {0.2F, 0.55F}, HOT = {0.55F, 1.0F}, DRY = {-1.0F, -0.1F}, WET = {0.1F, 1.0F},
                MIDDLE = {-0.1F, 0.1F}, DEEP_SEA = {-1.2F, -0.455F}, SEA = {-0.455F, -0.19F}, ALL_SEA = {-1.2F, -0.19F},
                COAST = {-0.19F, -0.11F}, LAND = {-0.11F, 1.0F}, SURFACE = {0.0F, 0.0F}, BELOW = {0.2F, 0.9F};

        static List<Pair<ResourceKey<Biome>, Climate.ParameterPoint>> table(String id) {
            List<Pair<ResourceKey<Biome>, Climate.ParameterPoint>> rows = new ArrayList<>();
            if (id.equals("minecraft:nether")) {
                rows.add(Pair.of(Biomes.NETHER_WASTES, Climate.parameters(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)));
                rows.add(Pair.of(Biomes.SOUL_SAND_VALLEY, Climate.parameters(0.0F, -0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)));
                rows.add(Pair.of(Biomes.CRIMSON_FOREST, Climate.parameters(0.4F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)));
                rows.add(Pair.of(Biomes.WARPED_FOREST, Climate.parameters(0.0F, 0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.375F)));
                rows.add(Pair.of(Biomes.BASALT_DELTAS, Climate.parameters(-0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.175F)));
                return rows;
            }
            // The game's overworld preset places far more points and varies weirdness too; this
            // table has 26 rows whose weirdness always spans -1 to 1, so the biome chosen for a
            // climate can differ from the game's.
            if (!id.equals("minecraft:overworld")) return null;
            // Earlier rows win ties, so the optional special biomes come before the catch-all rows
            // (ocean, beach, snowy_plains, taiga, plains, forest, savanna, desert), which alone
            // cover every climate. Columns: temperature, humidity, continentalness, erosion, depth.
            add(rows, Biomes.LUSH_CAVES, ANY, new float[] {0.7F, 1.0F}, LAND, ANY, BELOW);
            add(rows, Biomes.DRIPSTONE_CAVES, ANY, ANY, new float[] {0.8F, 1.0F}, ANY, BELOW);
            add(rows, Biomes.DEEP_FROZEN_OCEAN, FROZEN, ANY, DEEP_SEA, ANY, SURFACE);
            add(rows, Biomes.DEEP_COLD_OCEAN, COLD, ANY, DEEP_SEA, ANY, SURFACE);
            add(rows, Biomes.DEEP_OCEAN, MILD, ANY, DEEP_SEA, ANY, SURFACE);
            add(rows, Biomes.DEEP_LUKEWARM_OCEAN, WARM, ANY, DEEP_SEA, ANY, SURFACE);
            add(rows, Biomes.FROZEN_OCEAN, FROZEN, ANY, SEA, ANY, SURFACE);
            add(rows, Biomes.COLD_OCEAN, COLD, ANY, SEA, ANY, SURFACE);
            add(rows, Biomes.LUKEWARM_OCEAN, WARM, ANY, SEA, ANY, SURFACE);
            add(rows, Biomes.WARM_OCEAN, HOT, ANY, ALL_SEA, ANY, SURFACE);
            add(rows, Biomes.OCEAN, ANY, ANY, ALL_SEA, ANY, SURFACE);
            add(rows, Biomes.SNOWY_BEACH, FROZEN, ANY, COAST, ANY, SURFACE);
            add(rows, Biomes.BEACH, ANY, ANY, COAST, ANY, SURFACE);
            add(rows, Biomes.SWAMP, new float[] {-0.15F, 0.55F}, WET, LAND, new float[] {0.55F, 1.0F}, SURFACE);
            add(rows, Biomes.SNOWY_TAIGA, FROZEN, new float[] {0.0F, 1.0F}, LAND, ANY, SURFACE);
            add(rows, Biomes.BIRCH_FOREST, MILD, new float[] {0.1F, 0.3F}, LAND, ANY, SURFACE);
            add(rows, Biomes.DARK_FOREST, MILD, new float[] {0.3F, 1.0F}, LAND, ANY, SURFACE);
            add(rows, Biomes.JUNGLE, WARM, WET, LAND, ANY, SURFACE);
            add(rows, Biomes.ERODED_BADLANDS, HOT, MIDDLE, LAND, ANY, SURFACE);
            add(rows, Biomes.BADLANDS, HOT, WET, LAND, ANY, SURFACE);
            add(rows, Biomes.SNOWY_PLAINS, FROZEN, ANY, LAND, ANY, SURFACE);
            add(rows, Biomes.TAIGA, COLD, new float[] {-0.1F, 1.0F}, LAND, ANY, SURFACE);
            add(rows, Biomes.PLAINS, new float[] {-0.45F, 0.2F}, DRY, LAND, ANY, SURFACE);
            add(rows, Biomes.FOREST, new float[] {-0.15F, 0.55F}, new float[] {-0.1F, 1.0F}, LAND, ANY, SURFACE);
            add(rows, Biomes.SAVANNA, WARM, DRY, LAND, ANY, SURFACE);
            add(rows, Biomes.DESERT, HOT, ANY, LAND, ANY, SURFACE);
            return rows;
        }

        private static void add(List<Pair<ResourceKey<Biome>, Climate.ParameterPoint>> rows, ResourceKey<Biome> biome,
                                float[] temperature, float[] humidity, float[] continentalness, float[] erosion, float[] depth) {
            rows.add(Pair.of(biome, Climate.parameters(span(temperature), span(humidity), span(continentalness), span(erosion),
                    span(depth), span(ANY), 0.0F)));
        }

        private static Climate.Parameter span(float[] range) {
            return Climate.Parameter.span(range[0], range[1]);
        }
    }
}
