/*
 * Intercepts Gui.setScreen. When the screen being opened is the creative or survival player
 * inventory and BedrockCreativeClient says to replace it, the screen change is cancelled and a
 * BedrockCreativeNet.Open packet is sent to the server instead.
 */
package com.elvelio.client.mixin;

import com.elvelio.bedrockcreative.BedrockCreativeNet;
import com.elvelio.client.screen.bedrock.BedrockCreativeClient;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces the player inventory screen with the bedrock creative menu. */
@Mixin(Gui.class)
public class CreativeScreenSwapMixin {
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void elvelio$openBedrockCreative(Screen screen, CallbackInfo ci) {
        if (elvelio$isPlayerInventory(screen) && BedrockCreativeClient.shouldReplace()) {
            // Cancelling at the head keeps the current screen as it was; the inventory screen is
            // never set.
            ci.cancel();
            ClientPlayNetworking.send(new BedrockCreativeNet.Open());
        }
    }

    private static boolean elvelio$isPlayerInventory(Screen screen) {
        // A creative inventory screen always matches, while a survival InventoryScreen matches
        // only once a local player exists.
        if (screen instanceof CreativeModeInventoryScreen) return true;
        LocalPlayer player = Minecraft.getInstance().player;
        return screen instanceof InventoryScreen && player != null;
    }
}
