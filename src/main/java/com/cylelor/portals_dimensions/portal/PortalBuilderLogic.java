/*
 * Turns a player's click near a hand-built rectangular frame into a filled portal. tryBuildPortal
 * resolves the configured frame block, and findFrame finds a frame block near the click. findFrame
 * then asks tryOrientation to fit a rectangle in each candidate plane. fillPortal places
 * configured portal blocks across the interior and registers the portal's center with
 * TeleportHandler. All plane geometry goes through coord and planePos, which map two in-plane
 * coordinates plus a depth onto world axes. No state is kept between calls apart from the constant
 * frame-block set.
 */
package com.cylelor.portals_dimensions.portal;

import com.cylelor.portals_dimensions.LighterSettings;
import com.cylelor.portals_dimensions.ModBlocks;
import com.cylelor.portals_dimensions.block.CustomPortalBlock;
import com.cylelor.portals_dimensions.block.CustomPortalBlockEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PortalBuilderLogic {
    /**
     * Registry ids in namespace:path form; Set.of makes the set unmodifiable and rejects duplicate
     * entries when the class loads.
     */
    private static final Set<String> VALID_FRAME_BLOCKS = Set.of(
        "minecraft:obsidian",
        "minecraft:crying_obsidian",
        "minecraft:iron_block",
        "minecraft:gold_block",
        "minecraft:diamond_block",
        "minecraft:netherite_block",
        "minecraft:stone_bricks",
        "minecraft:deepslate_bricks",
        "minecraft:end_stone_bricks",
        "minecraft:blackstone",
        "minecraft:prismarine"
    );

    /**
     * Returns the shared set itself, which callers cannot modify because Set.of is unmodifiable.
     */
    public static Set<String> getValidFrameBlocks() {
        return VALID_FRAME_BLOCKS;
    }

    /**
     * Returns true only when a frame was found in a plane that the settings' orientation allows
     * and the interior was filled; every failing path returns false before any block is changed.
     * Width and height are minimum interior sizes, accepted in either order, not exact ones.
     */
    public static boolean tryBuildPortal(Level level, BlockPos clickedPos, Direction clickedFace, LighterSettings settings, Player player) {
        // Resolves the configured id through the block registry; an id that resolves to air is
        // treated as having no usable frame.
        Block frameBlock = BuiltInRegistries.BLOCK.getValue(Identifier.parse(settings.frameBlock()));
        if (frameBlock == Blocks.AIR) return false;

        int width = settings.portalWidth();
        int height = settings.portalHeight();

        // Find any frame block near the click
        FrameResult result = findFrame(level, clickedPos, frameBlock, width, height);
        if (result == null) return false;

        // Check orientation validity
        if (settings.orientation() == LighterSettings.Orientation.VERTICAL && result.normalAxis == Direction.Axis.Y) {
            return false;
        }
        if (settings.orientation() == LighterSettings.Orientation.HORIZONTAL && result.normalAxis != Direction.Axis.Y) {
            return false;
        }

        // Fill interior with portal blocks
        fillPortal(level, result.minCorner, result.maxCorner, result.dir1, result.dir2, result.depthCoord, result.normalAxis, settings, player);
        return true;
    }

    /**
     * Interior rectangle as inclusive min/max corners, the two in-plane directions (dir1 runs
     * along the configured width), the shared coordinate on the normal axis, and that normal axis.
     */
    private record FrameResult(BlockPos minCorner, BlockPos maxCorner, Direction dir1, Direction dir2, int depthCoord, Direction.Axis normalAxis) {}

    /**
     * Probes outward along the six axis directions only, one distance at a time, so distance 0
     * tests the clicked block itself and diagonal positions are never examined. Example: width 3
     * and height 4 give searchDist 7, so distances 0 to 7 are probed, 6 positions each.
     */
    private static FrameResult findFrame(Level level, BlockPos start, Block frameBlock, int expectedWidth, int expectedHeight) {
        // Find a frame block near the click position
        BlockPos origin = null;
        int searchDist = Math.max(expectedWidth, expectedHeight) + 3;
        for (int dist = 0; dist <= searchDist; dist++) {
            for (Direction d : Direction.values()) {
                BlockPos check = start.relative(d, dist);
                if (level.getBlockState(check).is(frameBlock)) {
                    origin = check;
                    break;
                }
            }
            // The inner break leaves only the direction loop; this one stops the distance loop, so
            // the nearest hit wins and ties go to Direction.values() order.
            if (origin != null) break;
        }
        if (origin == null) return null;

        // Try each normal axis orientation to find a plane that tiles into a rectangle
        Direction.Axis[] normals = {Direction.Axis.X, Direction.Axis.Z, Direction.Axis.Y};
        // The first normal whose plane yields a complete frame is returned; the rest are not
        // tried.
        for (Direction.Axis normalAxis : normals) {
            FrameResult result = tryOrientation(level, origin, normalAxis, frameBlock, expectedWidth, expectedHeight);
            if (result != null) return result;
        }
        return null;
    }

    /**
     * Fits a frame in the plane through origin perpendicular to normalAxis. It locates an interior
     * cell and walks four ways to find the interior's extent. It then requires a complete border,
     * a fully open interior and no frame blocks one step outside the border, returning null on any
     * failure.
     */
    private static FrameResult tryOrientation(Level level, BlockPos origin, Direction.Axis normalAxis, Block frameBlock, int expectedWidth, int expectedHeight) {
        // normalAxis = the axis perpendicular to the portal plane (e.g. Z for Z-axis portals)
        Direction.Axis p1, p2;
        // p1 and p2 are the in-plane axes; planePos uses the same pairing, so its v1 and v2
        // arguments are p1 and p2 coordinates.
        if (normalAxis == Direction.Axis.X) {
            p1 = Direction.Axis.Y; p2 = Direction.Axis.Z;
        } else if (normalAxis == Direction.Axis.Y) {
            p1 = Direction.Axis.X; p2 = Direction.Axis.Z;
        } else {
            p1 = Direction.Axis.X; p2 = Direction.Axis.Y;
        }

        // The perpendicular axis coordinate (same for all frame blocks in this plane)
        int depth = coord(origin, normalAxis);

        // Find any interior pocket near origin by checking cardinal neighbors
        int maxSearch = Math.max(expectedWidth, expectedHeight) + 5;

        // Try to find an interior block adjacent to the frame block
        BlockPos interiorStart = findInterior(level, origin, normalAxis, p1, p2, frameBlock, maxSearch);
        // No open cell beside the frame in this plane means the frame does not lie in it, so
        // findFrame moves on to the next normal.
        if (interiorStart == null) return null;

        Direction p1Pos = dir(p1, true), p1Neg = dir(p1, false);
        Direction p2Pos = dir(p2, true), p2Neg = dir(p2, false);

        // Walk from interior start to find bounds
        int maxP1 = walkInteriorBound(level, interiorStart, p1Pos, frameBlock, maxSearch);
        // Each walk runs only along the row or column through interiorStart and stops at the frame
        // or a solid block, giving inclusive bounds. Cells off that row and column are covered by
        // the border and interior checks below.
        int minP1 = walkInteriorBound(level, interiorStart, p1Neg, frameBlock, maxSearch);
        int maxP2 = walkInteriorBound(level, interiorStart, p2Pos, frameBlock, maxSearch);
        int minP2 = walkInteriorBound(level, interiorStart, p2Neg, frameBlock, maxSearch);

        // Check interior size matches (allow both orientations)
        int intW = maxP1 - minP1 + 1;
        // Example: bounds minP1=4 and maxP1=6 give intW=3.
        int intH = maxP2 - minP2 + 1;
        // Sizes are minimums: a 3 by 5 interior accepts width 2 and height 4, and so does a 5 by 3
        // interior through the swapped pairing.
        boolean match = (intW >= expectedWidth && intH >= expectedHeight) ||
                        (intW >= expectedHeight && intH >= expectedWidth);
        if (!match || intW < 1 || intH < 1) return null;

        // Verify frame border is complete
        int frameMinP1 = minP1 - 1, frameMaxP1 = maxP1 + 1;
        // The border lines sit one cell outside the inclusive interior bounds on each axis.
        int frameMinP2 = minP2 - 1, frameMaxP2 = maxP2 + 1;

        // Check top and bottom rows
        for (int alongP2 = frameMinP2 + 1; alongP2 < frameMaxP2; alongP2++) {
            // Both border loops run strictly between the extremes, so the four corner positions
            // are not examined and may hold any block.
            if (!level.getBlockState(planePos(depth, frameMaxP1, alongP2, normalAxis)).is(frameBlock)) return null;
            if (!level.getBlockState(planePos(depth, frameMinP1, alongP2, normalAxis)).is(frameBlock)) return null;
        }
        // Check left and right columns
        for (int alongP1 = frameMinP1 + 1; alongP1 < frameMaxP1; alongP1++) {
            if (!level.getBlockState(planePos(depth, alongP1, frameMinP2, normalAxis)).is(frameBlock)) return null;
            if (!level.getBlockState(planePos(depth, alongP1, frameMaxP2, normalAxis)).is(frameBlock)) return null;
        }
        // Verify interior is all air or replaceable
        for (int alongP1 = minP1; alongP1 <= maxP1; alongP1++) {
            for (int alongP2 = minP2; alongP2 <= maxP2; alongP2++) {
                BlockState s = level.getBlockState(planePos(depth, alongP1, alongP2, normalAxis));
                // Uses the same open test as findInterior and walkInteriorBound, and covers every
                // interior cell, not only the walked row and column.
                if (!s.isAir() && !s.canBeReplaced()) return null;
            }
        }
        // Reject frames that have further frame blocks directly outside their sides
        for (int alongP2 = frameMinP2 + 1; alongP2 < frameMaxP2; alongP2++) {
            // A frame block one step beyond a side means the border belongs to a thicker or
            // adjoining structure, so the fit is rejected; corners are again excluded.
            if (level.getBlockState(planePos(depth, frameMaxP1 + 1, alongP2, normalAxis)).is(frameBlock)) return null;
            if (level.getBlockState(planePos(depth, frameMinP1 - 1, alongP2, normalAxis)).is(frameBlock)) return null;
        }
        for (int alongP1 = frameMinP1 + 1; alongP1 < frameMaxP1; alongP1++) {
            if (level.getBlockState(planePos(depth, alongP1, frameMaxP2 + 1, normalAxis)).is(frameBlock)) return null;
            if (level.getBlockState(planePos(depth, alongP1, frameMinP2 - 1, normalAxis)).is(frameBlock)) return null;
        }

        // Determine orientation direction
        Direction dir1, dir2;
        // When intW equals the configured width, p1 runs along the width; otherwise the axes are
        // swapped, which also happens when neither size matches exactly. Example: expected 2x3
        // with a 2x3 interior keeps p1, p2, while a 3x2 interior swaps them.
        if (intW == expectedWidth) {
            dir1 = Direction.fromAxisAndDirection(p1, Direction.AxisDirection.POSITIVE);
            dir2 = Direction.fromAxisAndDirection(p2, Direction.AxisDirection.POSITIVE);
        } else {
            dir1 = Direction.fromAxisAndDirection(p2, Direction.AxisDirection.POSITIVE);
            dir2 = Direction.fromAxisAndDirection(p1, Direction.AxisDirection.POSITIVE);
        }

        // Built from the inclusive bounds, so minCorner holds the smaller coordinate on both plane
        // axes.
        BlockPos minCorner = planePos(depth, minP1, minP2, normalAxis);
        BlockPos maxCorner = planePos(depth, maxP1, maxP2, normalAxis);

        return new FrameResult(minCorner, maxCorner, dir1, dir2, depth, normalAxis);
    }

    /**
     * Returns an open cell inside the frame next to origin, or null. It first steps from origin
     * along each in-plane direction, and if at least one open cell lies before the next frame
     * block, it takes the cell adjacent to origin. Otherwise, for an origin at a corner, it tries
     * the diagonal between two frame neighbours.
     */
    private static BlockPos findInterior(Level level, BlockPos origin, Direction.Axis normalAxis, Direction.Axis p1, Direction.Axis p2, Block frameBlock, int searchDist) {
        Direction p1Pos = dir(p1, true), p1Neg = dir(p1, false);
        Direction p2Pos = dir(p2, true), p2Neg = dir(p2, false);

        for (Direction dir : new Direction[]{p1Pos, p1Neg, p2Pos, p2Neg}) {
            BlockPos.MutableBlockPos pos = origin.mutable();
            int airCount = 0;
            for (int i = 0; i < searchDist; i++) {
                pos.move(dir);
                BlockState s = level.getBlockState(pos);
                if (s.is(frameBlock)) {
                    // A frame block right next to origin (airCount 0) is the frame's own edge, so
                    // that direction is abandoned; a solid block ends the direction too.
                    if (airCount > 0) return origin.relative(dir);
                    break;
                }
                if (s.isAir() || s.canBeReplaced()) {
                    airCount++;
                } else {
                    break;
                }
            }
        }

        // Diagonal check: find which two adjacent cardinal dirs have frame neighbors
        Direction edge1 = null, edge2 = null;
        // Records the first two in-plane neighbours that are frame blocks, checked in p1Pos,
        // p1Neg, p2Pos, p2Neg order.
        for (Direction d : new Direction[]{p1Pos, p1Neg, p2Pos, p2Neg}) {
            if (level.getBlockState(origin.relative(d)).is(frameBlock)) {
                if (edge1 == null) edge1 = d;
                else if (edge2 == null) edge2 = d;
            }
        }
        if (edge1 != null && edge2 != null) {
            int dx = edge1.getStepX() + edge2.getStepX();
            int dy = edge1.getStepY() + edge2.getStepY();
            int dz = edge1.getStepZ() + edge2.getStepZ();
            // Example: with normal Z, frame neighbours along +X and +Y at a bottom-left corner
            // give offset (1, 1, 0), the interior cell diagonally inward.
            BlockPos diag = origin.offset(dx, dy, dz);
            if (level.getBlockState(diag).isAir() || level.getBlockState(diag).canBeReplaced()) {
                return diag;
            }
        }

        return null;
    }

    /**
     * Returns the coordinate, along dir's axis, of the last open cell before a frame or solid
     * block, starting from start's own coordinate. Example: start x=5 heading east with open cells
     * at 6 and 7 and frame at 8 returns 7, and a block at 6 returns 5. After maxDist open steps it
     * returns the last cell reached.
     */
    private static int walkInteriorBound(Level level, BlockPos start, Direction dir, Block frameBlock, int maxDist) {
        BlockPos.MutableBlockPos pos = start.mutable();
        int lastAir = coord(start, dir.getAxis());
        for (int i = 0; i < maxDist; i++) {
            pos.move(dir);
            BlockState s = level.getBlockState(pos);
            if (s.is(frameBlock)) return lastAir;
            if (!s.isAir() && !s.canBeReplaced()) return lastAir;
            lastAir = coord(pos, dir.getAxis());
        }
        return lastAir;
    }

    /**
     * Places one portal block per interior cell and copies the lighter settings into each block
     * entity, all sharing one new random portal id. It then registers the rectangle's center under
     * that id for the current dimension.
     */
    private static void fillPortal(Level level, BlockPos min, BlockPos max, Direction dir1, Direction dir2, int depthCoord, Direction.Axis normalAxis, LighterSettings settings, Player player) {
        UUID portalId = UUID.randomUUID();
        boolean isHorizontal = settings.orientation() == LighterSettings.Orientation.HORIZONTAL;
        BlockState portalState = ModBlocks.CUSTOM_PORTAL.defaultBlockState().setValue(CustomPortalBlock.HORIZONTAL, isHorizontal);
        // The AXIS property is set only for wall portals; horizontal portals keep its value from
        // defaultBlockState.
        if (!isHorizontal && normalAxis != Direction.Axis.Y) {
            portalState = portalState.setValue(CustomPortalBlock.AXIS, normalAxis);
        }
        String axisStr = normalAxis.name();

        // Both bounds are inclusive and min is not above max on each plane axis, so every interior
        // cell is visited once; swapping dir1 and dir2 changes only the visiting order.
        for (int d1 = coord(min, dir1.getAxis()); d1 <= coord(max, dir1.getAxis()); d1++) {
            for (int d2 = coord(min, dir2.getAxis()); d2 <= coord(max, dir2.getAxis()); d2++) {
                // Build pos from plane coordinates and depth
                int bx = normalAxis == Direction.Axis.X ? depthCoord : (dir1.getAxis() == Direction.Axis.X ? d1 : d2);
                int by = normalAxis == Direction.Axis.Y ? depthCoord : (dir1.getAxis() == Direction.Axis.Y ? d1 : d2);
                int bz = normalAxis == Direction.Axis.Z ? depthCoord : (dir1.getAxis() == Direction.Axis.Z ? d1 : d2);
                BlockPos bp = new BlockPos(bx, by, bz);
                // Flag 3 combines neighbour updates with sending the change to clients; the block
                // entity is read back only after setBlock has created it.
                level.setBlock(bp, portalState, 3);
                BlockEntity be = level.getBlockEntity(bp);
                if (be instanceof CustomPortalBlockEntity pbe) {
                    // The target dimension is lowercased before storing, the return dimension is
                    // the level the portal was lit in, and the lighter id is the clicking player's
                    // UUID.
                    pbe.setTargetDimension(settings.targetDimension().toLowerCase());
                    pbe.setPortalColor(settings.portalColor());
                    pbe.setFrameBlock(settings.frameBlock());
                    pbe.setPortalWidth(settings.portalWidth());
                    pbe.setPortalHeight(settings.portalHeight());
                    pbe.setPortalId(portalId);
                    pbe.setLighterUuid(player.getUUID());
                    pbe.setReturnDimension(level.dimension().identifier().toString());
                    pbe.setHorizontal(isHorizontal);
                    pbe.setNormalAxis(axisStr);
                    pbe.setSpawnX(settings.spawnX());
                    pbe.setSpawnY(settings.spawnY());
                    pbe.setSpawnZ(settings.spawnZ());
                    pbe.setUseCustomSpawn(settings.useCustomSpawn());
                }
            }
        }

        // Register portal in cache
        int cx = (min.getX() + max.getX()) / 2;
        // Integer division truncates toward zero: min x=10 and max x=11 give 10, while min x=-3
        // and max x=-2 give -5/2 = -2.
        int cy = (min.getY() + max.getY()) / 2;
        int cz = (min.getZ() + max.getZ()) / 2;
        BlockPos center = new BlockPos(cx, cy, cz);
        TeleportHandler.registerPortal(portalId, level.dimension().identifier().toString(), center);
    }

    /**
     * The switch covers all three axes, so it returns a value for every axis.
     */
    private static int coord(BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> pos.getX();
            case Y -> pos.getY();
            case Z -> pos.getZ();
        };
    }

    private static Direction dir(Direction.Axis axis, boolean positive) {
        return Direction.fromAxisAndDirection(axis, positive ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE);
    }

    /**
     * Inverse of coord for one plane: v1 and v2 go to the plane axes in the order tryOrientation
     * assigns p1 and p2, and depth goes to the normal. Example: normal X with v1=64 and v2=-10
     * gives (depth, 64, -10).
     */
    private static BlockPos planePos(int depth, int v1, int v2, Direction.Axis normal) {
        return switch (normal) {
            case X -> new BlockPos(depth, v1, v2);
            case Y -> new BlockPos(v1, depth, v2);
            case Z -> new BlockPos(v1, v2, depth);
        };
    }
}
