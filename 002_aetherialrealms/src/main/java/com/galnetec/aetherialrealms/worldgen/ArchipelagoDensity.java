package com.galnetec.aetherialrealms.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The custom {@code aetherialrealms:archipelago} density function: solid where a
 * column of the seed's {@link ArchipelagoWorld} holds an island body, shaped by
 * a detail noise and normalized to [-1, 1].
 */
public final class ArchipelagoDensity implements DensityFunction {
  public static final DeferredRegister<MapCodec<? extends DensityFunction>> REGISTRY = DeferredRegister
      .create(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "aetherialrealms");

  /**
   * Serialized form lists each noise by name, plus the detail noise; no world or seed is stored.
   */
  public static final MapCodec<ArchipelagoDensity> MAP_CODEC = RecordCodecBuilder.mapCodec(
      instance -> instance
          .group(
              DensityFunction.HOLDER_HELPER_CODEC.fieldOf("shore").forGetter(f -> f.noises.shore()),
              DensityFunction.HOLDER_HELPER_CODEC.fieldOf("elevation").forGetter(f -> f.noises.elevation()),
              DensityFunction.HOLDER_HELPER_CODEC.fieldOf("hills").forGetter(f -> f.noises.hills()),
              DensityFunction.HOLDER_HELPER_CODEC.fieldOf("peaks").forGetter(f -> f.noises.peaks()),
              DensityFunction.HOLDER_HELPER_CODEC.fieldOf("ridges").forGetter(f -> f.noises.ridges()),
              DensityFunction.HOLDER_HELPER_CODEC.fieldOf("continents").forGetter(f -> f.noises.continents()),
              // Erosion is optional and defaults to a constant -1.
              DensityFunction.HOLDER_HELPER_CODEC.optionalFieldOf("erosion", DensityFunctions.constant(-1.0))
                  .forGetter(f -> f.noises.erosion() == null ? DensityFunctions.constant(-1.0) : f.noises.erosion()),
              DensityFunction.HOLDER_HELPER_CODEC.fieldOf("detail").forGetter(f -> f.detail))
          .apply(instance, (shore, elevation, hills, peaks, ridges, continents, erosion, detail) -> {
            // A decoded erosion field is never null, because the optional field falls back to
            // constant -1.
            ArchipelagoWorld.Noises noises = new ArchipelagoWorld.Noises(
                shore, elevation, hills, peaks, ridges, continents, erosion);
            // Decoded instances have no world yet; mapAll binds one once the seed is known.
            return new ArchipelagoDensity(noises, detail, null);
          }));

  public static final KeyDispatchDataCodec<ArchipelagoDensity> CODEC = new KeyDispatchDataCodec<>(MAP_CODEC);

  static {
    // Runs when the class is first loaded, registering the codec under the archipelago id.
    REGISTRY.register("archipelago", () -> MAP_CODEC);
  }

  private final ArchipelagoWorld.Noises noises;
  private final DensityFunction detail;
  /** Shared world for this seed; null until a seed is known. */
  private final ArchipelagoWorld world;

  private ArchipelagoDensity(ArchipelagoWorld.Noises noises, DensityFunction detail,
      ArchipelagoWorld world) {
    this.noises = noises;
    this.detail = detail;
    this.world = world;
  }

  /**
   * Distance-fill density of the island bodies in the given column. Bodies more
   * than twelve blocks above or below {@code y} are skipped; the strongest body
   * wins and the result is normalized to [-1, 1].
   */
  static double density(ArchipelagoWorld.Column column, int y,
      DensityFunction detail, DensityFunction.FunctionContext context) {
    // Starts far below any body so that when every body is skipped, -64 / 8 = -8 clamps to -1, the
    // empty value.
    double best = -64.0;
    for (int i = 0; i < column.count; i += 1) {
      double top = column.top[i];
      double bottom = column.bottom[i];
      // Only the twelve-block band around a body can affect it. At the edge of the band d is -12
      // before detail.
      if ((y > top + 12.0) || (y < bottom - 12.0)) {
        continue;
      }
      // Signed distance to the nearer face: positive inside the body, negative above or below it.
      double d = Math.min(top - y, y - bottom);
      double depthBelowTop = top - y;
      // Up to six blocks under the top, and anywhere above it, the detail shakes the surface by at
      // most 1.5. Deeper, it scales from 4 where interior is 1 to 8 where interior is 0.
      double amplitude = depthBelowTop < 6.0
          ? 1.5
          : 4.0 + 4.0
              * (1.0 - column.interior[i]);
      d += amplitude * detail.compute(context);
      // Overlapping bodies do not add up; only the largest value counts.
      best = Math.max(best, d);
    }
    // Divides by 8, so a point 4 blocks inside with zero detail gives 0.5, and 8 or more blocks
    // gives 1.
    return Math.max(-1.0, Math.min(1.0, best / 8.0));
  }

  @Override
  public double compute(DensityFunction.FunctionContext context) {
    if (world == null) {
      // Not bound to a seed yet: treat as empty.
      return -1.0;
    }
    ArchipelagoWorld.Column column = world.column(context.blockX(), context.blockZ());
    if (column.count == 0) {
      return -1.0;
    }
    return density(column, context.blockY(), detail, context);
  }

  @Override
  public void fillArray(double[] values, DensityFunction.ContextProvider provider) {
    // Evaluates compute for every cell rather than filling in bulk.
    provider.fillAllDirectly(values, this);
  }

  @Override
  public DensityFunction mapAll(DensityFunction.Visitor visitor) {
    ArchipelagoWorld.Noises mappedNoises = new ArchipelagoWorld.Noises(
        noises.shore().mapAll(visitor),
        noises.elevation().mapAll(visitor),
        noises.hills().mapAll(visitor),
        noises.peaks().mapAll(visitor),
        noises.ridges().mapAll(visitor),
        noises.continents().mapAll(visitor),
        noises.erosion() == null ? null : noises.erosion().mapAll(visitor));
    // The detail noise is mapped too, so a seeded visitor reaches it like the other noises.
    DensityFunction mappedDetail = detail.mapAll(visitor);

    // Bind a shared world once the visitor exposes the seed.
    ArchipelagoWorld newWorld = world;
    // Once bound, the same world is carried through every later mapAll.
    if (newWorld == null) {
      Long seed = StructureIslandDensity.seedOf(visitor);
      if (seed != null) {
        // The world is built from the visited noises, not the unbound ones.
        newWorld = ArchipelagoWorld.forSeed(seed, mappedNoises);
      }
    }
    return visitor.apply(new ArchipelagoDensity(mappedNoises, mappedDetail, newWorld));
  }

  // The output is clamped to [-1, 1].
  @Override
  public double minValue() {
    return -1.0;
  }

  @Override
  public double maxValue() {
    return 1.0;
  }

  @Override
  public KeyDispatchDataCodec<? extends DensityFunction> codec() {
    return CODEC;
  }
}
