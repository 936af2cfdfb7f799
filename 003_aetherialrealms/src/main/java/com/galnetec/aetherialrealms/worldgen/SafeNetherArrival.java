/*
 * Shores up the ground under a player who has just arrived in the Nether, but only when that
 * Nether uses the mod's island noise settings. It samples a 7 by 7 square one block below the
 * player's feet. Only if some of that square is air or fluid does it fill a rough netherrack disc,
 * about 15 blocks in radius and thinning toward its rim. It then logs how many blocks it placed.
 */
package com.galnetec.aetherialrealms.worldgen;

import com.galnetec.aetherialrealms.AetherialRealms;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class SafeNetherArrival {
    private static final ResourceKey<NoiseGeneratorSettings> ISLAND_NETHER =
            ResourceKey.create(Registries.NOISE_SETTINGS, ResourceLocation.fromNamespaceAndPath("aetherialrealms", "nether_islands"));
    private static final int RADIUS = 15;
    private static final int SAFE_RADIUS = 3;

    private SafeNetherArrival() {
    }

    public static void onDimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Every guard must pass: the destination is the vanilla Nether, the entity is a server
        // player in a server level, and that level's generator is noise based with the island
        // settings; otherwise nothing is touched.
        if (!event.getTo().equals(Level.NETHER) || !(event.getEntity() instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel level)
                || !(level.getChunkSource().getGenerator() instanceof NoiseBasedChunkGenerator generator)
                || !generator.generatorSettings().is(ISLAND_NETHER)) {
            return;
        }
        BlockPos arrival = player.blockPosition();
        int groundY = arrival.getY() - 1;
        // Returns early near the build limits: the disc reaches at most 12 blocks below groundY,
        // so the 15-block floor margin keeps every column clear of the bottom, and nothing is
        // built within 5 blocks of the top.
        if (groundY < level.getMinBuildHeight() + RADIUS || groundY > level.getMaxBuildHeight() - 5) return;

        boolean unsafe = false;
        // The !unsafe test here, together with the inner break, stops both loops at the first air
        // or fluid block found.
        for (int x = -SAFE_RADIUS; x <= SAFE_RADIUS && !unsafe; x++) {
            for (int z = -SAFE_RADIUS; z <= SAFE_RADIUS; z++) {
                BlockPos pos = new BlockPos(arrival.getX() + x, groundY, arrival.getZ() + z);
                if (level.getBlockState(pos).isAir() || !level.getFluidState(pos).isEmpty()) {
                    unsafe = true;
                    break;
                }
            }
        }
        if (!unsafe) return;

        int placed = 0;
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                // The wobble is a product of sine and cosine of world coordinates, so it stays
                // within ±1.9 and puts the disc edge between 12.35 and 16.15 blocks out, clipped
                // by the 15-block loop square.
                double noise = 1.9 * Math.sin((arrival.getX() + x) * 0.47) * Math.cos((arrival.getZ() + z) * 0.41);
                double distance = Math.hypot(x, z);
                if (distance > RADIUS - 0.75 + noise) continue;
                double profile = 1.0 - (distance / RADIUS) * (distance / RADIUS);
                // Depth falls with the square of distance: 13 at the centre, 7 at distance 10 (1 -
                // 0.444 = 0.556, 13 * 0.556 = 7.2), and never under 2 at the rim.
                int thickness = Math.max(2, (int) Math.round(13.0 * profile));
                for (int y = 0; y < thickness; y++) {
                    BlockPos pos = new BlockPos(arrival.getX() + x, groundY - y, arrival.getZ() + z);
                    if (pos.getY() <= level.getMinBuildHeight() + 1) break;
                    // Only air and fluids are filled, so existing solid blocks are kept, and the
                    // count covers only new blocks.
                    if (level.getBlockState(pos).isAir() || !level.getFluidState(pos).isEmpty()) {
                        level.setBlock(pos, Blocks.NETHERRACK.defaultBlockState(), Block.UPDATE_ALL);
                        placed++;
                    }
                }
            }
        }
        AetherialRealms.LOGGER.info("Reinforced unsafe Aetherial Realms Nether portal arrival at {} with {} blocks", arrival, placed);
    }
}
