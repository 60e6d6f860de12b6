package com.cylelor.portals_dimensions.math;

import java.util.Random;

/**
 * Deterministic 3D gradient ("improved" Perlin) noise for caves, ores and biomes, in [-1, 1].
 */
public final class PerlinNoise3D {

    // ── Permutation table ───────────────────────────────────────

    // Raw values rarely pass ±0.7, so thresholds like 0.92 would almost never match; times 1.5,
    // under 1% of points pass 0.92, and a clamp catches the few past ±1.
    private static final double SCALE = 1.5;

    // A shuffle of 0..255 stored twice, so PERM[PERM[i] + j] needs no second mask.
    private static final int[] PERM = new int[512];

    static {
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) p[i] = i;
        // A fixed seed gives the same caves, ores and biomes on every run.
        Random random = new Random(31337L);
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = p[i]; p[i] = p[j]; p[j] = t;
        }
        for (int i = 0; i < 512; i++) PERM[i] = p[i & 255];
    }

    private PerlinNoise3D() {}

    // ── Public API ──────────────────────────────────────────────

    public static double noise(double x, double y, double z) {
        // Floor so negatives go to the lower cell; & 255 makes the pattern repeat every 256.
        int fx = (int) Math.floor(x), fy = (int) Math.floor(y), fz = (int) Math.floor(z);
        int cx = fx & 255, cy = fy & 255, cz = fz & 255;
        x -= fx; y -= fy; z -= fz;
        double u = fade(x), v = fade(y), w = fade(z);
        int a = PERM[cx] + cy, aa = PERM[a] + cz, ab = PERM[a + 1] + cz;
        int b = PERM[cx + 1] + cy, ba = PERM[b] + cz, bb = PERM[b + 1] + cz;
        double raw = lerp(w,
                lerp(v, lerp(u, grad(PERM[aa], x, y, z), grad(PERM[ba], x - 1, y, z)),
                        lerp(u, grad(PERM[ab], x, y - 1, z), grad(PERM[bb], x - 1, y - 1, z))),
                lerp(v, lerp(u, grad(PERM[aa + 1], x, y, z - 1), grad(PERM[ba + 1], x - 1, y, z - 1)),
                        lerp(u, grad(PERM[ab + 1], x, y - 1, z - 1), grad(PERM[bb + 1], x - 1, y - 1, z - 1))));
        return Math.clamp(raw * SCALE, -1.0, 1.0);
    }

    // Dividing by the total amplitude keeps the sum in [-1, 1]; octaves <= 0 give 0.
    public static double fbm(double x, double y, double z, int octaves, double lacunarity, double gain) {
        double sum = 0, norm = 0, amp = 1, freq = 1;
        for (int i = 0; i < octaves; i++) {
            sum += noise(x * freq, y * freq, z * freq) * amp;
            // abs, so a negative gain cannot shrink the divisor.
            norm += Math.abs(amp);
            freq *= lacunarity;
            amp *= gain;
        }
        return norm == 0 ? 0 : sum / norm;
    }

    // ── Helpers ─────────────────────────────────────────────────

    // 6t^5 - 15t^4 + 10t^3 has flat slope and curvature at 0 and 1, which hides cell edges.
    private static double fade(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double t, double a, double b) { return a + t * (b - a); }

    // Dot of the offset with one of 12 cube-edge gradients chosen by the low 4 hash bits.
    private static double grad(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : (h == 12 || h == 14) ? x : z;
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }
}
