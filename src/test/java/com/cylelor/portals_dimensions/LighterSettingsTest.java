/*
 * Checks that a LighterSettings value with every field changed comes back equal after two
 * encodings: its share code and the network stream codec. It also checks that two kinds of bad
 * share code give null.
 */
package com.cylelor.portals_dimensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

/** Lighter settings travel whole: share codes (and bad codes giving null) and the network codec. */
public class LighterSettingsTest {
    /** Every field off its default. */
    public static final LighterSettings S = new LighterSettings(3, 7, LighterSettings.Orientation.HORIZONTAL, "minecraft:gold_block", 0xFF00FF00,
            "Porte é ☆ 月", "portals_dimensions:moon", "MATH", "minecraft:desert", true, List.of("minecraft:desert", "minecraft:forest"),
            0x112233, 0x445566, 9, 0.5f, false, 18000, false, 2.5f, "minecraft:flame", 0.25f, 0x778899, "RAIN", false, 0xAABBCC, -12, 80, 34, true);

    @Test
    void shareCodeRoundTripAndBadCodes() {
        assertEquals(S, LighterSettings.fromShareCode(S.generateShareCode()));
        // Text that is not Base64 must give null, and so must valid Base64 whose decoded text is a
        // cut-off list. A failure at either layer of the code yields null rather than an
        // exception.
        assertNull(LighterSettings.fromShareCode("not base64!"));
        assertNull(LighterSettings.fromShareCode(Base64.getEncoder().encodeToString("[1, 2".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void streamCodecRoundTrip() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        LighterSettings.STREAM_CODEC.encode(buf, S);
        // Decoding reads from a new buffer wrapped around the written bytes, so the bytes alone
        // must carry every field back.
        assertEquals(S, LighterSettings.STREAM_CODEC.decode(FriendlyByteBuf.wrap(buf.toBytes())));
    }
}
