// Stand-in for Minecraft's BiomeSource (no registry serves Minecraft): picks the biome at a quart position from the climate.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    private static final Map<String, MapCodec<? extends BiomeSource>> TYPES = new LinkedHashMap<>();
    private static final Codec<String> TYPE = Codec.STRING.comapFlatMap(name -> {
        String id = name.contains(":") ? name : "minecraft:" + name;
        return types().containsKey(id) ? DataResult.success(id) : DataResult.error(() -> "Unknown biome source type: " + name);
    }, id -> id);
    /** {"type": "minecraft:fixed" | "minecraft:multi_noise", ...}. */
    public static final Codec<BiomeSource> CODEC = TYPE.dispatch("type", BiomeSource::typeId, id -> types().get(id));

    private Set<Holder<Biome>> possibleBiomes;

    private static Map<String, MapCodec<? extends BiomeSource>> types() {
        synchronized (TYPES) {
            if (TYPES.isEmpty()) {
                // The game takes biome source types from its biome source registry, which also
                // holds checkerboard and the_end; only these two ids decode here, and any other is
                // reported as unknown.
                TYPES.put("minecraft:fixed", FixedBiomeSource.CODEC);
                TYPES.put("minecraft:multi_noise", MultiNoiseBiomeSource.CODEC);
            }
            return TYPES;
        }
    }

    private static String typeId(BiomeSource source) {
        MapCodec<? extends BiomeSource> codec = source.codec();
        return types().entrySet().stream().filter(entry -> entry.getValue() == codec)
                .map(Map.Entry::getKey).findFirst().orElseThrow();
    }

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    public Set<Holder<Biome>> possibleBiomes() {
        if (this.possibleBiomes == null) {
            this.possibleBiomes = collectPossibleBiomes().collect(Collectors.toCollection(LinkedHashSet::new));
        }
        return this.possibleBiomes;
    }
}
