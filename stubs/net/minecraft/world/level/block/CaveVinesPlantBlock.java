// Stand-in for Minecraft's CaveVinesPlantBlock (no registry serves Minecraft): the body of a cave vine, with berries.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class CaveVinesPlantBlock extends Block implements CaveVines {
    public CaveVinesPlantBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BERRIES);
    }
}
