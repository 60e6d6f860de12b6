// Stand-in for Fabric API: ServerLifecycleEvents.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    /**
     * Unlike Fabric's event, this one has no invoker(); callers loop over listeners().
     */
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>();

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }
}
