// Stand-in for Fabric Loader: the launcher that reads the mods, applies mixins and starts the game.
package standin.loader;

import com.google.gson.*;
import java.io.InputStreamReader;
import java.lang.reflect.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    public static void main(String[] args) throws Throwable {
        List<String> modIds = new ArrayList<>(), entrypoints = new ArrayList<>(), configs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            modIds.add(mod.get("id").getAsString());
            JsonObject eps = mod.getAsJsonObject("entrypoints");
            // Only client entrypoints are gathered, whereas Fabric Loader also runs main
            // entrypoints, checks each mod's depends, and skips mixin configs for the other
            // environment.
            if (eps != null && eps.has("client")) eps.getAsJsonArray("client").forEach(e -> entrypoints.add(text(e, "value")));
            if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(e -> configs.add(text(e, "config")));
        }

        GameClassLoader loader = new GameClassLoader();
        StandinMixinService.loader = loader;
        System.setProperty("mixin.service", StandinMixinService.class.getName());
        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.transformer = StandinMixinService.factory.createTransformer();

        Thread.currentThread().setContextClassLoader(loader);
        Method main = Class.forName("standin.game.Main", false, loader).getMethod("main", String[].class, List.class, List.class);
        try {
            main.invoke(null, args, modIds, entrypoints);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** A string entry, or the given field of an object entry. */
    private static String text(JsonElement e, String field) {
        return e.isJsonObject() ? e.getAsJsonObject().get(field).getAsString() : e.getAsString();
    }
}
