// Stand-in for Minecraft's StructureManager (no registry serves Minecraft): the structure lookup handed to structure pieces; it names the level they are placed in.
package net.minecraft.world.level;

public class StructureManager {
    private final LevelAccessor level;

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor level() {
        return level;
    }
}
