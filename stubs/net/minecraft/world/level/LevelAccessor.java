// Stand-in for Minecraft's LevelAccessor (no registry serves Minecraft): a level that can be read, written and ticked.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public interface LevelAccessor extends LevelReader, LevelWriter {
    /** Queues a fluid update at the position after {@code delay} ticks. */
    void scheduleTick(BlockPos pos, Fluid fluid, int delay);

    /** Queues a block update at the position after {@code delay} ticks. */
    void scheduleTick(BlockPos pos, Block block, int delay);
}
