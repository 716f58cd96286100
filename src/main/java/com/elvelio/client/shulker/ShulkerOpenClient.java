package com.elvelio.client.shulker;

import com.elvelio.bedrockcreative.BedrockCreativeNet;
import com.elvelio.client.mixin.ContainerScreenPosAccessor;
import com.elvelio.client.mixin.HoveredSlotAccessor;
import com.elvelio.client.screen.bedrock.BedrockCreativeClient;
import com.elvelio.shulker.ShulkerFilter;
import com.elvelio.shulker.ShulkerLogic;
import com.elvelio.shulker.ShulkerTooltip;
import com.elvelio.trade.TradeMenu;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.ClientTooltipComponentCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.inventory.ShulkerBoxScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Client side of the shulker handling: opens shulkers from a hovered slot,
 * renders shulker tooltips, highlights collected items, handles the sort,
 * transfer and collect keys, and on close sends the player back to the
 * previous screen or their inventory instead of the world.
 */
public final class ShulkerOpenClient {
    /** Sort key. */
    private static final int SORT_KEY = 21;
    /** Transfer key (Shift fills, otherwise empties). */
    private static final int TRANSFER_KEY = 25;
    /** Toggles collect on a shulker slot. */
    private static final int COLLECT_KEY = 6;
    /** Highlight drawn over slots whose item is in the collect list. */
    private static final int COLLECT_COLOR = 0x99E03A3A;

    /** Id of the container we opened (we only act if it is still this one). */
    private static int shulkerContainerId = -1;
    /**
     * These three fields come together from the Opened payload and are cleared together by forget.
     */
    private static boolean hasPrevious;
    private static List<String> collected = List.of();
    /**
     * Menu slots 0 to 26 are the shulker contents; higher indexes belong to the player inventory.
     */
    private static final int CONTENT_SLOTS = 27;

    private ShulkerOpenClient() {}

