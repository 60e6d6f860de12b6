// Stand-in for Minecraft: Bootstrap, which fills the built-in registries before anything else runs.
package net.minecraft.server;

import net.minecraft.core.registries.BuiltInRegistries;

public class Bootstrap {
    public static void bootStrap() {
        BuiltInRegistries.ITEM.values();
    }
}
