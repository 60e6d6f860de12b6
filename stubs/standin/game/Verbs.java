// Stand-in for the game's input and display: each verb is one player action, printed as the game would show it.
package standin.game;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.state.LightmapRenderState;
import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.saveddata.WeatherData;

final class Verbs {
    private static final int RENDER_DISTANCE = 32;
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final ServerPlayer player;

    Verbs(Minecraft minecraft, MinecraftServer server, ServerPlayer player) {
        this.minecraft = minecraft;
        this.server = server;
        this.player = player;
    }

    /** The game's first tick and frame once the player is in. */
    void firstFrame() {
        gameTick();
        minecraft.level.takeParticles();
        clientView();
    }

    /** Runs one line; false stops the game. */
    boolean run(String line) {
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "quit" -> { return false; }
                case "fill" -> fill(pos(a, 1), pos(a, 4), a[7]);
                case "creative" -> creative();
                case "use" -> use();
                case "useon" -> useOn(pos(a, 1), Direction.valueOf(a[4].toUpperCase()));
                case "tooltip" -> tooltip();
                case "click" -> click(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                case "scroll" -> scroll(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Double.parseDouble(a[3]));
                case "type" -> type(line.length() > 5 ? line.substring(5) : "");
                case "close" -> close();
                case "clipboard" -> clipboard(line);
                case "shot" -> shot(a[1]);
                case "goto" -> goTo(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "where" -> where();
                case "view" -> view();
                case "block" -> block(pos(a, 1));
                case "sleep" -> sleep(pos(a, 1));
                case "die" -> die();
                case "spawn" -> spawn();
                case "debug" -> debug();
                default -> {
                    if (!line.startsWith("/")) throw new IllegalArgumentException("unknown verb " + a[0]);
                    server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player), line);
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            System.out.println("Cannot do that: " + e.getMessage());
        }
        player.connection.syncInventory();
        if (minecraft.screen != null) minecraft.renderScreen();
        return true;
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private void gameTick() {
        server.tickServer();
        minecraft.tick();
    }

    private void fill(BlockPos from, BlockPos to, String id) {
        BlockState state = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id)).defaultBlockState();
        int count = 0;
        // Unlike the game's /fill command, this checks no limit on how many blocks the area may
        // hold.
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                    if (player.level().setBlock(new BlockPos(x, y, z), state, 3)) count++;
                }
            }
        }
        System.out.println("Successfully filled " + count + " block(s) with " + state);
    }

    private void creative() {
        ItemStack first = null;
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.values()) {
            List<ItemStack> items = tab.getDisplayItems();
            System.out.println("Tab \"" + tab.getDisplayName().getString() + "\": "
                    + items.stream().map(s -> s.getHoverName().getString()).collect(Collectors.joining(", ")));
            if (first == null && !items.isEmpty()) first = items.get(0);
        }
        if (first == null) return;
        int slot = minecraft.player.getInventory().getSelectedSlot();
        minecraft.player.getInventory().setItem(slot, first);
        minecraft.getConnection().sendCreativeModeSlot(slot, first);
        System.out.println("Main hand: " + first.getHoverName().getString());
    }

    private void use() {
        ItemStack held = minecraft.player.getMainHandItem();
        // Item.use runs directly on each side here, whereas the game goes through the client's
        // game mode, which sends a use packet for the server to handle.
        String client = held.getItem().use(minecraft.level, minecraft.player, InteractionHand.MAIN_HAND).name();
        String onServer = player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND).name();
        System.out.println("use: client " + client + ", server " + onServer);
        if (minecraft.screen != null) System.out.println("Screen open: " + minecraft.screen.getTitle().getString());
    }

    private void useOn(BlockPos pos, Direction face) {
        String client = minecraft.player.getMainHandItem().getItem().useOn(new UseOnContext(minecraft.level, minecraft.player, InteractionHand.MAIN_HAND, pos, face)).name();
        String onServer = player.getMainHandItem().getItem().useOn(new UseOnContext(player.level(), player, InteractionHand.MAIN_HAND, pos, face)).name();
        System.out.println("useon: client " + client + ", server " + onServer);
    }

    private void tooltip() {
        ItemStack held = minecraft.player.getMainHandItem();
        System.out.println(held.getHoverName().getString());
        held.getItem().appendHoverText(held, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                line -> System.out.println("  " + line.getString()), TooltipFlag.NORMAL);
    }

    private void click(int x, int y) {
        requireScreen();
        minecraft.setMouse(x, y);
        minecraft.screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    private void scroll(int x, int y, double amount) {
        requireScreen();
        minecraft.setMouse(x, y);
        minecraft.screen.mouseScrolled(x, y, 0, amount);
    }

    private void type(String text) {
        requireScreen();
        if (!(minecraft.screen.getFocused() instanceof EditBox box)) throw new IllegalArgumentException("no text field has focus");
        // Typed text replaces the field's whole value here, whereas typing in the game inserts at
        // the cursor.
        box.selectAll();
        box.insertText(text);
        System.out.println("Field: " + box.getValue());
    }

    private void close() {
        requireScreen();
        minecraft.screen.onClose();
        System.out.println("Screen closed");
    }

    private void requireScreen() {
        if (minecraft.screen == null) throw new IllegalArgumentException("no screen is open");
    }

    private void clipboard(String line) {
        if (line.length() > 10) minecraft.keyboardHandler.setClipboard(line.substring(10));
        else System.out.println("Clipboard: " + minecraft.keyboardHandler.getClipboard());
    }

    private void shot(String file) {
        requireScreen();
        try {
            GuiGraphicsExtractor frame = minecraft.renderScreen();
            ImageIO.write(frame.image(), "png", new File(file));
            System.out.println("Saved screenshot as " + file);
            System.out.println("Screen text: " + String.join(" | ", frame.texts()));
        } catch (IOException e) {
            System.out.println("Cannot write " + file + ": " + e.getMessage());
        }
    }

    private void goTo(double x, double y, double z) {
        player.moveTo(x, y, z);
        for (int ticks = 0; player.isInsidePortal() && ticks < 400; ticks++) gameTick();
        System.out.println("Player in " + minecraft.level.dimension().identifier() + " at " + xyz());
    }

    private String xyz() {
        return String.format("%.1f %.1f %.1f", minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ());
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) gameTick();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String particle : minecraft.level.takeParticles()) counts.merge(particle, 1, Integer::sum);
        System.out.println("Ticked " + n + "; particles: " + (counts.isEmpty() ? "none"
                : counts.entrySet().stream().map(e -> e.getKey() + " x" + e.getValue()).collect(Collectors.joining(", "))));
    }

    private void where() {
        ServerLevel level = player.level();
        WeatherData weather = level.getWeatherData();
        BlockPos pos = BlockPos.containing(player.getX(), player.getY(), player.getZ());
        System.out.println("Dimension: " + level.dimension().identifier() + " (type " + ((Holder.Reference<?>) level.dimensionTypeRegistration()).key().identifier() + ")");
        System.out.println("Position: " + String.format("%.1f %.1f %.1f", player.getX(), player.getY(), player.getZ())
                + ", biome " + ((Holder.Reference<Biome>) level.getBiome(pos)).key().identifier());
        System.out.println("Game time: " + level.getGameTime() + ", day time: " + level.getDayTime() + ", weather: " + (weather.isThundering() && weather.isRaining() ? "thunder" : weather.isRaining() ? "rain" : "clear"));
        System.out.println("Gravity: " + player.getGravity());
        GameRules rules = level.getGameRules();
        System.out.println("Rules: " + GameRules.ALL.stream().map(r -> r.id() + "=" + rules.get(r)).collect(Collectors.joining(" ")));
    }

    /** What the client renders here, as the renderers work it out for a frame. */
    private String[] clientView() {
        FogData fog = minecraft.fogRenderer.setupFog(new Camera(), RENDER_DISTANCE, DeltaTracker.ONE, 0f, minecraft.level);
        SkyRenderState sky = new SkyRenderState();
        minecraft.skyRenderer.extractRenderState(minecraft.level, 0f, new Camera(), sky);
        LightmapRenderState light = new LightmapRenderState();
        minecraft.lightmap.extract(light, 0f);
        int water = BiomeColors.getAverageWaterColor(minecraft.level, BlockPos.containing(minecraft.player.getX(), minecraft.player.getY(), minecraft.player.getZ()));
        int before = minecraft.ambientSounds.soundsPlayed();
        minecraft.ambientSounds.tick();
        return new String[] {
                String.format("Fog: colour (%.3f, %.3f, %.3f), environmental end %.1f, render distance end %.1f",
                        fog.color.x, fog.color.y, fog.color.z, fog.environmentalEnd, fog.renderDistanceEnd),
                String.format("Sky: #%06X", sky.skyColor & 0xFFFFFF),
                String.format("Ambient light: (%.3f, %.3f, %.3f)", light.ambientColor.x, light.ambientColor.y, light.ambientColor.z),
                String.format("Water: 0x%06X", water & 0xFFFFFF),
                "Ambient sounds: " + (minecraft.ambientSounds.soundsPlayed() > before ? "on" : "off")};
    }

    private void view() {
        for (String line : clientView()) System.out.println(line);
    }

    private void block(BlockPos pos) {
        ServerLevel level = player.level();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        System.out.println("Block: " + level.getBlockState(pos));
        System.out.println("Block entity: " + (blockEntity == null ? "none" : blockEntity.saveWithoutMetadata(level.registryAccess())));
        int tint = minecraft.getBlockColors().getColor(minecraft.level.getBlockState(pos), minecraft.level, pos);
        System.out.println("Client tint: " + (tint == -1 ? "none" : String.format("0x%08X", tint)));
    }

    private void sleep(BlockPos pos) {
        player.startSleepInBed(pos).left().ifPresentOrElse(
                problem -> System.out.println("Cannot sleep: " + problem),
                () -> System.out.println("Sleeping in the bed at " + pos.getX() + " " + pos.getY() + " " + pos.getZ()));
    }

    private void die() {
        // The player respawns at once here, whereas in the game the client shows a death screen
        // and the server respawns the player only when the client asks.
        player.die(new DamageSource("generic"));
        server.getPlayerList().respawn(player);
        System.out.println("Respawned in " + minecraft.level.dimension().identifier() + " at " + xyz());
    }

    private void spawn() {
        ChunkPos chunk = ChunkPos.of(BlockPos.containing(player.getX(), player.getY(), player.getZ()));
        System.out.println("Spawned in chunk " + chunk.x() + " " + chunk.z() + ": "
                + server.spawnMobs(player).stream().map(Enum::name).collect(Collectors.joining(", ")));
    }

    private void debug() {
        List<String> lines = new ArrayList<>();
        // A fresh RandomState is passed here, whereas the game's debug screen passes the level's
        // own.
        player.level().getChunkGenerator().addDebugScreenInfo(lines, new RandomState(), BlockPos.containing(player.getX(), player.getY(), player.getZ()));
        System.out.println("Chunk generator: " + player.level().getChunkGenerator().getClass().getSimpleName());
        lines.forEach(System.out::println);
    }
}
