/*
 * Keeps a most-recent-first list of up to 12 formula strings, stored as pretty-printed JSON in the
 * loader's config directory. The list is loaded lazily on the first getAll or add. Every add
 * rewrites the whole file.
 */
package com.cylelor.portals_dimensions.math;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class FormulaHistory {
    private static final int MAX = 12;
    private static final Path FILE = FabricLoader.getInstance()
            .getConfigDir().resolve("portals_dimensions_formulas.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Null means the file has not been read yet. Both getAll and add load it on demand.
     */
    private static List<String> history = null;

    public static List<String> getAll() {
        if (history == null) load();
        // Returns a copy, so callers cannot change the stored history.
        return new ArrayList<>(history);
    }

    public static void add(String formula) {
        if (formula == null || formula.isBlank()) return;
        if (history == null) load();

        // An existing equal entry is removed first, so a repeated formula moves to the front
        // instead of being stored twice. For example, [a,b,c] plus b gives [b,a,c].
        history.remove(formula);
        history.addFirst(formula);

        while (history.size() > MAX) {
            history.removeLast();
        }
        save();
    }

    private static void load() {
        try {
            if (Files.exists(FILE)) {
                String json = Files.readString(FILE);
                history = GSON.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
                // Gson returns null for an empty file, and any read or parse error also ends in an
                // empty list.
                if (history == null) history = new ArrayList<>();
                return;
            }
        } catch (Exception ignored) {}
        history = new ArrayList<>();
    }

    private static void save() {
        try {
            Files.writeString(FILE, GSON.toJson(history));
        } catch (Exception ignored) {}
    }
}
