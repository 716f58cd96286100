// Plain stand-in for the game (net.minecraft.commands.CommandSourceStack), not the real thing.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Who runs a command: the server, a level, the player (null for the console) and a permission
 * level (0 player ... 4 owner). Feedback goes to the player's chat (the console's is not kept).
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player running the command, or null for the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    /** The permission level of this source. */
    public int permissions() {
        return permissionLevel;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message.copy().withStyle(ChatFormatting.RED));
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        }
    }
}
