/*
 * Wraps the point where surface building reads the surface rule from the generator's noise
 * settings. The rule actually used is whatever ModdedBiomeSurface.rule returns when given this
 * generator and the settings' own rule.
 */
package com.galnetec.aetherialrealms.mixin;

import com.galnetec.aetherialrealms.worldgen.ModdedBiomeSurface;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hands the surface rule the generator builds its surface with to {@link ModdedBiomeSurface}.
 */
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class NoiseBasedChunkGeneratorMixin {

    // Every overload: in the game only buildSurface(ChunkAccess, WorldGenerationContext, ...) calls surfaceRule().
    @WrapOperation(method = "buildSurface*", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/levelgen/NoiseGeneratorSettings;surfaceRule()Lnet/minecraft/world/level/levelgen/SurfaceRules$RuleSource;"))
    private SurfaceRules.RuleSource aetherialrealms$moddedBiomeSurface(NoiseGeneratorSettings settings,
                                                                      Operation<SurfaceRules.RuleSource> original) {
        // original.call(settings) still fetches the settings' rule, and it is passed on as the
        // base rule. The cast goes through Object because the compiler sees this mixin class as
        // unrelated to ChunkGenerator; at run time this is the NoiseBasedChunkGenerator itself.
        return ModdedBiomeSurface.rule((ChunkGenerator) (Object) this, original.call(settings));
    }
}
