// Stand-in for the game's start: a singleplayer game, client and integrated server, driven by verbs from standard input.
package standin.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.locale.Language;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.storage.LevelData;

public final class Main {
    private static final UUID PLAYER_ID = UUID.fromString("00000000-0000-4000-8000-000000000001");

    /** Called by the loader with the command-line arguments (the game directory, default run/) and what fabric.mod.json named. */
    public static void main(String[] args, List<String> modIds, List<String> clientEntrypoints) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        Files.createDirectories(gameDir.resolve("config"));
        FabricLoader.getInstance().setGameDir(gameDir);
        Bootstrap.bootStrap();
        Language.load(modIds);

        Minecraft minecraft = new Minecraft();
        for (String name : clientEntrypoints) {
            ((ClientModInitializer) Class.forName(name, true, Main.class.getClassLoader()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }

        MinecraftServer server = new MinecraftServer(gameDir);
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
            // The build context passed here has an empty body, whereas the game's provides the
            // registry lookups that command arguments use.
            callback.register(server.getCommands().getDispatcher(), new CommandBuildContext() { }, Commands.CommandSelection.INTEGRATED);
        }
        for (ServerLifecycleEvents.ServerStarted listener : ServerLifecycleEvents.SERVER_STARTED.listeners()) listener.onServerStarted(server);
        System.out.println("[Server] Done: the integrated server is running in " + gameDir);

        ServerPlayer player = new ServerPlayer(server, server.overworld(), "Player", PLAYER_ID);
        LevelData.RespawnData spawn = server.overworld().getLevelData().getRespawnData();
        player.setPos(spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5);
        ClientPacketListener client = new ClientPacketListener(minecraft, server.registryAccess());
        minecraft.setConnection(client);
        minecraft.player = new LocalPlayer(null, "Player", PLAYER_ID);
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(player, client);
        client.connect(connection);
        server.getPlayerList().add(player);
        // The owner of a singleplayer world that allows commands, as a new creative world does, is an operator.
        server.getPlayerList().op(player);
        connection.sendLevel();
        System.out.println("[Server] Player joined the game");
        // Join listeners get a packet sender with an empty body here, whereas Fabric's sender
        // sends packets to the joining player.
        for (ServerPlayConnectionEvents.Join listener : ServerPlayConnectionEvents.JOIN.listeners()) listener.onPlayReady(connection, new net.fabricmc.fabric.api.networking.v1.PacketSender() { }, server);

        Verbs verbs = new Verbs(minecraft, server, player);
        verbs.firstFrame();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            if (!verbs.run(line.strip())) break;
        }
        System.out.println("[Server] Stopping server");
        System.out.flush();
        System.exit(0);
    }
}
