// Plain stand-in for the game (net.minecraft.server.level.ServerPlayer), not the real thing.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A player on the server. Everything it receives is logged, in order, one line each, in
 * {@link #received()}: "[chat] text", "[actionbar] text", "[title] text", "[subtitle] text",
 * "[payload] namespace:path", "[disconnect] reason".
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();
    private final List<String> received = new ArrayList<>();
    private boolean modClient;
    private Input lastClientInput = Input.EMPTY;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public boolean hasModClient() {
        return modClient;
    }

    public void setModClient(boolean modClient) {
        this.modClient = modClient;
    }

    /** Every message this player received, in order. */
    public List<String> received() {
        return received;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** Puts the player in that level (when its saved dimension is read back, before it is placed). */
    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    /** The player file also keeps the dimension the player is in. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("Dimension", level().dimension().identifier().toString());
    }

    public GameType gameMode() {
        return gameType;
    }

    /** Changes the game mode; creative builds instantly and may fly, spectator flies. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameType) return false;
        gameType = mode;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        if (!getAbilities().mayfly) getAbilities().flying = false;
        onUpdateAbilities();
        return true;
    }

    public Input getLastClientInput() {
        return lastClientInput;
    }

    /** The keys the client reported; its sneak key sets the sneaking state, as the game's input packet does. */
    public void setLastClientInput(Input input) {
        this.lastClientInput = input;
        setShiftKeyDown(input.shift());
    }

    public ServerRecipeBook getRecipeBook() {
        return recipeBook;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, level(), this, server.getPermissionLevel(getUUID()));
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** A chat line, or the action bar when overlay is true. */
    public void sendSystemMessage(Component message, boolean overlay) {
        received.add((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** The name shown in the tab list; null means the profile name. */
    public Component getTabListDisplayName() {
        return null;
    }

    /** As for any player; declared here too, where the game declares it. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        OptionalInt id = super.openMenu(provider);
        // The client opens the screen of the menu's type with the provider's title.
        if (id.isPresent() && hasModClient()) Minecraft.forPlayer(this).openMenuScreen(containerMenu, provider.getDisplayName());
        return id;
    }

    /**
     * Death: the death message goes to every player's chat, the combat tracker ends the fight
     * (forgetting its hits), then the death events run.
     */
    @Override
    public void die(DamageSource source) {
        Component message = getCombatTracker().getDeathMessage();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(message);
        }
        getCombatTracker().recheckStatus();
        super.die(source);
    }

    /** Moves to a place, in another level of the server when that level differs. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
            float yRot, float xRot, boolean resetCamera) {
        ServerLevel from = level();
        if (level != from) {
            from.removePlayer(this);
            setLevel(level);
            level.addNewPlayer(this);
        }
        snapTo(x, y, z, yRot, xRot);
        resetFallDistance();
        return true;
    }

    /** One tick: ages, ticks the inventory, closes a menu that is no longer valid, and sends the open menu's changes. */
    @Override
    public void tick() {
        super.tick();
        getInventory().tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        containerMenu.broadcastChanges();
    }
}
