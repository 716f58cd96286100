// Plain stand-in for the game (net.minecraft.client.multiplayer.ClientPacketListener), not the real thing.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.display.RecipeDisplay;

/**
 * The client's connection, in-process: commands go to the client's own commands first, else to
 * the server for this client's player; it keeps the player list's entries.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    private final Map<String, PlayerInfo> playerInfos = new HashMap<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, registryAccess());
    }

    public HolderLookup.Provider registryAccess() {
        return minecraft.serverPlayer().level().registryAccess();
    }

    /** Sends a command line (without the leading /). */
    public void sendCommand(String command) {
        String name = command.split(" ", 2)[0];
        if (clientCommands.getRoot().getChild(name) != null) {
            FabricClientCommandSource source = new FabricClientCommandSource(minecraft);
            try {
                clientCommands.execute(command, source);
            } catch (CommandSyntaxException e) {
                source.sendError(Component.literal(e.getMessage()));
            }
            return;
        }
        ServerPlayer player = minecraft.serverPlayer();
        player.level().getServer().runCommand(player, command);
    }

    /** A packet to the server: handed in-process to this client's server player's connection. */
    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundRenameItemPacket rename) {
            minecraft.serverPlayer().connection.handleRenameItem(rename);
        }
    }

    /** Recipes the server added to the player's book go into the client's book; an open recipe screen is told. */
    public void handleRecipeBookAdd(ClientboundRecipeBookAddPacket packet) {
        ClientRecipeBook book = minecraft.player.getRecipeBook();
        if (packet.replace()) {
            book.clear();
        }
        for (ClientboundRecipeBookAddPacket.Entry entry : packet.entries()) {
            book.add(entry.contents());
        }
        book.rebuildCollections();
        if (minecraft.screen() instanceof RecipeUpdateListener listener) {
            listener.recipesUpdated();
        }
    }

    /** The server could not place a recipe for lack of items: an open recipe screen shows it as a ghost. */
    public void handlePlaceRecipe(RecipeDisplay display) {
        if (minecraft.screen() instanceof RecipeUpdateListener listener) {
            listener.fillGhostRecipe(display);
        }
    }

    /**
     * The list entry of an online player, or null. An entry is made the first time it is asked for,
     * with the tab name the player has then (as the game's entry gets it when the player joins).
     */
    public PlayerInfo getPlayerInfo(String name) {
        for (ServerPlayer online : minecraft.serverPlayer().level().getServer().getPlayerList().getPlayers()) {
            if (online.getName().getString().equals(name)) {
                return playerInfos.computeIfAbsent(name, n -> {
                    PlayerInfo info = new PlayerInfo();
                    info.setTabListDisplayName(online.getTabListDisplayName());
                    return info;
                });
            }
        }
        playerInfos.remove(name);
        return null;
    }

    /** A player's list entry changed on the server: its tab name becomes the one the packet carries. */
    public void handlePlayerInfoUpdate(ClientboundPlayerInfoUpdatePacket packet) {
        PlayerInfo info = getPlayerInfo(packet.player().getName().getString());
        if (info != null) info.setTabListDisplayName(packet.displayName());
    }
}
