/*
 * Builds an island under a player who arrives in the island Nether on unsafe ground.
 * onDimensionChanged screens the arrival, tests a 7 by 7 floor for air or fluid, and then fills a
 * roughly circular pad around the feet. The pad's blocks come from a biome Style picked by
 * styleFor, its deep fill from bodyBlock, and hanging blocks under thick columns from hang. A
 * random source seeded from the world seed and the arrival block drives the relief phases,
 * accents, plants and ores, so the same spot in the same world gets the same random sequence.
 */
package com.galnetec.aetherialrealms.worldgen;

import com.galnetec.aetherialrealms.AetherialRealms;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Builds a small island under players who arrive in the island Nether on unsafe ground.
 */
public final class SafeNetherArrival {

    /**
     * This is the same noise settings key that NetherIslandArrival tests, so only a Nether
     * generated with the island settings is changed.
     */
    private static final ResourceKey<NoiseGeneratorSettings> ISLAND_NETHER = ResourceKey.create(
            Registries.NOISE_SETTINGS, ResourceLocation.fromNamespaceAndPath("aetherialrealms", "nether_islands"));
    /**
     * Also used as the least height of the floor above the bottom of the world, so the centre
     * column, up to 13 blocks deep, fits above it.
     */
    private static final int RADIUS = 15;
    /**
     * Gives a 7 by 7 square of 49 floor blocks; one air or fluid block among them is enough to
     * build.
     */
    private static final int SAFE_RADIUS = 3;
    /** Radius of the flat pad around the arrival point, kept free of relief, accents and plants. */
    private static final double CLEARING_RADIUS = 6.0;

    private SafeNetherArrival() {
    }

    public static void onDimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Leaves the event unless all of these hold: the destination is the Nether, the entity is
        // a server player in a server level, and that level uses the island noise settings.
        if (!event.getTo().equals(Level.NETHER) || !(event.getEntity() instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel level)
                || !(level.getChunkSource().getGenerator() instanceof NoiseBasedChunkGenerator generator)
                || !generator.generatorSettings().is(ISLAND_NETHER)) {
            return;
        }

        BlockPos feet = player.blockPosition();
        // Arrivals at a linked island portal stand on natural ground; leave them untouched.
        if (NetherIslandArrival.links(level).targetFor(feet) != null) {
            return;
        }
        int floorY = feet.getY() - 1;
        // The upper limit leaves room above the floor for relief of up to 4 blocks and a plant on
        // top.
        if (floorY < level.getMinBuildHeight() + RADIUS || floorY > level.getMaxBuildHeight() - 8) {
            return;
        }
        boolean unsafe = false;
        // The outer condition ends the scan once the inner break has set unsafe.
        for (int dx = -SAFE_RADIUS; dx <= SAFE_RADIUS && !unsafe; dx++) {
            for (int dz = -SAFE_RADIUS; dz <= SAFE_RADIUS; dz++) {
                BlockPos ground = new BlockPos(feet.getX() + dx, floorY, feet.getZ() + dz);
                if (level.getBlockState(ground).isAir() || !level.getFluidState(ground).isEmpty()) {
                    unsafe = true;
                    break;
                }
            }
        }
        if (!unsafe) {
            return;
        }

        Style style = styleFor(level.getBiome(feet));
        RandomSource random = RandomSource.create(level.getSeed() ^ feet.asLong());
        double phaseX = random.nextDouble() * Math.PI * 2.0D;
        double phaseZ = random.nextDouble() * Math.PI * 2.0D;
        int placed = 0;

        // A level pad under the arrival point, thinning towards a noisy, roughly circular edge.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                int x = feet.getX() + dx;
                int z = feet.getZ() + dz;
                // The noise lies between -1.9 and 1.9, so the edge falls between 12.35 and 16.15
                // blocks out. For example, a column at distance 14 is kept only where the noise
                // exceeds -0.25.
                double noise = 1.9D * Math.sin(x * 0.47D) * Math.cos(z * 0.41D);
                double distance = Math.hypot(dx, dz);
                if (distance > RADIUS - 0.75D + noise) {
                    continue;
                }

