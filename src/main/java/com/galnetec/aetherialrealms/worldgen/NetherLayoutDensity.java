/*
 * Wraps an argument density function and, once a world seed turns up while the generator maps
 * density functions, routes its value through a seed-built NetherIslandLayout. The codec reads the
 * mode, the argument, the edge noise and an optional natural center height. mapAll maps every
 * child with the visitor and binds the layout only while none is set, so compute passes the
 * argument through until then. The mode chooses between a footprint value and a center-height
 * value, and the min and max bounds widen the argument's range by fixed limits.
 */
package com.galnetec.aetherialrealms.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Density function that applies a seed-bound {@link NetherIslandLayout} to the
 * Nether island terrain.
 * <p>
 * The layout is bound from the world seed in {@link #mapAll}; until then the
 * argument passes through unchanged.
 */
public final class NetherLayoutDensity implements DensityFunction {

    public static final DeferredRegister<MapCodec<? extends DensityFunction>> REGISTRY =
            DeferredRegister.create(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "aetherialrealms");

    public static final MapCodec<NetherLayoutDensity> MAP_CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
            StructureIslandDensity.Mode.CODEC.fieldOf("mode")
                    .forGetter(f -> f.mode),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument")
                    .forGetter(f -> f.argument),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("edge_noise")
                    .forGetter(f -> f.edgeNoise),
            DensityFunction.HOLDER_HELPER_CODEC.optionalFieldOf("natural_center_y")
                    .forGetter(f -> f.naturalCenterY)
    ).apply(inst, (mode, argument, edgeNoise, naturalCenterY) ->
            new NetherLayoutDensity(mode, argument, edgeNoise, naturalCenterY)));

    public static final KeyDispatchDataCodec<NetherLayoutDensity> CODEC =
            KeyDispatchDataCodec.of(MAP_CODEC);

    private final StructureIslandDensity.Mode mode;
    private final DensityFunction argument;
    private final DensityFunction edgeNoise;
    private final Optional<DensityFunction> naturalCenterY;
    /**
     * Null until mapAll finds a seed; the public constructor always leaves it null.
     */
    private final NetherIslandLayout layout;

    static {
        // Registers the codec under "nether_layout"; the static initializer runs after REGISTRY
        // and MAP_CODEC are assigned, because they come first in source order.
        REGISTRY.register("nether_layout", () -> MAP_CODEC);
    }

    public NetherLayoutDensity(StructureIslandDensity.Mode mode, DensityFunction argument,
                               DensityFunction edgeNoise, Optional<DensityFunction> naturalCenterY) {
        this(mode, argument, edgeNoise, naturalCenterY, null);
    }

    private NetherLayoutDensity(StructureIslandDensity.Mode mode, DensityFunction argument,
                                DensityFunction edgeNoise,
                                Optional<DensityFunction> naturalCenterY,
                                NetherIslandLayout layout) {
        this.mode = mode;
        this.argument = argument;
        this.edgeNoise = edgeNoise;
        this.naturalCenterY = naturalCenterY;
        this.layout = layout;
    }

    @Override
    public double compute(FunctionContext context) {
        // An unbound instance behaves exactly as its argument.
        if (layout == null) {
            return argument.compute(context);
        }
        boolean footprint = mode == StructureIslandDensity.Mode.FOOTPRINT;
        if (!layout.custom()) {
            // Non-custom layouts adjust the natural field instead of replacing it.
            if (!footprint) return layout.naturalCenterY(argument.compute(context));

            // Footprint mode on a non-custom layout keeps the natural value unless the layout
            // moves natural heights and a natural center height function was supplied.
            double natural = argument.compute(context);
            return layout.movesNaturalHeights() && naturalCenterY.isPresent()
                    ? layout.naturalFootprint(natural, naturalCenterY.get().compute(context))
                    : natural;
        }
        // Custom layouts ignore the argument and depend only on the block column, plus edge noise
        // in footprint mode.
        return footprint
                ? layout.footprint(context.blockX(), context.blockZ(), edgeNoise.compute(context))
                : layout.centerY(context.blockX(), context.blockZ());
    }

    @Override
    public void fillArray(double[] values, ContextProvider provider) {
        // Calls compute for each slot rather than filling the children's arrays, since the branch
        // taken depends on the bound layout.
        provider.fillAllDirectly(values, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        DensityFunction mappedArgument = argument.mapAll(visitor);
        DensityFunction mappedEdge = edgeNoise.mapAll(visitor);
        NetherIslandLayout bound = layout;
        if (bound == null) {
            // When no seed is found, the rebuilt instance keeps a null layout and still passes
            // through, so a later mapAll can bind it.
            Long seed = StructureIslandDensity.seedOf(visitor);
            if (seed != null) bound = NetherIslandLayout.forSeed(seed);
        }
        // Children are mapped first and the visitor is then applied to the rebuilt node, keeping
        // any bound layout.
        return visitor.apply(new NetherLayoutDensity(
                mode, mappedArgument, mappedEdge,
                naturalCenterY.map(c -> c.mapAll(visitor)),
                bound));
    }

    @Override
    public double minValue() {
        // For example, in footprint mode an argument minimum of -0.5 gives -0.5, while a minimum
        // of 0 gives -0.12.
        return mode == StructureIslandDensity.Mode.FOOTPRINT
                ? Math.min(argument.minValue(), -0.12)
                : Math.min(argument.minValue(), 25.0);
    }

    @Override
    public double maxValue() {
        // For example, in center mode an argument maximum of 64 gives 220, while a maximum of 300
        // gives 300.
        return mode == StructureIslandDensity.Mode.FOOTPRINT
                ? Math.max(argument.maxValue(), 0.475)
                : Math.max(argument.maxValue(), 220.0);
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }
}
