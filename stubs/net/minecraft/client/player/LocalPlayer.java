// Plain stand-in for the game (net.minecraft.client.player.LocalPlayer), not the real thing.
package net.minecraft.client.player;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

/** This client's own player; each client tick copies where its server player is. */
public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;
    private final ClientRecipeBook recipeBook = new ClientRecipeBook();

    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name) {
        super(level, name);
        this.minecraft = minecraft;
    }

    public ClientRecipeBook getRecipeBook() {
        return recipeBook;
    }

    /** Copies level, position, rotation, ground, sneak and glide states, inventory contents, menu, levels and instant building of the server player. */
    public void syncFrom(ServerPlayer player) {
        if (level() != minecraft.level) {
            setLevel(minecraft.level);
        }
        snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        setOnGround(player.onGround());
        setShiftKeyDown(player.isShiftKeyDown());
        if (player.isFallFlying()) startFallFlying();
        else stopFallFlying();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            getInventory().setItem(i, player.getInventory().getItem(i).copy());
        }
        getInventory().setSelectedSlot(player.getInventory().getSelectedSlot());
        this.containerMenu = player.containerMenu;
        this.experienceLevel = player.experienceLevel;
        getAbilities().instabuild = player.getAbilities().instabuild;
    }

    /** Closes the menu on the server player's side (in-process, the same menu). */
    @Override
    public void closeContainer() {
        minecraft.serverPlayer().closeContainer();
        this.containerMenu = minecraft.serverPlayer().containerMenu;
    }
}
