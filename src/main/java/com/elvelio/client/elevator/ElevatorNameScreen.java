/*
 * Shows a non-pausing screen where the player edits the name of the elevator floor at one block
 * position, prefilled with the name the server sent. Confirming, by button or key, sends a rename
 * packet with that position and the box text, then closes; cancelling only closes.
 */
package com.elvelio.client.elevator;

import com.elvelio.elevator.ElevatorNet;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Champ de texte pour nommer un étage d'ascenseur. */
public class ElevatorNameScreen extends Screen {
    private static final int HINT = 0xFFA0A0A0;

    private final BlockPos pos;
    private final String current;
    private EditBox box;

    public ElevatorNameScreen(BlockPos pos, String current) {
        super(Component.literal("Nom de l'étage"));
        this.pos = pos;
        this.current = current;
    }

    @Override
    protected void init() {
        // Layout anchor: the text box sits 20 pixels above the vertical centre and the buttons 28
        // pixels below it. extractRenderState recomputes the same value to place the title and
        // hint above.
        int y = this.height / 2 - 20;

        box = new EditBox(this.font, this.width / 2 - 100, y, 200, 20,
            Component.literal("Nom de l'étage"));
        // Typing stops at 24 characters; an empty value is still sent unchanged.
        box.setMaxLength(24);
        box.setValue(current);
        this.addRenderableWidget(box);
        this.setInitialFocus(box);

        this.addRenderableWidget(Button.builder(Component.literal("Valider"), b -> confirm())
            .bounds(this.width / 2 - 100, y + 28, 97, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Annuler"), b -> this.onClose())
            .bounds(this.width / 2 + 3, y + 28, 97, 20).build());
    }

    private void confirm() {
        // If the server cannot receive the rename packet, confirming still closes the screen but
        // sends nothing.
        if (ClientPlayNetworking.canSend(ElevatorNet.Rename.TYPE)) {
            ClientPlayNetworking.send(new ElevatorNet.Rename(pos, box.getValue()));
        }
        this.onClose();
    }

    /**
     * Keys 40 and 88 both run confirm and consume the event; every other key goes to the default
     * screen handling.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Touches de validation
        if (event.key() == 40 || event.key() == 88) {
            confirm();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        super.extractRenderState(g, mx, my, partialTick);
        int y = this.height / 2 - 20;
        g.centeredText(this.font, this.title, this.width / 2, y - 28, 0xFFFFFFFF);
        g.centeredText(this.font,
            Component.literal("Affiché « Étage 2/5 : nom » — vide = sans nom"),
            this.width / 2, y - 14, HINT);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
