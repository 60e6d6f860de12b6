// Stand-in for Minecraft: Util, here only the game's shared pool of background workers.
package net.minecraft;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public class Util {
    /** One pool for the whole game, shared by every level's background work. */
    public static Executor backgroundExecutor() {
        return ForkJoinPool.commonPool();
    }
}
