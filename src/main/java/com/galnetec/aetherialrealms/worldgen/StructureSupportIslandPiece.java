/*
 * A structure piece that fills a noisy netherrack island below a given centre and top height,
 * writing only the part inside the bounds passed to each postProcess call. Every shape value comes
 * from seeded value noise of world coordinates, so chunks generated separately agree along their
 * seams. The piece saves its centre, top, radius and seed to NBT, and the registered piece type
 * loads them back through the private tag constructor. Islands with a radius of 150 or more use a
 * different set of constants, giving deeper plugs, a wider flat centre and noisier edges.
 */
package com.galnetec.aetherialrealms.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class StructureSupportIslandPiece extends StructurePiece {
    public static final DeferredRegister<StructurePieceType> TYPES =
            DeferredRegister.create(BuiltInRegistries.STRUCTURE_PIECE, "aetherialrealms");
    public static final DeferredHolder<StructurePieceType, StructurePieceType> TYPE =
            TYPES.register("structure_island", () -> StructureSupportIslandPiece::new);

    private final int x;
    private final int z;
    private final int top;
    private final int radius;
    private final long seed;

    public StructureSupportIslandPiece(int x, int z, int top, int radius, long seed) {
        // The box covers the outline's reach on each side and runs from top-158 (never below y=1)
        // up to top+14.
        super(TYPE.get(), 0, new BoundingBox(
                x - reach(radius), Math.max(1, top - 158), z - reach(radius),
                x + reach(radius), top + 14, z + reach(radius)));
        this.x = x;
        this.z = z;
        this.top = top;
        this.radius = radius;
        this.seed = seed;
    }

    private StructureSupportIslandPiece(StructurePieceSerializationContext context, CompoundTag tag) {
        super(TYPE.get(), tag);
        this.x = tag.getInt("IslandX");
        this.z = tag.getInt("IslandZ");
        this.top = tag.getInt("IslandTop");
        this.radius = tag.getInt("IslandRadius");
        this.seed = tag.getLong("IslandSeed");
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("IslandX", this.x);
        tag.putInt("IslandZ", this.z);
        tag.putInt("IslandTop", this.top);
        tag.putInt("IslandRadius", this.radius);
        tag.putLong("IslandSeed", this.seed);
    }

    /**
     * Value noise: a bilinear blend of the four surrounding lattice values with smoothstep weights
     * (3f² - 2f³), so the result is continuous and stays in -1..1. At x = 2.5 the weight is 0.5,
     * giving the plain average of the two neighbours.
     */
    private static double smoothNoise(double x, double z, long seed) {
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
        double fx = x - ix, fz = z - iz;
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = lattice(ix, iz, seed), b = lattice(ix + 1, iz, seed);
        double c = lattice(ix, iz + 1, seed), d = lattice(ix + 1, iz + 1, seed);
        return (a + (b - a) * fx) * (1 - fz) + (c + (d - c) * fx) * fz;
    }

    private static double lattice(int x, int z, long seed) {
        // Mixes the seed with the lattice coordinates and scrambles the bits; the top 53 bits
        // become a double in 0..1, which is then mapped to -1..1. The same seed and point always
        // give the same value.
        long value = seed ^ x * 7146057691288625177L ^ z * -7046029254386353131L;
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53 * 2 - 1;
    }

    /**
     * The farthest the noisy outline reaches from the centre: with all noise at its peak the edge
     * lies 7.5 blocks past the radius, or 38.1 on large islands.
     */
    private static int reach(int radius) {
        return radius + (radius >= 150 ? 39 : 8);
    }

    @Override
    public void postProcess(WorldGenLevel world, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox bounds, ChunkPos chunkPos, BlockPos pos) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        BlockState netherrack = Blocks.NETHERRACK.defaultBlockState();
        // Clamped to both the island square, out to the outline's reach, and the bounds passed to
        // this call, so each call writes only its own area.
        int reach = reach(this.radius);
        int minX = Math.max(bounds.minX(), this.x - reach), maxX = Math.min(bounds.maxX(), this.x + reach);
        int minZ = Math.max(bounds.minZ(), this.z - reach), maxZ = Math.min(bounds.maxZ(), this.z + reach);
        for (int wx = minX; wx <= maxX; wx++) {
            for (int wz = minZ; wz <= maxZ; wz++) {
                double dx = wx - this.x, dz = wz - this.z;
                double r = Math.sqrt(dx * dx + dz * dz);
                double broad = smoothNoise(wx / 57.0, wz / 57.0, this.seed) * 17.0;
                double medium = smoothNoise(wx / 22.0, wz / 22.0, this.seed + 37) * 8.0;
                double detail = smoothNoise(wx / 8.0, wz / 8.0, this.seed + 73) * 2.5;
                // Small islands start 20 blocks inside the radius and large ones 7, and large
                // islands scale the broad and medium noise by 1.8 and 1.5, which yields the reach
                // figures given above.
                double localRadius = this.radius - (this.radius >= 150 ? 7.0 : 20.0)
                        + broad * (this.radius >= 150 ? 1.8 : 1.0)
                        + medium * (this.radius >= 150 ? 1.5 : 1.0) + detail;
                if (r >= localRadius) continue;
                double fraction = r / Math.max(1.0, localRadius);
                double flatCenter = this.radius >= 150 ? 72.0 : 27.0;
                // flatBlend is 0 within 27 blocks of the centre (72 on large islands) and ramps to
                // 1 over the next 25 (72). At r = 108 on a large island it is 0.5, giving a
                // terrace drop of about -4.5 (0.5^1.3 = 0.41, times 11).
                double flatBlend = Math.max(0.0, Math.min(1.0, (r - flatCenter) / (this.radius >= 150 ? 72.0 : 25.0)));
                double terraceDrop = -Math.pow(flatBlend, 1.3) * 11.0;
                double topMotion = (smoothNoise(wx / 28.0, wz / 28.0, this.seed + 101) * 7.0
                        + smoothNoise(wx / 11.0, wz / 11.0, this.seed + 121) * 2.5) * flatBlend;
                // The top surface stays at the given top across the flat core and becomes lower
                // and rippled toward the edge as flatBlend grows.
                int localTop = this.top + (int) Math.round(terraceDrop + topMotion);
                double edgeFactor = Math.max(0.0, 1.0 - fraction * fraction);
                double plugNoise = smoothNoise(wx / 36.0, wz / 36.0, this.seed + 211) * 14.0
                        + smoothNoise(wx / 12.0, wz / 12.0, this.seed + 227) * 7.0;
                // Depth tapers with distance. At the centre of a small island (fraction 0,
                // edgeFactor 1) it is 53 + plugNoise + 11, about 64 blocks, shrinking to the floor
                // of 2 at the outline; plugNoise stays within ±21.
                int height = Math.max(2, (int) Math.round(
                        ((this.radius >= 150 ? 115.0 : 53.0) + plugNoise) * Math.pow(edgeFactor, 0.72)
                                + 11.0 * Math.pow(Math.max(0.0, 1.0 - fraction), 2.0)));
                // Never builds below y=1, matching the floor of the bounding box.
                int minimumY = Math.max(1, localTop - height);
                for (int y = minimumY; y <= localTop; y++) {
                    mutable.set(wx, y, wz);
                    BlockState existing = world.getBlockState(mutable);
                    // Only air and lava are replaced, so every other block, including other
                    // fluids, stays; UPDATE_CLIENTS sends the change to clients without neighbour
                    // updates.
                    if (existing.isAir() || existing.is(Blocks.LAVA)) world.setBlock(mutable, netherrack, Block.UPDATE_CLIENTS);
                }
            }
        }
    }
}
