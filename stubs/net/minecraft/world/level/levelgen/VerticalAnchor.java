// Stand-in for Minecraft's VerticalAnchor (no registry serves Minecraft): a Y given as absolute, above the bottom or below the top.
package net.minecraft.world.level.levelgen;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

/**
 * Anchor values are read with no range check, unlike Minecraft, whose anchor codecs limit them to
 * the dimension Y range.
 */
public interface VerticalAnchor {
    /** {"absolute": y} | {"above_bottom": offset} | {"below_top": offset}. */
    Codec<VerticalAnchor> CODEC = Codec.either(Codec.INT.fieldOf("absolute").codec(),
            Codec.either(Codec.INT.fieldOf("above_bottom").codec(), Codec.INT.fieldOf("below_top").codec())
    ).xmap(either -> either.map(VerticalAnchor::absolute,
                    inner -> inner.map(VerticalAnchor::aboveBottom, VerticalAnchor::belowTop)),
            anchor -> {
                if (anchor instanceof Absolute absolute) return Either.left(absolute.y());
                if (anchor instanceof AboveBottom above) return Either.right(Either.left(above.offset()));
                return Either.right(Either.right(((BelowTop) anchor).offset()));
            });
    VerticalAnchor BOTTOM = aboveBottom(0);
    VerticalAnchor TOP = belowTop(0);

    static VerticalAnchor absolute(int y) {
        return new Absolute(y);
    }

    static VerticalAnchor aboveBottom(int offset) {
        return new AboveBottom(offset);
    }

    static VerticalAnchor belowTop(int offset) {
        return new BelowTop(offset);
    }

    static VerticalAnchor bottom() {
        return BOTTOM;
    }

    static VerticalAnchor top() {
        return TOP;
    }

    int resolveY(WorldGenerationContext context);

    record Absolute(int y) implements VerticalAnchor {
        @Override
        public int resolveY(WorldGenerationContext context) {
            return this.y;
        }
    }

    record AboveBottom(int offset) implements VerticalAnchor {
        @Override
        public int resolveY(WorldGenerationContext context) {
            return context.getMinGenY() + this.offset;
        }
    }

    record BelowTop(int offset) implements VerticalAnchor {
        @Override
        public int resolveY(WorldGenerationContext context) {
            return context.getGenDepth() - 1 + context.getMinGenY() - this.offset;
        }
    }
}
