package com.galnetec.aetherialrealms.mixin;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.BlockColumn;
import net.minecraft.world.level.levelgen.SurfaceSystem;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses the eroded-badlands pillar extension in worlds with a sea level
 * below 32, for columns whose surface is at the bottom of the world or below
 * y=56, so no pillars are built over open sky.
 */
@Mixin(SurfaceSystem.class)
public abstract class SurfaceSystemMixin {

    /**
     * Shadowed from SurfaceSystem; only its low values trigger the suppression below.
     */
    @Shadow @Final private int seaLevel;

    @Inject(method = "erodedBadlandsExtension", at = @At("HEAD"), cancellable = true)
    private void aetherialrealms$noPillarsOverOpenSky(BlockColumn column, int x, int z, int height,
                                                      LevelHeightAccessor level, CallbackInfo ci) {
        // Both conditions must hold: a sea level under 32, and a surface at most one block above
        // the world bottom or below y=56.
        if (this.seaLevel < 32
                && (height <= level.getMinBuildHeight() + 1 || height < 56)) {
            ci.cancel();
        }
    }
}
