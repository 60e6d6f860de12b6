/*
 * Compiles formula text over x, y and z into a tree of nodes that evaluate to doubles. compile
 * tokenizes the source, parses it by recursive descent and caches the result under the exact
 * source string. Each parse level calls the next, tighter one: comparison, then add/sub, then
 * mul/div/mod, then unary sign, then power, then primary. Function names and named constants come
 * from MathFormulaFunctions, and functions are looked up again on every evaluation. Results that
 * are NaN or infinite are turned into 0 by the compiled wrapper.
 */
package com.cylelor.portals_dimensions.math;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MathExpression {

    // ── AST Node ────────────────────────────────────────────────

    interface ASTNode {
        double eval(double x, double y, double z);
        /**
         * The 2D form fixes y at 0.
         */
        default double eval2d(double x, double z) { return eval(x, 0, z); }
    }

    record NumberNode(double value) implements ASTNode {
        public double eval(double x, double y, double z) { return value; }
    }

    record VariableNode(char name) implements ASTNode {
        public double eval(double x, double y, double z) {
            return switch (name) {
                case 'y' -> y;
                case 'z' -> z;
                // Any name other than y or z reads x. The parser only creates x, y and z nodes.
                default -> x;
            };
        }
    }

    record BinaryOpNode(ASTNode left, String op, ASTNode right) implements ASTNode {
        public double eval(double x, double y, double z) {
            double l = left.eval(x, y, z);
            double r = right.eval(x, y, z);
            return switch (op) {
                case "+" -> l + r;
                case "-" -> l - r;
                case "*" -> l * r;
                case "/" -> l / r;
                // Java remainder takes the sign of the left operand, so -7 % 3 gives -1.
                case "%" -> l % r;
                case "^" -> Math.pow(l, r);
                // Comparisons yield 1.0 or 0.0, so they can act as masks. For example, (x>0)*5
                // gives 5 for positive x and 0 otherwise.
                case ">" -> l > r ? 1.0 : 0.0;
                case "<" -> l < r ? 1.0 : 0.0;
                case ">=" -> l >= r ? 1.0 : 0.0;
                case "<=" -> l <= r ? 1.0 : 0.0;
                case "==" -> l == r ? 1.0 : 0.0;
                case "!=" -> l != r ? 1.0 : 0.0;
                default -> 0.0;
            };
        }
    }

    record UnaryOpNode(String op, ASTNode operand) implements ASTNode {
        public double eval(double x, double y, double z) {
            double v = operand.eval(x, y, z);
            // Any op other than "-" passes the value through unchanged. The parser only builds
            // this node for "-".
            return "-".equals(op) ? -v : v;
        }
    }

    record FunctionNode(String name, List<ASTNode> args) implements ASTNode {
        public double eval(double x, double y, double z) {
            double[] values = new double[args.size()];
            for (int i = 0; i < args.size(); i++) {
                values[i] = args.get(i).eval(x, y, z);
            }
            // Arguments are evaluated before the lookup, and the lookup runs on every call. An
            // unknown function name therefore passes compile and only throws when the expression
            // is evaluated.
            MathFormulaFunctions.MathFunction fn = MathFormulaFunctions.get(name);
            if (fn == null) {
                throw new IllegalArgumentException("Unknown function: " + name);
            }
            return fn.apply(values);
        }
    }

    // ── Compiled Expression ─────────────────────────────────────

    public static class CompiledExpression {
        private final ASTNode root;
        private final String source;
        private final boolean hasY;

        CompiledExpression(ASTNode root, String source) {
            this.root = root;
            this.source = source;
            // Detection scans the source text, not the tree, using word boundaries. "max(x, y)"
            // counts as 3D, while "y2" and "_y" do not, because digits and underscores are word
            // characters.
            this.hasY = source.matches(".*\\by\\b.*");
        }

        public boolean is3D() { return hasY; }

        public double eval(double x, double z) {
            double result = root.eval(x, 0, z);
            // Non-finite results become 0. For example, 1/x at x=0 gives Infinity and 0/0 gives
            // NaN, and both return 0.
            if (!Double.isFinite(result)) return 0;
            return result;
        }

        public double eval3d(double x, double y, double z) {
            double result = root.eval(x, y, z);
            if (!Double.isFinite(result)) return 0;
            return result;
        }

        @Override
        public String toString() { return source; }
    }

    // ── Cache ───────────────────────────────────────────────────

    private static final Map<String, CompiledExpression> CACHE = new ConcurrentHashMap<>();

    // ── Public API ──────────────────────────────────────────────

    public static CompiledExpression compile(String source) {
        // Blank input is rejected before the cache is consulted.
        if (source == null || source.isBlank()) {
            throw new IllegalArgumentException("Empty expression");
        }
        // The key is the exact text, so "x+1" and "x + 1" are compiled and cached separately.
        // Entries stay until clearCache is called.
        CompiledExpression cached = CACHE.get(source);
        if (cached != null) return cached;

        List<Token> tokens = tokenize(source);
        Parser parser = new Parser(tokens, source);
        ASTNode root = parser.parseExpression();
        // parseExpression stops at the first token it cannot continue with, so leftover tokens
        // mean trailing input. For example, "x y" parses x and then throws "Unexpected token 'y'
        // at 2".
        if (parser.pos < tokens.size()) {
            Token t = tokens.get(parser.pos);
            throw new IllegalArgumentException(
                "Unexpected token '" + t.text + "' at " + t.pos);
        }

        CompiledExpression expr = new CompiledExpression(root, source);
        CACHE.put(source, expr);
        return expr;
    }

    public static int cacheSize() { return CACHE.size(); }
    public static void clearCache() { CACHE.clear(); }

    // ── Tokenizer ───────────────────────────────────────────────

    private enum TokenKind { NUMBER, IDENT, OP, LPAREN, RPAREN, COMMA, EOF }

    private record Token(TokenKind kind, String text, int pos) {}

    private static List<Token> tokenize(String src) {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        int len = src.length();

        while (i < len) {
            char c = src.charAt(i);
            if (Character.isWhitespace(c)) { i++; continue; }

            // Digits and dots are taken greedily, so ".5" is a number. "1.2.3" also becomes one
            // token, and Double.parseDouble rejects it later with a NumberFormatException, which
            // is an IllegalArgumentException.
            if ((c >= '0' && c <= '9') || c == '.') {
                int start = i;
                while (i < len && (Character.isDigit(src.charAt(i)) || src.charAt(i) == '.')) i++;
                tokens.add(new Token(TokenKind.NUMBER, src.substring(start, i), start));
                continue;
            }

            if (Character.isLetter(c) || c == '_') {
                int start = i;
                while (i < len && (Character.isLetterOrDigit(src.charAt(i)) || src.charAt(i) == '_')) i++;
                tokens.add(new Token(TokenKind.IDENT, src.substring(start, i), start));
                continue;
            }

            // A following '=' is joined into a two-character operator. A lone "=" or "!" becomes
            // an OP token that no parse level accepts, so "x=1" ends with an unexpected '=' at
            // position 1.
            if (c == '>' || c == '<' || c == '=' || c == '!') {
                int start = i;
                i++;
                if (i < len && src.charAt(i) == '=') i++;
                tokens.add(new Token(TokenKind.OP, src.substring(start, i), start));
                continue;
            }

            switch (c) {
                case '+', '-', '*', '/', '%', '^' -> {
                    tokens.add(new Token(TokenKind.OP, String.valueOf(c), i));
                    i++;
                }
                case '(' -> { tokens.add(new Token(TokenKind.LPAREN, "(", i)); i++; }
                case ')' -> { tokens.add(new Token(TokenKind.RPAREN, ")", i)); i++; }
                case ',' -> { tokens.add(new Token(TokenKind.COMMA, ",", i)); i++; }
                // Any character not handled above aborts tokenizing and reports its position.
                default -> throw new IllegalArgumentException(
                    "Unexpected character '" + c + "' at position " + i);
            }
        }

        return tokens;
    }

    // ── Recursive Descent Parser ────────────────────────────────

    private static class Parser {
        List<Token> tokens;
        String source;
        int pos;

        Parser(List<Token> tokens, String source) {
            this.tokens = tokens;
            this.source = source;
        }

        Token peek() {
            // Past the end, peek returns a synthetic EOF token positioned at the source length and
            // never advances, so error messages point just past the input.
            return pos < tokens.size() ? tokens.get(pos) : new Token(TokenKind.EOF, "", source.length());
        }

        Token next() {
            // At the end, next returns EOF without moving pos, so loops that call it cannot run
            // past the token list.
            return pos < tokens.size() ? tokens.get(pos++) : peek();
        }

        ASTNode parseExpression() {
            return parseComparison();
        }

        ASTNode parseComparison() {
            ASTNode left = parseAddSub();
            // Comparisons are left-associative. For example, 1<2<3 is (1<2)<3, which is 1<3 and
            // gives 1.
            while (peek().kind == TokenKind.OP && isComparison(peek().text)) {
                String op = next().text;
                ASTNode right = parseAddSub();
                left = new BinaryOpNode(left, op, right);
            }
            return left;
        }

        boolean isComparison(String op) {
            return op.equals(">") || op.equals("<") || op.equals(">=")
                || op.equals("<=") || op.equals("==") || op.equals("!=");
        }

        ASTNode parseAddSub() {
            ASTNode left = parseTerm();
            // Left-associative, so 8-3-2 is (8-3)-2, which gives 3.
            while (peek().kind == TokenKind.OP && (peek().text.equals("+") || peek().text.equals("-"))) {
                String op = next().text;
                ASTNode right = parseTerm();
                left = new BinaryOpNode(left, op, right);
            }
            return left;
        }

        ASTNode parseTerm() {
            ASTNode left = parseFactor();
            while (peek().kind == TokenKind.OP &&
                   (peek().text.equals("*") || peek().text.equals("/") || peek().text.equals("%"))) {
                String op = next().text;
                ASTNode right = parseFactor();
                left = new BinaryOpNode(left, op, right);
            }
            return left;
        }

        ASTNode parseFactor() {
            // The sign applies to a whole power expression, so -2^2 gives -4. Only one sign is
            // taken. A second sign, as in "--x", reaches parsePrimary and is rejected.
            if (peek().kind == TokenKind.OP && peek().text.equals("-")) {
                next();
                return new UnaryOpNode("-", parsePower());
            }
            // A leading plus creates no node.
            if (peek().kind == TokenKind.OP && peek().text.equals("+")) {
                next();
                return parsePower();
            }
            return parsePower();
        }

        ASTNode parsePower() {
            ASTNode left = parsePrimary();
            // Power is right-associative through recursion, so 2^3^2 is 2^9, which gives 512. The
            // exponent goes straight to parsePrimary, so a signed exponent needs parentheses, as
            // in 2^(-1).
            if (peek().kind == TokenKind.OP && peek().text.equals("^")) {
                next();
                ASTNode right = parsePower();
                return new BinaryOpNode(left, "^", right);
            }
            return left;
        }

        ASTNode parsePrimary() {
            Token t = peek();

            if (t.kind == TokenKind.NUMBER) {
                next();
                return new NumberNode(Double.parseDouble(t.text));
            }

            if (t.kind == TokenKind.IDENT) {
                next();
                String name = t.text;

                // Function call
                if (peek().kind == TokenKind.LPAREN) {
                    next(); // consume '('
                    List<ASTNode> args = new ArrayList<>();
                    if (peek().kind != TokenKind.RPAREN) {
                        args.add(parseExpression());
                        while (peek().kind == TokenKind.COMMA) {
                            next();
                            args.add(parseExpression());
                        }
                    }
                    if (peek().kind != TokenKind.RPAREN) {
                        throw new IllegalArgumentException(
                            "Expected ')' after function arguments at " + peek().pos);
                    }
                    next(); // consume ')'
                    // Function names are lowercased, so SIN(x) and sin(x) call the same function.
                    return new FunctionNode(name.toLowerCase(), args);
                }

                // Named constants
                if (MathFormulaFunctions.isConstant(name)) {
                    return new NumberNode(MathFormulaFunctions.getConstant(name));
                }

                // Variables
                if (name.length() == 1 && (name.charAt(0) == 'x' || name.charAt(0) == 'z' || name.charAt(0) == 'y')) {
                    return new VariableNode(name.charAt(0));
                }

                throw new IllegalArgumentException(
                    "Unknown identifier '" + name + "' at position " + t.pos);
            }

            if (t.kind == TokenKind.LPAREN) {
                next(); // consume '('
                // Parentheses only group and create no node of their own.
                ASTNode expr = parseExpression();
                if (peek().kind != TokenKind.RPAREN) {
                    throw new IllegalArgumentException("Expected ')' at position " + peek().pos);
                }
                next(); // consume ')'
                return expr;
            }

            throw new IllegalArgumentException(
                "Unexpected token '" + t.text + "' at position " + t.pos);
        }
    }
}
