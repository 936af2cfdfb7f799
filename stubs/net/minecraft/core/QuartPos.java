// Stand-in for Minecraft's QuartPos (no registry serves Minecraft): converts block coordinates to 4-block biome cells and back.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    public static int fromBlock(int block) {
        return block >> 2;
    }
}
