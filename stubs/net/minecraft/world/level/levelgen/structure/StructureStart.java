// Stand-in for Minecraft's StructureStart (no registry serves Minecraft): one generated structure: its pieces and their box.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), new PiecesContainer(List.of()));

    private final PiecesContainer pieces;

    /**
     * Structure and chunkPos are dropped here, unlike Minecraft's start, which keeps both.
     */
    public StructureStart(Structure structure, ChunkPos chunkPos, PiecesContainer pieces) {
        this.pieces = pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public BoundingBox getBoundingBox() {
        return pieces.calculateBoundingBox();
    }

    public List<StructurePiece> getPieces() {
        return pieces.pieces();
    }

    /**
     * After placing pieces, Minecraft also calls the structure's afterPlace; this stub places the
     * pieces only.
     */
    public void placeInChunk(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random,
                             BoundingBox chunkBox, ChunkPos chunk) {
        if (!isValid()) {
            return;
        }
        BoundingBox first = getPieces().get(0).getBoundingBox();
        BlockPos ground = new BlockPos(first.getCenter().getX(), first.minY(), first.getCenter().getZ());
        for (StructurePiece piece : getPieces()) {
            if (piece.getBoundingBox().intersects(chunkBox)) {
                piece.postProcess(level, manager, generator, random, chunkBox, chunk, ground);
            }
        }
    }
}
