// Plain stand-in for the game (net.minecraft.commands.CommandBuildContext), not the real thing.
package net.minecraft.commands;

/** What argument types may look up while the command tree is built (the stand-in's item argument reads BuiltInRegistries). */
public class CommandBuildContext {
    public CommandBuildContext() {
    }
}
