// Stand-in for Fabric API: PayloadTypeRegistry, the codec of each custom payload, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<FriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<FriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>();
    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<FriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<FriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    /**
     * Returns nothing in this stub, unlike Fabric API, whose register returns the payload type
     * paired with its codec.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> id, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null) throw new IllegalArgumentException("Payload type " + id.id() + " is already registered");
    }

    @SuppressWarnings("unchecked")
    private StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec(Identifier id) {
        StreamCodec<? super B, ? extends CustomPacketPayload> codec = codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered for this direction");
        return (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) codec;
    }

    /** For the game: the payload written through its codec, as it crosses the connection. */
    public byte[] encode(CustomPacketPayload payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec(payload.type().id()).encode(buf, payload);
        return buf.toBytes();
    }

    public CustomPacketPayload decode(Identifier id, byte[] data) {
        return codec(id).decode(FriendlyByteBuf.wrap(data));
    }
}
