// Stand-in for Minecraft's StructurePieceAccessor (no registry serves Minecraft): where pieces are collected while a structure is laid out.
package net.minecraft.world.level.levelgen.structure;

public interface StructurePieceAccessor {
    void addPiece(StructurePiece piece);

    StructurePiece findCollisionPiece(BoundingBox box);
}
