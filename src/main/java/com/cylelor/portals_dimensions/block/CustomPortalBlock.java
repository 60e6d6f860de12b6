/*
 * Portal block with a flat or upright thin shape that rotation and neighbor updates never change,
 * keeping its per-portal data in a CustomPortalBlockEntity. When an entity uses it,
 * getPortalDestination reads that block entity, resolves the target level with resolveTargetLevel,
 * and picks the arrival point from, in order, a partner portal known to TeleportHandler, the
 * destination stored on the block entity, or a newly built partner portal whose position is then
 * stored. Client particles take the block entity's color too.
 */
package com.cylelor.portals_dimensions.block;

import com.cylelor.portals_dimensions.portal.TeleportHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CustomPortalBlock extends NetherPortalBlock implements EntityBlock {
    /**
     * true selects the flat shape; false selects an upright shape by AXIS, which the state
     * definition also declares.
     */
    public static final BooleanProperty HORIZONTAL = BooleanProperty.create("horizontal");

    /**
     * Shapes are in sixteenths of a block: each is a 2-pixel slab from 7 to 9 centered in the
     * block, thin along Y for the flat one and along X or Z for the upright ones.
     */
    private static final VoxelShape HORIZONTAL_SHAPE =
            Block.box(0.0, 7.0, 0.0, 16.0, 9.0, 16.0);
    private static final VoxelShape VERTICAL_SHAPE_X =
            Block.box(7.0, 0.0, 0.0, 9.0, 16.0, 16.0);
    private static final VoxelShape VERTICAL_SHAPE_Z =
            Block.box(0.0, 0.0, 7.0, 16.0, 16.0, 9.0);

    public CustomPortalBlock(ResourceKey<Block> key) {
        // Strength -1 stops mining and the huge resistance stops explosions from destroying it; no
        // collision lets entities stand inside it and trigger the portal, it drops nothing and
        // emits light level 11.
        super(BlockBehaviour.Properties.of()
                .setId(key)
                .noOcclusion()
                .noCollision()
                .lightLevel(state -> 11)
                .strength(-1.0F, 3600000.0F)
                .noLootTable());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // AXIS comes from NetherPortalBlock; both properties must be declared because getShape
        // reads both.
        builder.add(AXIS, HORIZONTAL);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.getValue(HORIZONTAL)) {
            return HORIZONTAL_SHAPE;
        }
        // AXIS X picks the shape that is thin along X, and any other axis the one thin along Z.
        return state.getValue(AXIS) == Direction.Axis.X ? VERTICAL_SHAPE_X : VERTICAL_SHAPE_Z;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Returning the state unchanged keeps AXIS as placed when the block is rotated.
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess tickAccess, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // Returning the state unchanged means no neighbor change ever replaces or alters this
        // block through shape updates.
        return state;
    }

    /**
     * Empty body turns off the inherited random tick behaviour.
     */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CustomPortalBlockEntity(pos, state);
    }

    @Override
    public TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos) {
        System.out.println("[PD] getPortalDestination: entity=" + entity.getName().getString() + " sourceDim=" + level.dimension().identifier() + " pos=" + pos);
        // With no CustomPortalBlockEntity at pos, control skips to the final null return, and no
        // transition happens.
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CustomPortalBlockEntity portalBe) {
            // Register this portal so the partner registry stays fresh
            TeleportHandler.registerPortal(portalBe.getPortalId(), level.dimension().identifier().toString(), pos);

            String targetDimStr = portalBe.getTargetDimension();
            System.out.println("[PD] getPortalDestination: portalId=" + portalBe.getPortalId() + " targetDim=" + targetDimStr + " returnDim=" + portalBe.getReturnDimension() + " hasDest=" + portalBe.hasDestination());
            // A null or empty target sends the entity to the overworld.
            if (targetDimStr == null || targetDimStr.isEmpty()) {
                targetDimStr = "minecraft:overworld";
            }

            // resolveTargetLevel falls back to the overworld itself, and this null check falls
            // back to it as well.
            ServerLevel targetLevel = resolveTargetLevel(level, targetDimStr);
            if (targetLevel == null) {
                targetLevel = level.getServer().overworld();
            }

            // Prefer an existing partner portal in the target world; only build a new one as last resort.
            String sourceDimId = level.dimension().identifier().toString();
            // The partner is looked up by portal id and source dimension id.
            BlockPos partnerPos = TeleportHandler.findPartnerPortal(targetLevel, portalBe.getPortalId(), sourceDimId);

            double destX, destY, destZ;
            // Partner and built positions get +0.5 on all three axes to land in the block center;
            // the stored destination adds 0.5 only on X and Z and uses its Y as stored.
            if (partnerPos != null) {
                destX = partnerPos.getX() + 0.5;
                destY = partnerPos.getY() + 0.5;
                destZ = partnerPos.getZ() + 0.5;
                System.out.println("[PD] Found partner portal at: " + partnerPos);
            } else if (portalBe.hasDestination()) {
                destX = portalBe.getDestX() + 0.5;
                destY = portalBe.getDestY();
                destZ = portalBe.getDestZ() + 0.5;
                System.out.println("[PD] Using stored destination: " + portalBe.getDestX() + "," + portalBe.getDestY() + "," + portalBe.getDestZ());
            } else {
                // LAST RESORT: build a new partner portal at the source position (or custom spawn)
                int sourceX = pos.getX(), sourceY = pos.getY(), sourceZ = pos.getZ();
                // A custom spawn replaces the build site; otherwise X and Z match the source
                // portal and Y comes from findSafeY in the target level. The source coordinates go
                // to buildPartnerPortal either way.
                if (portalBe.isUseCustomSpawn()) {
                    destX = portalBe.getSpawnX() + 0.5;
                    destY = portalBe.getSpawnY();
                    destZ = portalBe.getSpawnZ() + 0.5;
                    System.out.println("[PD] Building partner portal at custom spawn: (" + portalBe.getSpawnX() + "," + portalBe.getSpawnY() + "," + portalBe.getSpawnZ() + ")");
                } else {
                    destX = sourceX + 0.5;
                    destZ = sourceZ + 0.5;
                    destY = TeleportHandler.findSafeY(targetLevel, sourceX, sourceZ);
                    System.out.println("[PD] Building partner portal at: (" + sourceX + "," + (int) destY + "," + sourceZ + ")");
                }

                // Math.floor turns the centered coordinates back into block coordinates: a source
                // at X=-20 gives destX=-19.5, which floors to -20, where a plain int cast would
                // give -19.
                BlockPos built = TeleportHandler.buildPartnerPortal(
                        targetLevel, (int) Math.floor(destX), (int) destY, (int) Math.floor(destZ),
                        portalBe.getPortalId(), portalBe.getPortalColor(),
                        portalBe.getFrameBlock(),
                        portalBe.getPortalWidth(), portalBe.getPortalHeight(),
                        sourceDimId, sourceX, sourceY, sourceZ,
                        portalBe.isHorizontal(),
                        portalBe.getNormalAxis()
                );
                // If the build fails, the entity still travels to the computed coordinates, but no
                // destination is stored.
                if (built != null) {
                    destX = built.getX() + 0.5;
                    destY = built.getY() + 0.5;
                    destZ = built.getZ() + 0.5;
                    System.out.println("[PD] Partner portal built at: " + built);
                    // Store destination so future returns use the same location
                    if (level.getBlockEntity(pos) instanceof CustomPortalBlockEntity origBe) {
                        origBe.setDestination(built.getX(), built.getY(), built.getZ());
                    }
                } else {
                    System.out.println("[PD] buildPartnerPortal returned null");
                }
            }

            System.out.println("[PD] Teleport: dim=" + targetLevel.dimension().identifier() + " pos=" + String.format("%.0f", destX) + "," + String.format("%.0f", destY) + "," + String.format("%.0f", destZ));
            // Keeps the entity's velocity and rotation and plays the portal sound after the
            // teleport.
            return new TeleportTransition(
                    targetLevel,
                    new Vec3(destX, destY, destZ),
                    entity.getDeltaMovement(),
                    entity.getYRot(),
                    entity.getXRot(),
                    TeleportTransition.PLAY_PORTAL_SOUND
            );
        }
        System.out.println("[PD] No CustomPortalBlockEntity at " + pos);
        return null;
    }

    /**
     * Tries looser and looser matches and always returns a level: first the exact id, after
     * lowercasing and turning characters outside a-z, 0-9, '/', '.', '_', ':' and '-' into '_'.
     * For ids outside this mod's namespace it then tries portals_dimensions with the same path,
     * with a sanitized path, and with the whole string sanitized, so "minecraft:frost" becomes
     * portals_dimensions:minecraft_frost. After that it scans the loaded levels, and the overworld
     * comes last.
     */
    private static ServerLevel resolveTargetLevel(ServerLevel sourceLevel, String targetDimStr) {
        String safe = targetDimStr.toLowerCase().replaceAll("[^a-z0-9/._:-]", "_");
        Identifier targetId = Identifier.parse(safe);
        ResourceKey<Level> targetKey = ResourceKey.create(Registries.DIMENSION, targetId);
        ServerLevel targetLevel = sourceLevel.getServer().getLevel(targetKey);
        if (targetLevel != null) return targetLevel;

        String sanitizedPath = targetId.getPath().replaceAll("[^a-z0-9/._-]", "_");
        String fullySanitized = targetDimStr.toLowerCase().replaceAll("[^a-z0-9/._-]", "_");
        Identifier fullySanitizedId =
                Identifier.fromNamespaceAndPath(
                        "portals_dimensions", fullySanitized);

        if (!"portals_dimensions".equals(targetId.getNamespace())) {
            Identifier prefixedId =
                    Identifier.fromNamespaceAndPath(
                            "portals_dimensions", targetId.getPath());
            targetLevel = sourceLevel.getServer().getLevel(
                    ResourceKey.create(Registries.DIMENSION, prefixedId));
            if (targetLevel != null) {
                System.out.println("[PortalsDimensions] Resolved dimension via prefix: " + prefixedId);
                return targetLevel;
            }
            if (!sanitizedPath.equals(targetId.getPath())) {
                Identifier sanitizedId =
                        Identifier.fromNamespaceAndPath(
                                "portals_dimensions", sanitizedPath);
                targetLevel = sourceLevel.getServer().getLevel(
                        ResourceKey.create(Registries.DIMENSION, sanitizedId));
                if (targetLevel != null) {
                    System.out.println("[PortalsDimensions] Resolved dimension via sanitized path: " + sanitizedId);
                    return targetLevel;
                }
            }
            targetLevel = sourceLevel.getServer().getLevel(
                    ResourceKey.create(Registries.DIMENSION, fullySanitizedId));
            if (targetLevel != null) {
                System.out.println("[PortalsDimensions] Resolved dimension via full sanitize: " + fullySanitizedId);
                return targetLevel;
            }
        }

        // The scan ignores namespaces and returns the first level in iteration order whose path
        // equals a variant or ends with '_' plus the path, so target "frost" matches a level whose
        // path is "world_frost".
        for (ServerLevel level : sourceLevel.getServer().getAllLevels()) {
            String levelPath = level.dimension().identifier().getPath();
            if (levelPath.equals(targetId.getPath())
                    || levelPath.equals(sanitizedPath)
                    || levelPath.equals(fullySanitized)
                    || levelPath.endsWith("_" + targetId.getPath())) {
                System.out.println("[PortalsDimensions] Resolved dimension via path scan: " + level.dimension().identifier());
                return level;
            }
        }

        System.out.println("[PortalsDimensions] Target dimension not found: " + targetDimStr + ", falling back to overworld");
        return sourceLevel.getServer().overworld();
    }

    @Override
    public int getPortalTransitionTime(ServerLevel level, Entity entity) {
        // Players wait one tick inside the portal and other entities none, replacing the inherited
        // delay.
        return entity instanceof ServerPlayer ? 1 : 0;
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Goes on only when nextInt(6) is 0, about one call in six, which thins the particles.
        if (random.nextInt(6) != 0) return;
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CustomPortalBlockEntity portalBe) {
            // Uses only the RGB bits of the stored color; each dust particle spawns at a random
            // point inside the block cube with scale 0.8 and no velocity.
            int color = portalBe.getPortalColor() & 0xFFFFFF;
            double px = pos.getX() + random.nextDouble();
            double py = pos.getY() + random.nextDouble();
            double pz = pos.getZ() + random.nextDouble();
            level.addParticle(
                    new DustParticleOptions(color, 0.8f),
                    px, py, pz, 0, 0, 0
            );
        }
    }
}
