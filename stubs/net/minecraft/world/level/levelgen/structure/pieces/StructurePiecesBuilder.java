// Stand-in for Minecraft's StructurePiecesBuilder (no registry serves Minecraft): collects pieces while a structure is laid out.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePieceAccessor;

/**
 * Minecraft's builder also offers clear and moveBelowSeaLevel, which this stub lacks.
 */
public class StructurePiecesBuilder implements StructurePieceAccessor {
    private final List<StructurePiece> pieces = new ArrayList<>();

    @Override
    public void addPiece(StructurePiece piece) {
        pieces.add(piece);
    }

    @Override
    public StructurePiece findCollisionPiece(BoundingBox box) {
        return StructurePiece.findCollisionPiece(pieces, box);
    }

    public boolean isEmpty() {
        return pieces.isEmpty();
    }

    public BoundingBox getBoundingBox() {
        return build().calculateBoundingBox();
    }

    public void offsetPiecesVertically(int dy) {
        for (StructurePiece piece : pieces) {
            piece.move(0, dy, 0);
        }
    }

    public void moveInsideHeights(RandomSource random, int minY, int maxY) {
        BoundingBox box = getBoundingBox();
        int room = maxY - minY + 1 - box.getYSpan();
        offsetPiecesVertically((room > 1 ? minY + random.nextInt(room) : minY) - box.minY());
    }

    public PiecesContainer build() {
        return new PiecesContainer(pieces);
    }
}
