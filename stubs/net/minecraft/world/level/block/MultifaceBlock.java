// Stand-in for Minecraft's MultifaceBlock (no registry serves Minecraft): a block that covers some of the six faces around it (glow lichen).
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class MultifaceBlock extends Block {
    private static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = new EnumMap<>(Map.of(
            Direction.UP, BlockStateProperties.UP, Direction.DOWN, BlockStateProperties.DOWN,
            Direction.NORTH, BlockStateProperties.NORTH, Direction.EAST, BlockStateProperties.EAST,
            Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST));

    public MultifaceBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction direction : Direction.values()) {
            builder.add(getFaceProperty(direction));
        }
        // Minecraft's MultifaceBlock adds only face properties, leaving the waterlogged flag to
        // subclasses such as glow lichen; here every multiface block gets it.
        builder.add(BlockStateProperties.WATERLOGGED);
    }

    public static BooleanProperty getFaceProperty(Direction face) {
        return PROPERTY_BY_DIRECTION.get(face);
    }
}
