// Stand-in for Minecraft: ValueInput, where a block entity reads its saved data.
package net.minecraft.world.level.storage;

public interface ValueInput {
    String getStringOr(String key, String fallback);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    boolean getBooleanOr(String key, boolean fallback);
}
