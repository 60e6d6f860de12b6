package com.cylelor.portals_dimensions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the start as the README does, each game in its own JVM (Mixin's state is global to a JVM), in a
 * game directory, on given input lines, and returns what it printed.
 */
final class GameRun implements AutoCloseable {
    private final Process process;
    private final OutputStream in;
    private final StringBuffer out = new StringBuffer();
    private final Thread reader;

    /** Starts a game in gameDir, its JVM given the options (such as a default locale); lines are sent with send, and close ends it. */
    GameRun(Path gameDir, String... options) {
        try {
            String java = ProcessHandle.current().info().command().orElse(Path.of(System.getProperty("java.home"), "bin", "java").toString());
            List<String> command = new ArrayList<>(List.of(java));
            command.addAll(List.of(options));
            command.addAll(List.of("-cp", System.getProperty("java.class.path"), "standin.loader.Launcher", gameDir.toString()));
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        in = process.getOutputStream();
        reader = new Thread(() -> {
            try (InputStream stream = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) out.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the game ended
            }
        });
        reader.start();
    }

    /** Plays the lines, then quit, in gameDir; a game that does not start, or ends with an error, fails the test. */
    static String play(Path gameDir, String... lines) {
        try (GameRun game = new GameRun(gameDir)) {
            game.write(lines);
            return game.finish();
        }
    }

    /** Sends the lines and waits until the game has played them (a where is sent after them); returns all output so far. */
    String send(String... lines) {
        int expected = count() + 1 + (int) java.util.Arrays.stream(lines).filter("where"::equals).count();
        write(lines);
        write("where");
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(120);
        while (count() < expected) {
            if (!process.isAlive() || System.nanoTime() > deadline) throw new AssertionError("the game stopped or hung:\n" + out);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        return out.toString();
    }

    private int count() {
        return out.toString().split("\nRules: ", -1).length - 1;
    }

    private void write(String... lines) {
        try {
            for (String line : lines) in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Sends quit and returns everything the game printed; a game that ended with an error fails the test. */
    String finish() {
        try {
            write("quit");
            in.close();
            if (!process.waitFor(120, TimeUnit.SECONDS)) throw new AssertionError("the game did not stop:\n" + out);
            reader.join();
            if (process.exitValue() != 0) throw new AssertionError("the game failed:\n" + out);
            return out.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }

    @Override
    public void close() {
        process.destroy();
    }

    /** Writes a file under the game directory, as a player would before starting or while playing. */
    static void writeFile(Path gameDir, String relativePath, String text) {
        try {
            Path file = gameDir.resolve(relativePath);
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
