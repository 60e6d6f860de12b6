// Stand-in for Minecraft: ChunkAccess, the blocks of one 16x16 column of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements LevelHeightAccessor {
    private final ChunkPos pos;
    private final int minY;
    private final BlockState[] states;

    protected ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.states = new BlockState[16 * 16 * height];
    }

    public ChunkPos getPos() {
        return pos;
    }

    @Override
    public int getMinY() {
        return minY;
    }

    @Override
    public int getHeight() {
        return states.length / 256;
    }

    private int index(BlockPos pos) {
        return ((pos.getY() - minY) * 16 + (pos.getZ() & 15)) * 16 + (pos.getX() & 15);
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states[index(pos)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Returns the state that was there. */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        states[index(pos)] = state;
        return old;
    }

    /** The y above the highest block that blocks motion or is a fluid, or minY when there is none. */
    public int getSurfaceY(int x, int z) {
        for (int y = minY + getHeight() - 1; y >= minY; y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            if (state.blocksMotion() || (!state.isAir() && state.canBeReplaced())) return y + 1;
        }
        return minY;
    }
}
