/*
 * Keeps a case-insensitive registry of named functions and constants for formulas. The static
 * initializer fills it once, and the four lookups at the bottom lowercase the name before they
 * read it. Each function is a varargs lambda that reads fixed positions of its argument array. A
 * call with too few values throws ArrayIndexOutOfBoundsException, and extra values are ignored.
 * The noise, ridged and voronoi entries share two integer hashes that map lattice coordinates to
 * values in [-1, 1].
 */
package com.cylelor.portals_dimensions.math;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All math functions and constants available in formulas, including noise
 * and general math.
 *
 * <p>All functions take 1 or more double args and return a double.</p>
 */
public class MathFormulaFunctions {
    /**
     * A single varargs entry point lets one map hold functions of any arity; the only check on
     * arity is which indexes each lambda reads.
     */
    @FunctionalInterface
    public interface MathFunction {
        double apply(double... args);
    }

    /**
     * Keys must be lowercase, because every lookup lowercases its argument, so a key with capitals
     * could never be found.
     */
    private static final Map<String, MathFunction> FUNCTIONS = new ConcurrentHashMap<>();
    /**
     * Same lowercase-key rule as the function map; read through isConstant and getConstant.
     */
    private static final Map<String, Double> CONSTANTS = new ConcurrentHashMap<>();

