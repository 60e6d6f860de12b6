// Stand-in for Minecraft: FriendlyByteBuf, the byte buffer packets are written to and read from.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    public void writeUtf(String value) {
        if (value.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The length goes ahead as a fixed four-byte int in this stub, while Minecraft writes it
        // as a VarInt, so byte counts differ from the game's.
        out.writeBytes(ByteBuffer.allocate(4).putInt(bytes.length).array());
        out.writeBytes(bytes);
    }

    public String readUtf() {
        if (in == null) in = ByteBuffer.wrap(out.toByteArray());
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The written bytes, as they would cross the connection. */
    public byte[] toBytes() {
        return out.toByteArray();
    }

    public static FriendlyByteBuf wrap(byte[] bytes) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.in = ByteBuffer.wrap(bytes);
        return buf;
    }
}
