// Stand-in for Minecraft: ParticleTypes, the vanilla particles the mod's lists name.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ParticleTypes {
    public static final SimpleParticleType PORTAL = register("portal", new SimpleParticleType());
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>() { });

    static {
        for (String id : new String[] {"flame", "soul_fire_flame", "enchant", "wax_off", "end_rod"}) {
            register(id, new SimpleParticleType());
        }
    }

    public static void bootstrap() {
        // Loading the class registers the particles above.
    }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("minecraft", id), type);
    }
}
