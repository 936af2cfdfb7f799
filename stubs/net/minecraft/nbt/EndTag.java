// Stand-in for Minecraft's EndTag (no registry serves Minecraft): the empty NBT value.
package net.minecraft.nbt;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    public byte getId() {
        return TAG_END;
    }

    public EndTag copy() {
        return this;
    }
}
