// Stand-in for Minecraft: BlockColors, the tint sources of blocks.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    public void register(List<BlockTintSource> tintSources, Block... blocks) {
        for (Block block : blocks) sources.put(block, List.copyOf(tintSources));
    }

    /** The first tint layer of the block there, or -1 for an untinted block. */
    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        List<BlockTintSource> tints = sources.get(state.getBlock());
        return tints == null || tints.isEmpty() ? -1 : tints.get(0).colorInWorld(state, level, pos);
    }
}
