package com.galnetec.aetherialrealms.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelWriter;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The under-side of the islands.
 *
 * <p>Where island rock hangs over open air, this pass decorates the overhang with
 * pointed dripstone, cave vines, glow lichen, the odd amethyst cluster and a rare spore
 * blossom. Rock walls beside open air get an occasional line of vines.
 */
public final class IslandUndersideFeature extends Feature<NoneFeatureConfiguration> {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(BuiltInRegistries.FEATURE, "aetherialrealms");

    public static final DeferredHolder<Feature<?>, IslandUndersideFeature> ISLAND_UNDERSIDE =
            FEATURES.register("island_underside", IslandUndersideFeature::new);

    // How many blocks of air have to be below a spot for it to count as open.
    private static final int OPEN_BELOW = 12;

    public IslandUndersideFeature() {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!IslandSurfaceStructure.isArchipelago(context.chunkGenerator())) {
            return false;
        }
        if (!AetherialWorldSettings.active().undersideDecor) return false;

        WorldGenLevel level = context.level();
        RandomSource r = context.random();
        BlockPos origin = context.origin();
        // Rounds the origin down to its chunk corner, so the whole 16×16 chunk is scanned wherever
        // the origin falls. The mask also works for negatives: -5 & ~15 is -16.
        int x0 = origin.getX() & ~15, z0 = origin.getZ() & ~15;
        // The bottom layer is never scanned, and openBelow treats anything below minY as open air.
        int minY = level.getMinBuildHeight() + 1;

