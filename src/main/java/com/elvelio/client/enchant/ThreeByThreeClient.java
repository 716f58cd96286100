package com.elvelio.client.enchant;

import com.elvelio.enchant.ThreeByThreeLogic;
import com.elvelio.enchant.ThreeByThreeNet;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Côté client : Ctrl + clic droit bascule le mode 3×3 / 1×1 de l'outil enchanté (via le serveur). */
public final class ThreeByThreeClient {
    /** Un appui = un seul basculement, même si l'utilisation se répète pendant l'appui. */
    private static boolean pressConsumed = false;

    private ThreeByThreeClient() {}

    public static void register() {
        // A block hit and an item use share onUse, and a held key repeats it. pressConsumed keeps
        // it to one Toggle per press.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> onUse(player, level, hand));
        // Clic droit sans bloc visé
        UseItemCallback.EVENT.register((player, level, hand) -> onUse(player, level, hand));
        // Fin d'appui : prêt pour le prochain basculement
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Any tick with the use key up re-arms the toggle. Releasing briefly is enough.
            if (!client.options.keyUse.isDown()) pressConsumed = false;
        });

        // Tooltip lisible : indique le mode courant et l'état du verrou
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
            Minecraft mc = Minecraft.getInstance();
            // hasEnchant needs a level, so no mode line is shown without one, for example on the
            // title screen.
            if (mc.level == null || !ThreeByThreeLogic.hasEnchant(mc.level, stack)) return;
            boolean enabled = ThreeByThreeLogic.isEnabled(stack);
            Component line = Component.literal("⛏ Mode : " + (enabled ? "3×3" : "1×1"))
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY);
            if (ThreeByThreeLogic.isLocked(stack)) {
                // copy() returns a mutable component so the lock text can be appended.
                line = line.copy().append(Component.literal(" 🔒 bloqué (Ctrl + clic droit)")
                    .withStyle(ChatFormatting.GOLD));
            }
            lines.add(line);
        });
    }

    /**
     * Ctrl + clic droit en main principale avec un outil enchanté : demande le basculement
     * au serveur. Renvoie FAIL pour annuler l'utilisation vanilla.
     */
    private static InteractionResult onUse(Player player, Level level, InteractionHand hand) {
        // These callbacks also fire for server levels. Only the client level triggers a toggle,
        // and only from the main hand.
        if (!(level instanceof ClientLevel) || hand != InteractionHand.MAIN_HAND
                || !ThreeByThreeLogic.hasEnchant(level, player.getMainHandItem())) {
            return InteractionResult.PASS;
        }
        // Without Ctrl, the use stays vanilla.
        if (!Minecraft.getInstance().hasControlDown()) return InteractionResult.PASS;
        // Mod absent du serveur : on laisse le clic droit vanilla passer
        if (!ClientPlayNetworking.canSend(ThreeByThreeNet.Toggle.TYPE)) {
            return InteractionResult.PASS;
        }
        // Un seul basculement par appui
        if (!pressConsumed) {
            pressConsumed = true;
            ClientPlayNetworking.send(new ThreeByThreeNet.Toggle());
        }
        // FAIL is also returned when the press is already consumed. Holding use on the tool never
        // falls back to vanilla use between toggles.
        return InteractionResult.FAIL;
    }
}
