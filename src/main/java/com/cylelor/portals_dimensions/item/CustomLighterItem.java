/*
 * Keeps the lighter's configuration as a data component on the item stack and acts on it in three
 * ways. A right-click in the air opens the settings screen on the client. A right-click on a block
 * runs the portal builder on the server and reports the result in chat. The tooltip and the
 * display name are both read from the same settings, so edits made through the screen show up on
 * the item.
 */
package com.cylelor.portals_dimensions.item;

import com.cylelor.portals_dimensions.LighterSettings;
import com.cylelor.portals_dimensions.ModDataComponents;
import com.cylelor.portals_dimensions.gui.CustomLighterScreen;
import com.cylelor.portals_dimensions.portal.PortalBuilderLogic;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class CustomLighterItem extends Item {
    public CustomLighterItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns the stored component, or the defaults when the stack has none, so callers never
     * receive null. The defaults are not written back to the stack.
     */
    public static LighterSettings getSettings(ItemStack stack) {
        LighterSettings s = stack.get(ModDataComponents.LIGHTER_SETTINGS);
        return s != null ? s : LighterSettings.defaults();
    }

    /**
     * Replaces the whole settings component at once, so a caller that changes one field must pass
     * a complete settings value.
     */
    public static void setSettings(ItemStack stack, LighterSettings settings) {
        stack.set(ModDataComponents.LIGHTER_SETTINGS, settings);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The screen opens only on the client side, where the Minecraft client instance exists.
        // The server side still returns SUCCESS without doing anything.
        if (level.isClientSide()) {
            openGui(player.getItemInHand(hand));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On the client this only reports success. The portal is built in the server-side call of
        // the same click.
        if (context.getLevel().isClientSide()) return InteractionResult.SUCCESS;

        ItemStack stack = context.getItemInHand();
        LighterSettings settings = getSettings(stack);
        Player player = context.getPlayer();

        // Without a player there is nobody to message, and the builder takes the player as an
        // argument, so the use fails here.
        if (player == null) return InteractionResult.FAIL;

        boolean success = PortalBuilderLogic.tryBuildPortal(
                context.getLevel(),
                context.getClickedPos().relative(context.getClickedFace()),
                context.getClickedFace(),
                settings,
                player
        );

        if (success) {
            player.sendSystemMessage(Component.translatable("portals_dimensions.portal_built"));
            return InteractionResult.SUCCESS;
        }
        player.sendSystemMessage(Component.translatable("portals_dimensions.invalid_frame"));
        return InteractionResult.FAIL;
    }

    private static void openGui(ItemStack stack) {
        Minecraft.getInstance().setScreen(
                new CustomLighterScreen(stack));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                 TooltipDisplay tooltipDisplay,
                                 Consumer<Component> consumer,
                                 TooltipFlag flag) {
        LighterSettings s = getSettings(stack);
        consumer.accept(Component.literal("Name: " + s.displayName()));
        consumer.accept(Component.literal("Min Size: " + s.portalWidth() + "x" + s.portalHeight()));
        consumer.accept(Component.literal("Frame: " + s.frameBlock()));
        consumer.accept(Component.literal("Target: " + s.targetDimension()));
        // Masking keeps the low 24 bits and drops any alpha byte. For example, 0xFF00FF00 prints
        // as "#00FF00".
        String rgb = String.format("#%06X", s.portalColor() & 0xFFFFFF);
        consumer.accept(Component.literal("Color: " + rgb));
        consumer.accept(Component.literal("Particle: " + s.particleType()));
        consumer.accept(Component.literal("Weather: " + s.weatherLock()));
        consumer.accept(Component.literal("Sounds: " + (s.ambientSounds() ? "ON" : "OFF")));
    }

    @Override
    public Component getName(ItemStack stack) {
        String name = getSettings(stack).displayName();
        // A null or empty custom name falls back to the translated default item name.
        if (name != null && !name.isEmpty()) {
            return Component.literal(name);
        }
        return Component.translatable("item.portals_dimensions.custom_lighter");
    }
}
