/*
 * Keeps a process-wide record of where each linked portal sits in each dimension, and builds or
 * finds the matching portal on the far side. registerPortal fills the map: PortalBuilderLogic
 * calls it when a portal is lit, buildPartnerPortal after placing a partner, and findPartnerPortal
 * after a chunk scan. findPartnerPortal reads the map first and falls back to scanning loaded
 * chunks, while findSafeY picks a standing height for a column. The map is static and concurrent,
 * so it outlives any single level.
 */
package com.cylelor.portals_dimensions.portal;

import com.cylelor.portals_dimensions.ModBlocks;
import com.cylelor.portals_dimensions.block.CustomPortalBlock;
import com.cylelor.portals_dimensions.block.CustomPortalBlockEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TeleportHandler {
    // portalId -> (dimensionId -> blockPos)
    private static final Map<UUID, Map<String, BlockPos>> portalCache = new ConcurrentHashMap<>();

    public static void registerPortal(UUID portalId, String dimensionId, BlockPos pos) {
        // Stores an immutable copy, so a mutable position passed in cannot later change the entry;
        // a second call for the same portal and dimension replaces the earlier position.
        portalCache.computeIfAbsent(portalId, k -> new ConcurrentHashMap<>()).put(dimensionId, pos.immutable());
        System.out.println("[PD] Cache register: portalId=" + portalId + " dim=" + dimensionId + " pos=" + pos);
    }

    public static void unregisterPortal(UUID portalId) {
        // Drops the portal's positions in every dimension at once.
        portalCache.remove(portalId);
    }

    public static Map<UUID, Map<String, BlockPos>> getPortalCache() {
        // Returns the live map rather than a copy, so changes made through it affect every later
        // lookup.
        return portalCache;
    }

    public static void removePortalsInDimension(String dimensionId) {
        // The first pass removes the dimension from every portal's map, and the second drops
        // portals left with no dimension, so portals known only in that dimension vanish entirely.
        portalCache.values().forEach(m -> m.remove(dimensionId));
        portalCache.entrySet().removeIf(e -> e.getValue().isEmpty());
    }

    /**
     * Returns the first standing height found in column x, z, or maxY / 2 if none qualifies. maxY
     * is one above the highest buildable Y, so the first probe reads the cell just above the build
     * range.
     */
    public static double findSafeY(ServerLevel level, int x, int z) {
        int maxY = level.dimensionType().minY() + level.dimensionType().height();
        int minY = level.dimensionType().minY();

        // Scans downward and takes the first open, non-water, non-lava cell with room for the head
        // that sits above a motion-blocking, non-bedrock block. The top of a bedrock ceiling is
        // therefore never chosen. The loop ends at minY + 1, which keeps "below" inside the world.
        for (int y = maxY; y > minY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            BlockState below = level.getBlockState(pos.below());

            if ((state.isAir() || !state.blocksMotion()) && below.blocksMotion() && !below.is(Blocks.BEDROCK) && !state.is(Blocks.WATER)
                    && !state.is(Blocks.LAVA) && !level.getBlockState(pos.above()).blocksMotion()) {
                return y;
            }
        }
        // The fallback halves maxY: minY -64 with height 384 gives 320 / 2 = 160.
        return maxY / 2;
    }

    /**
     * Builds a frame with a portal interior of the given size at (x, y, z). Each portal block
     * points back to the source dimension and coordinates. It then registers and returns the first
     * interior cell, or null when width or height leaves no interior. A frame id that resolves to
     * air falls back to obsidian.
     */
    public static BlockPos buildPartnerPortal(ServerLevel level, int x, int y, int z, UUID portalId, int portalColor, String frameBlockId, int portalWidth, int portalHeight, String sourceDimId, int sourceX, int sourceY, int sourceZ, boolean horizontal, String normalAxis) {
        System.out.println("[PD] buildPartnerPortal: portalId=" + portalId + " horizontal=" + horizontal + " normalAxis=" + normalAxis + " sourceDim=" + sourceDimId + " size=" + portalWidth + "x" + portalHeight);
        Block frameBlock = BuiltInRegistries.BLOCK.getValue(Identifier.parse(frameBlockId));
        if (frameBlock == Blocks.AIR) frameBlock = Blocks.OBSIDIAN;
        BlockState frameState = frameBlock.defaultBlockState();
        String thisDimId = level.dimension().identifier().toString();
        BlockPos firstInteriorPos = null;

        if (horizontal) {
            BlockState portalState = ModBlocks.CUSTOM_PORTAL.defaultBlockState().setValue(CustomPortalBlock.HORIZONTAL, true);
            // The horizontal layout lies entirely in layer y: the ring spans x-1..x+portalWidth
            // and z-1..z+portalHeight, so the interior starts at (x, y, z), with width along X and
            // height along Z.
            int startX = x - 1, startY = y, startZ = z - 1;
            for (int dx = 0; dx <= portalWidth + 1; dx++) {
                for (int dz = 0; dz <= portalHeight + 1; dz++) {
                    // Example: width 2 and height 3 give a 4 by 5 ring with 6 portal cells inside.
                    boolean isEdge = dx == 0 || dx == portalWidth + 1 || dz == 0 || dz == portalHeight + 1;
                    BlockPos bp = new BlockPos(startX + dx, startY, startZ + dz);
                    if (isEdge) {
                        level.setBlock(bp, frameState, 3);
                    } else {
                        level.setBlock(bp, portalState, 3);
                        BlockEntity be = level.getBlockEntity(bp);
                        if (be instanceof CustomPortalBlockEntity pbe) {
                            // Each partner block targets the source dimension and stores the
                            // source coordinates as its destination, the reverse of the blocks in
                            // the source level.
                            pbe.setTargetDimension(sourceDimId);
                            pbe.setReturnDimension(thisDimId);
                            pbe.setPortalColor(portalColor);
                            pbe.setFrameBlock(frameBlockId);
                            pbe.setPortalWidth(portalWidth);
                            pbe.setPortalHeight(portalHeight);
                            pbe.setPortalId(portalId);
                            pbe.setDestination(sourceX, sourceY, sourceZ);
                            pbe.setHorizontal(true);
                            pbe.setNormalAxis("Y");
                        }
                        // Loop order makes this the lowest-X, lowest-Z interior cell, which is (x,
                        // y, z).
                        if (firstInteriorPos == null) firstInteriorPos = bp;
                    }
                }
            }
        } else {
            // A null or empty name falls back to Z; any other string must exactly name an Axis
            // constant, since enum valueOf throws IllegalArgumentException otherwise.
            Direction.Axis axis = (normalAxis != null && !normalAxis.isEmpty()) ? Direction.Axis.valueOf(normalAxis) : Direction.Axis.Z;
            BlockState portalState = ModBlocks.CUSTOM_PORTAL.defaultBlockState()
                .setValue(CustomPortalBlock.HORIZONTAL, false)
                .setValue(CustomPortalBlock.AXIS, axis);
            // A Z-normal portal sits at z with width along X, and an X-normal one sits at x with
            // width along Z. In both, y is the bottom frame row, so the interior starts at y + 1,
            // unlike the horizontal layout.
            int depth = (axis == Direction.Axis.X) ? x : z;
            int startA, startB;
            if (axis == Direction.Axis.X) { startA = z - 1; startB = y; }
            else { startA = x - 1; startB = y; }
            // Frame
            for (int dw = 0; dw <= portalWidth + 1; dw++) {
                BlockPos bottom = (axis == Direction.Axis.X) ? new BlockPos(depth, startB, startA + dw) : new BlockPos(startA + dw, startB, depth);
                BlockPos top = (axis == Direction.Axis.X) ? new BlockPos(depth, startB + portalHeight + 1, startA + dw) : new BlockPos(startA + dw, startB + portalHeight + 1, depth);
                level.setBlock(bottom, frameState, 3);
                level.setBlock(top, frameState, 3);
            }
            // The side columns cover only rows between the bottom and top rows, which already
            // include the corners.
            for (int dh = 1; dh <= portalHeight; dh++) {
                BlockPos left = (axis == Direction.Axis.X) ? new BlockPos(depth, startB + dh, startA) : new BlockPos(startA, startB + dh, depth);
                BlockPos right = (axis == Direction.Axis.X) ? new BlockPos(depth, startB + dh, startA + portalWidth + 1) : new BlockPos(startA + portalWidth + 1, startB + dh, depth);
                level.setBlock(left, frameState, 3);
                level.setBlock(right, frameState, 3);
            }
            // Interior
            for (int dw = 1; dw <= portalWidth; dw++) {
                for (int dh = 1; dh <= portalHeight; dh++) {
                    BlockPos pos = (axis == Direction.Axis.X) ? new BlockPos(depth, startB + dh, startA + dw) : new BlockPos(startA + dw, startB + dh, depth);
                    level.setBlock(pos, portalState, 3);
                    BlockEntity be = level.getBlockEntity(pos);
                    if (be instanceof CustomPortalBlockEntity pbe) {
                        pbe.setTargetDimension(sourceDimId);
                        pbe.setReturnDimension(thisDimId);
                        pbe.setPortalColor(portalColor);
                        pbe.setFrameBlock(frameBlockId);
                        pbe.setPortalWidth(portalWidth);
                        pbe.setPortalHeight(portalHeight);
                        pbe.setPortalId(portalId);
                        pbe.setDestination(sourceX, sourceY, sourceZ);
                        pbe.setHorizontal(false);
                        pbe.setNormalAxis(axis.name());
                    }
                    // With dw and dh starting at 1, both axes give (x, y + 1, z) as the first
                    // cell.
                    if (firstInteriorPos == null) firstInteriorPos = pos;
                }
            }
        }

        // Only a built interior is registered, and the partner's entry is its first interior cell,
        // whereas the lit portal registers its center.
        if (firstInteriorPos != null) {
            registerPortal(portalId, thisDimId, firstInteriorPos);
        }
        return firstInteriorPos;
    }

    /**
     * Returns a position of the portal with this id in the given level, or null. A cached entry
     * for this dimension is returned without reading the world; otherwise loaded chunks are
     * scanned and a hit is cached.
     */
    public static BlockPos findPartnerPortal(ServerLevel level, UUID portalId, String returnDimId) {
        String thisDimId = level.dimension().identifier().toString();
        System.out.println("[PD] findPartnerPortal: searching portalId=" + portalId + " in dim=" + thisDimId);

        // Check cache first
        Map<String, BlockPos> dims = portalCache.get(portalId);
        if (dims != null) {
            BlockPos cached = dims.get(thisDimId);
            if (cached != null) {
                System.out.println("[PD] findPartnerPortal: CACHE HIT at " + cached);
                return cached;
            }
        }

        // Scan loaded chunks for matching BE
        ServerChunkCache chunkSource = level.getChunkSource();
        // A one-element array lets the lambda record the hit, since captured locals must be
        // effectively final.
        BlockPos[] result = new BlockPos[1];
        chunkSource.chunkMap.forEachReadyToSendChunk(chunk -> {
            // The forEach cannot be exited early, so after a match every later chunk returns at
            // once, and the first match in iteration order wins.
            if (result[0] != null) return;
            for (var entry : chunk.getBlockEntities().entrySet()) {
                if (entry.getValue() instanceof CustomPortalBlockEntity pbe) {
                    if (pbe.getPortalId().equals(portalId)) {
                        result[0] = entry.getKey();
                        return;
                    }
                }
            }
        });
        if (result[0] != null) {
            System.out.println("[PD] findPartnerPortal: FOUND in chunk scan at " + result[0]);
            // Caching the scanned position lets later calls for this portal and dimension skip the
            // scan.
            registerPortal(portalId, thisDimId, result[0]);
        } else {
            System.out.println("[PD] findPartnerPortal: not found in cache or loaded chunks");
        }
        return result[0];
    }
}
