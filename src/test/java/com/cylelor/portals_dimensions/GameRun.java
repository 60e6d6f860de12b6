package com.cylelor.portals_dimensions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Runs the start as the README does, each game in its own JVM (Mixin's state is global to a JVM), in a
 * fresh game directory, on the given input lines, and returns what it printed.
 */
final class GameRun {
    private GameRun() {
    }

    static Path freshDir() {
        try {
            return Files.createTempDirectory("pdims-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String play(String... lines) {
        return play(freshDir(), lines);
    }

    /** Plays the lines, then quit, in gameDir; a game that does not start, or ends with an error, fails the test. */
    static String play(Path gameDir, String... lines) {
        try {
            String java = ProcessHandle.current().info().command().orElse(Path.of(System.getProperty("java.home"), "bin", "java").toString());
            Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "standin.loader.Launcher", gameDir.toString())
                    .redirectErrorStream(true).start();
            process.getOutputStream().write((String.join("\n", List.of(lines)) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().close();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) throw new AssertionError("the game failed:\n" + output);
            return output;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }

    static void writeConfig(Path gameDir, String relativePath, String text) {
        try {
            Path file = gameDir.resolve(relativePath);
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