    public static void register() {
        ClientTooltipComponentCallback.EVENT.register(component ->
                component instanceof ShulkerTooltip shulker ? new ClientShulkerTooltip(shulker) : null);

        ClientPlayNetworking.registerGlobalReceiver(ShulkerLogic.Opened.TYPE, (payload, context) ->
                // Apply the state on the client thread.
                context.client().execute(() -> {
                    shulkerContainerId = payload.containerId();
                    hasPrevious = payload.hasPrevious();
                    collected = payload.collect();
                }));

        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof AbstractContainerScreen<?> container)) {
                return;
            }
            // The handlers are registered again on each init, because screen events are bound per
            // screen instance.
            ScreenMouseEvents.allowMouseClick(screen).register((s, mouseEvent) -> {
                // Index 3 is the fourth mouse button in GLFW numbering. Any other button keeps
                // vanilla behaviour.
                if (mouseEvent.button() != 3) {
                    return true;
                }
                // Mouse button 3 on a shulker slot opens it; consume the click.
                return !tryOpen((AbstractContainerScreen<?>) s);
            });
            ScreenEvents.afterExtract(screen).register(ShulkerOpenClient::drawCollectMarks);
            ScreenKeyboardEvents.allowKeyPress(screen).register((s, keyEvent) -> {
                // Returning false consumes the key, so vanilla never also handles a key acted on
                // here.
                if (isShulker(s) && keyEvent.key() == SORT_KEY) {
                    ClientPlayNetworking.send(new ShulkerLogic.Sort());
                    return false;
                }
                // Transfer key: Shift fills the shulker, otherwise it is emptied.
                if (isShulker(s) && keyEvent.key() == TRANSFER_KEY) {
                    ClientPlayNetworking.send(keyEvent.hasShiftDown() ? new ShulkerLogic.Fill()
                            : new ShulkerLogic.Empty());
                    return false;
                }
                if (isChest(s) && keyEvent.key() == SORT_KEY) {
                    // Plain container screens get the same sort.
                    ClientPlayNetworking.send(new ShulkerLogic.Sort());
                    return false;
                }
                // Shift with the transfer key on a plain container is not handled here and falls
                // through to vanilla.
                if (isChest(s) && keyEvent.key() == TRANSFER_KEY && !keyEvent.hasShiftDown()) {
                    ClientPlayNetworking.send(new ShulkerLogic.Empty());
                    return false;
                }
                // Toggle collect on the hovered shulker content slot.
                if (isModShulker(s) && keyEvent.key() == COLLECT_KEY) {
                    Slot hovered = ((HoveredSlotAccessor) s).elvelio$hoveredSlot();
                    // Only shulker content slots toggle. The slot's index inside its own container
                    // is sent, not its menu index.
                    if (hovered != null && hovered.index < CONTENT_SLOTS) {
                        ClientPlayNetworking.send(new ShulkerFilter.Toggle(hovered.getContainerSlot()));
                    }
                    return false;
                }
                // The close key is checked last. Consuming it stops vanilla from closing straight
                // back to the world.
                if (isModShulker(s) && isCloseKey(client, keyEvent)) {
                    if (hasPrevious) {
                        ClientPlayNetworking.send(new ShulkerLogic.Back());
                    } else {
                        backToInventory(client, (AbstractContainerScreen<?>) s);
                    }
                    return false; // close handled
                }
                return true;
            });
        });

        // Forget the opened shulker once its screen is no longer shown.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This also covers closes not made through the close key, such as the server replacing
            // the screen after Back.
            if (shulkerContainerId >= 0 && !isModShulker(client.gui.screen())) {
                forget();
            }
        });
    }

    private static void forget() {
        shulkerContainerId = -1;
        hasPrevious = false;
        collected = List.of();
    }

    /** The shulker screen opened through this mod. */
    private static boolean isModShulker(Screen screen) {
        // -1 means no shulker is open. Comparing the menu id keeps a later container screen from
        // being mistaken for ours.
        return shulkerContainerId >= 0
                && screen instanceof AbstractContainerScreen<?> container
                && container.getMenu().containerId == shulkerContainerId;
    }

    private static boolean isChest(Screen screen) {
        return screen instanceof ContainerScreen && !isShulker(screen);
    }

    /** Either kind of shulker screen (ours, or vanilla's shulker box screen). */
    private static boolean isShulker(Screen screen) {
        return isModShulker(screen) || screen instanceof ShulkerBoxScreen;
    }

    /** Outlines the slots currently in the collect list. */
    private static void drawCollectMarks(Screen screen, GuiGraphicsExtractor graphics,
                                         int mouseX, int mouseY, float deltaTicks) {
        if (collected.isEmpty() || !isModShulker(screen)
                || !(screen instanceof AbstractContainerScreen<?> container)) {
            return;
        }
        int left = ((ContainerScreenPosAccessor) container).elvelio$leftPos();
        int top = ((ContainerScreenPosAccessor) container).elvelio$topPos();
        // The loop is also bounded by the menu size in case the menu has fewer slots than 27.
        for (int i = 0; i < CONTENT_SLOTS && i < container.getMenu().slots.size(); i++) {
            Slot slot = container.getMenu().slots.get(i);
            ItemStack stack = slot.getItem();
            if (stack.isEmpty() || !collected.contains(ShulkerFilter.id(stack))) {
                continue;
            }
            int x = left + slot.x;
            int y = top + slot.y;
            // Four 1-pixel strips (top, bottom, left, right) draw an outline just outside the
            // 16×16 item area.
            graphics.fill(x - 1, y - 1, x + 17, y, COLLECT_COLOR);
            graphics.fill(x - 1, y + 16, x + 17, y + 17, COLLECT_COLOR);
            graphics.fill(x - 1, y, x, y + 16, COLLECT_COLOR);
            graphics.fill(x + 16, y, x + 17, y + 16, COLLECT_COLOR);
        }
    }

    /** ESC (41) or the inventory key closes. */
    private static boolean isCloseKey(Minecraft client, KeyEvent keyEvent) {
        return keyEvent.key() == 41 || client.options.keyInventory.matches(keyEvent);
    }

    /**
     * Backs out of a shulker opened from the player's own inventory: asks the
     * server for the Bedrock-style creative screen when it replaces the
     * inventory, otherwise shows the vanilla inventory.
     */
    private static void backToInventory(Minecraft client, AbstractContainerScreen<?> screen) {
        // State is cleared first, so it is gone even if the player is null or the server opens the
        // creative screen.
        forget();
        if (client.player == null) {
            return;
        }
        if (BedrockCreativeClient.shouldReplace()) {
            ClientPlayNetworking.send(new BedrockCreativeNet.Open());
            return;
        }
        // The shulker menu is closed before the inventory screen replaces it.
        screen.onClose();
        client.setScreenAndShow(new InventoryScreen(client.player));
    }

    /** Clicking a shulker slot opens it; anything else falls through to vanilla. */
    private static boolean tryOpen(AbstractContainerScreen<?> screen) {
        // With an item on the cursor the click is left to vanilla, so the item is placed as usual.
        if (!screen.getMenu().getCarried().isEmpty() || isForbidden(screen)) {
            return false;
        }
        Slot slot = ((HoveredSlotAccessor) screen).elvelio$hoveredSlot();
        if (slot == null || !ShulkerLogic.isShulkerBox(slot.getItem())) {
            return false;
        }
        // Inside a shulker screen, indexes below 27 are the contents.
        if (isShulker(screen) && slot.index < CONTENT_SLOTS) {
            // A shulker slot inside a shulker: leave the click to vanilla.
            return false;
        }
        // The server receives the menu id and menu slot index and resolves the stack itself.
        ClientPlayNetworking.send(new ShulkerLogic.Open(
                screen.getMenu().containerId, slot.index));
        return true;
    }

    private static boolean isForbidden(AbstractContainerScreen<?> screen) {
        // Trade menus and the creative inventory never open shulkers from a slot.
        return screen.getMenu() instanceof TradeMenu || screen instanceof CreativeModeInventoryScreen;
    }
}
