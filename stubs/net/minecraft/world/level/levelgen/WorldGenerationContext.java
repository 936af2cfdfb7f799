// Stand-in for Minecraft's WorldGenerationContext (no registry serves Minecraft): the generated height range vertical anchors resolve in.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class WorldGenerationContext {
    private final int minY;
    private final int height;

    public WorldGenerationContext(ChunkGenerator generator, LevelHeightAccessor level) {
        this(Math.max(level.getMinBuildHeight(), generator.getMinY()),
                Math.min(level.getMaxBuildHeight() - level.getMinBuildHeight(), generator.getGenDepth()));
    }

    public WorldGenerationContext(int minY, int height) {
        this.minY = minY;
        this.height = height;
    }

    public int getMinGenY() {
        return this.minY;
    }

    public int getGenDepth() {
        return this.height;
    }
}
