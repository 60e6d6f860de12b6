// Stand-in for Minecraft: GuiGraphicsExtractor, which draws a GUI frame (here straight into an image).
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Draws into an ARGB image that starts fully transparent; every colour is alpha-blended over it. */
public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final int[] pixels;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
    }

    public BufferedImage image() {
        return image;
    }

    /** The texts drawn on the image so far, in drawing order. */
    public List<String> texts() {
        return texts;
    }

    /** Fills the rectangle between two corners given in either order: lower edges included, upper excluded. */
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        if (argb >>> 24 == 0) return;
        int left = Math.max(0, Math.min(x0, x1)), right = Math.min(image.getWidth(), Math.max(x0, x1));
        int top = Math.max(0, Math.min(y0, y1)), bottom = Math.min(image.getHeight(), Math.max(y0, y1));
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++) blend(x, y, argb);
    }

    /** Draws text with the top-left of its first glyph at (x, y). */
    public void text(Font font, String text, int x, int y, int argb) {
        if (argb >>> 24 == 0) return;
        if (y > -7 && y < image.getHeight() && x < image.getWidth()) texts.add(text);
        int gx = x;
        for (char c : text.toCharArray()) {
            long bits = font.glyph(c);
            for (int p = 0; p < 35; p++)
                if ((bits >> (34 - p) & 1) != 0) fill(gx + p % 5, y + p / 5, gx + p % 5 + 1, y + p / 5 + 1, argb);
            gx += font.width(String.valueOf(c));
        }
    }

    /** Items have no textures here: a light grey 16x16 square with a darker border. */
    public void fakeItem(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFF555555);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFFC6C6C6);
    }

    /** Source-over blending of argb onto the pixel at (x, y), which must be inside the image. */
    private void blend(int x, int y, int argb) {
        int i = y * image.getWidth() + x, dst = pixels[i];
        int sa = argb >>> 24, da = (dst >>> 24) * (255 - sa) / 255, outA = sa + da;
        int rgb = 0;
        for (int shift = 0; shift <= 16; shift += 8)
            rgb |= ((argb >> shift & 255) * sa + (dst >> shift & 255) * da) / outA << shift;
        pixels[i] = outA << 24 | rgb;
    }
}
