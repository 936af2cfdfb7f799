// Stand-in for Minecraft's HeightProvider (no registry serves Minecraft): draws a Y (a bare anchor is constant, or uniform).
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.WorldGenerationContext;

public abstract class HeightProvider {
    /**
     * Only the constant and uniform types are read here; Minecraft also registers
     * biased_to_bottom, very_biased_to_bottom, trapezoid and weighted_list height providers.
     */
    private static final Codec<HeightProvider> TYPED_CODEC = Codec.STRING.dispatch("type", HeightProvider::type, type -> switch (type) {
        case "minecraft:constant", "constant" -> VerticalAnchor.CODEC.fieldOf("value").xmap(Constant::new, c -> c.value);
        case "minecraft:uniform", "uniform" -> RecordCodecBuilder.<Uniform>mapCodec(instance -> instance.group(
                VerticalAnchor.CODEC.fieldOf("min_inclusive").forGetter(u -> u.min),
                VerticalAnchor.CODEC.fieldOf("max_inclusive").forGetter(u -> u.max)).apply(instance, Uniform::new));
        default -> null;
    });

    public static final Codec<HeightProvider> CODEC = Codec.either(VerticalAnchor.CODEC, TYPED_CODEC).xmap(
            e -> e.map(Constant::new, p -> p), p -> p instanceof Constant c ? Either.left(c.value) : Either.right(p));

    public abstract int sample(RandomSource random, WorldGenerationContext context);

    protected abstract String type();

    private static final class Constant extends HeightProvider {
        private final VerticalAnchor value;

        Constant(VerticalAnchor value) {
            this.value = value;
        }

        @Override
        public int sample(RandomSource random, WorldGenerationContext context) {
            return value.resolveY(context);
        }

        @Override
        protected String type() {
            return "minecraft:constant";
        }
    }

    private static final class Uniform extends HeightProvider {
        private final VerticalAnchor min;
        private final VerticalAnchor max;

        Uniform(VerticalAnchor min, VerticalAnchor max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public int sample(RandomSource random, WorldGenerationContext context) {
            int low = min.resolveY(context);
            int high = max.resolveY(context);
            return high <= low ? low : low + random.nextInt(high - low + 1);
        }

        @Override
        protected String type() {
            return "minecraft:uniform";
        }
    }
}
