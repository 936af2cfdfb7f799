package com.galnetec.aetherialrealms.mixin;

import com.galnetec.aetherialrealms.worldgen.IslandOreHeights;

import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.PlacementContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link IslandOreHeights} choose the position of a height-range placement.
 * When it returns a position, that single position replaces vanilla's result;
 * otherwise vanilla placement runs unchanged.
 */
@Mixin(HeightRangePlacement.class)
public abstract class HeightRangePlacementMixin {

    @Inject(method = "getPositions", at = @At("HEAD"), cancellable = true)
    private void aetherialrealms$anyHeight(PlacementContext context, RandomSource random, BlockPos pos,
                                           CallbackInfoReturnable<Stream<BlockPos>> cir) {
        // Null means this placement is left to vanilla.
        BlockPos moved = IslandOreHeights.reposition(context, random, pos);
        if (moved != null) {
            // Setting a return value on this cancellable HEAD injection skips the vanilla body, so
            // exactly one position is produced.
            cir.setReturnValue(Stream.of(moved));
        }
    }
}
