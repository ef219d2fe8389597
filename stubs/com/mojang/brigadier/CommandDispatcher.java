// Stand-in for Mojang Brigadier (not served by any registry): only the members this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    // Parses a typed line (no leading slash) against the tree and runs the command it reaches.
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parseChildren(root, reader, source, arguments);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    // Tries the children of node at the cursor; on success fills arguments and returns the command to run.
    private Command<S> parseChildren(CommandNode<S> node, StringReader reader, S source,
                                     Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                Command<S> command;
                if (!reader.canRead()) {
                    if (child.getCommand() == null) throw incomplete(reader);
                    command = child.getCommand();
                } else {
                    if (reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                                reader.getString(), reader.getCursor());
                    }
                    reader.skip();
                    command = parseChildren(child, reader, source, childArguments);
                }
                arguments.putAll(childArguments);
                return command;
            } catch (CommandSyntaxException e) {
                // Keep the error that got furthest into the line; the first one on a tie.
                if (failure == null || e.getCursor() > failure.getCursor()) failure = e;
                reader.setCursor(start);
            }
        }
        // Unlike Brigadier, which rethrows a branch's error only when exactly one branch failed
        // and otherwise reports an unknown command or argument, this stub throws the error that
        // got furthest.
        if (failure != null) throw failure;
        throw incomplete(reader);
    }

    private static CommandSyntaxException incomplete(StringReader reader) {
        return new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
    }
}
