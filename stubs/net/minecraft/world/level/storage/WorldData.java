// Stand-in for Minecraft's WorldData (no registry serves Minecraft): a world's saved settings; the stand-in keeps its name and generation options.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.levelgen.WorldOptions;

public interface WorldData {
    WorldOptions worldGenOptions();
}
