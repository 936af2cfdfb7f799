/*
 * Pairs a climate selector with a fallback density function and, until mapped, evaluates exactly
 * as the fallback. When mapAll gets a visitor for which StructureIslandDensity.seedOf finds a
 * seed, it looks up the overworld noise settings on the running server. It then returns that
 * router's temperature, vegetation or continents function, mapped by the same visitor, in place of
 * itself. If the seed check, the server or the settings lookup comes up empty, it returns a copy
 * of itself with the fallback mapped.
 */
package com.galnetec.aetherialrealms.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Stands in for one of the overworld climate functions.
 * <p>
 * When mapped by a RandomState and the server's overworld noise settings are available,
 * this is replaced by the matching climate function of the overworld noise router.
 * Otherwise the fallback function is used.
 * </p>
 */
public final class OverworldClimateDensity implements DensityFunction {
    /**
     * A separate register from the one in StructureIslandDensity, with the same namespace; the
     * static block adds the codec when this class is initialized.
     */
    public static final DeferredRegister<MapCodec<? extends DensityFunction>> REGISTRY = DeferredRegister.create(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "aetherialrealms");

    public enum Climate implements StringRepresentable {
        TEMPERATURE("temperature"),
        VEGETATION("vegetation"),
        CONTINENTS("continents");

        public static final Codec<Climate> CODEC = StringRepresentable.fromEnum(Climate::values);

        private final String name;

        Climate(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }

        /**
         * Picks the router function that matches this constant; the switch covers all three
         * constants, so it needs no default branch.
         */
        DensityFunction of(NoiseRouter router) {
            return switch (this) {
                case TEMPERATURE -> router.temperature();
                case VEGETATION -> router.vegetation();
                case CONTINENTS -> router.continents();
            };
        }
    }

    /**
     * Both fields are required; climate is read from the names temperature, vegetation or
     * continents.
     */
    public static final MapCodec<OverworldClimateDensity> MAP_CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Climate.CODEC.fieldOf("climate").forGetter(f -> f.climate),
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("fallback").forGetter(f -> f.fallback)
            ).apply(instance, OverworldClimateDensity::new)
    );

    public static final KeyDispatchDataCodec<OverworldClimateDensity> CODEC = KeyDispatchDataCodec.of(OverworldClimateDensity.MAP_CODEC);

    private final Climate climate;
    private final DensityFunction fallback;

    static {
        REGISTRY.register("overworld_climate", () -> OverworldClimateDensity.MAP_CODEC);
    }

    public OverworldClimateDensity(Climate climate, DensityFunction fallback) {
        this.climate = climate;
        this.fallback = fallback;
    }

    @Override
    public double compute(DensityFunction.FunctionContext context) {
        // The unmapped node, and any copy made when the swap did not happen, computes only from
        // the fallback.
        return this.fallback.compute(context);
    }

    @Override
    public void fillArray(double[] values, DensityFunction.ContextProvider provider) {
        this.fallback.fillArray(values, provider);
    }

    @Override
    public DensityFunction mapAll(DensityFunction.Visitor visitor) {
        // Only swap in the overworld router's function when mapped by a RandomState
        if (StructureIslandDensity.seedOf(visitor) != null) {
            // seedOf serves only as the RandomState test and its value is discarded. The server is
            // read again because seedOf may have taken the seed from a field while no server is
            // running.
            var server = ServerLifecycleHooks.getCurrentServer();
            var overworld = server == null ? null
                    : server.registryAccess().registryOrThrow(Registries.NOISE_SETTINGS)
                            .get(NoiseGeneratorSettings.OVERWORLD);
            if (overworld != null)
                return this.climate.of(overworld.noiseRouter()).mapAll(visitor);
        }

        // The fallback is mapped before the visitor is applied to the rebuilt node, keeping the
        // mapping bottom-up.
        return visitor.apply(new OverworldClimateDensity(this.climate, this.fallback.mapAll(visitor)));
    }

    @Override
    public double minValue() {
        // Bounds come from the fallback, even though mapping may replace this node with a
        // different function.
        return this.fallback.minValue();
    }

    @Override
    public double maxValue() {
        return this.fallback.maxValue();
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return OverworldClimateDensity.CODEC;
    }
}
