// Stand-in for NeoForge's BiomeModifier (no registry serves NeoForge): a neoforge/biome_modifier data entry, read by its "type".
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceLocation;

public interface BiomeModifier {
    ResourceLocation ADD_FEATURES = ResourceLocation.fromNamespaceAndPath("neoforge", "add_features");

    /** The one type the stand-in reads: neoforge:add_features. */
    Codec<BiomeModifier> DIRECT_CODEC = ResourceLocation.CODEC.<MapCodec<? extends BiomeModifier>>comapFlatMap(
            id -> id.equals(ADD_FEATURES) ? DataResult.success(BiomeModifiers.AddFeaturesBiomeModifier.CODEC)
                    : DataResult.error(() -> "Unknown biome modifier type: " + id),
            codec -> ADD_FEATURES).dispatch("type", BiomeModifier::codec, codec -> codec);

    MapCodec<? extends BiomeModifier> codec();
}
