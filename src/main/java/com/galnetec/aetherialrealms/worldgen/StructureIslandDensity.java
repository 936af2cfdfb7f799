/*
 * A density function that evaluates its argument and, once it holds a NetherStructureSites built
 * for the world seed, passes that value through the sites object as either a footprint or a centre
 * height, depending on the mode. Instances decoded from data start with no sites and return the
 * argument unchanged. When mapAll is visited by a RandomState visitor, it finds the seed and
 * builds the sites from the mapped natural footprint, natural centre height and edge noise
 * children. The map codec is registered as a density function type named structure_island.
 */
package com.galnetec.aetherialrealms.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galnetec.aetherialrealms.AetherialRealms;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class StructureIslandDensity implements DensityFunction {
    public static final DeferredRegister<MapCodec<? extends DensityFunction>> REGISTRY =
            DeferredRegister.create(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "aetherialrealms");

    public enum Mode implements StringRepresentable {
        FOOTPRINT("footprint"),
        CENTER_Y("center_y");

        public static final Codec<Mode> CODEC = StringRepresentable.fromEnum(Mode::values);

        private final String name;

        Mode(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return this.name;
        }
    }

    /**
     * The sites object is not part of the codec, so encoding and decoding drops it, and the
     * decoded function must be mapped again to regain it.
     */
    public static final MapCodec<StructureIslandDensity> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Mode.CODEC.fieldOf("mode").forGetter(function -> function.mode),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument").forGetter(function -> function.argument),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("natural_footprint").forGetter(function -> function.naturalFootprint),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("natural_center_y").forGetter(function -> function.naturalCenterY),
            DensityFunction.HOLDER_HELPER_CODEC.fieldOf("edge_noise").forGetter(function -> function.edgeNoise)
    ).apply(instance, (mode, argument, natural, naturalY, edge) ->
            new StructureIslandDensity(mode, argument, natural, naturalY, edge)));

    public static final KeyDispatchDataCodec<StructureIslandDensity> CODEC = new KeyDispatchDataCodec<>(MAP_CODEC);

    private final Mode mode;
    private final DensityFunction argument;
    private final DensityFunction naturalFootprint;
    private final DensityFunction naturalCenterY;
    private final DensityFunction edgeNoise;
    /**
     * Null until mapAll finds a seed; once set, every later mapping of this instance passes the
     * same object on instead of rebuilding it.
     */
    private final NetherStructureSites sites;

    static {
        // Runs when the class is initialized; REGISTRY and MAP_CODEC are declared above it, so
        // both are set by then.
        REGISTRY.register("structure_island", () -> MAP_CODEC);
    }

    public StructureIslandDensity(Mode mode, DensityFunction argument, DensityFunction naturalFootprint,
                                  DensityFunction naturalCenterY, DensityFunction edgeNoise) {
        this(mode, argument, naturalFootprint, naturalCenterY, edgeNoise, null);
    }

    private StructureIslandDensity(Mode mode, DensityFunction argument, DensityFunction naturalFootprint,
                                   DensityFunction naturalCenterY, DensityFunction edgeNoise, NetherStructureSites sites) {
        this.mode = mode;
        this.argument = argument;
        this.naturalFootprint = naturalFootprint;
        this.naturalCenterY = naturalCenterY;
        this.edgeNoise = edgeNoise;
        this.sites = sites;
    }

    @Override
    public double compute(FunctionContext context) {
        double value = this.argument.compute(context);
        if (this.sites == null) return value;
        return this.mode == Mode.FOOTPRINT
                ? this.sites.footprint(context.blockX(), context.blockZ(), value)
                : this.sites.centerY(context.blockX(), context.blockZ(), value);
    }

    @Override
    public void fillArray(double[] destination, ContextProvider provider) {
        // Filled point by point through compute, since each point's value depends on its own block
        // x and z.
        provider.fillAllDirectly(destination, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        // All four children are mapped before the new instance is built, so the sites are made
        // from the mapped versions rather than the raw decoded ones.
        DensityFunction mappedArgument = this.argument.mapAll(visitor);
        DensityFunction mappedFootprint = this.naturalFootprint.mapAll(visitor);
        DensityFunction mappedCenter = this.naturalCenterY.mapAll(visitor);
        DensityFunction mappedEdge = this.edgeNoise.mapAll(visitor);
        NetherStructureSites mappedSites = this.sites;
        if (mappedSites == null) {
            Long seed = seedOf(visitor);
            if (seed != null) {
                mappedSites = NetherStructureSites.forSeed(seed, mappedFootprint, mappedCenter, mappedEdge);
            }
        }
        return visitor.apply(new StructureIslandDensity(this.mode, mappedArgument, mappedFootprint, mappedCenter, mappedEdge, mappedSites));
    }

    /**
     * Reads the seed from a visitor whose class name starts with the RandomState prefix, which
     * includes nested classes, by taking the first non-static long field it can read. If reading
     * fails or no such field exists, it falls back to the running server's world-gen seed. Other
     * visitors get null with no warning. A RandomState visitor with no server gets a warning and
     * null, which leaves the sites unbuilt.
     */
    static Long seedOf(Visitor visitor) {
        if (!visitor.getClass().getName().startsWith("net.minecraft.world.level.levelgen.RandomState")) return null;
        for (Field field : visitor.getClass().getDeclaredFields()) {
            if (field.getType() != long.class || Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                return field.getLong(visitor);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                break;
            }
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) return server.getWorldData().worldGenOptions().seed();
        AetherialRealms.LOGGER.warn("Could not determine world seed for Nether structure islands");
        return null;
    }

    @Override
    public double minValue() {
        // Footprint mode keeps the argument's minimum and raises the maximum to at least
        // MAX_CORE_FOOTPRINT. Centre mode widens the range to include 100 and 200, so an argument
        // spanning 120..180 reports 100..200.
        return this.mode == Mode.FOOTPRINT ? this.argument.minValue() : Math.min(this.argument.minValue(), 100.0);
    }

    @Override
    public double maxValue() {
        return this.mode == Mode.FOOTPRINT ? Math.max(this.argument.maxValue(), NetherStructureSites.MAX_CORE_FOOTPRINT) : Math.max(this.argument.maxValue(), 200.0);
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return CODEC;
    }
}
