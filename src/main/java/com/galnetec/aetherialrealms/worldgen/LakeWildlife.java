package com.galnetec.aetherialrealms.worldgen;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;

/**
 * Spawn placement rules for the archipelago's lakes: fish spawn in lake water, turtles on
 * lake beaches and frogs near lakes.
 */
public final class LakeWildlife {
    private LakeWildlife() {
    }

    // How far from a lake, horizontally, a frog may spawn.
    private static final int FROG_RANGE = 8;

    public static void register(IEventBus modBus) {
        modBus.addListener(LakeWildlife::onRegisterSpawns);
    }

    private static void onRegisterSpawns(RegisterSpawnPlacementsEvent event) {
        // Each rule pair combines with the vanilla rule as (vanilla OR inLake) AND (inLake OR
        // biome). In lake water a fish may always spawn; elsewhere it needs the vanilla rule and
        // the biome check.
        for (EntityType<? extends AbstractFish> fish : List.of(EntityType.COD, EntityType.SALMON)) {
            fishRules(event, fish, false);
        }
        fishRules(event, EntityType.TROPICAL_FISH, true);

        // Turtles may also spawn on lake beaches.
        event.register(EntityType.TURTLE,
                (type, level, reason, pos, random) -> onLakeBeach(level, pos),
                RegisterSpawnPlacementsEvent.Operation.OR);

        // ...and otherwise only on beaches.
        event.register(EntityType.TURTLE,
                (type, level, reason, pos, random) -> onLakeBeach(level, pos)
                        || level.getBiome(pos).is(BiomeTags.IS_BEACH),
                RegisterSpawnPlacementsEvent.Operation.AND);

        // Frogs only in swamps or near a lake.
        event.register(EntityType.FROG,
                (type, level, reason, pos, random) -> level.getBiome(pos).is(Tags.Biomes.IS_SWAMP)
                        || nearLake(level, pos),
                RegisterSpawnPlacementsEvent.Operation.AND);
    }

    /**
     * Lets the fish spawn in lake water, and otherwise keeps them to oceans and rivers (and lush caves for tropical
     * fish).
     */
    private static <T extends AbstractFish> void fishRules(RegisterSpawnPlacementsEvent event,
                                                           EntityType<T> type, boolean tropical) {
        event.register(type,
                (t, level, reason, pos, random) -> inLake(level, pos),
                RegisterSpawnPlacementsEvent.Operation.OR);
        event.register(type,
                (t, level, reason, pos, random) -> {
                    // Repeated here so that lake spawns allowed by the OR rule survive this AND.
                    if (inLake(level, pos)) return true;
                    Holder<Biome> biome = level.getBiome(pos);
                    return biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER)
                            || (tropical && biome.is(Biomes.LUSH_CAVES));
                },
                RegisterSpawnPlacementsEvent.Operation.AND);
    }

    // Null outside the overworld, or when there is no archipelago world for the seed.
    private static ArchipelagoWorld world(ServerLevelAccessor level) {
        ServerLevel server = level.getLevel();
        if (server.dimension() != Level.OVERWORLD) return null;
        return ArchipelagoWorld.existing(server.getSeed());
    }

    static boolean inLake(ServerLevelAccessor level, BlockPos pos) {
        ArchipelagoWorld world = world(level);
        if (world == null || !level.getFluidState(pos).is(FluidTags.WATER)) return false;
        // NaN is treated as no lake at this column.
        double lake = world.lakeLevelAt(pos.getX(), pos.getZ());
        // Water from the lake level down to 30 blocks below it.
        return !Double.isNaN(lake) && pos.getY() <= lake && pos.getY() >= lake - 30;
    }

    static boolean onLakeBeach(ServerLevelAccessor level, BlockPos pos) {
        ArchipelagoWorld world = world(level);
        if (world == null) return false;
        double lake = world.lakeLevelAt(pos.getX(), pos.getZ());
        // Allows y from lake to lake + 2. Lake level 64 allows y 64, 65 and 66.
        if (Double.isNaN(lake) || Math.abs(pos.getY() - (lake + 1)) > 1) return false;
        // Standing on sand close to the lake level.
        return level.getBlockState(pos.below()).is(BlockTags.SAND);
    }

    // Samples the lake level every 4 blocks within FROG_RANGE; near means from one
    // block below to eight blocks above it.
    static boolean nearLake(ServerLevelAccessor level, BlockPos pos) {
        ArchipelagoWorld world = world(level);
        if (world == null) return false;
        // Steps of 4 across -8..8 give 5 × 5 = 25 samples. The first one in range is enough.
        for (int dx = -FROG_RANGE; dx <= FROG_RANGE; dx += 4) {
            for (int dz = -FROG_RANGE; dz <= FROG_RANGE; dz += 4) {
                double lake = world.lakeLevelAt(pos.getX() + dx, pos.getZ() + dz);
                if (!Double.isNaN(lake) && pos.getY() >= lake - 1 && pos.getY() <= lake + 8) return true;
            }
        }
        return false;
    }
}
