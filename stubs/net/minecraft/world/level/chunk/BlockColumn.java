// Stand-in for Minecraft's BlockColumn (no registry serves Minecraft): a column of block states read and written by Y.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.state.BlockState;

public interface BlockColumn {
    BlockState getBlock(int y);

    void setBlock(int y, BlockState state);
}
