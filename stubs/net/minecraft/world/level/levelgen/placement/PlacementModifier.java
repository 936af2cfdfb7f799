// Stand-in for Minecraft's PlacementModifier (no registry serves Minecraft): turns one position into the positions a feature goes to; read from JSON by its "type".
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public abstract class PlacementModifier {
    public static final Codec<PlacementModifier> CODEC = Codec.STRING.dispatch("type", PlacementModifier::type, type -> switch (type) {
        case "minecraft:height_range", "height_range" -> HeightRangePlacement.CODEC;
        default -> null;
    });

    public abstract Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos);

    protected abstract String type();
}
