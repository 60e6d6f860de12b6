// Stand-in for Minecraft: StateDefinition, every combination of a block's property values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<S> states = new ArrayList<>();
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();

    public S any() {
        return states.get(0);
    }

    public S find(Map<Property<?>, Comparable<?>> values) {
        S state = byValues.get(values);
        if (state == null) throw new IllegalArgumentException("No state with " + values);
        return state;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Properties are appended here without any check. The game rejects a property that is
         * added twice or has a bad name.
         */
        public Builder<O, S> add(Property<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            StateDefinition<O, S> definition = new StateDefinition<>();
            List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
            combinations.add(new LinkedHashMap<>());
            // States come out in the order the properties were added, with the last property
            // varying fastest. The game orders properties by name.
            for (Property<?> property : properties) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> partial : combinations) {
                    for (Comparable<?> value : property.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(partial);
                        values.put(property, value);
                        next.add(values);
                    }
                }
                combinations = next;
            }
            for (Map<Property<?>, Comparable<?>> values : combinations) {
                S state = factory.apply(owner, values);
                definition.states.add(state);
                definition.byValues.put(values, state);
            }
            return definition;
        }
    }
}
