// Stand-in for Mojang's Brigadier: the command context, written from its callers.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source running a command and its parsed arguments by name. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No argument " + name);
        return clazz.cast(value);
    }
}