        boolean placed = false;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx, z = z0 + dz;
                int top = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);

                // Scanning down the column: air directly below rock, with open air
                // beneath it, is an under-side.
                boolean aboveIsRock = false;
                // Scans top-down so aboveIsRock always describes the block at y + 1. The heightmap
                // top is the first air above the surface, so the first read starts with
                // aboveIsRock false.
                for (int y = top; y >= minY; y--) {
                    m.set(x, y, z);
                    BlockState s = level.getBlockState(m);
                    if (s.isAir()) {
                        if (aboveIsRock && openBelow(level, x, y, z, minY)) {
                            // A fresh BlockPos is passed because m is reused on the next step.
                            // Blocks placed below y are read later in this scan; they are not
                            // rock, so they start no new under-side.
                            placed |= decorateUnderside(level, r, new BlockPos(x, y, z));
                        } else if (r.nextFloat() < 0.03f) {
                            // no open ceiling here; cliffVine looks for rock beside it.
                            placed |= cliffVine(level, r, new BlockPos(x, y, z), top);
                        }
                        // Any air breaks the run, so only the air directly under rock counts as an
                        // under-side.
                        aboveIsRock = false;
                    } else {
                        // Non-rock blocks such as leaves, logs or placed dripstone clear the flag.
                        aboveIsRock = isRock(s);
                    }
                }
            }
        }
        return placed;
    }

    // Blocks that count as the island's rock.
    private static boolean isRock(BlockState s) {
        return s.is(BlockTags.BASE_STONE_OVERWORLD)
                || s.is(BlockTags.DIRT)
                || s.is(Blocks.DRIPSTONE_BLOCK)
                || s.is(BlockTags.COAL_ORES)
                || s.is(BlockTags.IRON_ORES)
                || s.is(BlockTags.COPPER_ORES);
    }

    // Air all the way down OPEN_BELOW blocks (or to the bottom of the world), so that a
    // pocket one block below a roof does not get a stalactite either.
    private static boolean openBelow(WorldGenLevel level, int x, int y, int z, int minY) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The caller has already seen y itself as air, so with k from 1 to 11 this asks for 12 air
        // blocks in a row, y through y - 11.
        for (int k = 1; k < OPEN_BELOW; k++) {
            if (y - k < minY) return true; // reached the bottom of the world
            if (!level.getBlockState(m.set(x, y - k, z)).isAir()) return false;
        }
        return true;
    }

    private boolean decorateUnderside(WorldGenLevel level, RandomSource r, BlockPos air) {
        // One roll with back-to-back bands: stalactite 2.2%, vines 3%, lichen 5.5%, amethyst 0.6%,
        // blossom 0.3%. About 88.4% of under-sides get nothing. A failed stalactite or vine
        // returns false without trying the other bands.
        float roll = r.nextFloat();
        if (roll < 0.022f) return stalactite(level, r, air);
        roll -= 0.022f;
        if (roll < 0.030f) return glowVine(level, r, air);     // cave vines, some with berries
        roll -= 0.030f;
        if (roll < 0.055f) {                                   // patch of lichen
            BlockState lichen = Blocks.GLOW_LICHEN.defaultBlockState()
                    .setValue(MultifaceBlock.getFaceProperty(Direction.UP), true);
            setBlock(level, air, lichen);
            return true;
        }
        roll -= 0.055f;
        if (roll < 0.006f) {                                   // a stray amethyst growth
            // Amethyst block above, cluster hanging below it.
            setBlock(level, air.above(), Blocks.AMETHYST_BLOCK.defaultBlockState());
            setBlock(level, air, Blocks.AMETHYST_CLUSTER.defaultBlockState()
                    .setValue(AmethystClusterBlock.FACING, Direction.DOWN));
            return true;
        }
        roll -= 0.006f;
        if (roll < 0.003f) {                                   // very rare
            setBlock(level, air, Blocks.SPORE_BLOSSOM.defaultBlockState());
            return true;
        }
        return false;
    }

    // A hanging column of pointed dripstone, 1 to 6 blocks long, tapering to a tip.
    private boolean stalactite(WorldGenLevel level, RandomSource r, BlockPos air) {
        // 1 + (0..2) gives 1 to 3. In 40% of cases another 0..3 is added, so the column is at most
        // 6 long.
        int length = 1 + r.nextInt(3) + (r.nextFloat() < 0.4f ? r.nextInt(4) : 0);
        // Only as long as the free air below.
        int free = 0;
        while (free < length && level.getBlockState(air.below(free)).isAir()) free++;
        length = Math.min(length, free);
        if (length <= 0) return false;

        // Seat the column in a dripstone block.
        setBlock(level, air.above(), Blocks.DRIPSTONE_BLOCK.defaultBlockState());
        for (int i = 0; i < length; i++) {
            // Tip and frustum are checked before base, so short columns have no base. Length 4
            // gives BASE, MIDDLE, FRUSTUM, TIP; length 2 gives FRUSTUM, TIP; length 1 gives TIP.
            int fromTip = (length - 1) - i; // 0 at the point
            DripstoneThickness thickness = fromTip == 0 ? DripstoneThickness.TIP
                    : fromTip == 1 ? DripstoneThickness.FRUSTUM
                    : i == 0 ? DripstoneThickness.BASE : DripstoneThickness.MIDDLE;
            setBlock(level, air.below(i), Blocks.POINTED_DRIPSTONE.defaultBlockState()
                    .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.DOWN)
                    .setValue(PointedDripstoneBlock.THICKNESS, thickness));
        }
        return true;
    }

    // Cave vines hanging from the overhang, with the head block at the bottom.
    private boolean glowVine(WorldGenLevel level, RandomSource r, BlockPos air) {
        // 2 to 10 blocks, cut short by the free air below.
        int length = 2 + r.nextInt(9);
        int free = 0;
        while (free < length && level.getBlockState(air.below(free)).isAir()) free++;
        length = Math.min(length, free);
        if (length <= 0) return false;

        for (int i = 0; i < length; i++) {
            // Berries are rolled separately for every block, the head included.
            boolean berries = r.nextFloat() < 0.35f;
            // AGE 25 is the maximum for the head block, so the vine stops growing.
            BlockState s = (i == length - 1)
                    ? Blocks.CAVE_VINES.defaultBlockState()
                    .setValue(GrowingPlantHeadBlock.AGE, 25)
                    : Blocks.CAVE_VINES_PLANT.defaultBlockState();
            setBlock(level, air.below(i), s.setValue(CaveVines.BERRIES, berries));
        }
        return true;
    }

    // Hangs a line of vines on a rock wall beside this air block.
    private boolean cliffVine(WorldGenLevel level, RandomSource r, BlockPos air, int top) {
        // Only the first side with a sturdy rock face is used. If that side fails the outside
        // test, the other sides are not tried.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos wall = air.relative(side);
            BlockState w = level.getBlockState(wall);
            if (!isRock(w) || !w.isFaceSturdy(level, wall, side.getOpposite())) continue;
            // Only on the outside: at or above the surface, or with open air below.
            boolean outside = air.getY() >= level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, air.getX(), air.getZ())
                    || openBelow(level, air.getX(), air.getY(), air.getZ(), level.getMinBuildHeight() + 1);
            if (!outside) return false;

            // The vine faces the side where the wall is.
            BlockState vine = Blocks.VINE.defaultBlockState()
                    .setValue(VineBlock.getPropertyForFace(side), true);
            // 2 to 8 blocks, stopping at the first non-air block.
            int length = 2 + r.nextInt(7);
            for (int i = 0; i < length; i++) {
                BlockPos p = air.below(i);
                if (!level.getBlockState(p).isAir()) break;
                setBlock(level, p, vine);
            }
            return true;
        }
        return false;
    }

    /**
     * Every placement in this feature goes through here with flag 2. Supports and neighbours are
     * therefore not rechecked as blocks are placed.
     */
    @Override
    protected void setBlock(LevelWriter level, BlockPos pos, BlockState state) {
        // No neighbour updates.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }
}
