// Stand-in for Minecraft: BiomeAmbientSoundsHandler, which plays the biome's ambient sounds.
package net.minecraft.client.resources.sounds;

public class BiomeAmbientSoundsHandler {
    private int played;

    /** Plays the ambient loop for this tick. */
    public void tick() {
        played++;
    }

    public int soundsPlayed() {
        return played;
    }
}
