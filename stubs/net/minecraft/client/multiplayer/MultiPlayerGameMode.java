// Plain stand-in for the game (net.minecraft.client.multiplayer.MultiPlayerGameMode), not the real thing.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The client's side of the player's actions, handed in-process to the server player. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private int destroyDelay;
    private boolean isDestroying;
    private BlockPos destroyBlockPos;
    private float destroyProgress;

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

    /**
     * Use on a block: Fabric's UseBlockCallback decides first, as on the game's client; unless it
     * fails, the use goes on to the server player (in-process, the game's use packet), whose result
     * counts when the callback passed.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, player.level(), hand, hitResult);
        if (result == InteractionResult.FAIL) {
            return result;
        }
        ServerPlayer server = minecraft.serverPlayer();
        InteractionResult used = server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hitResult);
        return result == InteractionResult.PASS ? used : result;
    }

    /**
     * Use in the air: Fabric's UseItemCallback decides first, on the client's level; unless it
     * fails, the use goes on to the server player (the game's use packet), whose result counts
     * when the callback passed.
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, player.level(), hand);
        if (result == InteractionResult.FAIL) {
            return result;
        }
        ServerPlayer server = minecraft.serverPlayer();
        InteractionResult used = server.gameMode.useItem(server, server.level(), server.getItemInHand(hand), hand);
        return result == InteractionResult.PASS ? used : result;
    }

    /** True while a block is being broken over time. */
    public boolean isDestroying() {
        return isDestroying;
    }

    /** Attack on a block: one that breaks within a tick breaks now; otherwise breaking starts from no progress. */
    public boolean startDestroyBlock(BlockPos pos, Direction direction) {
        LocalPlayer player = minecraft.player;
        if (!isDestroying || !sameDestroyTarget(pos)) {
            BlockState state = minecraft.level.getBlockState(pos);
            if (!state.isAir() && state.getDestroyProgress(player, minecraft.level, pos) >= 1.0F) {
                destroyBlock(pos);
            } else {
                isDestroying = true;
                destroyBlockPos = pos;
                destroyProgress = 0.0F;
                minecraft.level.destroyBlockProgress(player.getId(), destroyBlockPos, getDestroyStage());
            }
        }
        return true;
    }

    /**
     * One tick of breaking: the delay runs down; then the same target gains the block's progress
     * for this tick and breaks once it reaches 1, which starts a delay of 5 ticks; another target
     * starts over.
     */
    public boolean continueDestroyBlock(BlockPos pos, Direction direction) {
        if (destroyDelay > 0) {
            destroyDelay--;
            return true;
        }
        if (!isDestroying || !sameDestroyTarget(pos)) {
            return startDestroyBlock(pos, direction);
        }
        BlockState state = minecraft.level.getBlockState(pos);
        if (state.isAir()) {
            isDestroying = false;
            return false;
        }
        destroyProgress += state.getDestroyProgress(minecraft.player, minecraft.level, pos);
        if (destroyProgress >= 1.0F) {
            isDestroying = false;
            destroyBlock(pos);
            destroyProgress = 0.0F;
            destroyDelay = 5;
        }
        minecraft.level.destroyBlockProgress(minecraft.player.getId(), destroyBlockPos, getDestroyStage());
        return true;
    }

    /** Attack let go: the block being broken loses its progress and its crack. */
    public void stopDestroyBlock() {
        if (isDestroying) {
            isDestroying = false;
            destroyProgress = 0.0F;
            minecraft.level.destroyBlockProgress(minecraft.player.getId(), destroyBlockPos, -1);
        }
    }

    /** Breaks the block: in-process, the server player breaks it (what the game's packet asks). */
    public boolean destroyBlock(BlockPos pos) {
        ServerPlayer player = minecraft.serverPlayer();
        return player.gameMode.destroyBlock(pos);
    }

    /** The crack's stage, 0 to 9, or -1 with no progress. */
    private int getDestroyStage() {
        return destroyProgress > 0.0F ? (int) (destroyProgress * 10.0F) : -1;
    }

    private boolean sameDestroyTarget(BlockPos pos) {
        return pos.equals(destroyBlockPos);
    }
}
