// Stand-in for Minecraft: EditBox, a one-line text field.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Holds at most maxLength characters (32 unless changed); longer text is cut. Typing goes at the end. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean allSelected;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.substring(0, Math.min(value.length(), Math.max(0, maxLength)));
        allSelected = false;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    /** Selects the whole value, so the next insertText replaces it. */
    public void selectAll() {
        allSelected = true;
    }

    /** Appends text, or replaces the value after selectAll; the result is cut to the maximum length. */
    public void insertText(String text) {
        setValue(allSelected ? text : value + text);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setFocused(true);
    }

    /** A dark box with a 1 px border (brighter when focused), the value, and a cursor mark when focused. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int x = getX(), y = getY(), w = getWidth(), h = getHeight();
        graphics.fill(x, y, x + w, y + h, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF000000);
        String shown = font.plainSubstrByWidth(value, w - 8);
        int textY = y + (h - 7) / 2, end = x + 4 + font.width(shown);
        graphics.text(font, shown, x + 4, textY, 0xFFE0E0E0);
        if (isFocused()) graphics.fill(end, textY - 1, end + 1, textY + 8, 0xFFD0D0D0);
    }
}
