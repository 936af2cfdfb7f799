/*
 * Checks the start that Structure.generate has just built and replaces it with the invalid start
 * when ModdedStructureGround.shouldCancel agrees. The caller then sees no start for this structure
 * in that chunk, as if placement had failed.
 */
package com.galnetec.aetherialrealms.mixin;

import com.galnetec.aetherialrealms.worldgen.ModdedStructureGround;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link ModdedStructureGround} drop a structure start that stands mostly over the void.
 */
@Mixin(Structure.class)
public abstract class StructureMixin {

    /**
     * Injecting at RETURN lets the game's own placement run unchanged, and only its finished
     * result is judged. cancellable is what allows setReturnValue below.
     */
    @Inject(method = "generate", at = @At("RETURN"), cancellable = true)
    private void aetherialrealms$needsGround(RegistryAccess access, ChunkGenerator generator, BiomeSource biomeSource,
                                            RandomState randomState, StructureTemplateManager templates, long seed,
                                            ChunkPos chunkPos, int references, LevelHeightAccessor heightAccessor,
                                            Predicate<Holder<Biome>> validBiome,
                                            CallbackInfoReturnable<StructureStart> cir) {
        // The start the game produced; it may already be the invalid start.
        StructureStart start = cir.getReturnValue();
        // isValid is tested first, so starts the game already rejected skip the ground check. Only
        // a real start reaches shouldCancel, along with the structure, registry access, generator
        // and seed.
        if (start.isValid() && ModdedStructureGround.shouldCancel((Structure) (Object) this, access, generator, seed, start)) {
            // Swapping in INVALID_START rather than dropping the start leaves a value the caller
            // can test with isValid like any failed placement.
            cir.setReturnValue(StructureStart.INVALID_START);
        }
    }
}
