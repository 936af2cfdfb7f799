package com.galnetec.aetherialrealms.worldgen;

import com.mojang.serialization.JsonOps;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Gives modded biomes (those outside the {@code minecraft} namespace) that the
 * overworld surface rule names their overworld surface inside archipelago
 * generators, and the generator's own rules everywhere else.
 */
public final class ModdedBiomeSurface {
  /**
   * Weak keys let a combined rule go away with its sky rule; the combined rule holds its sky rule,
   * so it is held softly, or the key would never be cleared. The cache is keyed by the sky rule
   * alone, so generators sharing a sky rule share the first combined result. WeakHashMap is not
   * thread-safe, hence the synchronized rule method.
   */
  private static final Map<SurfaceRules.RuleSource, SoftReference<SurfaceRules.RuleSource>> COMBINED =
      new WeakHashMap<>();

  private ModdedBiomeSurface() {
  }

  /**
   * The surface rule to use for this generator: {@code skyRule} untouched when
   * this is not an archipelago generator, otherwise a cached rule of
   * {@code if(modded biome, overworld surface), skyRule}.
   */
  public static synchronized SurfaceRules.RuleSource rule(ChunkGenerator generator,
      SurfaceRules.RuleSource skyRule) {
    if (!IslandSurfaceStructure.isArchipelago(generator)) {
      return skyRule;
    }
    // A fallback to the plain sky rule is cached as well.
    SoftReference<SurfaceRules.RuleSource> cached = COMBINED.get(skyRule);
    SurfaceRules.RuleSource combined = cached == null ? null : cached.get();
    if (combined == null) {
      combined = combine(generator, skyRule);
      COMBINED.put(skyRule, new SoftReference<>(combined));
    }
    return combined;
  }

  private static SurfaceRules.RuleSource combine(ChunkGenerator generator,
      SurfaceRules.RuleSource sky) {
    // The overworld noise settings supply the natural surface rule.
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    // Without a running server there is no overworld rule, and the sky rule is used.
    NoiseGeneratorSettings overworld = server == null ? null
        : server.registryAccess().registryOrThrow(Registries.NOISE_SETTINGS)
            .get(NoiseGeneratorSettings.OVERWORLD);
    if (overworld == null) {
      return sky;
    }

    // A biome counts as named when its quoted id appears anywhere in the JSON of the overworld
    // rule. If encoding fails, the empty text matches nothing.
    String named = SurfaceRules.RuleSource.CODEC.encodeStart(JsonOps.INSTANCE,
        overworld.surfaceRule()).result().map(Object::toString).orElse("");
    List<ResourceKey<Biome>> modded = new ArrayList<>();
    for (Holder<Biome> biome : generator.getBiomeSource().possibleBiomes()) {
      biome.unwrapKey()
          .filter(key -> !key.location().getNamespace().equals(
              "minecraft")
              && named.contains("\"" + key.location().toString() + "\""))
          .ifPresent(modded::add);
    }
    if (modded.isEmpty()) {
      return sky;
    }
    @SuppressWarnings("unchecked")
    ResourceKey<Biome>[] keys = (ResourceKey<Biome>[]) modded.toArray(ResourceKey[]::new);
    // A sequence applies the first rule that yields a block, so listed modded biomes get the
    // overworld surface and everything else falls through to the sky rule.
    return SurfaceRules.sequence(
        SurfaceRules.ifTrue(SurfaceRules.isBiome(keys),
            overworld.surfaceRule()),
        sky);
  }
}
