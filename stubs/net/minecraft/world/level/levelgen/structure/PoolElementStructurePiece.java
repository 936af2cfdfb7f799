// Stand-in for Minecraft's PoolElementStructurePiece (no registry serves Minecraft): one jigsaw building as a plain room.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class PoolElementStructurePiece extends StructurePiece {
    private final ResourceLocation pool;

    public PoolElementStructurePiece(ResourceLocation pool, int genDepth, BoundingBox box) {
        super(StructurePieceType.JIGSAW, genDepth, box);
        this.pool = pool;
    }

    public PoolElementStructurePiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(StructurePieceType.JIGSAW, tag);
        this.pool = ResourceLocation.parse(tag.getString("pool"));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putString("pool", pool.toString());
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
        // Minecraft's PoolElementStructurePiece places its pool element's structure template with
        // rotation and junctions; this stub builds a hollow box, and its wall and floor blocks
        // depend on the pool path.
        String path = pool.getPath();
        Block wall = path.contains("bastion") ? Blocks.BLACKSTONE : path.contains("trial") ? Blocks.TUFF : Blocks.OAK_PLANKS;
        Block floor = path.contains("bastion") ? Blocks.BASALT : path.contains("trial") ? Blocks.DEEPSLATE : Blocks.COBBLESTONE;
        BoundingBox b = boundingBox;
        fill(level, box, b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ(), wall.defaultBlockState());
        fill(level, box, b.minX() + 1, b.minY() + 1, b.minZ() + 1, b.maxX() - 1, b.maxY() - 1, b.maxZ() - 1, Blocks.AIR.defaultBlockState());
        fill(level, box, b.minX(), b.minY(), b.minZ(), b.maxX(), b.minY(), b.maxZ(), floor.defaultBlockState());
    }
}
