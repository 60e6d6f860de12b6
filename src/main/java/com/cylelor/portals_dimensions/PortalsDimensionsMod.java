/*
 * Client entry point that sets up the mod's data components, items, blocks and networking, then
 * hooks three later events: a one-shot block tint on the first client tick, dimension registration
 * on server start, and the /pdims command tree. The tint reads each portal's color from its
 * CustomPortalBlockEntity. The commands read dimension configs through PortalDimensionData, and
 * the tp command finds levels through resolveDimension and a landing height through
 * TeleportHandler.findSafeY.
 */
package com.cylelor.portals_dimensions;

import com.cylelor.portals_dimensions.block.CustomPortalBlockEntity;
import com.cylelor.portals_dimensions.dimension.DimensionConfig;
import com.cylelor.portals_dimensions.dimension.DimensionRegistrar;
import com.cylelor.portals_dimensions.dimension.PortalDimensionData;
import com.cylelor.portals_dimensions.network.ModNetworking;
import com.cylelor.portals_dimensions.portal.TeleportHandler;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PortalsDimensionsMod implements ClientModInitializer {
    /**
     * Namespace for the tab identifier, and the second namespace resolveDimension tries.
     */
    public static final String MOD_ID = "portals_dimensions";

    /**
     * Registered when the class is initialised as a static field, before onInitializeClient runs;
     * the tab sits in the top row at column 0 and holds only the custom lighter, which is also its
     * icon.
     */
    public static final CreativeModeTab CREATIVE_TAB = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            Identifier.fromNamespaceAndPath(MOD_ID, "tab"),
            CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                    .title(Component.translatable("itemGroup.portals_dimensions"))
                    .icon(() -> new ItemStack(ModItems.CUSTOM_LIGHTER))
                    .displayItems((params, output) -> {
                        output.accept(ModItems.CUSTOM_LIGHTER);
                    })
                    .build()
    );

    @Override
    public void onInitializeClient() {
        // The setup calls run in the order written, and initClient follows the shared
        // ModNetworking.init.
        ModDataComponents.init();
        ModItems.init();
        ModBlocks.init();
        ModNetworking.init();
        ModNetworking.initClient();

        // Block colors are registered once, on the first client tick
        final boolean[] tintRegistered = {false};
        // The flag is a one-element array because a lambda may only capture effectively final
        // locals. The array reference stays final while its slot turns true after the first tick,
        // so every later tick returns at once.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (tintRegistered[0]) return;
            tintRegistered[0] = true;
            // Both methods return opaque ARGB; the stateless color method always gives the purple
            // default, and colorInWorld falls back to it when there is no world, no position or no
            // portal block entity.
            BlockTintSource portalTint = new BlockTintSource() {
                @Override
                public int color(BlockState state) {
                    return 0xFF6B3FA0;
                }

                @Override
                public int colorInWorld(BlockState state, BlockAndTintGetter world, BlockPos pos) {
                    if (world != null && pos != null) {
                        BlockEntity be = world.getBlockEntity(pos);
                        if (be instanceof CustomPortalBlockEntity pbe) {
                            // Keeps the low 24 bits of the stored color and forces alpha to 0xFF,
                            // so 0x00112233 becomes 0xFF112233 and 0x80FF0000 becomes 0xFFFF0000;
                            // stored alpha never makes the portal translucent.
                            return 0xFF000000 | (pbe.getPortalColor() & 0xFFFFFF);
                        }
                    }
                    return 0xFF6B3FA0;
                }
            };
            client.getBlockColors().register(List.of(portalTint), ModBlocks.CUSTOM_PORTAL);
        });

        // Runs on each server start, so the registrar receives a running MinecraftServer.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            DimensionRegistrar.registerDimensions(server);
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(
                    Commands.literal("pdims")
                            .then(Commands.literal("reload").requires(source -> source.hasPermission(2))
                                    .executes(context -> {
                                        MinecraftServer server = context.getSource().getServer();
                                        DimensionRegistrar.reloadDimensions(server);
                                        context.getSource().sendSuccess(() -> Component.literal("[PortalsDimensions] Dimension configs reloaded."), true);
                                        // Brigadier treats the returned int as the result count: 1
                                        // marks success, and the failure branches below return 0.
                                        return 1;
                                    })
                            )
                            .then(Commands.literal("list")
                                    .executes(context -> {
                                        MinecraftServer server = context.getSource().getServer();
                                        PortalDimensionData data = PortalDimensionData.get(server);
                                        // A missing data object and an empty map give the same
                                        // message; otherwise the keys are joined in the map's
                                        // iteration order, e.g. "frost, desert".
                                        if (data == null || data.getDimensions().isEmpty()) {
                                            context.getSource().sendSuccess(() -> Component.literal("[PortalsDimensions] No custom dimensions configured."), false);
                                        } else {
                                            context.getSource().sendSuccess(() -> Component.literal("[PortalsDimensions] Configured dimensions: " + 
                                                    String.join(", ", data.getDimensions().keySet())), false);
                                        }
                                        return 1;
                                    })
                            )
                            .then(Commands.literal("tp").requires(source -> source.hasPermission(2))
                                    .then(Commands.argument("dimension", StringArgumentType.word())
                                            .executes(context -> {
                                                // Throws a command syntax exception when the source
                                                // is not a player, such as the console, so nothing
                                                // below runs.
                                                ServerPlayer player = context.getSource().getPlayerOrException();
                                                String dimName = StringArgumentType.getString(context, "dimension");
                                                ServerLevel target = resolveDimension(context.getSource().getServer(), dimName);
                                                if (target == null) {
                                                    context.getSource().sendFailure(Component.literal("Dimension not found: " + dimName));
                                                    return 0;
                                                }
                                                // Keeps the player's X, Z and rotation but takes Y
                                                // from a safe height in the target level; the empty
                                                // set makes every coordinate absolute rather than
                                                // relative.
                                                double y = TeleportHandler.findSafeY(target, player.getBlockX(), player.getBlockZ());
                                                player.teleportTo(target, player.getX(), y, player.getZ(), Set.of(), player.getYRot(), player.getXRot(), true);
                                                context.getSource().sendSuccess(() -> Component.literal("Teleported to " + dimName), true);
                                                return 1;
                                            })
                                    )
                            )
                            .then(Commands.literal("info")
                                    .then(Commands.argument("dimension", StringArgumentType.word())
                                            .executes(context -> {
                                                String dimName = StringArgumentType.getString(context, "dimension");
                                                MinecraftServer server = context.getSource().getServer();
                                                PortalDimensionData data = PortalDimensionData.get(server);
                                                // Looks the config up by the raw argument, without
                                                // the lowercasing and sanitising resolveDimension
                                                // applies, so the name must match a stored key
                                                // exactly.
                                                DimensionConfig cfg = data != null ? data.getDimension(dimName) : null;
                                                if (cfg == null) {
                                                    context.getSource().sendFailure(Component.literal("Dimension not found: " + dimName));
                                                    return 0;
                                                }
                                                // The § codes are legacy chat formatting: §6 gold
                                                // headers, §b aqua labels, §7 gray separators, §r
                                                // reset. Colors are masked to RGB before hex output,
                                                // the formula line appears only when a formula is
                                                // set, and the false flag keeps this output from
                                                // being broadcast to other operators.
                                                context.getSource().sendSuccess(() -> Component.literal(
                                                        "§6=== " + cfg.getId() + " §7(" + cfg.getDisplayName() + ") §6===\n"
                                                        + "§bTerrain:§r " + cfg.getTerrainType() + " §7|§r §bBiome:§r " + cfg.getBiomeId() + " §7|§r §bSea:§r " + cfg.getSeaLevel() + "\n"
                                                        + "§bSurface:§r " + shortBlockName(cfg.getSurfaceBlock()) + " §7|§r §bUnder:§r " + shortBlockName(cfg.getUndergroundBlock()) + " §7|§r §bFluid:§r " + shortBlockName(cfg.getFluidBlock()) + "\n"
                                                        + "§bSky:§r #" + Integer.toHexString(cfg.getSkyColor() & 0xFFFFFF) + " §7|§r §bFog:§r #" + Integer.toHexString(cfg.getFogColor() & 0xFFFFFF) + " §7|§r §bFogDens:§r " + String.format("%.2f", cfg.getFogDensity()) + "\n"
                                                        + "§bWater:§r #" + Integer.toHexString(cfg.getWaterColor() & 0xFFFFFF) + " §7|§r §bCloud:§r #" + Integer.toHexString(cfg.getCloudColor() & 0xFFFFFF) + "\n"
                                                        + "§bGravity:§r " + String.format("%.2f", cfg.getGravityMultiplier()) + "x §7|§r §bScale:§r " + String.format("%.1f", cfg.getCoordinateScale()) + "x §7|§r §bLight:§r " + cfg.getLightLevel() + "\n"
                                                        + "§bCaves:§r " + yn(cfg.isCaveGeneration()) + " §7|§r §bOres:§r " + yn(cfg.isOreGeneration()) + " §7|§r §bStructs:§r " + yn(cfg.isStructureGeneration()) + " §7|§r §bSmooth:§r " + yn(cfg.isSmoothTerrain()) + "\n"
                                                        + "§bDayCycle:§r " + yn(cfg.isDayNightCycle()) + " §7|§r §bMobs:§r " + yn(cfg.isMobSpawning()) + " §7|§r §bNatSpn:§r " + yn(cfg.isNaturalSpawning()) + " §7|§r §bPvP:§r " + yn(cfg.isPvp()) + "\n"
                                                        + "§bFall:§r " + yn(cfg.isFallDamage()) + " §7|§r §bFire:§r " + yn(cfg.isFireSpread()) + " §7|§r §bBeds:§r " + yn(cfg.isBedWorks()) + " §7|§r §bRespawn:§r " + yn(cfg.isRespawnAllowed()) + "\n"
                                                        + "§bKeepInv:§r " + yn(cfg.isKeepInventory()) + " §7|§r §bWeather:§r " + cfg.getWeatherLock() + " §7|§r §bSounds:§r " + yn(cfg.isAmbientSounds()) + "\n"
                                                        + (cfg.getFormula() != null ? "§bFormula:§r " + cfg.getFormula() : "")
                                                ), false);
                                                return 1;
                                            })
                                    )
                            )
            );
        });
    }

    private static String yn(boolean v) { return v ? "ON" : "OFF"; }
    /**
     * Drops the namespace: "minecraft:grass_block" gives "grass_block", an id without a colon is
     * returned as is, and null gives "none".
     */
    private static String shortBlockName(String id) {
        if (id == null) return "none";
        int idx = id.lastIndexOf(':');
        return idx >= 0 ? id.substring(idx + 1) : id;
    }

    /**
     * Lowercases the name and turns every character outside a-z, 0-9, '/', '.', '_' and '-' into
     * '_', so "Frost+1" becomes "frost_1". Identifier.parse gives a bare path the minecraft
     * namespace, so the first lookup is minecraft:frost_1 and the second
     * portals_dimensions:frost_1; null means neither level is loaded.
     */
    private static ServerLevel resolveDimension(MinecraftServer server, String dimName) {
        String safe = dimName.toLowerCase().replaceAll("[^a-z0-9/._-]", "_");
        Identifier id = Identifier.parse(safe);
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        ServerLevel level = server.getLevel(key);
        if (level != null) return level;
        Identifier prefixed = Identifier.fromNamespaceAndPath(MOD_ID, id.getPath());
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, prefixed));
    }
}
