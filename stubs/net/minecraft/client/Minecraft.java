// Stand-in for Minecraft: Minecraft, the client: its level, player, screen, renderers and connection.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightmapRenderStateExtractor;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.resources.sounds.BiomeAmbientSoundsHandler;

public class Minecraft {
    /** The GUI-scaled window. */
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 360;
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final FogRenderer fogRenderer = new FogRenderer();
    public final SkyRenderer skyRenderer = new SkyRenderer();
    public final LightmapRenderStateExtractor lightmap = new LightmapRenderStateExtractor();
    public final BiomeAmbientSoundsHandler ambientSounds = new BiomeAmbientSoundsHandler();
    private final BlockColors blockColors = new BlockColors();
    private ClientPacketListener connection;
    private int mouseX, mouseY;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /**
     * Unlike Minecraft, the old screen gets no removed() call, and null opens no title or death
     * screen in its place.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** One client tick: tick listeners, ambient sounds, and the effects of the blocks around the player. */
    public void tick() {
        // Minecraft's tick also ticks the screen, level, player and input; only these three steps
        // run here.
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
        ambientSounds.tick();
        level.animateTick(player.getBlockX(), (int) Math.floor(player.getY()), player.getBlockZ());
    }

    public void setMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** Draws one frame of the open screen, which also lays out its widgets. */
    public GuiGraphicsExtractor renderScreen() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF000000); // the world behind the screen is not drawn
        if (screen != null) screen.extractRenderState(graphics, mouseX, mouseY, 0f);
        return graphics;
    }
}
