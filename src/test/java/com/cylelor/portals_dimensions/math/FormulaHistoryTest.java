package com.cylelor.portals_dimensions.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The formula history (FormulaHistory): most recent first, at most 12, a repeat moves to the front, kept in config/. */
class FormulaHistoryTest {
    @Test
    void recentFirstCappedRepeatsMovedAndKeptOnDisk(@TempDir Path dir) throws Exception {
        // FormulaHistory reads its file path once, when first touched.
        FabricLoader.getInstance().setGameDir(dir);
        Files.createDirectories(dir.resolve("config"));
        List<String> want = new ArrayList<>();
        for (int i = 1; i <= 13; i++) {
            FormulaHistory.add("x*" + i);
            want.addFirst("x*" + i);
        }
        assertEquals(want.subList(0, 12), FormulaHistory.getAll());
        FormulaHistory.add("x*5");
        want.remove("x*5");
        want.addFirst("x*5");
        assertEquals(want.subList(0, 12), FormulaHistory.getAll());
        assertEquals(want.subList(0, 12), new Gson().fromJson(Files.readString(dir.resolve("config/portals_dimensions_formulas.json")), List.class));
    }
}
