// Stand-in for Minecraft's NumericTag (no registry serves Minecraft): an NBT number (int, long or double).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public NumericTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return getAsNumber().toString();
    }
}
