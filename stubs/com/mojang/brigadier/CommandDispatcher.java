// Plain stand-in for Brigadier (com.mojang.brigadier.CommandDispatcher), not the real thing.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The command tree. {@link #execute} parses a line (words separated by single spaces) from the
 * root: at each node literal children are tried first, then arguments; a child whose requirement
 * fails for the source is skipped. The deepest complete match runs.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** One parse: the node reached, the arguments read, the error that stopped it. */
    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error) {
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Match<S> match = parse(root, reader, source, new LinkedHashMap<>());
        if (match.error() != null) throw match.error();
        if (match.node() == root) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        }
        CommandNode<S> node = match.node();
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, match.arguments()));
    }

    private Match<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) {
        if (!reader.canRead()) return new Match<>(node, args, null);
        if (node != root) {
            if (reader.peek() != ' ') {
                return new Match<>(node, args, new CommandSyntaxException(
                        "Expected whitespace to end one argument, but found trailing data", reader));
            }
            reader.skip();
        }
        int childStart = reader.getCursor();
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : node.orderedChildren()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(childStart);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                if (child instanceof LiteralCommandNode<S> lit) {
                    String word = reader.readWord();
                    if (!word.equals(lit.getLiteral())) continue;
                } else if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    childArgs.put(arg.getName(), arg.getType().parse(reader));
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                    }
                }
            } catch (CommandSyntaxException ex) {
                if (firstError == null) firstError = ex;
                continue;
            } catch (RuntimeException ex) {
                if (firstError == null) firstError = new CommandSyntaxException(ex.getMessage(), reader);
                continue;
            }
            Match<S> sub = parse(child, reader, source, childArgs);
            if (sub.error() == null) return sub;
            if (firstError == null) firstError = sub.error();
        }
        reader.setCursor(childStart);
        if (firstError == null) {
            firstError = node == root
                    ? new CommandSyntaxException("Unknown or incomplete command, see below for error", reader)
                    : new CommandSyntaxException("Incorrect argument for command", reader);
        }
        return new Match<>(node, args, firstError);
    }
}
