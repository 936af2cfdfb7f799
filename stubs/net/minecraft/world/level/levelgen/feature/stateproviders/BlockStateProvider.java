// Stand-in for Minecraft's BlockStateProvider (no registry serves Minecraft): the block a feature places (simple_state_provider).
package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockStateProvider {
    /**
     * Only simple_state_provider is known here; Minecraft dispatches over a registry of provider
     * types, weighted_state_provider among them.
     */
    public static final Codec<BlockStateProvider> CODEC = Codec.STRING.dispatch("type", p -> "minecraft:simple_state_provider",
            type -> type.equals("minecraft:simple_state_provider") || type.equals("simple_state_provider")
                    ? BlockState.CODEC.fieldOf("state").xmap(BlockStateProvider::simple, p -> p.getState(null, BlockPos.ZERO)) : null);

    public static BlockStateProvider simple(Block block) {
        return simple(block.defaultBlockState());
    }

    public static BlockStateProvider simple(BlockState state) {
        return new BlockStateProvider() {
            @Override
            public BlockState getState(RandomSource random, BlockPos pos) {
                return state;
            }
        };
    }

    public abstract BlockState getState(RandomSource random, BlockPos pos);
}
