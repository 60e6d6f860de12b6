// Stand-in for Minecraft: InteractionResult, what a use of an item or block did.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, FAIL, PASS
}
