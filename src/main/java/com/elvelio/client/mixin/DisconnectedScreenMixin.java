/*
 * Redirects the setCentered call made on the message widget in DisconnectedScreen.init, so a click
 * handler can be added to the widget first. Clicking text whose style carries an open-URL event
 * shows the confirm-link screen for that URI. Other click events and clicks on unstyled text are
 * ignored.
 */
package com.elvelio.client.mixin;

import net.minecraft.client.gui.components.MultiLineTextWidget;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Clickable links in disconnection messages. */
@Mixin(DisconnectedScreen.class)
public abstract class DisconnectedScreenMixin {
    @Redirect(
            method = "init",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/MultiLineTextWidget;setCentered(Z)Lnet/minecraft/client/gui/components/MultiLineTextWidget;"))
    private MultiLineTextWidget elvelio$enableLinkClicks(MultiLineTextWidget instance, boolean centered) {
        // Marks the widget active so that it handles clicks.
        instance.active = true;
        instance.setComponentClickHandler(style -> {
            if (style == null) return;
            ClickEvent clickEvent = style.getClickEvent();
            if (clickEvent instanceof ClickEvent.OpenUrl openUrl) {
                ConfirmLinkScreen.confirmLinkNow((Screen) (Object) this, openUrl.uri());
            }
        });
        // The original setCentered call still runs with the same argument, so layout is unchanged
        // and init receives its usual return value.
        return instance.setCentered(centered);
    }
}
