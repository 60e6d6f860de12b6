/*
 * Stores the settings of one custom portal block: target and return dimension ids, colour, frame
 * block id, size, two ids, an optional destination, orientation and an optional spawn point. Each
 * setter marks the block entity changed so the level saves it. The dimension, colour and frame
 * setters also call sync, which on the server asks the level to send a block update; the client
 * then receives the packet from getUpdatePacket, built from the full saved state in getUpdateTag.
 * Defaults in loadAdditional equal the field initializers, so a tag missing a key reads back as a
 * new portal would.
 */
package com.cylelor.portals_dimensions.block;

import com.cylelor.portals_dimensions.ModBlocks;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class CustomPortalBlockEntity extends BlockEntity {

    private String targetDimension = "minecraft:overworld";
    private String returnDimension = "minecraft:overworld";
    private int portalColor = 0xFF6B3FA0;
    private String frameBlock = "minecraft:obsidian";
    private int portalWidth = 4;
    private int portalHeight = 5;
    /**
     * Both ids start random for each new instance; loadAdditional replaces them only when the
     * saved halves are not both zero.
     */
    private UUID portalId = UUID.randomUUID();
    private UUID lighterUuid = UUID.randomUUID();
    /**
     * A value of -1 on every axis together with hasDest false means no destination is set;
     * setDestination is the only writer here and always sets hasDest to true, so this class never
     * clears the flag.
     */
    private int destX = -1, destY = -1, destZ = -1;
    private boolean hasDest = false;
    private boolean horizontal = false;
    private String normalAxis = "Z";

    /**
     * These coordinates keep their values whether or not useCustomSpawn is set, so the flag alone
     * decides if they apply.
     */
    private int spawnX = 0, spawnY = 64, spawnZ = 0;
    private boolean useCustomSpawn = false;

    public CustomPortalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.CUSTOM_PORTAL_ENTITY, pos, state);
        // The HORIZONTAL property of the block state sets horizontal first; a later loadAdditional
        // overwrites it with the saved value, or false if the tag lacks the key.
        this.horizontal = state.getValue(CustomPortalBlock.HORIZONTAL);
    }

    // --- Getters/Setters ---

    public String getTargetDimension() {
        return targetDimension;
    }

    public void setTargetDimension(String dim) {
        this.targetDimension = dim;
        // setChanged marks the chunk for saving, and sync pushes the new value to clients at once.
        // The width, height, id, axis, destination and spawn setters below only call setChanged.
        setChanged();
        sync();
    }

    public String getReturnDimension() {
        return returnDimension;
    }

    public void setReturnDimension(String dim) {
        this.returnDimension = dim;
        setChanged();
        sync();
    }

    public int getPortalColor() {
        return portalColor;
    }

    public void setPortalColor(int color) {
        this.portalColor = color;
        setChanged();
        sync();
    }

    public String getFrameBlock() {
        return frameBlock;
    }

    public void setFrameBlock(String block) {
        this.frameBlock = block;
        setChanged();
        sync();
    }

    public int getPortalWidth() {
        return portalWidth;
    }

    public void setPortalWidth(int w) {
        this.portalWidth = w;
        setChanged();
    }

    public int getPortalHeight() {
        return portalHeight;
    }

    public void setPortalHeight(int h) {
        this.portalHeight = h;
        setChanged();
    }

    public UUID getPortalId() {
        return portalId;
    }

    public void setPortalId(UUID id) {
        this.portalId = id;
        setChanged();
    }

    public UUID getLighterUuid() {
        return lighterUuid;
    }

    public void setLighterUuid(UUID id) {
        this.lighterUuid = id;
        setChanged();
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean h) {
        this.horizontal = h;
        setChanged();
    }

    public String getNormalAxis() {
        return normalAxis;
    }

    public void setNormalAxis(String axis) {
        this.normalAxis = axis;
        setChanged();
    }

    public boolean hasDestination() {
        return hasDest;
    }

    public int getDestX() {
        return destX;
    }

    public int getDestY() {
        return destY;
    }

    public int getDestZ() {
        return destZ;
    }

    /**
     * All three coordinates are written before hasDest flips, and a single setChanged covers them.
     */
    public void setDestination(int x, int y, int z) {
        this.destX = x;
        this.destY = y;
        this.destZ = z;
        this.hasDest = true;
        setChanged();
    }

    public int getSpawnX() {
        return spawnX;
    }

    public void setSpawnX(int v) {
        this.spawnX = v;
        setChanged();
    }

    public int getSpawnY() {
        return spawnY;
    }

    public void setSpawnY(int v) {
        this.spawnY = v;
        setChanged();
    }

    public int getSpawnZ() {
        return spawnZ;
    }

    public void setSpawnZ(int v) {
        this.spawnZ = v;
        setChanged();
    }

    public boolean isUseCustomSpawn() {
        return useCustomSpawn;
    }

    public void setUseCustomSpawn(boolean v) {
        this.useCustomSpawn = v;
        setChanged();
    }

    // --- NBT Persistence (ValueOutput/ValueInput) ---

    @Override
    protected void saveAdditional(ValueOutput output) {
        // Key names here must match loadAdditional exactly; a renamed key would quietly fall back
        // to its default on load.
        output.putString("TargetDimension", targetDimension);
        output.putString("ReturnDimension", returnDimension);
        output.putInt("PortalColor", portalColor);
        output.putString("FrameBlock", frameBlock);
        output.putInt("PortalWidth", portalWidth);
        output.putInt("PortalHeight", portalHeight);
        // Each UUID is stored as two longs, most significant half first, and loadAdditional
        // rebuilds it from the same pair.
        output.putLong("PortalIdMost", portalId.getMostSignificantBits());
        output.putLong("PortalIdLeast", portalId.getLeastSignificantBits());
        output.putLong("LighterUuidMost", lighterUuid.getMostSignificantBits());
        output.putLong("LighterUuidLeast", lighterUuid.getLeastSignificantBits());
        output.putInt("DestX", destX);
        output.putInt("DestY", destY);
        output.putInt("DestZ", destZ);
        output.putBoolean("HasDest", hasDest);
        output.putBoolean("Horizontal", horizontal);
        output.putString("NormalAxis", normalAxis);
        output.putInt("SpawnX", spawnX);
        output.putInt("SpawnY", spawnY);
        output.putInt("SpawnZ", spawnZ);
        output.putBoolean("UseCustomSpawn", useCustomSpawn);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        this.targetDimension = input.getStringOr("TargetDimension", "minecraft:overworld");
        this.returnDimension = input.getStringOr("ReturnDimension", "minecraft:overworld");
        this.portalColor = input.getIntOr("PortalColor", 0xFF6B3FA0);
        this.frameBlock = input.getStringOr("FrameBlock", "minecraft:obsidian");
        this.portalWidth = input.getIntOr("PortalWidth", 4);
        this.portalHeight = input.getIntOr("PortalHeight", 5);
        // Missing keys read as 0, and when both halves are 0 the field keeps the random UUID it
        // got at construction.
        long pMost = input.getLongOr("PortalIdMost", 0L);
        long pLeast = input.getLongOr("PortalIdLeast", 0L);
        if (pMost != 0 || pLeast != 0) {
            this.portalId = new UUID(pMost, pLeast);
        }
        long lMost = input.getLongOr("LighterUuidMost", 0L);
        long lLeast = input.getLongOr("LighterUuidLeast", 0L);
        if (lMost != 0 || lLeast != 0) {
            this.lighterUuid = new UUID(lMost, lLeast);
        }
        // These defaults mirror the field sentinels, so a tag without the destination keys loads
        // as having no destination.
        this.destX = input.getIntOr("DestX", -1);
        this.destY = input.getIntOr("DestY", -1);
        this.destZ = input.getIntOr("DestZ", -1);
        this.hasDest = input.getBooleanOr("HasDest", false);
        this.horizontal = input.getBooleanOr("Horizontal", false);
        this.normalAxis = input.getStringOr("NormalAxis", "Z");
        this.spawnX = input.getIntOr("SpawnX", 0);
        this.spawnY = input.getIntOr("SpawnY", 64);
        this.spawnZ = input.getIntOr("SpawnZ", 0);
        this.useCustomSpawn = input.getBooleanOr("UseCustomSpawn", false);
    }

    // --- Sync to client ---

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the whole saved state minus id and position metadata, so every field
        // reaches the client, not only those whose setter called sync.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, and the client applies it through
        // loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private void sync() {
        // Only the server sends: on the client, or before the entity has a level, nothing happens.
        // Flag 3 combines neighbour notification with sending the change to clients. Passing the
        // same state twice signals a data change, not a block change.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }
}
