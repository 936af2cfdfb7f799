package com.galnetec.aetherialrealms.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The column-sampled density function of the sky <em>islands</em> noise settings
 * ({@code sky_islands}). Each column holds a stack of top/bottom surface
 * pairs from {@link ArchipelagoWorld}; the density at a Y level is the
 * distance into the nearest pair, perturbed by the {@code detail} function
 * and clamped to [-1, 1].
 */
public final class ArchipelagoDensity implements DensityFunction {

    /**
     * Codec type registered under the mod namespace; the codec is added by the static block below.
     */
    public static final DeferredRegister<MapCodec<? extends DensityFunction>> REGISTRY =
        DeferredRegister.create(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "aetherialrealms");

    /**
     * The erosion getter swaps a null erosion for the same constant -1 used as the decode default,
     * so encoding always writes a value.
     */
    public static final MapCodec<ArchipelagoDensity> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance
        .group(
            HOLDER_HELPER_CODEC.fieldOf("shore").forGetter(f -> f.noises.shore()),
            HOLDER_HELPER_CODEC.fieldOf("elevation").forGetter(f -> f.noises.elevation()),
            HOLDER_HELPER_CODEC.fieldOf("hills").forGetter(f -> f.noises.hills()),
            HOLDER_HELPER_CODEC.fieldOf("peaks").forGetter(f -> f.noises.peaks()),
            HOLDER_HELPER_CODEC.fieldOf("ridges").forGetter(f -> f.noises.ridges()),
            HOLDER_HELPER_CODEC.fieldOf("continents").forGetter(f -> f.noises.continents()),
            HOLDER_HELPER_CODEC.optionalFieldOf("erosion", DensityFunctions.constant(-1.0)).forGetter(f ->
                f.noises.erosion() == null ? DensityFunctions.constant(-1.0) : f.noises.erosion()),
            HOLDER_HELPER_CODEC.fieldOf("detail").forGetter(f -> f.detail))
        .apply(instance, (shore, elevation, hills, peaks, ridges, continents, erosion, detail) ->
            new ArchipelagoDensity(
                new ArchipelagoWorld.Noises(shore, elevation, hills, peaks, ridges, continents, erosion),
                detail, null)));
    public static final KeyDispatchDataCodec<ArchipelagoDensity> CODEC = new KeyDispatchDataCodec<>(MAP_CODEC);

    static {
        REGISTRY.register("archipelago", () -> MAP_CODEC);
    }

    private final ArchipelagoWorld.Noises noises;
    private final DensityFunction detail;
    private final ArchipelagoWorld world;

    private ArchipelagoDensity(ArchipelagoWorld.Noises noises, DensityFunction detail,
                               ArchipelagoWorld world) {
        this.noises = noises;
        this.detail = detail;
        this.world = world;
    }

    /**
     * The density at {@code y} given its precomputed {@code column}: the
     * distance into the nearest surface pair plus {@code detail} scaled by a
     * per-pair amplitude, divided by 8 and clamped to [-1, 1].
     */
    static double density(ArchipelagoWorld.Column column, int y,
                          DensityFunction detail, FunctionContext context) {
        // The start value marks "no pair in range"; it divides to -8 and clamps to -1, so such a Y
        // is air.
        double best = -64.0;
        for (int i = 0; i < column.count; i++) {
            double top = column.top[i];
            double bottom = column.bottom[i];
            // Pairs more than 12 blocks above the top or below the bottom cannot win, so they are
            // skipped.
            if (y > top + 12 || y < bottom - 12) continue;
            // Near the top surface the detail is weak; deeper down it grows,
            // and more so the less interior the column is.
            double interior = column.interior[i];
            // Example: a point 10 below the top with interior 0.25 gets 4 + 4 * 0.75 = 7.
            double amplitude = top - y < 6.0 ? 1.5 : 4.0 + 4.0 * (1.0 - interior);
            // The distance is positive only between bottom and top and negative outside, so the
            // nearest pair by depth wins.
            best = Math.max(best, Math.min(top - y, y - bottom) + amplitude * detail.compute(context));
        }
        // A point 8 blocks deep with zero detail reaches exactly 1; anything deeper saturates.
        return Math.max(-1.0, Math.min(1.0, best / 8.0));
    }

    @Override
    public double compute(FunctionContext context) {
        // Unbound copies, before mapAll sees a seed, sample as solid air everywhere.
        if (world == null) return -1.0;
        ArchipelagoWorld.Column column = world.column(context.blockX(), context.blockZ());
        if (column.count == 0) return -1.0;
        return density(column, context.blockY(), detail, context);
    }

    @Override
    public void fillArray(double[] values, ContextProvider provider) {
        // Every cell is filled through compute.
        provider.fillAllDirectly(values, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        ArchipelagoWorld.Noises mapped = new ArchipelagoWorld.Noises(
            noises.shore().mapAll(visitor), noises.elevation().mapAll(visitor),
            noises.hills().mapAll(visitor), noises.peaks().mapAll(visitor),
            noises.ridges().mapAll(visitor), noises.continents().mapAll(visitor),
            noises.erosion() == null ? null : noises.erosion().mapAll(visitor));
        DensityFunction d = detail.mapAll(visitor);
        // Bind the archipelago model to the world seed once the visitor
        // carries one (see StructureIslandDensity).
        ArchipelagoWorld bound = world;
        // An existing binding is kept; a seed is looked for only while unbound.
        if (bound == null) {
            Long seed = StructureIslandDensity.seedOf(visitor);
            if (seed != null) bound = ArchipelagoWorld.forSeed(seed, mapped);
        }
        // The result is always a new instance, which the visitor is then applied to.
        return visitor.apply(new ArchipelagoDensity(mapped, d, bound));
    }

    @Override
    public double minValue() {
        // These bounds match the clamp in density, so they hold for every computed value.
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
