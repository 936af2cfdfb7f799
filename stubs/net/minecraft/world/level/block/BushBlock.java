// Stand-in for Minecraft's BushBlock (no registry serves Minecraft): a small plant that survives only on the ground it may grow on.
package net.minecraft.world.level.block;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class BushBlock extends Block {
    private final Predicate<BlockState> ground;

    public BushBlock(Properties properties, Predicate<BlockState> ground) {
        super(properties);
        this.ground = ground;
    }

    protected boolean mayPlaceOn(BlockState state, LevelReader level, BlockPos pos) {
        return ground.test(state) || (this == Blocks.BROWN_MUSHROOM || this == Blocks.RED_MUSHROOM)
                && state.isFaceSturdy(level, pos, Direction.UP);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return mayPlaceOn(level.getBlockState(below), level, below);
    }
}
