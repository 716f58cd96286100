// Plain stand-in for the game (net.minecraft.commands.Commands), not the real thing.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.function.Predicate;

/** Helpers to build the server's commands. */
public class Commands {
    /** Permission level of game masters (ops level 2). */
    public static final PermissionCheck LEVEL_GAMEMASTERS = new PermissionCheck(2);

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(PermissionCheck check) {
        return source -> check.check(source.permissions());
    }

    /** A minimum permission level. */
    public record PermissionCheck(int level) {
        public boolean check(int permissions) {
            return permissions >= level;
        }
    }

    /** Which server kind the commands are built for. */
    public enum CommandSelection {
        DEDICATED
    }
}
