// Stand-in for Minecraft's Vec3i (no registry serves Minecraft): an immutable integer vector.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.stream.IntStream;

public class Vec3i implements Comparable<Vec3i> {
    public static final Codec<Vec3i> CODEC = intListCodec(Vec3i::new);

    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The vanilla shape of an integer vector on disk: a list of three ints [x, y, z]. */
    static <V extends Vec3i> Codec<V> intListCodec(IntTriFunction<V> factory) {
        // Encodes through Codec.INT.listOf, so with NbtOps a vector becomes a ListTag of IntTags
        // here, while Minecraft's Vec3i codec is built on Codec.INT_STREAM and writes an
        // IntArrayTag.
        return Codec.INT.listOf().comapFlatMap(list -> list.size() == 3
                ? DataResult.success(factory.apply(list.get(0), list.get(1), list.get(2)))
                : DataResult.error(() -> "Expected 3 ints, got " + list), v -> IntStream.of(v.getX(), v.getY(), v.getZ()).boxed().toList());
    }

    interface IntTriFunction<V> {
        V apply(int x, int y, int z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Vec3i offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new Vec3i(x + dx, y + dy, z + dz);
    }

    public double distSqr(Vec3i other) {
        double dx = x - other.getX();
        double dy = y - other.getY();
        double dz = z - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && x == v.getX() && y == v.getY() && z == v.getZ();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i other) {
        if (y != other.getY()) {
            return Integer.compare(y, other.getY());
        }
        return z != other.getZ() ? Integer.compare(z, other.getZ()) : Integer.compare(x, other.getX());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
