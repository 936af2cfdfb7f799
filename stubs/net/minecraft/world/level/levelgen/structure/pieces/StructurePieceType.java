// Stand-in for Minecraft's StructurePieceType (no registry serves Minecraft): rebuilds a saved piece from its tag; vanilla piece types are registered here.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.structures.NetherFortressPieces;
import net.minecraft.world.level.levelgen.structure.structures.ShipwreckStructure;

@FunctionalInterface
public interface StructurePieceType {
    StructurePieceType NETHER_FORTRESS_START = setPieceId(NetherFortressPieces.StartPiece::new, "nestart");
    StructurePieceType NETHER_FORTRESS_CROSSING = setPieceId(NetherFortressPieces.BridgeCrossing::new, "nebcr");
    StructurePieceType NETHER_FORTRESS_BRIDGE = setPieceId(NetherFortressPieces.Bridge::new, "nebs");
    StructurePieceType SHIPWRECK = setPieceId(ShipwreckStructure.ShipwreckPiece::new, "shipwreck");
    StructurePieceType JIGSAW = setPieceId(PoolElementStructurePiece::new, "jigsaw");

    StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag);

    private static StructurePieceType setPieceId(StructurePieceType type, String id) {
        return Registry.register(BuiltInRegistries.STRUCTURE_PIECE, ResourceLocation.withDefaultNamespace(id), type);
    }

    static void bootstrap() {
        // Calling this loads the interface, which registers the types above.
    }
}
