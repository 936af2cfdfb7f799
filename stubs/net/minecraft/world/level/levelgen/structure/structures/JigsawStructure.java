// Stand-in for Minecraft's JigsawStructure (no registry serves Minecraft): villages, bastions, trial chambers as plain branching buildings.
package net.minecraft.world.level.levelgen.structure.structures;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasBinding;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

public final class JigsawStructure extends Structure {
    public static final MapCodec<JigsawStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            settingsCodec(instance),
            StructureTemplatePool.CODEC.fieldOf("start_pool").forGetter(s -> s.startPool),
            ResourceLocation.CODEC.optionalFieldOf("start_jigsaw_name").forGetter(s -> s.startJigsawName),
            Codec.intRange(0, 20).fieldOf("size").forGetter(s -> s.maxDepth),
            HeightProvider.CODEC.fieldOf("start_height").forGetter(s -> s.startHeight),
            Codec.BOOL.optionalFieldOf("use_expansion_hack", false).forGetter(s -> s.useExpansionHack),
            Heightmap.Types.CODEC.optionalFieldOf("project_start_to_heightmap").forGetter(s -> s.projectStartToHeightmap),
            Codec.intRange(1, 128).fieldOf("max_distance_from_center").forGetter(s -> s.maxDistanceFromCenter),
            PoolAliasBinding.CODEC.listOf().optionalFieldOf("pool_aliases", List.of()).forGetter(s -> s.poolAliases),
            DimensionPadding.CODEC.optionalFieldOf("dimension_padding", DimensionPadding.ZERO).forGetter(s -> s.dimensionPadding),
            LiquidSettings.CODEC.optionalFieldOf("liquid_settings", LiquidSettings.APPLY_WATERLOGGING).forGetter(s -> s.liquidSettings)
    ).apply(instance, JigsawStructure::new));

    // The mod reads these by reflection, by name.
    private final Holder<StructureTemplatePool> startPool;
    private final Optional<ResourceLocation> startJigsawName;
    private final int maxDepth;
    private final HeightProvider startHeight;
    private final boolean useExpansionHack;
    private final Optional<Heightmap.Types> projectStartToHeightmap;
    private final int maxDistanceFromCenter;
    private final List<PoolAliasBinding> poolAliases;
    private final DimensionPadding dimensionPadding;
    private final LiquidSettings liquidSettings;

    public JigsawStructure(StructureSettings settings, Holder<StructureTemplatePool> startPool, Optional<ResourceLocation> startJigsawName,
                           int maxDepth, HeightProvider startHeight, boolean useExpansionHack,
                           Optional<Heightmap.Types> projectStartToHeightmap, int maxDistanceFromCenter,
                           List<PoolAliasBinding> poolAliases, DimensionPadding dimensionPadding, LiquidSettings liquidSettings) {
        super(settings);
        this.startPool = startPool;
        this.startJigsawName = startJigsawName;
        this.maxDepth = maxDepth;
        this.startHeight = startHeight;
        this.useExpansionHack = useExpansionHack;
        this.projectStartToHeightmap = projectStartToHeightmap;
        this.maxDistanceFromCenter = maxDistanceFromCenter;
        this.poolAliases = poolAliases;
        this.dimensionPadding = dimensionPadding;
        this.liquidSettings = liquidSettings;
    }

    /**
     * Unlike Minecraft, which joins templates from the start pool at their jigsaw blocks, this
     * stub grows plain boxes ring by ring, and start_jigsaw_name, use_expansion_hack, pool_aliases
     * and liquid_settings go unused.
     */
    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        RandomSource random = context.random();
        int x = context.chunkPos().getMinBlockX();
        int z = context.chunkPos().getMinBlockZ();
        int y = startHeight.sample(random, new WorldGenerationContext(context.chunkGenerator(), context.heightAccessor()));
        if (projectStartToHeightmap.isPresent()) {
            y += context.chunkGenerator().getBaseHeight(x, z, projectStartToHeightmap.get(), context.heightAccessor(), context.randomState());
        }
        ResourceLocation pool = startPool.value().name();
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        // The start is always a 9 by 7 by 9 box centred on the chunk's minimum corner, from the
        // sampled y up six blocks.
        PoolElementStructurePiece start = new PoolElementStructurePiece(pool, 0, new BoundingBox(x - 4, y, z - 4, x + 4, y + 6, z + 4));
        builder.addPiece(start);
        List<PoolElementStructurePiece> ring = List.of(start);
        for (int depth = 1; depth <= maxDepth && !ring.isEmpty(); depth++) {
            List<PoolElementStructurePiece> next = new ArrayList<>();
            for (PoolElementStructurePiece parent : ring) {
                // Each parent gets one to three tries; a try puts a box 10 to 16 blocks from the
                // parent's centre in a random horizontal direction, 5 to 9 blocks wide on each
                // axis and 5 to 8 tall, on the parent's floor.
                for (int b = random.nextInt(3); b >= 0; b--) {
                    Direction d = Direction.Plane.HORIZONTAL.getRandomDirection(random);
                    int street = 10 + random.nextInt(7);
                    BlockPos c = parent.getBoundingBox().getCenter().offset(d.getStepX() * street, 0, d.getStepZ() * street);
                    int hx = 2 + random.nextInt(3), hz = 2 + random.nextInt(3), by = parent.getBoundingBox().minY();
                    BoundingBox box = new BoundingBox(c.getX() - hx, by, c.getZ() - hz, c.getX() + hx, by + 4 + random.nextInt(4), c.getZ() + hz);
                    int r = maxDistanceFromCenter;
                    // Only x and z are held within max_distance_from_center of the corner column;
                    // height is left free.
                    if (box.minX() >= x - r && box.maxX() <= x + r && box.minZ() >= z - r && box.maxZ() <= z + r
                            && builder.findCollisionPiece(box) == null) {
                        PoolElementStructurePiece child = new PoolElementStructurePiece(pool, depth, box);
                        builder.addPiece(child);
                        next.add(child);
                    }
                }
            }
            ring = next;
        }
        BoundingBox all = builder.getBoundingBox();
        if (all.minY() < context.heightAccessor().getMinBuildHeight() + dimensionPadding.bottom()
                || all.maxY() >= context.heightAccessor().getMaxBuildHeight() - dimensionPadding.top()) {
            return Optional.empty();
        }
        return Optional.of(new GenerationStub(new BlockPos(x, y, z), Either.right(builder)));
    }

    @Override
    public StructureType<?> type() {
        return StructureType.JIGSAW;
    }
}
