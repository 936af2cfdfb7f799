// Stand-in for Minecraft's Style (no registry serves Minecraft): text formatting; the stand-in text is unformatted, so only EMPTY exists.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    @Override
    public String toString() {
        return "Style{}";
    }
}
