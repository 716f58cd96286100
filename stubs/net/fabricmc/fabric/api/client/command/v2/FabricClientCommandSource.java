// Plain stand-in for Fabric (net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource), not the real thing.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Who runs a client command: the client; its messages go to the player's chat. */
public class FabricClientCommandSource {
    private final Minecraft client;

    public FabricClientCommandSource(Minecraft client) {
        this.client = client;
    }

    public Minecraft getClient() {
        return client;
    }

    public void sendError(Component message) {
        client.serverPlayer().sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
