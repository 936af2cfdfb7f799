// Stand-in for Minecraft's BuiltInRegistries (no registry serves Minecraft): the registries filled by code, and REGISTRY listing them.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class BuiltInRegistries {
    public static final ResourceKey<Registry<Registry<?>>> ROOT_KEY =
            ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME);
    /** Every built-in registry, under its registry key's location. */
    public static final MappedRegistry<Registry<?>> REGISTRY = new MappedRegistry<>(ROOT_KEY);

    public static final MappedRegistry<Block> BLOCK = create(Registries.BLOCK);
    public static final MappedRegistry<Fluid> FLUID = create(Registries.FLUID);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final MappedRegistry<Feature<?>> FEATURE = create(Registries.FEATURE);
    public static final MappedRegistry<StructureType<?>> STRUCTURE_TYPE = create(Registries.STRUCTURE_TYPE);
    public static final MappedRegistry<StructurePieceType> STRUCTURE_PIECE = create(Registries.STRUCTURE_PIECE);
    public static final MappedRegistry<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPE =
            create(Registries.DENSITY_FUNCTION_TYPE);

    static {
        bootstrap();
    }

    private BuiltInRegistries() {
    }

    private static <T> MappedRegistry<T> create(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        REGISTRY.register(ResourceKey.create(ROOT_KEY, key.location()), registry);
        return registry;
    }

    /** Loads the classes whose static fields fill the block, fluid and entity type registries. */
    public static void bootstrap() {
        // Only these three classes are loaded and no registry is frozen, so every registry still
        // takes entries afterwards; Minecraft's bootstrap also fills the other built-in
        // registries, then freezes and validates them.
        Blocks.bootstrap();
        Fluids.bootstrap();
        EntityType.bootstrap();
    }
}
