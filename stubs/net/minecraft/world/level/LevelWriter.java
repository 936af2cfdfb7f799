// Stand-in for Minecraft's LevelWriter (no registry serves Minecraft): writes blocks by position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelWriter {
    /** Stores the state; the flags (Block.UPDATE_*) only steer updates, which the stand-in does not simulate. */
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    default boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return setBlock(pos, state, flags);
    }
}
