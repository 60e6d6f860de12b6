/*
 * Draws a portal preview inside the rectangle x, y, w, h using only flat fills. A frame-coloured
 * rectangle is sized to the portal's width-to-height ratio. Its inner area is filled with the
 * chosen portal colour and striped with darker bands. Orientation and size labels run along the
 * bottom edge.
 */
package com.cylelor.portals_dimensions.block;

import com.cylelor.portals_dimensions.LighterSettings;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class PortalPreview3DRenderer {

    public void render(GuiGraphicsExtractor ex, int x, int y, int w, int h,
                       LighterSettings settings, float delta) {
        Font font = Minecraft.getInstance().font;
        int pw = settings.portalWidth();
        int ph = settings.portalHeight();
        float aspect = (float) pw / ph;

        // Calcular tamaño proporcional manteniendo aspecto
        int frameW, frameH;
        // Sixteen pixels are held back on each axis: vertically this leaves the strip where labels
        // are drawn at y + h - 11, and horizontally it keeps the frame off the sides.
        int maxFrameH = h - 16;
        int maxFrameW = w - 16;
        // The longer side is capped at 90 px and the other is derived from the ratio; if that side
        // overflows, it is clamped and the first is recomputed. Example: a 4x5 portal in a 120x120
        // area gives aspect 0.8, frameH = min(104, 90) = 90, frameW = round(72) = 72, then fx = x
        // + 24 and fy = y + 7.
        if (aspect >= 1.0f) {
            frameW = Math.min(maxFrameW, 90);
            frameH = Math.round(frameW / aspect);
            if (frameH > maxFrameH) {
                frameH = maxFrameH;
                frameW = Math.round(frameH * aspect);
            }
        } else {
            frameH = Math.min(maxFrameH, 90);
            frameW = Math.round(frameH * aspect);
            if (frameW > maxFrameW) {
                frameW = maxFrameW;
                frameH = Math.round(frameW / aspect);
            }
        }
        int fx = x + (w - frameW) / 2;
        // Vertical centring uses maxFrameH rather than h, so the frame sits in the area above the
        // label strip.
        int fy = y + (maxFrameH - frameH) / 2;

        // Grosor del marco
        int t = 6;
        if (frameW > 0 && frameH > 0) {
            int frameColor = frameBlockColor(settings.frameBlock());

            // Marco exterior (sólido basado en frameBlock)
            ex.fill(fx, fy, fx + frameW, fy + frameH, frameColor);

            // Interior portal (color del usuario)
            int portalColor = settings.portalColor() | 0xFF000000;
            // The inner area is inset by t on every side, so the frame shows as a 6 px border
            // around it.
            int innerLeft = fx + t;
            int innerTop = fy + t;
            int innerRight = fx + frameW - t;
            int innerBottom = fy + frameH - t;
            // darkenColor subtracts this from each channel, 0x18 from red, green and blue alike.
            int scanlineDarken = 0x181818;

            // Each pass draws two bright rows, moves down two, then draws two darker rows, so row
            // advances by 4 per pass (2 in the body and 2 in the header). Math.min trims the last
            // band at innerBottom.
            for (int row = innerTop; row < innerBottom; row += 2) {
                int rBottom = Math.min(row + 2, innerBottom);
                ex.fill(innerLeft, row, innerRight, rBottom, portalColor);
                row += 2;
                if (row < innerBottom) {
                    int rBottom2 = Math.min(row + 2, innerBottom);
                    int darker = darkenColor(portalColor, scanlineDarken);
                    ex.fill(innerLeft, row, innerRight, rBottom2, darker);
                }
            }
        }

        // Label de orientación
        String orient = settings.orientation().name();
        // Both labels sit 11 px above the bottom edge: orientation on the left, and the size
        // right-aligned using its measured text width.
        ex.text(font, orient, x + 3, y + h - 11, 0xFF888888);

        // Indicador de tamaño
        String size = pw + "x" + ph;
        int sw = font.width(size);
        ex.text(font, size, x + w - sw - 3, y + h - 11, 0xFFCCCCCC);
    }

    private static int frameBlockColor(String blockId) {
        if (blockId == null) return 0xFF888888;
        // Matching is a case-insensitive substring search on the whole id, so the namespace or any
        // suffix also counts; a null or unmatched id gives the same grey as iron.
        String id = blockId.toLowerCase();
        // Order matters: crying obsidian must be tested before plain obsidian, end stone before
        // stone, and netherite before nether, or the broader match wins.
        if (id.contains("obsidian") && id.contains("crying")) return 0xFF2A1040;
        if (id.contains("obsidian")) return 0xFF1A1A1A;
        if (id.contains("iron")) return 0xFF888888;
        if (id.contains("gold")) return 0xFFFFD700;
        if (id.contains("diamond")) return 0xFF44CCCC;
        if (id.contains("emerald")) return 0xFF50CC50;
        if (id.contains("netherite")) return 0xFF4A2F2F;
        if (id.contains("copper")) return 0xFFD4784C;
        if (id.contains("lapis")) return 0xFF2244AA;
        if (id.contains("redstone")) return 0xFFAA2222;
        if (id.contains("quartz")) return 0xFFDDDDDD;
        if (id.contains("end_stone")) return 0xFFDDDD88;
        if (id.contains("stone") || id.contains("brick")) return 0xFF777777;
        if (id.contains("nether")) return 0xFF553333;
        return 0xFF888888;
    }

    private static int darkenColor(int color, int amount) {
        // Each channel is lowered by the matching byte of amount and clamped at 0, and alpha is
        // kept. Example: 0xFF6B3FA0 darkened by 0x181818 gives 0xFF532788.
        int r = Math.max(0, ((color >> 16) & 0xFF) - ((amount >> 16) & 0xFF));
        int g = Math.max(0, ((color >> 8) & 0xFF) - ((amount >> 8) & 0xFF));
        int b = Math.max(0, (color & 0xFF) - (amount & 0xFF));
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