                double fraction = distance / RADIUS;
                // The thickness falls off quadratically with distance. At the centre it is 13. At
                // distance 7.5 the fraction is 0.5, giving round(9.75) = 10. Near the rim the
                // value is clamped to 2.
                int thickness = Math.max(2, (int) Math.round(13.0D * (1.0D - fraction * fraction)));

                // Gentle rolling relief outside the clearing
                int rise = 0;
                if (distance > CLEARING_RADIUS) {
                    double hill = Math.sin(x * 0.29D + phaseX) * Math.cos(z * 0.33D + phaseZ)
                            + 0.5D * Math.sin((x + z) * 0.61D + phaseZ);
                    // The taper grows from 0 at the clearing edge to 1 three blocks further out.
                    // The second factor shrinks it to 0.4 at the full radius. Because of the max
                    // below, relief only raises the ground and never cuts into it.
                    double taper = Math.min(1.0D, (distance - CLEARING_RADIUS) / 3.0D)
                            * (1.0D - fraction * 0.6D);
                    rise = Math.max(0, (int) Math.round(2.4D * hill * taper));
                }
                int topY = floorY + rise;
                boolean clearing = distance <= CLEARING_RADIUS;

                int y = topY;
                // Counting thickness plus rise makes every column end at floorY minus thickness,
                // whatever its rise.
                for (int depth = 0; depth < thickness + rise; depth++, y--) {
                    BlockPos rock = new BlockPos(x, y, z);
                    // Stops two blocks above the bottom of the world, so the lowest layers are
                    // never replaced.
                    if (rock.getY() <= level.getMinBuildHeight() + 1) {
                        break;
                    }
                    // Existing solid blocks are kept; air and fluids are filled. The depth still
                    // advances, so the layers stay counted from topY.
                    if (!level.getBlockState(rock).isAir() && level.getFluidState(rock).isEmpty()) {
                        continue;
                    }
                    BlockState state;
                    // Outside the clearing, about 12% of the surface blocks placed become the
                    // accent block.
                    if (depth == 0) {
                        // accent blocks only appear on the surface outside the clearing
                        state = clearing || style.rimAccent() == null || random.nextFloat() >= 0.12F
                                ? style.surface() : style.rimAccent();
                    } else if (depth <= 2) {
                        state = style.subsurface();
                    } else {
                        state = bodyBlock(random);
                    }
                    level.setBlock(rock, state, Block.UPDATE_ALL);
                    placed++;
                }

