// Plain stand-in for the game (net.minecraft.client.gui.screens.inventory.AnvilScreen), not the real thing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundRenameItemPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.ItemStack;

/** The anvil: a name field over the anvil menu, told of the menu's slot changes. */
public class AnvilScreen extends AbstractContainerScreen<AnvilMenu> implements ContainerListener {
    private EditBox name;

    public AnvilScreen(AnvilMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        super.init();
        name = new EditBox(font, leftPos + 62, topPos + 24, 103, 12, Component.translatable("container.repair"));
        name.setMaxLength(50);
        name.setResponder(this::onNameChanged);
        addRenderableWidget(name);
        setInitialFocus(name);
        menu.addSlotListener(this);
    }

    @Override
    public void removed() {
        super.removed();
        menu.removeSlotListener(this);
    }

    /**
     * The typed name goes to the server's menu; the first input's own name (when it has no custom
     * name) counts as no name.
     */
    private void onNameChanged(String typed) {
        ItemStack input = menu.getSlot(0).getItem();
        if (input.isEmpty()) {
            return;
        }
        String sent = !input.has(DataComponents.CUSTOM_NAME) && typed.equals(input.getHoverName().getString()) ? "" : typed;
        minecraft.getConnection().send(new ServerboundRenameItemPacket(sent));
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
    }

    /** A menu slot changed: the name field takes the first slot's item name. */
    public void slotChanged(AbstractContainerMenu menu, int slotId, ItemStack stack) {
        if (slotId == 0 && name != null) {
            name.setValue(stack.isEmpty() ? "" : stack.getHoverName().getString());
        }
    }
}
