// Stand-in for Mojang's Brigadier: the command dispatcher, written from its callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Map;

/** Holds a tree of commands and runs space-separated command lines against it. */
public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private static final String INCORRECT = "Incorrect argument for command";

    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** Adds the tree under the root, merging same-named nodes. */
    public void register(LiteralArgumentBuilder<S> command) {
        merge(root, command);
    }

    private void merge(ArgumentBuilder<S, ?> parent, ArgumentBuilder<S, ?> node) {
        for (ArgumentBuilder<S, ?> old : parent.getArguments()) {
            if (old.getClass() == node.getClass() && old.getName().equals(node.getName())) {
                if (node.getCommand() != null) old.executes(node.getCommand());
                for (ArgumentBuilder<S, ?> child : node.getArguments()) merge(old, child);
                return;
            }
        }
        parent.then(node);
    }

    /** Parses and runs one command line (no leading slash). */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        int end = -1;
        for (String word : input.split(" ", -1)) {
            end += 1 + word.length();
            ArgumentBuilder<S, ?> next = match(node, word, arguments, source);
            if (next == null) throw error(node == root ? UNKNOWN : INCORRECT, input.substring(0, end));
            node = next;
        }
        if (node.getCommand() == null) throw error(UNKNOWN, input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Exact literal first, then the first argument child that parses the word; children the source may not use are skipped. */
    private ArgumentBuilder<S, ?> match(ArgumentBuilder<S, ?> node, String word, Map<String, Object> arguments, S source) {
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof LiteralArgumentBuilder && child.getName().equals(word) && child.getRequirement().test(source)) return child;
        }
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (child instanceof RequiredArgumentBuilder<?, ?> r && child.getRequirement().test(source)) {
                try {
                    arguments.put(r.getName(), r.getType().parse(word));
                    return child;
                } catch (CommandSyntaxException next) {
                }
            }
        }
        return null;
    }

    private static CommandSyntaxException error(String message, String upTo) {
        return new CommandSyntaxException(message + "\n" + upTo + "<--[HERE]");
    }
}
