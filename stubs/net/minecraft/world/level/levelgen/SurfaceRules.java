// Stand-in for Minecraft's SurfaceRules (no registry serves Minecraft): the surface rule and condition types of noise settings.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public final class SurfaceRules {
    private SurfaceRules() {
    }

    public static RuleSource sequence(RuleSource... rules) {
        return new SequenceRuleSource(List.of(rules));
    }

    public static RuleSource ifTrue(ConditionSource condition, RuleSource rule) {
        return new TestRuleSource(condition, rule);
    }

    @SafeVarargs
    public static ConditionSource isBiome(ResourceKey<Biome>... biomes) {
        return new BiomeConditionSource(List.of(biomes));
    }

    /** A "type"-keyed codec over a fixed table; names without a namespace mean minecraft:. */
    private static <E> Codec<E> dispatch(Supplier<Map<String, MapCodec<? extends E>>> table,
                                         Function<E, MapCodec<? extends E>> codecOf) {
        Codec<String> type = Codec.STRING.comapFlatMap(name -> {
            String id = name.contains(":") ? name : "minecraft:" + name;
            return table.get().containsKey(id) ? DataResult.success(id) : DataResult.error(() -> "Unknown surface type: " + name);
        }, id -> id);
        return type.<E>dispatch("type", value -> table.get().entrySet().stream()
                .filter(entry -> entry.getValue() == codecOf.apply(value)).map(Map.Entry::getKey).findFirst().orElseThrow(),
                id -> table.get().get(id));
    }

    /** A rule gives the block for the context's position, or null when it does not apply. */
    public interface RuleSource {
        /**
         * This stub knows only block, sequence and condition rules, unlike Minecraft, which also
         * has bandlands, so a bandlands rule fails to decode here.
         */
        Codec<RuleSource> CODEC = Codec.lazyInitialized(() -> SurfaceRules.<RuleSource>dispatch(() -> Map.<String, MapCodec<? extends RuleSource>>of(
                "minecraft:block", BlockRuleSource.CODEC.codec(),
                "minecraft:sequence", SequenceRuleSource.CODEC.codec(),
                "minecraft:condition", TestRuleSource.CODEC.codec()), rule -> rule.codec().codec()));

        BlockState tryApply(Context context);

        KeyDispatchDataCodec<? extends RuleSource> codec();
    }

    public interface ConditionSource {
        /**
         * This stub lacks the noise_threshold, steep, hole, temperature and
         * above_preliminary_surface conditions that Minecraft has, so settings that use them fail
         * to decode here.
         */
        Codec<ConditionSource> CODEC = Codec.lazyInitialized(() -> SurfaceRules.<ConditionSource>dispatch(() -> Map.<String, MapCodec<? extends ConditionSource>>of(
                "minecraft:biome", BiomeConditionSource.CODEC.codec(),
                "minecraft:vertical_gradient", VerticalGradientConditionSource.CODEC.codec(),
                "minecraft:y_above", YConditionSource.CODEC.codec(),
                "minecraft:water", WaterConditionSource.CODEC.codec(),
                "minecraft:stone_depth", StoneDepthCheck.CODEC.codec(),
                "minecraft:not", NotConditionSource.CODEC.codec()), condition -> condition.codec().codec()));

        boolean test(Context context);

        KeyDispatchDataCodec<? extends ConditionSource> codec();
    }

    /** Where a rule is applied: the block, its depth in its solid run, the fluid level above it, its biome. */
    public static final class Context {
        final RandomState randomState;
        final WorldGenerationContext heights;
        private final IntFunction<Holder<Biome>> biomeAtY;
        int blockX;
        int blockY;
        int blockZ;
        int stoneDepthAbove;
        int stoneDepthBelow;
        int waterHeight;
        int surfaceDepth;

        public Context(RandomState randomState, WorldGenerationContext heights, IntFunction<Holder<Biome>> biomeAtY) {
            this.randomState = randomState;
            this.heights = heights;
            this.biomeAtY = biomeAtY;
        }

        /** Moves to a block; waterHeight is Integer.MIN_VALUE when no fluid lies above the run. */
        public void update(int x, int y, int z, int stoneDepthAbove, int stoneDepthBelow, int waterHeight, int surfaceDepth) {
            this.blockX = x;
            this.blockY = y;
            this.blockZ = z;
            this.stoneDepthAbove = stoneDepthAbove;
            this.stoneDepthBelow = stoneDepthBelow;
            this.waterHeight = waterHeight;
            this.surfaceDepth = surfaceDepth;
        }
    }

    public record BlockRuleSource(BlockState resultState) implements RuleSource {
        static final KeyDispatchDataCodec<BlockRuleSource> CODEC = KeyDispatchDataCodec.of(
                BlockState.CODEC.fieldOf("result_state").xmap(BlockRuleSource::new, BlockRuleSource::resultState));

        public BlockState tryApply(Context context) { return this.resultState; }
        public KeyDispatchDataCodec<? extends RuleSource> codec() { return CODEC; }
    }

    /** The first rule that gives a block wins. */
    public record SequenceRuleSource(List<RuleSource> sequence) implements RuleSource {
        static final KeyDispatchDataCodec<SequenceRuleSource> CODEC = KeyDispatchDataCodec.of(
                RuleSource.CODEC.listOf().fieldOf("sequence").xmap(SequenceRuleSource::new, SequenceRuleSource::sequence));

        public BlockState tryApply(Context context) {
            for (RuleSource rule : this.sequence) {
                BlockState state = rule.tryApply(context);
                if (state != null) return state;
            }
            return null;
        }

        public KeyDispatchDataCodec<? extends RuleSource> codec() { return CODEC; }
    }

    public record TestRuleSource(ConditionSource ifTrue, RuleSource thenRun) implements RuleSource {
        static final KeyDispatchDataCodec<TestRuleSource> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(instance -> instance.group(
                ConditionSource.CODEC.fieldOf("if_true").forGetter(TestRuleSource::ifTrue),
                RuleSource.CODEC.fieldOf("then_run").forGetter(TestRuleSource::thenRun)
        ).apply(instance, TestRuleSource::new)));

        public BlockState tryApply(Context context) { return this.ifTrue.test(context) ? this.thenRun.tryApply(context) : null; }
        public KeyDispatchDataCodec<? extends RuleSource> codec() { return CODEC; }
    }

    public record BiomeConditionSource(List<ResourceKey<Biome>> biomes) implements ConditionSource {
        static final KeyDispatchDataCodec<BiomeConditionSource> CODEC = KeyDispatchDataCodec.of(ResourceLocation.CODEC
                .<ResourceKey<Biome>>xmap(location -> ResourceKey.create(Registries.BIOME, location), ResourceKey::location)
                .listOf().fieldOf("biome_is").xmap(BiomeConditionSource::new, BiomeConditionSource::biomes));

        public boolean test(Context context) {
            Holder<Biome> biome = context.biomeAtY.apply(context.blockY);
            return this.biomes.stream().anyMatch(biome::is);
        }

        public KeyDispatchDataCodec<? extends ConditionSource> codec() { return CODEC; }
    }

    /** True at and below one anchor, false at and above the other, a seeded blend between. */
    public record VerticalGradientConditionSource(ResourceLocation randomName, VerticalAnchor trueAtAndBelow,
                                                  VerticalAnchor falseAtAndAbove) implements ConditionSource {
        static final KeyDispatchDataCodec<VerticalGradientConditionSource> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("random_name").forGetter(VerticalGradientConditionSource::randomName),
                VerticalAnchor.CODEC.fieldOf("true_at_and_below").forGetter(VerticalGradientConditionSource::trueAtAndBelow),
                VerticalAnchor.CODEC.fieldOf("false_at_and_above").forGetter(VerticalGradientConditionSource::falseAtAndAbove)
        ).apply(instance, VerticalGradientConditionSource::new)));

        public boolean test(Context context) {
            int trueY = this.trueAtAndBelow.resolveY(context.heights);
            int falseY = this.falseAtAndAbove.resolveY(context.heights);
            if (context.blockY <= trueY) return true;
            if (context.blockY >= falseY) return false;
            // This stub draws the blend from a hash of the seed, name and position, unlike
            // Minecraft, which takes nextFloat from a positional random made from random_name.
            long hash = context.randomState.seedFor(this.randomName.toString())
                    ^ (context.blockX * 3129871L) ^ (context.blockY * 116129781L) ^ ((long) context.blockZ << 24);
            hash = (hash ^ (hash >>> 33)) * 0xFF51AFD7ED558CCDL;
            hash = (hash ^ (hash >>> 33)) * 0xC4CEB9FE1A85EC53L;
            return ((hash ^ (hash >>> 33)) >>> 11) * 0x1.0p-53 < DensityFunctions.clampedMap(context.blockY, trueY, falseY, 1.0, 0.0);
        }

        public KeyDispatchDataCodec<? extends ConditionSource> codec() { return CODEC; }
    }

    public record YConditionSource(VerticalAnchor anchor, int surfaceDepthMultiplier, boolean addStoneDepth)
            implements ConditionSource {
        static final KeyDispatchDataCodec<YConditionSource> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(instance -> instance.group(
                VerticalAnchor.CODEC.fieldOf("anchor").forGetter(YConditionSource::anchor),
                Codec.INT.fieldOf("surface_depth_multiplier").forGetter(YConditionSource::surfaceDepthMultiplier),
                Codec.BOOL.fieldOf("add_stone_depth").forGetter(YConditionSource::addStoneDepth)
        ).apply(instance, YConditionSource::new)));

        public boolean test(Context context) {
            int y = context.blockY + (this.addStoneDepth ? context.stoneDepthAbove : 0);
            return y >= this.anchor.resolveY(context.heights) + context.surfaceDepth * this.surfaceDepthMultiplier;
        }

        public KeyDispatchDataCodec<? extends ConditionSource> codec() { return CODEC; }
    }

    public record WaterConditionSource(int offset, int surfaceDepthMultiplier, boolean addStoneDepth)
            implements ConditionSource {
        static final KeyDispatchDataCodec<WaterConditionSource> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.INT.fieldOf("offset").forGetter(WaterConditionSource::offset),
                Codec.INT.fieldOf("surface_depth_multiplier").forGetter(WaterConditionSource::surfaceDepthMultiplier),
                Codec.BOOL.fieldOf("add_stone_depth").forGetter(WaterConditionSource::addStoneDepth)
        ).apply(instance, WaterConditionSource::new)));

        public boolean test(Context context) {
            if (context.waterHeight == Integer.MIN_VALUE) return true;
            int y = context.blockY + (this.addStoneDepth ? context.stoneDepthAbove : 0);
            return y >= context.waterHeight + this.offset + context.surfaceDepth * this.surfaceDepthMultiplier;
        }

        public KeyDispatchDataCodec<? extends ConditionSource> codec() { return CODEC; }
    }

    public enum CaveSurface implements StringRepresentable {
        CEILING, FLOOR;

        public static final Codec<CaveSurface> CODEC = StringRepresentable.fromEnum(CaveSurface::values);

        public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    /** Within offset (+ surface depth, + a seeded share of the secondary range) of the run's floor or ceiling. */
    public record StoneDepthCheck(int offset, boolean addSurfaceDepth, int secondaryDepthRange, CaveSurface surfaceType)
            implements ConditionSource {
        static final KeyDispatchDataCodec<StoneDepthCheck> CODEC = KeyDispatchDataCodec.of(RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.INT.fieldOf("offset").forGetter(StoneDepthCheck::offset),
                Codec.BOOL.fieldOf("add_surface_depth").forGetter(StoneDepthCheck::addSurfaceDepth),
                Codec.INT.fieldOf("secondary_depth_range").forGetter(StoneDepthCheck::secondaryDepthRange),
                CaveSurface.CODEC.fieldOf("surface_type").forGetter(StoneDepthCheck::surfaceType)
        ).apply(instance, StoneDepthCheck::new)));

        public boolean test(Context context) {
            int depth = this.surfaceType == CaveSurface.FLOOR ? context.stoneDepthAbove : context.stoneDepthBelow;
            // This stub picks the secondary depth from a hash of the column, unlike Minecraft,
            // which maps the surface_secondary noise onto 0 to secondary_depth_range.
            long hash = context.randomState.seedFor("surface_secondary") ^ (context.blockX * 341873128712L) ^ (context.blockZ * 132897987541L);
            int secondary = (int) Long.remainderUnsigned((hash ^ (hash >>> 29)) * 0xBF58476D1CE4E5B9L, this.secondaryDepthRange + 1L);
            return depth <= 1 + this.offset + (this.addSurfaceDepth ? context.surfaceDepth : 0) + secondary;
        }

        public KeyDispatchDataCodec<? extends ConditionSource> codec() { return CODEC; }
    }

    public record NotConditionSource(ConditionSource target) implements ConditionSource {
        static final KeyDispatchDataCodec<NotConditionSource> CODEC = KeyDispatchDataCodec.of(
                ConditionSource.CODEC.fieldOf("invert").xmap(NotConditionSource::new, NotConditionSource::target));

        public boolean test(Context context) { return !this.target.test(context); }
        public KeyDispatchDataCodec<? extends ConditionSource> codec() { return CODEC; }
    }
}
