// Stand-in for Minecraft's ServerLevel (no registry serves Minecraft): a server dimension; blocks nobody wrote are read from its chunk generator.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.portal.PortalForcer;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final PortalForcer portalForcer;
    private final Map<Long, NoiseColumn> generatedColumns = new ConcurrentHashMap<>();
    private BlockPos sharedSpawnPos;
    private float sharedSpawnAngle;

    /** A level whose RandomState is made from its noise generator's settings, the server's noises and the seed. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<DimensionType> dimensionType,
                       ChunkGenerator generator) {
        this(server, dimension, dimensionType, generator, randomStateFor(server, generator));
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<DimensionType> dimensionType,
                       ChunkGenerator generator, RandomState randomState) {
        super(dimension, dimensionType);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator, randomState);
        this.dataStorage = new DimensionDataStorage(getDimensionPath(server, dimension).resolve("data"),
                server.registryAccess());
        this.portalForcer = new PortalForcer(this);
    }

    private static RandomState randomStateFor(MinecraftServer server, ChunkGenerator generator) {
        // This throws for any generator that is not noise based. Minecraft's chunk map instead
        // builds such a level's RandomState from dummy noise settings.
        if (!(generator instanceof NoiseBasedChunkGenerator noise)) {
            throw new IllegalArgumentException("Give the RandomState for a generator that is not noise based: "
                    + generator);
        }
        return RandomState.create(noise.generatorSettings().value(),
                server.registryAccess().lookupOrThrow(Registries.NOISE), server.getWorldData().worldGenOptions().seed());
    }

    /** The dimension's folder in the save, where vanilla keeps it: the root, DIM-1, DIM1 or dimensions/ns/path. */
    public static Path getDimensionPath(MinecraftServer server, ResourceKey<Level> dimension) {
        Path root = server.getWorldPath(LevelResource.ROOT);
        if (dimension == Level.OVERWORLD) {
            return root;
        }
        if (dimension == Level.NETHER) {
            return root.resolve("DIM-1");
        }
        if (dimension == Level.END) {
            return root.resolve("DIM1");
        }
        return root.resolve("dimensions").resolve(dimension.location().getNamespace())
                .resolve(dimension.location().getPath());
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public PortalForcer getPortalForcer() {
        return portalForcer;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return server.getWorldData().worldGenOptions().seed();
    }

    public int getSeaLevel() {
        return chunkSource.getGenerator().getSeaLevel();
    }

    /** The spawn set last, else the generator's surface over the origin. */
    public synchronized BlockPos getSharedSpawnPos() {
        // On first use, with no spawn set, this takes the generator's surface over block 0, 0.
        // Minecraft reads the spawn from the saved level data and checks it against the world
        // border.
        if (sharedSpawnPos == null) {
            sharedSpawnPos = new BlockPos(0, getHeight(Heightmap.Types.WORLD_SURFACE_WG, 0, 0), 0);
        }
        return sharedSpawnPos;
    }

    public synchronized void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos.immutable();
        this.sharedSpawnAngle = angle;
    }

    public synchronized float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    /** The biome the generator's biome source gives this position's 4 x 4 x 4 cell. */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // The biome source is asked for the cell directly. Minecraft reads biomes stored in
        // generated chunks through its BiomeManager, which offsets the sample point by a
        // seed-based jitter.
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(QuartPos.fromBlock(pos.getX()),
                QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()), chunkSource.randomState().sampler());
    }

    @Override
    protected BlockState generatedState(int x, int y, int z) {
        // The cache keeps one column per block x and z, packed with ChunkPos.asLong, and is never
        // cleared. Blocks come only from the base column and the surface rule, with no carvers,
        // features or structures as in Minecraft's chunks.
        return generatedColumns.computeIfAbsent(ChunkPos.asLong(x, z), key -> surfacedColumn(x, z)).getBlock(y);
    }

    /** The generator's column, painted by its surface rule when it is noise based. */
    private NoiseColumn surfacedColumn(int x, int z) {
        ChunkGenerator generator = chunkSource.getGenerator();
        NoiseColumn column = generator.getBaseColumn(x, z, this, chunkSource.randomState());
        if (generator instanceof NoiseBasedChunkGenerator noise) {
            noise.buildSurface(column, x, z, this, chunkSource.randomState());
        }
        return column;
    }

    @Override
    protected int generatedHeight(Heightmap.Types type, int x, int z) {
        // The height comes from the generator's base terrain, not from the heightmaps of generated
        // chunks, so features such as trees never raise it.
        return chunkSource.getGenerator().getBaseHeight(x, z, type, this, chunkSource.randomState());
    }

    /** Writes this level's dirty saved data. */
    public void save() {
        dataStorage.save();
    }
}
