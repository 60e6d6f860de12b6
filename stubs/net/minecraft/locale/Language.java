// Stand-in for Minecraft: Language, en_us translations read from each loaded mod's lang file.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Language {
    /**
     * This stub starts with no translations, so keys show as themselves until load runs;
     * Minecraft's starting instance already holds the vanilla en_us strings.
     */
    private static Language instance = new Language(Map.of());
    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static Language getInstance() {
        return instance;
    }

    public static void load(List<String> modIds) {
        Map<String, String> all = new HashMap<>();
        for (String modId : modIds) {
            try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
                if (in == null) continue;
                all.putAll(new Gson().<Map<String, String>>fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType()));
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Cannot read the lang file of " + modId, e);
            }
        }
        instance = new Language(all);
    }

    /** A key without a translation shows as itself. */
    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
