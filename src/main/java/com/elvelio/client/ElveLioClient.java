package com.elvelio.client;

import com.elvelio.client.builder.BuilderCycleClient;
import com.elvelio.client.elevator.ElevatorClient;
import com.elvelio.client.elytra.ElytraToggleClient;
import com.elvelio.client.enchant.ThreeByThreeClient;
import com.elvelio.client.fun.SpectacleClient;
import com.elvelio.client.hud.CoordinatesHud;
import com.elvelio.client.hud.PogHud;
import com.elvelio.client.place.ContinuousPlaceState;
import com.elvelio.client.render.PreviewOutlines;
import com.elvelio.client.render.SearchHighlight;
import com.elvelio.client.request.RequestClient;
import com.elvelio.client.request.RequestHud;
import com.elvelio.client.screen.DuplicatorScreen;
import com.elvelio.client.screen.EnderScreen;
import com.elvelio.client.screen.SorterScreen;
import com.elvelio.client.screen.TradeScreen;
import com.elvelio.client.screen.bedrock.BedrockCreativeClient;
import com.elvelio.client.screen.bedrock.BedrockCreativeScreen;
import com.elvelio.client.screen.bedrock.CreativeCatalog;
import com.elvelio.client.screen.menu.MenuClient;
import com.elvelio.client.search.SearchClientCommand;
import com.elvelio.client.shulker.ShulkerOpenClient;
import com.elvelio.client.sorter.SorterClient;
import com.elvelio.client.zoom.ZoomClient;
import com.elvelio.duplicator.DuplicatorValues;
import com.elvelio.magnet.MagnetLogic;
import com.elvelio.registry.ModEntities;
import com.elvelio.registry.ModMenus;
import com.elvelio.versioncheck.ClientVersionCheck;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.resources.Identifier;

/**
 * Client entry point. It registers renderers, screens, HUD elements, network receivers and tick
 * handlers once, when the client starts.
 */
public final class ElveLioClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Vérification de version côté client
        ClientVersionCheck.register();

        EntityRendererRegistry.register(ModEntities.POWER_TNT, TntRenderer::new);
        MenuScreens.register(ModMenus.ENDER, EnderScreen::new);
        MenuScreens.register(ModMenus.DUPLICATOR, DuplicatorScreen::new);
        MenuScreens.register(ModMenus.SORTER, SorterScreen::new);
        MenuScreens.register(ModMenus.TRADE, TradeScreen::new);
        MenuScreens.register(ModMenus.BEDROCK_CREATIVE, BedrockCreativeScreen::new);
        // Both bedrock menus open the same screen class.
        MenuScreens.register(ModMenus.BEDROCK_CRAFTING, BedrockCreativeScreen::new);
        BedrockCreativeClient.loadConfig();

        // Catalogue creatif : invalide a la deconnexion
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> CreativeCatalog.invalidate());

        // Table : charge les valeurs embarquees dans le jar
        DuplicatorValues.loadFromJar();

        // HUD : coordonnees + bouton POG
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("elvelio", "coordinates"),
            new CoordinatesHud());
        // Each addLast appends after the elements already registered, so the draw order is
        // coordinates, then POG, then request.
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("elvelio", "pog"),
            new PogHud());

        // Shulker : ouverture de la shulker tenue en main
        ShulkerOpenClient.register();

        // Élytre : nouvel appui sur saut en vol = demande de fermeture
        ElytraToggleClient.register();

        // Magnet : appliqué localement à chaque tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Outside a world, client.player is null. Skipping while paused keeps the magnet from
            // acting behind the pause menu.
            if (client.player != null && client.level != null && !client.isPaused()) {
                MagnetLogic.tickClient(client.player);
            }
        });

        // Contours d'aperçu
        PreviewOutlines.register();

        // Surlignage des résultats de recherche (/search)
        SearchHighlight.register();

        // Tri d'inventaire
        SorterClient.register();

        // /search côté client
        SearchClientCommand.register();

        // Builder — Shift + clic gauche dans le vide = changer de mode
        BuilderCycleClient.register();

        // Enchant 3×3 — Ctrl + clic droit = basculer 1×1 ↔ 3×3 sur un outil tenu
        ThreeByThreeClient.register();

        // Ascenseur — ouverture du champ de nom à la demande du serveur
        ElevatorClient.register();

        // Table — réception réseau de l'écran
        DuplicatorScreen.registerNet();

        // Menu
        MenuClient.register();

        // /request — réception côté client
        RequestClient.register();

        // Zoom
        ZoomClient.register();

        // Spectacle
        SpectacleClient.register();

        // HUD /request
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("elvelio", "request"),
            new RequestHud());

        // Pose en continu : suit la touche use, fin au relâchement
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This handler runs on every tick, even on the title screen. tickHeld always gets the
            // current key state before end() is considered.
            boolean down = client.options.keyUse.isDown();
            ContinuousPlaceState.tickHeld(down);
            // end() runs on every tick the key is up, not only on the release tick, so it is
            // called many times in a row.
            if (!down) ContinuousPlaceState.end();
        });
    }
}
