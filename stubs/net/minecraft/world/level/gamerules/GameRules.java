// Stand-in for Minecraft: GameRules, the values of the rules of a level.
package net.minecraft.world.level.gamerules;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keep_inventory", false);
    public static final GameRule<Boolean> PVP = new GameRule<>("pvp", true);
    public static final GameRule<Boolean> FALL_DAMAGE = new GameRule<>("fall_damage", true);
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawn_mobs", true);
    public static final GameRule<Boolean> SPAWN_MONSTERS = new GameRule<>("spawn_monsters", true);
    public static final GameRule<Integer> FIRE_SPREAD_RADIUS_AROUND_PLAYER = new GameRule<>("fire_spread_radius_around_player", 128);
    /**
     * Only six rules exist in this stub. The game defines many more.
     */
    public static final List<GameRule<?>> ALL = List.of(KEEP_INVENTORY, PVP, FALL_DAMAGE, SPAWN_MOBS, SPAWN_MONSTERS, FIRE_SPREAD_RADIUS_AROUND_PLAYER);

    private final Map<GameRule<?>, Object> values = new LinkedHashMap<>();

    /**
     * The server argument is ignored here. The game uses it to tell the server that the rule
     * changed.
     */
    public <T> void set(GameRule<T> rule, T value, MinecraftServer server) {
        values.put(rule, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public GameRules copy() {
        GameRules copy = new GameRules();
        copy.values.putAll(values);
        return copy;
    }
}
