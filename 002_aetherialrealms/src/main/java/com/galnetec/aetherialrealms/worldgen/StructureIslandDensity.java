/*
 * Wraps a density function so that, once a world seed is known, its value at each column is passed
 * to a NetherStructureSites object along with the block X and Z, in either footprint or
 * center-height mode. Instances decoded from data start without sites and just return the
 * argument's value. In mapAll the child functions are mapped first, then seedOf tries to read the
 * seed from the visitor. If it finds one, a NetherStructureSites is built from the mapped natural
 * footprint, natural center height and edge noise. That bound object is carried into every later
 * mapped copy, so the seed lookup runs only until it first succeeds.
 */
package com.galnetec.aetherialrealms.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.galnetec.aetherialrealms.AetherialRealms;

import java.lang.reflect.Modifier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Adjusts a footprint or center height signal around Nether structure sites
 * once the world seed is known; until then the argument is passed through.
 */
public final class StructureIslandDensity implements DensityFunction {
    /**
     * Holds this function's codec under the aetherialrealms namespace; the static block adds the
     * entry only when this class is initialized.
     */
    public static final DeferredRegister<MapCodec<? extends DensityFunction>> REGISTRY = DeferredRegister.create(BuiltInRegistries.DENSITY_FUNCTION_TYPE, "aetherialrealms");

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
     * All five fields are required. The sites object is not serialized, so a decoded instance
     * always starts unbound and re-encoding drops any bound sites.
     */
    public static final MapCodec<StructureIslandDensity> MAP_CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    Mode.CODEC.fieldOf("mode").forGetter(f -> f.mode),
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("argument").forGetter(f -> f.argument),
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("natural_footprint").forGetter(f -> f.naturalFootprint),
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("natural_center_y").forGetter(f -> f.naturalCenterY),
                    DensityFunction.HOLDER_HELPER_CODEC.fieldOf("edge_noise").forGetter(f -> f.edgeNoise)
            ).apply(instance, StructureIslandDensity::new)
    );

    public static final KeyDispatchDataCodec<StructureIslandDensity> CODEC = KeyDispatchDataCodec.of(StructureIslandDensity.MAP_CODEC);

    private final Mode mode;
    private final DensityFunction argument;
    private final DensityFunction naturalFootprint;
    private final DensityFunction naturalCenterY;
    private final DensityFunction edgeNoise;
    /**
     * Null until mapAll binds it; while null, compute returns the argument unchanged.
     */
    private final NetherStructureSites sites;

    static {
        REGISTRY.register("structure_island", () -> StructureIslandDensity.MAP_CODEC);
    }

    public StructureIslandDensity(Mode mode, DensityFunction argument, DensityFunction naturalFootprint,
                                  DensityFunction naturalCenterY, DensityFunction edgeNoise) {
        this(mode, argument, naturalFootprint, naturalCenterY, edgeNoise, null);
    }

    private StructureIslandDensity(Mode mode, DensityFunction argument, DensityFunction naturalFootprint,
                                   DensityFunction naturalCenterY, DensityFunction edgeNoise,
                                   NetherStructureSites sites) {
        this.mode = mode;
        this.argument = argument;
        this.naturalFootprint = naturalFootprint;
        this.naturalCenterY = naturalCenterY;
        this.edgeNoise = edgeNoise;
        this.sites = sites;
    }

    @Override
    public double compute(FunctionContext context) {
        double base = this.argument.compute(context);
        if (this.sites == null) return base;
        // The argument's value is the base that the sites may adjust: in FOOTPRINT mode at block
        // (x, z) this returns footprint(x, z, base), otherwise centerY(x, z, base).
        return this.mode == Mode.FOOTPRINT
                ? this.sites.footprint(context.blockX(), context.blockZ(), base)
                : this.sites.centerY(context.blockX(), context.blockZ(), base);
    }

    @Override
    public void fillArray(double[] values, ContextProvider provider) {
        // Each point is evaluated through compute, because the result depends on that position's
        // block X and Z and on the sites.
        provider.fillAllDirectly(values, this);
    }

    @Override
    public DensityFunction mapAll(Visitor visitor) {
        var argument = this.argument.mapAll(visitor);
        var naturalFootprint = this.naturalFootprint.mapAll(visitor);
        var naturalCenterY = this.naturalCenterY.mapAll(visitor);
        var edgeNoise = this.edgeNoise.mapAll(visitor);

        // Bind the structure sites once, as soon as a visitor reveals the seed
        var sites = this.sites;
        // An already bound sites object is reused as is, so later visitors never rebuild it or
        // read the seed again.
        if (sites == null) {
            Long seed = StructureIslandDensity.seedOf(visitor);
            if (seed != null)
                sites = NetherStructureSites.forSeed(seed, naturalFootprint, naturalCenterY, edgeNoise);
        }
        // The children were mapped above, so the visitor is applied to this node after its
        // subtree.
        return visitor.apply(new StructureIslandDensity(
                this.mode, argument, naturalFootprint, naturalCenterY, edgeNoise, sites));
    }

    /** Reads the world seed when the visitor belongs to RandomState, falling back to the running server. */
    static Long seedOf(Visitor visitor) {
        // Visitors of any other class yield null. The prefix also matches nested classes whose
        // names continue with a $ after RandomState.
        if (!visitor.getClass().getName().startsWith("net.minecraft.world.level.levelgen.RandomState"))
            return null;

        // Take the first non-static long field of the visitor as the seed
        for (var f : visitor.getClass().getDeclaredFields())
            if (f.getType() == long.class && !Modifier.isStatic(f.getModifiers())) {
                // Only the first matching field in getDeclaredFields order is tried. If reading it
                // throws, the loop ends and the server's seed is used.
                try {
                    f.setAccessible(true);
                    return f.getLong(visitor);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    break; // Stop attempting to make this work
                }
            }

        // Fall back on the running server's seed
        var server = ServerLifecycleHooks.getCurrentServer();
        // Null is returned only when no long field gave a seed and no server is running.
        if (server != null) {
            var worldData = server.getWorldData();
            return worldData.worldGenOptions().seed();
        }
        AetherialRealms.LOGGER.warn("Could not determine world seed for Nether structure islands");
        return null;
    }

    @Override
    public double minValue() {
        // In footprint mode the minimum is the argument's own. In center_y mode it is lowered to
        // at most 100.0; for example, an argument minimum of 120 reports 100.
        return this.mode == Mode.FOOTPRINT ? this.argument.minValue() : Math.min(this.argument.minValue(), 100.0);
    }

    @Override
    public double maxValue() {
        // The maximum is raised to at least 0.46 in footprint mode or 200.0 in center_y mode; for
        // example, an argument maximum of 0.3 in footprint mode reports 0.46.
        return this.mode == Mode.FOOTPRINT ? Math.max(this.argument.maxValue(), 0.46) : Math.max(this.argument.maxValue(), 200.0);
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> codec() {
        return StructureIslandDensity.CODEC;
    }
}
