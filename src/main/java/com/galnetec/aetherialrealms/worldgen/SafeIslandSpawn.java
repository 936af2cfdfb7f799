package com.galnetec.aetherialrealms.worldgen;

import com.galnetec.aetherialrealms.AetherialRealms;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Moves the overworld spawn of an archipelago world onto island ground when it would stand over
 * the void or fluid.
 */
public final class SafeIslandSpawn {
    /** How far from the spawn, in blocks, island ground is looked for. */
    private static final int SEARCH_RADIUS = 1024;
    /** Distance between the rings of columns tested, and between the columns on a ring. */
    private static final int STEP = 4;

    private SafeIslandSpawn() {
    }

    public static void onServerStarted(ServerStartedEvent event) {
        ServerLevel level = event.getServer().overworld();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        if (!IslandSurfaceStructure.isArchipelago(generator)) {
            return;
        }
        BlockPos spawn = level.getSharedSpawnPos();
        // A spawn on a solid block of the level (a player's platform too) or on the dry terrain stays.
        if (level.getBlockState(spawn.below()).isSolid() || standY(level, generator, spawn.getX(), spawn.getZ()) == spawn.getY()) {
            return;
        }
        // Rings of growing size around the spawn; on the first ring with ground, the closest
        // column wins.
        for (int r = 0; r <= SEARCH_RADIUS; r += STEP) {
            BlockPos best = null;
            long bestDistance = Long.MAX_VALUE;
            for (int dx = -r; dx <= r; dx += STEP) {
                for (int dz = -r; dz <= r; dz += STEP) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    int y = standY(level, generator, spawn.getX() + dx, spawn.getZ() + dz);
                    long distance = (long) dx * dx + (long) dz * dz;
                    if (y != Integer.MIN_VALUE && distance < bestDistance) {
                        bestDistance = distance;
                        best = new BlockPos(spawn.getX() + dx, y, spawn.getZ() + dz);
                    }
                }
            }
            if (best != null) {
                level.setDefaultSpawnPos(best, 0.0F);
                AetherialRealms.LOGGER.info("Sky world: moved the spawn onto island ground at {} {} {}",
                        best.getX(), best.getY(), best.getZ());
                return;
            }
        }
        AetherialRealms.LOGGER.warn("Sky world: no island ground within {} blocks of the spawn", SEARCH_RADIUS);
    }

    /** The Y a player stands at on the island ground of a column, or MIN_VALUE over void or fluid. */
    private static int standY(ServerLevel level, ChunkGenerator generator, int x, int z) {
        RandomState random = level.getChunkSource().randomState();
        int top = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, random);
        if (top <= level.getMinBuildHeight()) {
            return Integer.MIN_VALUE;
        }
        boolean dry = generator.getBaseColumn(x, z, level, random).getBlock(top - 1).getFluidState().isEmpty();
        return dry ? top : Integer.MIN_VALUE;
    }
}
