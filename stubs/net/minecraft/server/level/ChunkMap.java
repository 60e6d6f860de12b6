// Stand-in for Minecraft: ChunkMap, the loaded chunks of a server level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkMap {
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    public LevelChunk get(ChunkPos pos) {
        return chunks.get(pos);
    }

    void put(LevelChunk chunk) {
        chunks.put(chunk.getPos(), chunk);
    }

    void clear() {
        chunks.clear();
    }

    /** Every loaded chunk, each fully generated. */
    public void forEachReadyToSendChunk(Consumer<LevelChunk> action) {
        new ArrayList<>(chunks.values()).forEach(action);
    }
}
