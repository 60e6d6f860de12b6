// Stand-in for Minecraft: BlockBehaviour, the overridable behaviour of blocks and their settings.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    private static final VoxelShape FULL = new VoxelShape(0, 0, 0, 1, 1, 1);
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FULL;
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess tickAccess, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        return state;
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public static class Properties {
        private ResourceKey<Block> id;
        private boolean hasCollision = true;
        private boolean replaceable;
        private boolean air;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> key) { this.id = key; return this; }
        public Properties noCollision() { this.hasCollision = false; return this; }
        public Properties replaceable() { this.replaceable = true; return this; }
        /**
         * Here air() also turns collision off and marks the block replaceable. The game's air()
         * only sets the air flag, and its air blocks ask for noCollision and replaceable
         * themselves.
         */
        public Properties air() { this.air = true; return noCollision().replaceable(); }

        /** Light, occlusion, hardness and loot are not modelled in the stand-in. */
        public Properties noOcclusion() { return this; }
        public Properties lightLevel(ToIntFunction<BlockState> emission) { return this; }
        public Properties noLootTable() { return this; }
        public Properties strength(float destroyTime, float explosionResistance) { return this; }

        public ResourceKey<Block> id() { return id; }
        public boolean hasCollision() { return hasCollision; }
        public boolean isReplaceable() { return replaceable; }
        public boolean isAir() { return air; }
    }
}
