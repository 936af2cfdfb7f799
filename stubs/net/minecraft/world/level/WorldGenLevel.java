// Stand-in for Minecraft's WorldGenLevel (no registry serves Minecraft): the level view world generation writes into.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
