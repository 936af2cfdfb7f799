// Stand-in for Minecraft's WorldgenRandom (no registry serves Minecraft): a random source with the world-generation seeding recipes (chunk, region).
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom extends LegacyRandomSource {
    private final RandomSource randomSource;

    public WorldgenRandom(RandomSource randomSource) {
        super(0L);
        this.randomSource = randomSource;
    }

    @Override
    public RandomSource fork() {
        return randomSource.fork();
    }

    @Override
    public int next(int bits) {
        if (randomSource instanceof LegacyRandomSource legacy) {
            return legacy.next(bits);
        }
        return (int) (randomSource.nextLong() >>> (64 - bits));
    }

    @Override
    public void setSeed(long seed) {
        if (randomSource != null) {
            randomSource.setSeed(seed);
        }
    }

    /** Seeds from the world seed and a chunk position, for large features and structure picks. */
    public void setLargeFeatureSeed(long levelSeed, int chunkX, int chunkZ) {
        setSeed(levelSeed);
        long a = nextLong();
        long b = nextLong();
        setSeed((long) chunkX * a ^ (long) chunkZ * b ^ levelSeed);
    }

    /** Seeds from the world seed, a region position and a salt, for structure placement. */
    public void setLargeFeatureWithSalt(long levelSeed, int regionX, int regionZ, int salt) {
        setSeed((long) regionX * 341873128712L + (long) regionZ * 132897987541L + levelSeed + salt);
    }
}
