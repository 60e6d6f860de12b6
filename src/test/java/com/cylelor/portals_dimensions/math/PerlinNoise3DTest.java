/*
 * Checks the static noise and fbm functions of PerlinNoise3D. Both must stay within ±1 over random
 * points, and noise must cover nearly that whole range. Noise must also give identical output when
 * the class is loaded afresh, and must change along each axis.
 */
package com.cylelor.portals_dimensions.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Random;
import org.junit.jupiter.api.Test;

class PerlinNoise3DTest {

    // Callers test for values above 0.92, so noise must reach close to ±1 but never past it.
    @Test
    void valuesStayInRangeAndSpreadOverIt() {
        // The fixed seed makes the 5000 points, spread over -200..200 on each axis, the same on
        // every run, so a failure can be reproduced.
        Random random = new Random(7);
        // min and max start inverted, so the first sample replaces both; only noise feeds the
        // spread, while fbm is checked just for range.
        double min = 1, max = -1;
        for (int i = 0; i < 5000; i++) {
            double x = random.nextDouble() * 400 - 200, y = random.nextDouble() * 400 - 200;
            double z = random.nextDouble() * 400 - 200;
            double n = PerlinNoise3D.noise(x, y, z), f = PerlinNoise3D.fbm(x, y, z, 3, 2.0, 0.5);
            assertTrue(Math.abs(n) <= 1 && Math.abs(f) <= 1, "noise " + n + ", fbm " + f);
            min = Math.min(min, n);
            max = Math.max(max, n);
        }
        // Out of a possible width of 2, more than 1.8 is required: for example a min of -0.95 and
        // a max of 0.9 give 1.85 and pass.
        assertTrue(max - min > 1.8, "spread " + (max - min));
    }

    // A fresh class loader rebuilds the permutation table, as a new game session would.
    @Test
    void sameInputGivesSameOutputAcrossLoads() throws Exception {
        URL classes = PerlinNoise3D.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent means the bootstrap loader, so PerlinNoise3D is defined anew from the same
        // class files rather than delegated, and its static state is built again.
        try (URLClassLoader fresh = new URLClassLoader(new URL[] {classes}, null)) {
            Method noise = fresh.loadClass(PerlinNoise3D.class.getName())
                    .getMethod("noise", double.class, double.class, double.class);
            // Exact double equality: both loads must give the same bits for the same point.
            assertEquals(PerlinNoise3D.noise(1.3, 2.7, -4.1), (double) noise.invoke(null, 1.3, 2.7, -4.1));
        }
    }

    @Test
    void noiseVariesAlongEachAxis() {
        // The point lies off the integer grid, and each coordinate in turn moves by 0.5; a
        // different result shows that axis feeds the noise.
        double n = PerlinNoise3D.noise(0.3, 0.6, 0.9);
        assertNotEquals(n, PerlinNoise3D.noise(0.8, 0.6, 0.9));
        assertNotEquals(n, PerlinNoise3D.noise(0.3, 1.1, 0.9));
        assertNotEquals(n, PerlinNoise3D.noise(0.3, 0.6, 1.4));
    }
}
