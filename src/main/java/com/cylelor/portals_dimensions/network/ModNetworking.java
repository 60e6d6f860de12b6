/*
 * Registers the mod's custom packets and their handlers on both sides. On the server, init
 * registers three client-to-server payload types and one server-to-client type. It sends each
 * saved dimension config to every joining player and handles requests to save lighter settings and
 * to create or delete dimensions. On the client, initClient stores each synced config in
 * ClientDimensionCache and records its id in CustomLighterScreen.knownDimensions. Created
 * dimensions reach all online players through syncDimensionToAll, which sends the same payload the
 * join handler uses.
 */
package com.cylelor.portals_dimensions.network;

import com.cylelor.portals_dimensions.LighterSettings;
import com.cylelor.portals_dimensions.client.ClientDimensionCache;
import com.cylelor.portals_dimensions.dimension.DimensionConfig;
import com.cylelor.portals_dimensions.dimension.DimensionRegistrar;
import com.cylelor.portals_dimensions.dimension.PortalDimensionData;
import com.cylelor.portals_dimensions.gui.CustomLighterScreen;
import com.cylelor.portals_dimensions.item.CustomLighterItem;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ModNetworking {

    /**
     * Each flag is set on the first call to its init method, so later calls return before
     * registering anything a second time.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean clientInitialized = false;

    public static void init() {
        if (initialized) return;
        initialized = true;

        // A player who joins after dimensions were created still fills their cache, because each
        // stored config is sent as its own SyncDimensionPayload; with no saved data nothing is
        // sent.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            PortalDimensionData data = PortalDimensionData.get(server);
            if (data == null) return;
            for (DimensionConfig config : data.getDimensions().values()) {
                ServerPlayNetworking.send(handler.getPlayer(), new SyncDimensionPayload(config));
            }
        });

        // Serverbound types cover the three client requests; the only clientbound type is the
        // dimension sync, which initClient's receiver decodes with the same codec.
        PayloadTypeRegistry.serverboundPlay().register(SaveSettingsPayload.TYPE,       SaveSettingsPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CreateDimensionPayload.TYPE,     CreateDimensionPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DeleteDimensionPayload.TYPE,     DeleteDimensionPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SyncDimensionPayload.TYPE,       SyncDimensionPayload.CODEC);

        // The settings go to whatever the player holds in the main hand when the packet arrives.
        // If that is not a CustomLighterItem, the packet is dropped without a reply.
        ServerPlayNetworking.registerGlobalReceiver(SaveSettingsPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            ItemStack stack = player.getMainHandItem();
            if (stack.getItem() instanceof CustomLighterItem) {
                CustomLighterItem.setSettings(stack, payload.settings());
                player.sendSystemMessage(Component.translatable("portals_dimensions.settings_saved"));
            }
        });

        ServerPlayNetworking.registerGlobalReceiver(CreateDimensionPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            // isOperator already told a non-operator why the request was refused, so the handler
            // only needs to stop.
            if (!isOperator(player)) return;
            MinecraftServer server = player.level().getServer();
            // A false result is reported as an id that already exists, and nothing is synced to
            // clients.
            if (!DimensionRegistrar.createDimension(server, payload.config())) {
                player.sendSystemMessage(Component.literal("[Portals & Dimensions] Dimension " + payload.config().getId() + " already exists."));
                return;
            }
            player.sendSystemMessage(Component.translatable(
                    "portals_dimensions.dimension_created", payload.config().getId()));
            // Syncing happens only after a successful creation, so clients never cache a config
            // the server refused.
            syncDimensionToAll(player, payload.config());
        });

        ServerPlayNetworking.registerGlobalReceiver(DeleteDimensionPayload.TYPE, (payload, context) -> {
            ServerPlayer player = context.player();
            if (!isOperator(player)) return;
            MinecraftServer server = player.level().getServer();
            // The confirmation is sent whatever deleteDimension does, and clients receive no
            // packet about the removal.
            DimensionRegistrar.deleteDimension(server, payload.dimensionId());
            player.sendSystemMessage(Component.translatable(
                    "portals_dimensions.dimension_deleted", payload.dimensionId()));
        });
    }

    /** Creating and deleting dimensions changes the whole server, so only operators may; others are told so. */
    private static boolean isOperator(ServerPlayer player) {
        // Permission level 2 is the operator level tested here. The refusal message is sent before
        // returning false, so callers can simply return.
        if (player.hasPermissions(2)) return true;
        player.sendSystemMessage(Component.literal("[Portals & Dimensions] Only operators can create or delete dimensions."));
        return false;
    }

    /**
     * The creator is used only to reach the server. The payload is built once and sent to every
     * listed player, the creator included.
     */
    public static void syncDimensionToAll(ServerPlayer creator, DimensionConfig config) {
        SyncDimensionPayload payload = new SyncDimensionPayload(config);
        MinecraftServer server = creator.level().getServer();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    public static void initClient() {
        if (clientInitialized) return;
        clientInitialized = true;

        ClientPlayNetworking.registerGlobalReceiver(SyncDimensionPayload.TYPE, (payload, context) -> {
            // The key is rebuilt with namespace portals_dimensions and the config id as path. It
            // must equal level.dimension() for WaterColorMixin to find this config, e.g. id
            // "ocean" becomes portals_dimensions:ocean.
            ResourceKey<Level> key =
                    ResourceKey.create(
                            Registries.DIMENSION,
                            Identifier.fromNamespaceAndPath("portals_dimensions", payload.config().getId())
                    );
            ClientDimensionCache.put(key, payload.config());

            // Mantener knownDimensions sincronizado con el servidor
            String dimId = payload.config().getId();
            // The contains check keeps each id once when the same dimension arrives twice, as when
            // a broadcast is followed by the join sync on reconnect.
            if (!CustomLighterScreen.knownDimensions.contains(dimId)) {
                CustomLighterScreen.knownDimensions.add(dimId);
            }
        });
    }

    /**
     * Each payload record pairs a Type id under portals_dimensions with a StreamCodec. The id must
     * match on sender and receiver for the packet to be routed.
     */
    public record SaveSettingsPayload(LighterSettings settings) implements CustomPacketPayload {
        public static final Type<SaveSettingsPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("portals_dimensions", "save_settings"));
        public static final StreamCodec<FriendlyByteBuf, SaveSettingsPayload> CODEC =
                StreamCodec.composite(LighterSettings.STREAM_CODEC, SaveSettingsPayload::settings, SaveSettingsPayload::new);
        @Override public Type<SaveSettingsPayload> type() { return TYPE; }
    }

    public record CreateDimensionPayload(DimensionConfig config) implements CustomPacketPayload {
        public static final Type<CreateDimensionPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("portals_dimensions", "create_dimension"));
        public static final StreamCodec<FriendlyByteBuf, CreateDimensionPayload> CODEC =
                StreamCodec.composite(DimensionConfig.STREAM_CODEC, CreateDimensionPayload::config, CreateDimensionPayload::new);
        @Override public Type<CreateDimensionPayload> type() { return TYPE; }
    }

    public record DeleteDimensionPayload(String dimensionId) implements CustomPacketPayload {
        public static final Type<DeleteDimensionPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("portals_dimensions", "delete_dimension"));
        /**
         * The dimension id travels as a single UTF string, written with writeUtf and read back
         * with readUtf.
         */
        public static final StreamCodec<FriendlyByteBuf, DeleteDimensionPayload> CODEC =
                StreamCodec.composite(
                        StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf),
                        DeleteDimensionPayload::dimensionId, DeleteDimensionPayload::new);
        @Override public Type<DeleteDimensionPayload> type() { return TYPE; }
    }

    /**
     * This payload uses the same DimensionConfig codec as CreateDimensionPayload, so a config a
     * client submits reaches the other clients in the same shape.
     */
    public record SyncDimensionPayload(DimensionConfig config) implements CustomPacketPayload {
        public static final Type<SyncDimensionPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("portals_dimensions", "sync_dimension"));
        public static final StreamCodec<FriendlyByteBuf, SyncDimensionPayload> CODEC =
                StreamCodec.composite(DimensionConfig.STREAM_CODEC, SyncDimensionPayload::config, SyncDimensionPayload::new);
        @Override public Type<SyncDimensionPayload> type() { return TYPE; }
    }
}
