/*
 * Tests MathExpression by compiling formula strings and evaluating them at (0, 0). It checks
 * operator precedence, rejection of malformed input at compile time, zero in place of non-finite
 * results, and when a formula counts as 3D.
 */
package com.cylelor.portals_dimensions.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class MathExpressionTest {

    /**
     * Compiles and evaluates in one step with both arguments zero, so it suits only formulas whose
     * value does not depend on the variables.
     */
    private static double eval(String source) {
        return MathExpression.compile(source).eval(0, 0);
    }

    // One row per grammar rule: * over +, parentheses, right-associative ^, sign looser than ^,
    // and comparisons chaining left to right.
    @ParameterizedTest(name = "{0} = {1}")
    @CsvSource(delimiter = '=', value = {
        "1+2*3 = 7", "(1+2)*3 = 9", "2^3^2 = 512", "-2^2 = -4", "3 > 2 > 1 = 0"})
    void parsesByPrecedenceAndAssociativity(String source, double expected) {
        // Traced: 2^3^2 is 2^9 = 512, where left grouping would give 8^2 = 64. -2^2 is -(4). 3 > 2
        // > 1 is (1) > 1 = 0.
        assertEquals(expected, eval(source));
    }

    // No implicit multiplication, no unknown names, no unclosed parenthesis.
    @ParameterizedTest
    @ValueSource(strings = {"2x", "q + 1", "(x + 1"})
    void rejectsMalformedFormulasAtCompileTime(String source) {
        assertThrows(IllegalArgumentException.class, () -> MathExpression.compile(source));
    }

    // Function names are resolved only when evaluated.
    @Test
    void unknownFunctionCompilesButThrowsOnEval() {
        MathExpression.CompiledExpression expr = MathExpression.compile("foo(x)");
        assertThrows(IllegalArgumentException.class, () -> expr.eval(1, 2));
    }

    @Test
    void infinityAndNaNEvaluateToZero() {
        // In Java double arithmetic 1/0 is Infinity and sqrt(-1) is NaN, and both must come back
        // as exactly 0.0.
        assertEquals(0.0, eval("1/0"));
        assertEquals(0.0, eval("sqrt(-1)"));
    }

    @Test
    void is3DOnlyWithStandaloneY() {
        // A formula using y counts as 3D, while one using only x and z does not.
        assertTrue(MathExpression.compile("x + y").is3D());
        assertFalse(MathExpression.compile("x + z").is3D());
    }
}
