// Plain stand-in for the game (net.minecraft.client.multiplayer.MultiPlayerGameMode), not the real thing.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.phys.BlockHitResult;

/** The client's side of the player's actions, handed in-process to the server player. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private int destroyDelay;
    private boolean isDestroying;
    private BlockPos destroyBlockPos;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** False in creative and spectator. */
    public boolean canHurtPlayer() {
        return minecraft.player == null || !minecraft.player.getAbilities().instabuild;
    }

    /** A container button click: runs on the server player's open menu with that id. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer player = minecraft.serverPlayer();
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.clickMenuButton(player, buttonId)) {
            menu.broadcastChanges();
        }
    }

    /** A click on a menu slot: runs on the server player's open menu with that id. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input) {
        ServerPlayer player = minecraft.serverPlayer();
        AbstractContainerMenu menu = player.containerMenu;
        if (menu != null && menu.containerId == containerId) {
            menu.clicked(slotId, button, input, player);
            menu.broadcastChanges();
        }
    }

    /**
     * Asks to place a recipe in the grid: the server player's open recipe book menu with that id
     * places it, if the player knows it; a recipe that lacks items comes back as a ghost.
     */
    public void handlePlaceRecipe(int containerId, RecipeDisplayId recipe, boolean useMaxItems) {
        ServerPlayer player = minecraft.serverPlayer();
        AbstractContainerMenu menu = player.containerMenu;
        if (player.isSpectator() || menu.containerId != containerId || !(menu instanceof RecipeBookMenu book)) {
            return;
        }
        RecipeManager.ServerDisplayInfo info = player.level().getServer().getRecipeManager().getRecipeFromDisplay(recipe);
        if (info == null || !player.getRecipeBook().contains(info.parent().id())
                || info.parent().value().placementInfo().isImpossibleToPlace()) {
            return;
        }
        RecipeBookMenu.PostPlaceAction action = book.handlePlacement(useMaxItems, player.isCreative(), info.parent(),
                player.level(), player.getInventory());
        menu.broadcastChanges();
        if (action == RecipeBookMenu.PostPlaceAction.PLACE_GHOST_RECIPE) {
            minecraft.getConnection().handlePlaceRecipe(info.display().display());
        }
    }

    /** Use on a block: Fabric's UseBlockCallback decides first, as on the game's client. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        return UseBlockCallback.EVENT.invoker().interact(player, player.level(), hand, hitResult);
    }

    /** One tick of breaking: the delay runs down, then the same target keeps being broken. */
    public boolean continueDestroyBlock(BlockPos pos, Direction direction) {
        if (destroyDelay > 0) {
            destroyDelay--;
            return true;
        }
        if (!isDestroying || !sameDestroyTarget(pos)) {
            destroyBlockPos = pos;
            isDestroying = true;
        }
        return true;
    }

    private boolean sameDestroyTarget(BlockPos pos) {
        return pos.equals(destroyBlockPos);
    }
}
