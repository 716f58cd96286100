/*
 * Opens the creative inventory screen through its network packet and checks how active effects are
 * listed. Each shows its name with level and its time left in real seconds at the current tick
 * rate. An endless effect shows an infinity sign, and an effect whose icon is hidden is not
 * listed.
 */
package com.elvelio.client.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;
import com.elvelio.bedrockcreative.BedrockCreativeNet;
import com.elvelio.client.screen.bedrock.BedrockCreativeScreen;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InventoryEffectsTest {

    @TempDir
    Path dir;

    private static MobEffectInstance effect(String name, int ticks, int amplifier, boolean icon) {
        // Wraps a fresh effect as a direct holder. The arguments after the amplifier mean not
        // ambient, visible, and the icon flag, which decides whether the screen lists the effect.
        return new MobEffectInstance(new Holder.Direct<>(new MobEffect(name)), ticks, amplifier, false, true, icon);
    }

    @Test
    void theBedrockInventoryShowsEachEffectWithItsLevelAndRealTimeLeft() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        Minecraft client = Minecraft.forPlayer(server.join("Potionniste", true));
        ClientPlayNetworking.send(new BedrockCreativeNet.Open()); // the inventory key, as CreativeScreenSwapMixin sends it
        // The tick lets the client act on the packet, after which the screen is the creative one.
        client.tick();
        assertInstanceOf(BedrockCreativeScreen.class, client.screen());
        // Effects are added to the client player directly, with no server round trip.
        client.player.getActiveEffects().addAll(List.of(effect("Vit", 1250, 10, true),
                effect("Nuit", MobEffectInstance.INFINITE_DURATION, 0, true), effect("Cache", 200, 0, false)));
        List<String> drawn = client.drawScreen();
        // Amplifier 10 shows as level 11. 1250 ticks at the default 20 per second are 62,5 s,
        // shown as 1:02.
        assertTrue(drawn.containsAll(List.of("Vit 11", "1:02", "∞")), drawn::toString);
        // The effect without an icon is left out.
        assertFalse(drawn.stream().anyMatch(s -> s.startsWith("Cache")));

        // At 10 ticks a second the same 1250 ticks last 2 min 5 s.
        client.level.tickRateManager().setTickRate(10);
        assertTrue(client.drawScreen().contains("2:05"));
        server.stop();
    }
}
