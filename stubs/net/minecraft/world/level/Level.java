// Stand-in for Minecraft's Level (no registry serves Minecraft): a dimension that really stores its blocks (air where nothing was written or generated).
package net.minecraft.world.level;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int height;
    private final int logicalHeight;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Set<Long> writtenColumns = ConcurrentHashMap.newKeySet();
    private final List<ScheduledTick> scheduledTicks = Collections.synchronizedList(new ArrayList<>());
    private final WorldBorder worldBorder = new WorldBorder();

    protected Level(ResourceKey<Level> dimension, Holder<DimensionType> dimensionType) {
        this.dimension = dimension;
        DimensionType type = dimensionType.value();
        this.minBuildHeight = type.minY();
        this.height = type.height();
        this.logicalHeight = type.logicalHeight();
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public int getLogicalHeight() {
        return logicalHeight;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return Blocks.VOID_AIR.defaultBlockState();
        }
        BlockState stored = blocks.get(pos);
        return stored != null ? stored : generatedState(pos.getX(), pos.getY(), pos.getZ());
    }

    /** The block at a position nothing was written to; air unless a generator backs the level. */
    protected BlockState generatedState(int x, int y, int z) {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockState old = getBlockState(pos);
        blocks.put(pos.immutable(), state);
        writtenColumns.add(columnKey(pos.getX(), pos.getZ()));
        return old != state;
    }

    /** Whether any block of the column was written (then heights are read from the blocks, not the generator). */
    public boolean isColumnWritten(int x, int z) {
        return writtenColumns.contains(columnKey(x, z));
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        if (!isColumnWritten(x, z)) {
            return generatedHeight(type, x, z);
        }
        return scanHeight(type, x, z);
    }

    /** The height of a column nothing was written to; read from the blocks unless a generator backs the level. */
    protected int generatedHeight(Heightmap.Types type, int x, int z) {
        return scanHeight(type, x, z);
    }

    private int scanHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (counts(type, getBlockState(pos.set(x, y, z)))) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    /** Which blocks a heightmap type stands on. */
    public static boolean counts(Heightmap.Types type, BlockState state) {
        return type.isOpaque().test(state);
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), fluid, delay));
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, delay));
    }

    /** Every tick scheduled so far; the stand-in does not run them. */
    public List<ScheduledTick> getScheduledTicks() {
        synchronized (scheduledTicks) {
            return List.copyOf(scheduledTicks);
        }
    }

    private static long columnKey(int x, int z) {
        return ChunkPos.asLong(x, z);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }

    /** A queued update: the position, the fluid or block it is for, and its delay in ticks. */
    public record ScheduledTick(BlockPos pos, Object type, int delay) {
    }
}
