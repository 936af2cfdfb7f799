// Stand-in for Minecraft's FlowingFluid (no registry serves Minecraft): one half of a source/flowing fluid pair (water, lava).
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final boolean source;
    private final Supplier<FlowingFluid> sourceFluid;
    private final Supplier<FlowingFluid> flowingFluid;
    private final Supplier<Block> block;

    public FlowingFluid(boolean source, Supplier<FlowingFluid> sourceFluid, Supplier<FlowingFluid> flowingFluid,
                        Supplier<Block> block) {
        this.source = source;
        this.sourceFluid = sourceFluid;
        this.flowingFluid = flowingFluid;
        this.block = block;
    }

    public Fluid getSource() {
        return sourceFluid.get();
    }

    public Fluid getFlowing() {
        return flowingFluid.get();
    }

    public FluidState getSource(boolean falling) {
        return new FluidState(sourceFluid.get(), 8, falling);
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return new FluidState(flowingFluid.get(), amount, falling);
    }

    @Override
    public FluidState defaultFluidState() {
        return source ? getSource(false) : getFlowing(8, false);
    }

    @Override
    public boolean isSource(FluidState state) {
        return source;
    }

    /** The liquid block standing for this state: level 0 for a source, 8 when falling, 8 - amount otherwise. */
    @Override
    public BlockState createLegacyBlock(FluidState state) {
        // Minecraft adds 8 to 8 - amount for a falling flowing state, giving levels 8 to 15; this
        // stub gives 8 to every falling one.
        int level = state.isSource() ? 0 : state.isFalling() ? 8 : 8 - state.getAmount();
        return block.get().defaultBlockState().setValue(LiquidBlock.LEVEL, level);
    }
}
