// Stand-in for Minecraft's StringTag (no registry serves Minecraft): an NBT string value.
package net.minecraft.nbt;

public record StringTag(String getAsString) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    public byte getId() {
        return TAG_STRING;
    }

    public StringTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return '"' + getAsString + '"';
    }
}
