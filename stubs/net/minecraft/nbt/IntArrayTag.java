// Stand-in for Minecraft's IntArrayTag (no registry serves Minecraft): an NBT array of ints.
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] getAsIntArray) implements Tag {
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    public IntArrayTag copy() {
        return new IntArrayTag(getAsIntArray.clone());
    }

    @Override
    public String toString() {
        return Arrays.toString(getAsIntArray);
    }
}
