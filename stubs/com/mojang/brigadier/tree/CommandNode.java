// Plain stand-in for Brigadier (com.mojang.brigadier.tree.CommandNode), not the real thing.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** A node of the command tree: its children, its requirement and its command. */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** Literal children first, then arguments, each in the order added. */
    public List<CommandNode<S>> orderedChildren() {
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> c : children.values()) if (c instanceof LiteralCommandNode) out.add(c);
        for (CommandNode<S> c : children.values()) if (!(c instanceof LiteralCommandNode)) out.add(c);
        return out;
    }

    /** Adds a child; a child of the same name is merged into the existing one. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        existing.requirement = node.requirement;
        for (CommandNode<S> child : node.getChildren()) existing.addChild(child);
    }
}
