// Stand-in for Minecraft's StructurePiece (no registry serves Minecraft): one part of a structure with its box, saved to a tag and placed block by block.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    static {
        StructurePieceType.bootstrap();
    }

    private final StructurePieceType type;
    protected BoundingBox boundingBox;
    protected int genDepth;
    private Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this.type = type;
        this.genDepth = tag.getInt("GD");
        int[] b = tag.getIntArray("BB");
        this.boundingBox = new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]);
        this.orientation = tag.getInt("O") < 0 ? null : Direction.from2DDataValue(tag.getInt("O"));
    }

    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.STRUCTURE_PIECE.getKey(type)));
        BoundingBox b = boundingBox;
        tag.putIntArray("BB", new int[] {b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()});
        tag.putInt("O", orientation == null ? -1 : orientation.get2DDataValue());
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public void addChildren(StructurePiece start, StructurePieceAccessor pieces, RandomSource random) {
    }

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                     RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos);

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public Direction getOrientation() {
        return orientation;
    }

    /**
     * Only the direction is stored here; Minecraft's StructurePiece.setOrientation also derives
     * the piece's mirror and rotation from it.
     */
    public void setOrientation(Direction orientation) {
        this.orientation = orientation;
    }

    public void move(int dx, int dy, int dz) {
        boundingBox.move(dx, dy, dz);
    }

    public static StructurePiece findCollisionPiece(List<StructurePiece> pieces, BoundingBox box) {
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().intersects(box)) {
                return piece;
            }
        }
        return null;
    }

    protected void fill(WorldGenLevel level, BoundingBox chunkBox, int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Math.max(x0, chunkBox.minX()); x <= Math.min(x1, chunkBox.maxX()); x++) {
            for (int z = Math.max(z0, chunkBox.minZ()); z <= Math.min(z1, chunkBox.maxZ()); z++) {
                for (int y = Math.max(y0, chunkBox.minY()); y <= Math.min(y1, chunkBox.maxY()); y++) {
                    level.setBlock(pos.set(x, y, z), state, 2);
                }
            }
        }
    }
}
