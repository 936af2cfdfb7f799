// Stand-in for Minecraft's NoiseColumn (no registry serves Minecraft): the blocks a generator gives one x/z column.
package net.minecraft.world.level;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.BlockColumn;

public final class NoiseColumn implements BlockColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    /** Air outside the stored range. */
    @Override
    public BlockState getBlock(int y) {
        int index = y - this.minY;
        return index < 0 || index >= this.column.length ? Blocks.AIR.defaultBlockState() : this.column[index];
    }

    @Override
    public void setBlock(int y, BlockState state) {
        int index = y - this.minY;
        if (index >= 0 && index < this.column.length) this.column[index] = state;
    }
}
