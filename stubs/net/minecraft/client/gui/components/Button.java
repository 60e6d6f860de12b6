// Stand-in for Minecraft: Button, a clickable widget that runs an action when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private static final Font FONT = new Font();
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    /** A filled rectangle, lighter when hovered, with the message centred (cut to fit). */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // Minecraft draws the button from sprites and scrolls a message too long to fit; here it
        // is a flat fill and the message is cut.
        graphics.fill(x, y, x + w, y + h, isMouseOver(mouseX, mouseY) ? 0xFF5A5A8C : 0xFF34345A);
        String text = FONT.plainSubstrByWidth(getMessage().getString(), w - 4);
        graphics.text(FONT, text, x + (w - FONT.width(text) + 1) / 2, y + (h - 7) / 2, 0xFFFFFFFF);
    }

    /** Builds a button; the default size is 150x20 at (0, 0). */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }
}