    static {
        // ── Trig ───────────────────────────────────────────────────
        FUNCTIONS.put("sin", args -> Math.sin(args[0]));
        FUNCTIONS.put("cos", args -> Math.cos(args[0]));
        FUNCTIONS.put("tan", args -> Math.tan(args[0]));
        FUNCTIONS.put("asin", args -> Math.asin(args[0]));
        FUNCTIONS.put("acos", args -> Math.acos(args[0]));
        FUNCTIONS.put("atan", args -> Math.atan(args[0]));
        FUNCTIONS.put("atan2", args -> Math.atan2(args[0], args[1]));
        FUNCTIONS.put("sinh", args -> Math.sinh(args[0]));
        FUNCTIONS.put("cosh", args -> Math.cosh(args[0]));
        FUNCTIONS.put("tanh", args -> Math.tanh(args[0]));

        // ── Basic ──────────────────────────────────────────────────
        FUNCTIONS.put("abs", args -> Math.abs(args[0]));
        FUNCTIONS.put("sqrt", args -> Math.sqrt(args[0]));
        FUNCTIONS.put("cbrt", args -> Math.cbrt(args[0]));
        FUNCTIONS.put("log", args -> Math.log(args[0]));
        FUNCTIONS.put("log10", args -> Math.log10(args[0]));
        FUNCTIONS.put("exp", args -> Math.exp(args[0]));
        FUNCTIONS.put("floor", args -> Math.floor(args[0]));
        FUNCTIONS.put("ceil", args -> Math.ceil(args[0]));
        // Math.round returns a long that widens back to double, and halves round up, so round(2.5)
        // is 3.0 and round(-2.5) is -2.0.
        FUNCTIONS.put("round", args -> Math.round(args[0]));

        // ── Comparison ─────────────────────────────────────────────
        FUNCTIONS.put("min", args -> Math.min(args[0], args[1]));
        FUNCTIONS.put("max", args -> Math.max(args[0], args[1]));
        FUNCTIONS.put("pow", args -> Math.pow(args[0], args[1]));

        // ── Clamp & Lerp ───────────────────────────────────────────
        FUNCTIONS.put("clamp", args -> Math.clamp(args[0], args[1], args[2]));
        // Arguments are (a, b, t) and t is not clamped: a=1, b=3 gives 1 at t=0, 2 at t=0.5 and 5
        // at t=2.
        FUNCTIONS.put("lerp", args -> args[0] + (args[1] - args[0]) * args[2]);
        FUNCTIONS.put("sign", args -> Math.signum(args[0]));

        // ── Conditional ────────────────────────────────────────────
        FUNCTIONS.put("if", args -> args[0] != 0.0 ? args[1] : args[2]);
        // Java's % keeps the sign of the dividend, so mod(-5, 3) is -2 and mod(5, -3) is 2.
        FUNCTIONS.put("mod", args -> args[0] % args[1]);

        // ── Interpolation & distance ───────────────────────────────
        FUNCTIONS.put("smoothstep", args -> {
            // Arguments are (edge0, edge1, x); with edge0=0, edge1=10, x=2.5, t is 0.25 and the
            // result is 0.0625 * 2.5 = 0.15625.
            double t = Math.clamp((args[2] - args[0]) / (args[1] - args[0]), 0.0, 1.0);
            return t * t * (3.0 - 2.0 * t);
        });
        // Same formula and argument order as lerp.
        FUNCTIONS.put("mix", args -> args[0] + (args[1] - args[0]) * args[2]);
        // Arguments are (edge, x): gives 1 once x reaches the edge, so step(2, 2) is 1 and step(2,
        // 1.9) is 0.
        FUNCTIONS.put("step", args -> args[1] >= args[0] ? 1.0 : 0.0);
        // Plain Euclidean distance between (args[0], args[1]) and (args[2], args[3]).
        FUNCTIONS.put("distance", args -> Math.sqrt(
                (args[0] - args[2]) * (args[0] - args[2]) +
                        (args[1] - args[3]) * (args[1] - args[3])
        ));

        // ── Noise (2D value noise) ─────────────────────────────────
        FUNCTIONS.put("noise", args -> {
            double x = args[0], z = args[1];
            // The floor keeps negative inputs in the right cell: x=2.25 gives ix=2 and fx=0.25,
            // and z=-0.5 gives iz=-1 and fz=0.5.
            int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
            double fx = x - ix, fz = z - iz;
            // The fade curve 3t²-2t³ has zero slope at whole numbers, which smooths the seams
            // between cells; fx=0.25 becomes 0.15625 and 0.5 stays 0.5.
            fx = fx * fx * (3.0 - 2.0 * fx);
            fz = fz * fz * (3.0 - 2.0 * fz);
            double n00 = hash2d(ix, iz), n10 = hash2d(ix + 1, iz);
            double n01 = hash2d(ix, iz + 1), n11 = hash2d(ix + 1, iz + 1);
            // The blend is bilinear between the four corner hashes, so the result stays in [-1,
            // 1]; at whole-number inputs it equals that corner's hash exactly.
            double nx0 = n00 + (n10 - n00) * fx;
            double nx1 = n01 + (n11 - n01) * fx;
            return nx0 + (nx1 - nx0) * fz;
        });

        // ── 3D Noise ───────────────────────────────────────────────
        FUNCTIONS.put("noise3d", args -> {
            // Extends the 2D scheme to three axes: it fades each fraction, then blends the eight
            // corner hashes along x, then y, then z.
            double x = args[0], y = args[1], z = args[2];
            int ix = (int) Math.floor(x), iy = (int) Math.floor(y), iz = (int) Math.floor(z);
            double fx = x - ix, fy = y - iy, fz = z - iz;
            fx = fx * fx * (3.0 - 2.0 * fx);
            fy = fy * fy * (3.0 - 2.0 * fy);
            fz = fz * fz * (3.0 - 2.0 * fz);
            double n000 = hash3d(ix, iy, iz), n100 = hash3d(ix + 1, iy, iz);
            double n010 = hash3d(ix, iy + 1, iz), n110 = hash3d(ix + 1, iy + 1, iz);
            double n001 = hash3d(ix, iy, iz + 1), n101 = hash3d(ix + 1, iy, iz + 1);
            double n011 = hash3d(ix, iy + 1, iz + 1), n111 = hash3d(ix + 1, iy + 1, iz + 1);
            double nx00 = n000 + (n100 - n000) * fx, nx10 = n010 + (n110 - n010) * fx;
            double nx01 = n001 + (n101 - n001) * fx, nx11 = n011 + (n111 - n011) * fx;
            double nxy0 = nx00 + (nx10 - nx00) * fy, nxy1 = nx01 + (nx11 - nx01) * fy;
            return nxy0 + (nxy1 - nxy0) * fz;
        });

        // ── Ridged multifractal ────────────────────────────────────
        FUNCTIONS.put("ridged", args -> {
            // The 0.03 scale spreads the first octave over cells about 33.3 units wide, since
            // floor(x * 0.03) steps once per 1/0.03 units.
            double x = args[0] * 0.03, z = args[1] * 0.03;
            double val = 0, weight = 1.0, amp = 1.0, freq = 1.0;
            double gain = 0.5;
            // Four octaves: each halves the amplitude and doubles the frequency. Each samples the
            // raw cell hash with no smoothing, so the output is constant inside each cell.
            for (int octave = 0; octave < 4; octave++) {
                double n = Math.abs(hash2d((int) Math.floor(x * freq), (int) Math.floor(z * freq)));
                // |hash| is in [0, 1], so n is also in [0, 1] and is largest where the hash is
                // near zero.
                n = 1.0 - n;
                val += n * amp * weight;
                // Weight feeds each octave's strength into the next and is capped at 1: n=0.3
                // turns weight 1.0 into 0.6, and n=0.8 would give 1.6, which is capped to 1.
                weight = Math.min(weight * n * 2.0, 1.0);
                amp *= gain;
                freq *= 2.0;
            }
            // The summed amplitudes are at most 1 + 0.5 + 0.25 + 0.125 = 1.875, so the result lies
            // in [-1, 2.75].
            return val * 2.0 - 1.0;
        });

        // ── Voronoi ────────────────────────────────────────────────
        FUNCTIONS.put("voronoi", args -> {
            double x = args[0], z = args[1];
            int cx = (int) Math.floor(x), cz = (int) Math.floor(z);
            // Distances stay squared while they are compared, and the square root is taken once at
            // the end.
            double minDist = Double.MAX_VALUE;
            // Checks the input's own cell and its eight neighbours, since the nearest feature
            // point can sit in an adjacent cell.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Each cell's feature point sits at a hashed offset in [0, 1]; rz hashes
                    // the cell's scaled coordinates so it does not repeat rx.
                    double rx = hash2d(cx + dx, cz + dz) * 0.5 + 0.5;
                    double rz = hash2d((cx + dx) * 31, (cz + dz) * 73) * 0.5 + 0.5;
                    double px = cx + dx + rx, pz = cz + dz + rz;
                    double d = (x - px) * (x - px) + (z - pz) * (z - pz);
                    if (d < minDist) minDist = d;
                }
            }
            // A point sitting exactly on a feature point gives -0.5; the value grows by 1.4 per
            // unit of distance to the nearest one.
            return Math.sqrt(minDist) * 1.4 - 0.5;
        });

        // ── Constants ──────────────────────────────────────────────
        CONSTANTS.put("pi", Math.PI);
        CONSTANTS.put("e", Math.E);
    }

    // Deterministic hash for noise
    private static double hash2d(int x, int z) {
        // Int multiplication wraps in 32 bits, and >> shifts in the sign bit, so negative
        // coordinates hash the same way as positive ones.
        int h = x * 374761393 + z * 668265263;
        h = (h ^ (h >> 13)) * 1274126177;
        h ^= h >> 16;
        // Masking the sign bit gives a value in [0, 0x7fffffff], which is scaled to [0, 1] and
        // then mapped to [-1, 1].
        return (h & 0x7fffffff) / (double) 0x7fffffff * 2.0 - 1.0;
    }

    /**
     * With z=0 the third term vanishes, so hash3d(a, b, 0) equals hash2d(a, b).
     */
    private static double hash3d(int x, int y, int z) {
        int h = x * 374761393 + y * 668265263 + z * 1440462173;
        h = (h ^ (h >> 13)) * 1274126177;
        h ^= h >> 16;
        return (h & 0x7fffffff) / (double) 0x7fffffff * 2.0 - 1.0;
    }

    // ── Public API ─────────────────────────────────────────────────

    public static MathFunction get(String name) {
        // Returns null for an unknown name; a null name throws NullPointerException from
        // toLowerCase.
        return FUNCTIONS.get(name.toLowerCase());
    }

    /**
     * Matches get: it is true exactly when get would return non-null.
     */
    public static boolean isFunction(String name) {
        return FUNCTIONS.containsKey(name.toLowerCase());
    }

    public static boolean isConstant(String name) {
        return CONSTANTS.containsKey(name.toLowerCase());
    }

    /**
     * Returns a boxed Double, null for an unknown name, so unboxing an unknown constant throws
     * NullPointerException.
     */
    public static Double getConstant(String name) {
        return CONSTANTS.get(name.toLowerCase());
    }
}
