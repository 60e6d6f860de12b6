// Stand-in for Minecraft: Level, blocks and block entities in chunks, on either side.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

public abstract class Level implements LevelReader, LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionType;
    private final boolean clientSide;
    protected final RandomSource random;

    protected Level(ResourceKey<Level> dimension, Holder<DimensionType> dimensionType, boolean clientSide, RandomSource random) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.clientSide = clientSide;
        this.random = random;
    }

    private static ResourceKey<Level> key(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("minecraft", path));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public DimensionType dimensionType() { return dimensionType.value(); }
    public Holder<DimensionType> dimensionTypeRegistration() { return dimensionType; }
    public RandomSource getRandom() { return random; }

    public abstract RegistryAccess registryAccess();

    /** The chunk holding pos; create says whether a missing chunk is made (the server always makes it). */
    protected abstract LevelChunk chunkAt(BlockPos pos, boolean create);

    @Override
    public int getMinY() {
        return dimensionType().minY();
    }

    @Override
    public int getHeight() {
        return dimensionType().height();
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y >= getMinY() + getHeight();
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = isOutsideBuildHeight(pos.getY()) ? null : chunkAt(pos, false);
        // Above or below the build range this gives plain air; Minecraft gives void air there.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = isOutsideBuildHeight(pos.getY()) ? null : chunkAt(pos, false);
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    /**
     * Flag 2 sends the change to clients. A block entity is made for an entity block and dropped when the
     * block becomes another one.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        pos = pos.immutable();
        LevelChunk chunk = chunkAt(pos, true);
        // No placement or removal handlers of the old or new block run here, though Minecraft
        // calls them when a block changes.
        BlockState old = chunk.setBlockState(pos, state, flags);
        if (old == state) return false;
        BlockEntity blockEntity = chunk.getBlockEntities().get(pos);
        if (blockEntity != null && old.getBlock() != state.getBlock()) {
            chunk.getBlockEntities().remove(pos);
            blockEntity = null;
        }
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            blockEntity = entityBlock.newBlockEntity(pos, state);
            blockEntity.setLevel(this);
            chunk.getBlockEntities().put(pos, blockEntity);
        }
        // Only flag 2 is acted on here; Minecraft also uses flag 1 to update neighbouring blocks,
        // which never happens in this stub.
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    /**
     * Empty here, so flag 2 sends nothing; in Minecraft the server level passes the change on to
     * watching players.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
