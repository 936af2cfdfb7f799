// Stand-in for Minecraft's NetherFortressStructure (no registry serves Minecraft): a bridge fortress grown from block (2, 2) of the chunk.
package net.minecraft.world.level.levelgen.structure.structures;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class NetherFortressStructure extends Structure {
    public static final MapCodec<NetherFortressStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            settingsCodec(instance)).apply(instance, NetherFortressStructure::new));

    public NetherFortressStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        // The generation point here is block (2, 2) of the chunk, while Minecraft uses the chunk's
        // minimum corner; its start piece also sits at (2, 2).
        return Optional.of(new GenerationStub(new BlockPos(chunk.getBlockX(2), 64, chunk.getBlockZ(2)), builder -> {
            RandomSource random = context.random();
            NetherFortressPieces.StartPiece start = new NetherFortressPieces.StartPiece(random, chunk.getBlockX(2), chunk.getBlockZ(2));
            builder.addPiece(start);
            start.addChildren(start, builder, random);
            List<StructurePiece> pending = start.pendingChildren;
            while (!pending.isEmpty()) {
                pending.remove(random.nextInt(pending.size())).addChildren(start, builder, random);
            }
            builder.moveInsideHeights(random, 48, 70);
        }));
    }

    @Override
    public StructureType<?> type() {
        return StructureType.FORTRESS;
    }
}
