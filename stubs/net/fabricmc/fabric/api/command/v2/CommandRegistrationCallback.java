// Plain stand-in for Fabric (net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback), not the real thing.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** Fired by {@link net.minecraft.server.MinecraftServer#start} once the dispatcher is made. */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(list -> (dispatcher, registryAccess, environment) -> {
        for (CommandRegistrationCallback l : list) l.register(dispatcher, registryAccess, environment);
    });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess,
            Commands.CommandSelection environment);
}
