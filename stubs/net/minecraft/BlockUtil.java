// Stand-in for Minecraft's BlockUtil (no registry serves Minecraft): holds FoundRectangle, a found portal's corner and size.
package net.minecraft;

import net.minecraft.core.BlockPos;

public final class BlockUtil {
    private BlockUtil() {
    }

    /** A rectangle of blocks: its minimum corner, its width along the first axis and its height. */
    public static class FoundRectangle {
        public final BlockPos minCorner;
        public final int axis1Size;
        public final int axis2Size;

        public FoundRectangle(BlockPos minCorner, int axis1Size, int axis2Size) {
            this.minCorner = minCorner;
            this.axis1Size = axis1Size;
            this.axis2Size = axis2Size;
        }

        @Override
        public String toString() {
            return "FoundRectangle{" + minCorner + ", " + axis1Size + "x" + axis2Size + "}";
        }
    }
}
