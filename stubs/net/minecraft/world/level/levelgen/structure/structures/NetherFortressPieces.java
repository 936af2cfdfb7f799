// Stand-in for Minecraft's NetherFortressPieces (no registry serves Minecraft): nether-brick bridges grown from a start crossing.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePieceAccessor;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Minecraft picks fortress pieces by weight from many bridge and castle kinds and closes branches
 * with end fillers; this stub has only the start, crossing and bridge kinds below.
 */
public class NetherFortressPieces {
    private static final int MAX_REACH = 112;
    private static final int MAX_DEPTH = 30;
    private static final int HEIGHT = 10;
    private static final int DECK = 4;
    private static final int LANE = 5;
    private static final int CROSSING = 19;

    static void generateAndAddPiece(StartPiece start, StructurePieceAccessor pieces, RandomSource random,
                                    int x, int y, int z, Direction direction, int depth) {
        BoundingBox s = start.getBoundingBox();
        boolean grow = Math.abs(x - s.minX()) <= MAX_REACH && Math.abs(z - s.minZ()) <= MAX_REACH && depth <= MAX_DEPTH;
        NetherBridgePiece piece = null;
        // While in reach and depth, a crossing is tried one time in four, then a 19-long bridge,
        // then an 8-long one; out of reach only the 8-long bridge is tried, and when all collide
        // nothing is added.
        if (grow && random.nextInt(4) == 0) {
            BoundingBox box = BoundingBox.orientBox(x, y, z, -(CROSSING - LANE) / 2, 0, 0, CROSSING, HEIGHT, CROSSING, direction);
            piece = pieces.findCollisionPiece(box) == null ? new BridgeCrossing(StructurePieceType.NETHER_FORTRESS_CROSSING, depth, box, direction) : null;
        }
        for (int length : grow ? new int[] {19, 8} : new int[] {8}) {
            BoundingBox box = BoundingBox.orientBox(x, y, z, 0, 0, 0, LANE, HEIGHT, length, direction);
            if (piece == null && pieces.findCollisionPiece(box) == null) {
                piece = new Bridge(depth, box, direction);
            }
        }
        if (piece != null) {
            pieces.addPiece(piece);
            start.pendingChildren.add(piece);
        }
    }

    abstract static class NetherBridgePiece extends StructurePiece {
        protected NetherBridgePiece(StructurePieceType type, int genDepth, BoundingBox box, Direction orientation) {
            super(type, genDepth, box);
            setOrientation(orientation);
        }

        protected NetherBridgePiece(StructurePieceType type, CompoundTag tag) {
            super(type, tag);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        }

        protected void generateChild(StartPiece start, StructurePieceAccessor pieces, RandomSource random, Direction d) {
            BoundingBox b = boundingBox;
            int laneX = b.minX() + (b.getXSpan() - LANE) / 2;
            int laneZ = b.minZ() + (b.getZSpan() - LANE) / 2;
            switch (d) {
                case NORTH -> generateAndAddPiece(start, pieces, random, laneX, b.minY(), b.minZ() - 1, d, genDepth + 1);
                case SOUTH -> generateAndAddPiece(start, pieces, random, laneX, b.minY(), b.maxZ() + 1, d, genDepth + 1);
                case WEST -> generateAndAddPiece(start, pieces, random, b.minX() - 1, b.minY(), laneZ, d, genDepth + 1);
                default -> generateAndAddPiece(start, pieces, random, b.maxX() + 1, b.minY(), laneZ, d, genDepth + 1);
            }
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
            // Drawing is much plainer than Minecraft's: air above the deck, a solid brick deck
            // four blocks up, and a brick pillar under each corner down to the first non-air
            // block, with no fences or stairs.
            BoundingBox b = boundingBox;
            int deck = b.minY() + DECK;
            fill(level, box, b.minX(), deck + 1, b.minZ(), b.maxX(), b.maxY(), b.maxZ(), Blocks.AIR.defaultBlockState());
            fill(level, box, b.minX(), deck, b.minZ(), b.maxX(), deck, b.maxZ(), Blocks.NETHER_BRICKS.defaultBlockState());
            for (int x : new int[] {b.minX(), b.maxX()}) {
                for (int z : new int[] {b.minZ(), b.maxZ()}) {
                    int bottom = deck - 1;
                    while (bottom > level.getMinBuildHeight() && level.getBlockState(new BlockPos(x, bottom - 1, z)).isAir()) {
                        bottom--;
                    }
                    fill(level, box, x, bottom, z, x, deck - 1, z, Blocks.NETHER_BRICKS.defaultBlockState());
                }
            }
        }
    }

    public static class BridgeCrossing extends NetherBridgePiece {
        protected BridgeCrossing(StructurePieceType type, int genDepth, BoundingBox box, Direction orientation) {
            super(type, genDepth, box, orientation);
        }

        public BridgeCrossing(StructurePieceSerializationContext context, CompoundTag tag) {
            super(StructurePieceType.NETHER_FORTRESS_CROSSING, tag);
        }

        protected BridgeCrossing(StructurePieceType type, CompoundTag tag) {
            super(type, tag);
        }

        @Override
        public void addChildren(StructurePiece start, StructurePieceAccessor pieces, RandomSource random) {
            Direction o = getOrientation();
            generateChild((StartPiece) start, pieces, random, o);
            generateChild((StartPiece) start, pieces, random, o.getCounterClockWise());
            generateChild((StartPiece) start, pieces, random, o.getClockWise());
        }
    }

    public static class StartPiece extends BridgeCrossing {
        public List<StructurePiece> pendingChildren = new ArrayList<>();

        public StartPiece(RandomSource random, int x, int z) {
            super(StructurePieceType.NETHER_FORTRESS_START, 0, new BoundingBox(x, 64, z, x + CROSSING - 1, 64 + HEIGHT - 1, z + CROSSING - 1),
                    Direction.Plane.HORIZONTAL.getRandomDirection(random));
        }

        public StartPiece(StructurePieceSerializationContext context, CompoundTag tag) {
            super(StructurePieceType.NETHER_FORTRESS_START, tag);
        }
    }

    public static class Bridge extends NetherBridgePiece {
        public Bridge(int genDepth, BoundingBox box, Direction orientation) {
            super(StructurePieceType.NETHER_FORTRESS_BRIDGE, genDepth, box, orientation);
        }

        public Bridge(StructurePieceSerializationContext context, CompoundTag tag) {
            super(StructurePieceType.NETHER_FORTRESS_BRIDGE, tag);
        }

        @Override
        public void addChildren(StructurePiece start, StructurePieceAccessor pieces, RandomSource random) {
            if (Math.max(boundingBox.getXSpan(), boundingBox.getZSpan()) > 8) {
                generateChild((StartPiece) start, pieces, random, getOrientation());
            }
        }
    }
}
