// Stand-in for Minecraft's StructureType (no registry serves Minecraft): names a structure codec in the structure type registry; vanilla types are registered here.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.structures.NetherFortressStructure;
import net.minecraft.world.level.levelgen.structure.structures.ShipwreckStructure;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    StructureType<NetherFortressStructure> FORTRESS = register("fortress", () -> NetherFortressStructure.CODEC);
    StructureType<JigsawStructure> JIGSAW = register("jigsaw", () -> JigsawStructure.CODEC);
    StructureType<ShipwreckStructure> SHIPWRECK = register("shipwreck", () -> ShipwreckStructure.CODEC);

    MapCodec<S> codec();

    private static <S extends Structure> StructureType<S> register(String name, StructureType<S> type) {
        return Registry.register(BuiltInRegistries.STRUCTURE_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }

    static void bootstrap() {
        // Calling this loads the interface, which registers the types above.
    }
}
