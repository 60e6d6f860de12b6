// Stand-in for Minecraft: ClientPacketListener, the client's end of the connection.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final RegistryAccess registryAccess;
    private ServerGamePacketListenerImpl server;

    public ClientPacketListener(Minecraft minecraft, RegistryAccess registryAccess) {
        this.minecraft = minecraft;
        this.registryAccess = registryAccess;
    }

    public void connect(ServerGamePacketListenerImpl server) {
        this.server = server;
    }

    public void handleSystemChat(Component message) {
        minecraft.player.sendSystemMessage(message);
    }

    /** The block goes into the client's level; its block entity, made there, reads the update tag. */
    public void handleBlockUpdate(BlockPos pos, BlockState state, CompoundTag tag) {
        minecraft.level.setBlock(pos, state, 0);
        BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
        if (blockEntity != null && tag != null) blockEntity.loadWithComponents(tag);
    }

    public void handleParticles(ParticleOptions particle, double x, double y, double z, int count) {
        // Every particle goes at the one point with no motion, and a count of 0 adds none;
        // Minecraft spreads them by the packet's offsets and for a count of 0 adds one moving
        // particle.
        for (int i = 0; i < count; i++) minecraft.level.addParticle(particle, x, y, z, 0, 0, 0);
    }

    public void handleSound(String id) {
        // Prints the sound id instead of playing it, unlike Minecraft, which plays the sound at
        // its position in the level.
        System.out.println("[sound] " + id);
    }

    public void handleCustomPayload(Identifier type, byte[] data) {
        ClientPlayNetworking.receive(PayloadTypeRegistry.clientboundPlay().decode(type, data), minecraft);
    }

    public void handleRespawn(ResourceKey<Level> dimension, Holder<DimensionType> dimensionType) {
        minecraft.level = new ClientLevel(dimension, dimensionType, registryAccess);
        minecraft.player.setLevel(minecraft.level);
    }

    public void handlePosition(double x, double y, double z) {
        minecraft.player.setPos(x, y, z);
    }

    public void handleSlot(int slot, String encodedStack) {
        minecraft.player.getInventory().setItem(slot, ItemStack.decode(encodedStack));
    }

    public void sendCustomPayload(CustomPacketPayload payload) {
        server.handleCustomPayload(payload.type().id(), PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    public void sendCreativeModeSlot(int slot, ItemStack stack) {
        server.handleSetCreativeModeSlot(slot, stack.encode());
    }
}
