package com.cylelor.portals_dimensions.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class MathFormulaFunctionsTest {

    private static double call(String name, double... args) {
        return MathFormulaFunctions.get(name).apply(args);
    }

    // GLSL order (edge0, edge1, x): x is last.
    @Test
    void smoothstepTakesEdgesBeforeX() {
        assertEquals(0.5, call("smoothstep", 0, 10, 5));
        assertEquals(1.0, call("smoothstep", 0, 10, 10));
    }

    // GLSL order (edge, x), and x equal to edge already counts as reached.
    @Test
    void stepTakesEdgeBeforeX() {
        assertEquals(0.0, call("step", 5, 4));
        assertEquals(1.0, call("step", 5, 5));
    }

    // Each cell keeps its own feature point whichever cell the lookup starts from, so the value does not jump at a cell border.
    @Test
    void voronoiIsContinuousAcrossCellBorders() {
        for (double z = 0.25; z < 6; z += 0.5) {
            assertEquals(call("voronoi", 2.999999, z), call("voronoi", 3.000001, z), 1e-4, "z " + z);
            assertEquals(call("voronoi", z, -0.000001), call("voronoi", z, 0.000001), 1e-4, "x " + z);
        }
    }

    // Terrain must come out the same each time a chunk is generated.
    @ParameterizedTest
    @ValueSource(strings = {"noise", "voronoi"})
    void noiseFunctionsAreDeterministic(String name) {
        assertEquals(call(name, 3.7, -1.2), call(name, 3.7, -1.2));
    }
}
