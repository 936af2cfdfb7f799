// Stand-in for Minecraft's SpawnPlacements (no registry serves Minecraft): each entity type's base spawn rule.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;

public final class SpawnPlacements {
    private static final Map<EntityType<?>, SpawnPredicate<?>> RULES = new ConcurrentHashMap<>();

    static {
        register(EntityType.COD, SpawnPlacements::surfaceWater);
        register(EntityType.SALMON, SpawnPlacements::surfaceWater);
        register(EntityType.TROPICAL_FISH, SpawnPlacements::surfaceWater);
        // Turtles here need only the height and sand below, with no light check as in Minecraft.
        register(EntityType.TURTLE, (type, level, reason, pos, random) ->
                pos.getY() < level.getLevel().getSeaLevel() + 4 && level.getBlockState(pos.below()).is(BlockTags.SAND));
        // Minecraft checks a block tag for frogs and also light; this stub checks two blocks only.
        register(EntityType.FROG, (type, level, reason, pos, random) -> {
            var below = level.getBlockState(pos.below());
            return below.is(Blocks.GRASS_BLOCK) || below.is(Blocks.MUD);
        });
    }

    private SpawnPlacements() {
    }

    public static <T extends Entity> void register(EntityType<T> type, SpawnPredicate<T> predicate) {
        // A second rule for a type replaces the first, unlike Minecraft, which throws.
        RULES.put(type, predicate);
    }

    /** The base rule of the type; a type without one may spawn anywhere. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> SpawnPredicate<T> getPredicate(EntityType<T> type) {
        SpawnPredicate<T> rule = (SpawnPredicate<T>) RULES.get(type);
        return rule != null ? rule : (t, level, reason, pos, random) -> true;
    }

    /** Fish: in water with water above, from 13 below sea level up to sea level. */
    private static <T extends Entity> boolean surfaceWater(EntityType<T> type, ServerLevelAccessor level,
                                                           MobSpawnType reason, BlockPos pos, RandomSource random) {
        int seaLevel = level.getLevel().getSeaLevel();
        return pos.getY() >= seaLevel - 13 && pos.getY() <= seaLevel
                && level.getFluidState(pos.below()).is(FluidTags.WATER) && level.getBlockState(pos.above()).is(Blocks.WATER);
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos,
                     RandomSource random);
    }
}
