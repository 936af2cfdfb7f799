// Stand-in for Minecraft's ShipwreckStructure (no registry serves Minecraft): a wrecked hull on the sea floor, or on the surface when beached.
package net.minecraft.world.level.levelgen.structure.structures;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class ShipwreckStructure extends Structure {
    public static final MapCodec<ShipwreckStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            settingsCodec(instance),
            Codec.BOOL.fieldOf("is_beached").forGetter(s -> s.isBeached)
    ).apply(instance, ShipwreckStructure::new));

    public final boolean isBeached;

    public ShipwreckStructure(StructureSettings settings, boolean isBeached) {
        super(settings);
        this.isBeached = isBeached;
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();
        int y = context.chunkGenerator().getFirstOccupiedHeight(x, z,
                isBeached ? Heightmap.Types.WORLD_SURFACE_WG : Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
        // Minecraft places its template at y 90 and settles it onto the terrain in postProcess;
        // this stub fixes the base here, two below the ocean floor unless beached.
        int bottom = isBeached ? y : y - 2;
        return Optional.of(new GenerationStub(new BlockPos(x, y, z), builder -> {
            Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(context.random());
            boolean alongZ = d == Direction.NORTH || d == Direction.SOUTH;
            int hx = alongZ ? 3 : 11;
            int hz = alongZ ? 11 : 3;
            // One plain box, 7 by 23 and 9 tall, stands in for Minecraft's randomly chosen and
            // rotated wreck template and its loot chests.
            builder.addPiece(new ShipwreckPiece(new BoundingBox(x - hx, bottom, z - hz, x + hx, bottom + 8, z + hz), d));
        }));
    }

    @Override
    public StructureType<?> type() {
        return StructureType.SHIPWRECK;
    }

    public static class ShipwreckPiece extends StructurePiece {
        public ShipwreckPiece(BoundingBox box, Direction orientation) {
            super(StructurePieceType.SHIPWRECK, 0, box);
            setOrientation(orientation);
        }

        public ShipwreckPiece(StructurePieceSerializationContext context, CompoundTag tag) {
            super(StructurePieceType.SHIPWRECK, tag);
        }

        /**
         * Saves nothing extra, unlike Minecraft's piece, which stores its template and rotation.
         */
        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pos) {
            BoundingBox b = boundingBox;
            int top = b.minY() + 3;
            fill(level, box, b.minX(), b.minY(), b.minZ(), b.maxX(), top, b.maxZ(), Blocks.OAK_PLANKS.defaultBlockState());
            fill(level, box, b.minX() + 1, b.minY() + 1, b.minZ() + 1, b.maxX() - 1, top, b.maxZ() - 1, Blocks.AIR.defaultBlockState());
            BlockPos c = b.getCenter();
            fill(level, box, c.getX(), b.minY() + 1, c.getZ(), c.getX(), b.maxY(), c.getZ(), Blocks.OAK_LOG.defaultBlockState());
        }
    }
}
