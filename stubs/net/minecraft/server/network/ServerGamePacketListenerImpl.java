// Stand-in for Minecraft: ServerGamePacketListenerImpl, the server's end of a player's connection.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Whatever crosses to the client is immutable or a copy: block states and components are immutable,
 * tags are copied, and stacks and payloads travel encoded.
 */
public class ServerGamePacketListenerImpl {
    private static final int VIEW_DISTANCE = 8;
    private final ServerPlayer player;
    private final ClientPacketListener client;
    private final String[] sentSlots;

    public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client) {
        this.player = player;
        this.client = client;
        this.sentSlots = new String[player.getInventory().getContainerSize()];
        player.connection = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void sendSystemMessage(Component message) {
        client.handleSystemChat(message);
    }

    public void sendBlockUpdate(BlockPos pos, BlockState state, Packet<?> update) {
        client.handleBlockUpdate(pos.immutable(), state, update instanceof ClientboundBlockEntityDataPacket p ? p.tag().copy() : null);
    }

    public void sendParticles(ParticleOptions particle, double x, double y, double z, int count) {
        client.handleParticles(particle, x, y, z, count);
    }

    public void sendSound(String id) {
        client.handleSound(id);
    }

    public void sendCustomPayload(CustomPacketPayload payload) {
        client.handleCustomPayload(payload.type().id(), PayloadTypeRegistry.clientboundPlay().encode(payload));
    }

    public void sendPosition() {
        client.handlePosition(player.getX(), player.getY(), player.getZ());
    }

    /** The player's level, then the block entities of the loaded chunks around the player, as chunk data does. */
    public void sendLevel() {
        ServerLevel level = player.level();
        client.handleRespawn(level.dimension(), level.dimensionTypeRegistration());
        sendPosition();
        // Only the block entities of loaded chunks within 8 chunks on each axis are sent, and the
        // chunks themselves are never sent, whereas the game streams whole chunks within the view
        // distance.
        ChunkPos center = ChunkPos.of(BlockPos.containing(player.getX(), player.getY(), player.getZ()));
        level.getChunkSource().chunkMap.forEachReadyToSendChunk(chunk -> {
            if (Math.abs(chunk.getPos().x() - center.x()) > VIEW_DISTANCE || Math.abs(chunk.getPos().z() - center.z()) > VIEW_DISTANCE) return;
            chunk.getBlockEntities().forEach((pos, blockEntity) ->
                    client.handleBlockUpdate(pos, blockEntity.getBlockState(), blockEntity.getUpdateTag(level.registryAccess()).copy()));
        });
    }

    /** Sends each inventory slot that changed since it was last sent. */
    public void syncInventory() {
        for (int slot = 0; slot < sentSlots.length; slot++) {
            // Slots are compared by their encoded strings, whereas the game's menu synchroniser
            // compares item stacks.
            String encoded = player.getInventory().getItem(slot).encode();
            if (!encoded.equals(sentSlots[slot])) {
                sentSlots[slot] = encoded;
                client.handleSlot(slot, encoded);
            }
        }
    }

    public void handleCustomPayload(Identifier type, byte[] data) {
        ServerPlayNetworking.receive(PayloadTypeRegistry.serverboundPlay().decode(type, data), player);
        syncInventory();
    }

    public void handleSetCreativeModeSlot(int slot, String encodedStack) {
        // The stack is applied with no check of the game mode or the slot range, both of which the
        // game makes.
        player.getInventory().setItem(slot, ItemStack.decode(encodedStack));
        sentSlots[slot] = encodedStack;
    }
}
