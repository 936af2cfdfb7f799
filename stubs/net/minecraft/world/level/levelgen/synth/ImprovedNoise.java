// Stand-in for Minecraft's ImprovedNoise (no registry serves Minecraft): one seeded 3D gradient-noise octave.
package net.minecraft.world.level.levelgen.synth;

/**
 * Lacks Minecraft's five-argument noise overload with y scaling and its derivative variant.
 */
public final class ImprovedNoise {
    private final int[] permutation = new int[512];
    public final double xo;
    public final double yo;
    public final double zo;

    /**
     * Takes a long seed and draws its offsets and shuffle by mixing that seed, where Minecraft's
     * takes a RandomSource, so equal seeds do not give Minecraft's noise.
     */
    public ImprovedNoise(long seed) {
        long state = seed;
        state = next(state);
        this.xo = unit(state) * 256.0;
        state = next(state);
        this.yo = unit(state) * 256.0;
        state = next(state);
        this.zo = unit(state) * 256.0;
        int[] order = new int[256];
        for (int i = 0; i < 256; i++) order[i] = i;
        for (int i = 255; i > 0; i--) {
            state = next(state);
            int j = (int) Long.remainderUnsigned(mix(state), i + 1L);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        for (int i = 0; i < 512; i++) this.permutation[i] = order[i & 255];
    }

    /** Gradient noise in about [-1, 1]; 0 on every integer lattice point. */
    public double noise(double x, double y, double z) {
        x += this.xo;
        y += this.yo;
        z += this.zo;
        int cellX = (int) Math.floor(x), cellY = (int) Math.floor(y), cellZ = (int) Math.floor(z);
        double fx = x - cellX, fy = y - cellY, fz = z - cellZ;
        int ix = cellX & 255, iy = cellY & 255, iz = cellZ & 255;
        double u = fade(fx), v = fade(fy), w = fade(fz);
        int[] p = this.permutation;
        int a = p[ix] + iy, aa = p[a] + iz, ab = p[a + 1] + iz;
        int b = p[ix + 1] + iy, ba = p[b] + iz, bb = p[b + 1] + iz;
        return lerp(w,
                lerp(v, lerp(u, grad(p[aa], fx, fy, fz), grad(p[ba], fx - 1, fy, fz)),
                        lerp(u, grad(p[ab], fx, fy - 1, fz), grad(p[bb], fx - 1, fy - 1, fz))),
                lerp(v, lerp(u, grad(p[aa + 1], fx, fy, fz - 1), grad(p[ba + 1], fx - 1, fy, fz - 1)),
                        lerp(u, grad(p[ab + 1], fx, fy - 1, fz - 1), grad(p[bb + 1], fx - 1, fy - 1, fz - 1))));
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    /** Dot product with one of the 12 cube-edge directions. */
    private static double grad(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    static long next(long state) {
        return state + 0x9E3779B97F4A7C15L;
    }

    static long mix(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    private static double unit(long state) {
        return (mix(state) >>> 11) * 0x1.0p-53;
    }
}