                // The random roll happens for every column outside the clearing. A plant is set
                // only on air that its canSurvive check accepts, so it may be skipped on an
                // existing block.
                if (!clearing && style.plants().length > 0 && random.nextFloat() < style.plantChance()) {
                    BlockPos above = new BlockPos(x, topY + 1, z);
                    BlockState plant = style.plants()[random.nextInt(style.plants().length)];
                    if (level.getBlockState(above).isAir() && plant.canSurvive(level, above)) {
                        level.setBlock(above, plant, Block.UPDATE_ALL);
                    }
                }
                // This is the first block below the filled column, where hanging blocks start
                // going down.
                BlockPos bottom = new BlockPos(x, topY - thickness - rise, z);
                // About 4.5% of the columns at least 5 blocks thick get 1 to 3 hanging blocks.
                if (thickness >= 5 && random.nextFloat() < 0.045F) {
                    placed += hang(level, bottom, style.hanging(), 1 + random.nextInt(3));
                }
            }
        }
        AetherialRealms.LOGGER.info("Reinforced unsafe Aetherial Realms Nether portal arrival at {} with {} blocks", feet, placed);
    }

    /**
     * The style depends only on the biome at the feet. Any biome other than the four listed gets
     * the netherrack style.
     */
    private static Style styleFor(Holder<Biome> biome) {
        if (biome.is(Biomes.CRIMSON_FOREST)) {
            // Crimson roots are listed twice, so two thirds of the crimson plants chosen are
            // roots.
            return new Style(Blocks.CRIMSON_NYLIUM.defaultBlockState(), Blocks.NETHERRACK.defaultBlockState(),
                    Blocks.NETHER_WART_BLOCK.defaultBlockState(), new BlockState[] {
                            Blocks.CRIMSON_ROOTS.defaultBlockState(), Blocks.CRIMSON_ROOTS.defaultBlockState(),
                            Blocks.CRIMSON_FUNGUS.defaultBlockState()
                    }, 0.35F, Blocks.SHROOMLIGHT.defaultBlockState());
        }
        if (biome.is(Biomes.WARPED_FOREST)) {
            return new Style(Blocks.WARPED_NYLIUM.defaultBlockState(), Blocks.NETHERRACK.defaultBlockState(),
                    Blocks.WARPED_WART_BLOCK.defaultBlockState(), new BlockState[] {
                            Blocks.WARPED_ROOTS.defaultBlockState(), Blocks.NETHER_SPROUTS.defaultBlockState(),
                            Blocks.WARPED_FUNGUS.defaultBlockState()
                    }, 0.35F, Blocks.SHROOMLIGHT.defaultBlockState());
        }
        if (biome.is(Biomes.SOUL_SAND_VALLEY)) {
            return new Style(Blocks.SOUL_SOIL.defaultBlockState(), Blocks.SOUL_SOIL.defaultBlockState(),
                    Blocks.SOUL_SAND.defaultBlockState(), new BlockState[0], 0.0F,
                    Blocks.GLOWSTONE.defaultBlockState());
        }
        if (biome.is(Biomes.BASALT_DELTAS)) {
            return new Style(Blocks.BASALT.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(),
                    Blocks.MAGMA_BLOCK.defaultBlockState(), new BlockState[0], 0.0F,
                    Blocks.GLOWSTONE.defaultBlockState());
        }
        return new Style(Blocks.NETHERRACK.defaultBlockState(), Blocks.NETHERRACK.defaultBlockState(),
                Blocks.GRAVEL.defaultBlockState(), new BlockState[] {
                        Blocks.BROWN_MUSHROOM.defaultBlockState(), Blocks.RED_MUSHROOM.defaultBlockState()
                }, 0.05F, Blocks.GLOWSTONE.defaultBlockState());
    }

    /**
     * A roll below 0.015 gives quartz ore (1.5%), a roll from 0.015 to 0.023 gives gold ore
     * (0.8%), and the remaining 97.7% is netherrack.
     */
    private static BlockState bodyBlock(RandomSource random) {
        float roll = random.nextFloat();
        if (roll < 0.015F) {
            return Blocks.NETHER_QUARTZ_ORE.defaultBlockState();
        }
        if (roll < 0.023F) {
            return Blocks.NETHER_GOLD_ORE.defaultBlockState();
        }
        return Blocks.NETHERRACK.defaultBlockState();
    }

    /**
     * Fills downward only while it meets air and returns the count for the log total.
     * UPDATE_CLIENTS sends the change to clients without the neighbour updates that UPDATE_ALL
     * also triggers.
     */
    private static int hang(ServerLevel level, BlockPos start, BlockState block, int length) {
        int placed = 0;
        for (int i = 0; i < length; i++) {
            BlockPos pos = start.below(i);
            if (!level.getBlockState(pos).isAir()) {
                break;
            }
            level.setBlock(pos, block, Block.UPDATE_CLIENTS);
            placed++;
        }
        return placed;
    }

    /**
     * The surface choice also handles a null rimAccent by falling back to the surface block. An
     * empty plants array disables plants whatever plantChance is.
     */
    private record Style(BlockState surface, BlockState subsurface, BlockState rimAccent, BlockState[] plants,
                         float plantChance, BlockState hanging) {
    }
}
