// Stand-in for Minecraft: Screen, a GUI screen with its widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public int width, height;
    protected Font font;
    protected Minecraft minecraft;
    private final Component title;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Opens the screen at the given GUI size: sets the fields, clears the widgets and calls init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    /** Adds the widgets; runs on every (re)open. */
    protected void init() {
    }

    /** Removes every widget; the focus goes with them. */
    protected void clearWidgets() {
        focus(null);
        widgets.clear();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Draws the widgets in the order they were added. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : widgets) widget.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /** The first widget (in order added) under the point takes the focus and the click. */
    public boolean mouseClicked(MouseButtonEvent event, boolean grabbed) {
        AbstractWidget hit = widgets.stream().filter(w -> w.isMouseOver(event.x(), event.y())).findFirst().orElse(null);
        focus(hit);
        if (hit == null) return false;
        hit.onClick(event.x(), event.y());
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public Component getTitle() {
        return title;
    }

    public AbstractWidget getFocused() {
        return focused;
    }

    private void focus(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        for (AbstractWidget w : widgets) w.setFocused(w == widget);
        focused = widget;
    }
}
