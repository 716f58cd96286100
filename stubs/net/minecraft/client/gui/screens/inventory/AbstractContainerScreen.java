// Plain stand-in for the game (net.minecraft.client.gui.screens.inventory.AbstractContainerScreen), not the real thing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

/** A screen over a menu: a centred image with the menu's slots, title and inventory labels. */
public class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int inventoryLabelY;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        this(menu, inventory, title, 176, 166);
    }

    public AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = slotAt(mouseX, mouseY);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        for (Slot slot : menu.slots) {
            if (slot.isActive() && slot.hasItem()) {
                graphics.item(slot.getItem(), slot.x, slot.y);
                graphics.itemDecorations(font, slot.getItem(), slot.x, slot.y);
            }
        }
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        extractTooltip(graphics, mouseX, mouseY);
    }

    /** Title and inventory labels, relative to the image's corner. */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 8, 6, 0xFF404040, false);
        graphics.text(font, Component.translatable("container.inventory"), 8, inventoryLabelY, 0xFF404040, false);
    }

    /** The hovered slot's item tooltip, when nothing is carried. */
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            graphics.setTooltipForNextFrame(font, hoveredSlot.getItem(), mouseX, mouseY);
        }
    }

    /** Whether the mouse is in that rectangle, given relative to the image's corner. */
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double relX = mouseX - leftPos;
        double relY = mouseY - topPos;
        return relX >= x - 1 && relX < x + width + 1 && relY >= y - 1 && relY < y + height + 1;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        hoveredSlot = slotAt(mouseX, mouseY);
    }

    /** Widgets first; else a left or right click on a slot goes to the menu (shift: quick move). */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = slotAt(event.x(), event.y());
        if (slot == null || event.button() == 2 || minecraft == null || minecraft.gameMode == null) {
            return false;
        }
        ContainerInput input = event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP;
        minecraft.gameMode.handleContainerInput(menu.containerId, menu.slots.indexOf(slot),
                event.button() == 3 ? 1 : 0, input);
        return true;
    }

    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            if (slot.isActive() && isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                return slot;
            }
        }
        return null;
    }

    /** Escape closes; the inventory key too, unless a text field is being typed in. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) {
            return true;
        }
        if (getFocused() instanceof EditBox box && box.canConsumeInput()) {
            return true;
        }
        if (minecraft != null && minecraft.options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Closes the menu on the player's side too, then goes back to the world. */
    @Override
    public void onClose() {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.closeContainer();
        }
        super.onClose();
    }
}
