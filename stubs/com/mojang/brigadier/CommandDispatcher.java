// Plain stand-in for Brigadier (com.mojang.brigadier.CommandDispatcher), not the real thing.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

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
    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments, int cursor, CommandSyntaxException error) {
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
        // This stub runs the command of the node reached once and returns its value; Brigadier's
        // execute also follows redirects and forks and can add up results over them.
        return node.getCommand().run(new CommandContext<>(source, input, match.arguments()));
    }

    private Match<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) {
        if (!reader.canRead()) return new Match<>(node, args, reader.getCursor(), null);
        int start = reader.getCursor();
        if (node != root) {
            if (reader.peek() != ' ') {
                return new Match<>(node, args, start, new CommandSyntaxException(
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
            // When a literal matches its word but what follows fails, this loop goes on to the
            // argument children; in Brigadier a literal that matches the next word is the only
            // child tried.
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
        return new Match<>(node, args, start, firstError);
    }

    /**
     * Completions for the last word of {@code input}: names of the literal children the source
     * may use, and the suggestions of argument children (their provider, else their type).
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int lastSpace = input.lastIndexOf(' ');
        CommandNode<S> node = root;
        Map<String, Object> args = new HashMap<>();
        int start = 0;
        // Walk the completed words (everything before the last space).
        if (lastSpace >= 0) {
            StringReader reader = new StringReader(input.substring(0, lastSpace));
            Match<S> match = parse(root, reader, source, new LinkedHashMap<>());
            if (match.error() != null || match.node() == root) {
                // Greedy arguments may hold spaces: retry from the previous words.
                return greedyCompletion(input, source);
            }
            node = match.node();
            args = match.arguments();
            start = lastSpace + 1;
        }
        return complete(node, input, start, source, args);
    }

    private CompletableFuture<Suggestions> greedyCompletion(String input, S source) {
        int space = input.lastIndexOf(' ');
        while (space > 0) {
            space = input.lastIndexOf(' ', space - 1);
            String head = space < 0 ? "" : input.substring(0, space);
            Match<S> match = space < 0 ? new Match<>(root, new LinkedHashMap<>(), 0, null)
                    : parse(root, new StringReader(head), source, new LinkedHashMap<>());
            if (match.error() == null) {
                CompletableFuture<Suggestions> f = complete(match.node(), input, space + 1, source, match.arguments());
                if (!f.join().isEmpty()) return f;
            }
            if (space < 0) break;
        }
        return Suggestions.empty();
    }

    private CompletableFuture<Suggestions> complete(CommandNode<S> node, String input, int start, S source,
                                                    Map<String, Object> args) {
        CommandContext<S> context = new CommandContext<>(source, input, args);
        List<String> all = new ArrayList<>();
        String typed = input.substring(start);
        for (CommandNode<S> child : node.orderedChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> lit) {
                // Literals are compared here with case and one typed out in full is left out,
                // while Brigadier compares in lower case and still suggests a literal that is
                // already complete.
                if (lit.getLiteral().startsWith(typed) && !lit.getLiteral().equals(typed)) all.add(lit.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> arg) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                try {
                    Suggestions s = arg.getCustomSuggestions() != null
                            ? arg.getCustomSuggestions().getSuggestions(context, builder).join()
                            : arg.getType().listSuggestions(context, builder).join();
                    for (String text : s.getList()) if (!all.contains(text)) all.add(text);
                } catch (CommandSyntaxException ignored) {
                    // A provider that fails offers nothing.
                }
            }
        }
        // Suggestions keep tree order here; Brigadier sorts them ignoring case.
        return CompletableFuture.completedFuture(new Suggestions(start, all));
    }
}
