/*
 * Serves as the server-side Fabric entry point that wires every feature into the game at load
 * time. The loader creates the class and calls onInitialize once. That method registers the server
 * version check first, then initialises the mod's registries, then registers each feature's
 * listeners, network handlers and commands as static calls in a fixed order. The shared MOD_ID and
 * LOGGER constants let other classes tag their output, as AfkManager does when writing its player
 * file fails.
 */
package com.elvelio;

import com.elvelio.afk.AfkManager;
import com.elvelio.bedrockcreative.BedrockCreativeNet;
import com.elvelio.bonemeal.BedrockBoneMeal;
import com.elvelio.builder.BuilderNet;
import com.elvelio.commands.ModCommands;
import com.elvelio.commands.SearchCommand;
import com.elvelio.data.PlayerStore;
import com.elvelio.data.RecipeUnlock;
import com.elvelio.death.DeathLog;
import com.elvelio.duplicator.DuplicatorLogic;
import com.elvelio.duplicator.DuplicatorNet;
import com.elvelio.duplicator.DuplicatorValues;
import com.elvelio.elevator.ElevatorLogic;
import com.elvelio.elevator.ElevatorNames;
import com.elvelio.elevator.ElevatorNet;
import com.elvelio.elytra.ElytraToggleNet;
import com.elvelio.enchant.AutoPickupLogic;
import com.elvelio.enchant.EnchantCaps;
import com.elvelio.enchant.ThreeByThreeLogic;
import com.elvelio.enchant.VillagerTrades;
import com.elvelio.ender.EnderLogic;
import com.elvelio.ender.SharedEnder;
import com.elvelio.fun.Spectacle;
import com.elvelio.fusion.FusionLogic;
import com.elvelio.grave.GraveLogic;
import com.elvelio.grave.GraveStore;
import com.elvelio.magnet.MagnetLogic;
import com.elvelio.menu.MenuNet;
import com.elvelio.planter.PlanterLogic;
import com.elvelio.pog.PogListener;
import com.elvelio.pog.PogPurge;
import com.elvelio.registry.ModBlockEntities;
import com.elvelio.registry.ModBlocks;
import com.elvelio.registry.ModComponents;
import com.elvelio.registry.ModEntities;
import com.elvelio.registry.ModItemGroups;
import com.elvelio.registry.ModItems;
import com.elvelio.registry.ModMenus;
import com.elvelio.request.RequestNet;
import com.elvelio.shulker.ShulkerFilter;
import com.elvelio.shulker.ShulkerLogic;
import com.elvelio.shulker.ShulkerSink;
import com.elvelio.sleep.OneSleeperNight;
import com.elvelio.sorter.SorterLogic;
import com.elvelio.sorter.SorterNet;
import com.elvelio.spawner.SoulCollectorLogic;
import com.elvelio.stats.StatsTracker;
import com.elvelio.tnt.PowerBlast;
import com.elvelio.tp.TeleportManager;
import com.elvelio.tp.TeleportWarmup;
import com.elvelio.trade.TradeManager;
import com.elvelio.versioncheck.ServerVersionCheck;
import com.elvelio.warp.WarpStore;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** ElveLio — module fonctionnel serveur (Fabric). */
public final class ElveLio implements ModInitializer {

    /**
     * This identifier also names the logger below, so every line the mod logs through LOGGER
     * carries this tag.
     */
    public static final String MOD_ID = "elvelio";
    /**
     * This logger is shared by the feature classes; AfkManager, for example, reports a failed
     * write of elvelio_afk.json through it as a warning.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Fabric calls this once while loading the mod; each call below runs to completion before the
     * next one starts.
     */
    @Override
    public void onInitialize() {
        ServerVersionCheck.register();
        // Registres du mod.
        ModComponents.init();
        // The content registries run as one block, with components first and item groups last,
        // ahead of every feature registration below.
        ModBlocks.init();
        ModItems.init();
        ModBlockEntities.init();
        ModEntities.init();
        ModMenus.init();
        ModItemGroups.init();
        ElevatorLogic.register();
        ElevatorNames.register();
        ElevatorNet.register();
        DuplicatorNet.register();
        SearchCommand.registerNet();
        PlanterLogic.register();
        PogListener.register();
        MagnetLogic.register();
        SoulCollectorLogic.register();
        FusionLogic.register();
        SharedEnder.register();
        EnderLogic.register();
        DuplicatorValues.register();
        DuplicatorLogic.register();
        SorterLogic.register();
        SorterNet.register();
        BedrockCreativeNet.register();
        BedrockBoneMeal.register();
        ElytraToggleNet.register();
        OneSleeperNight.register();
        GraveStore.register();
        PowerBlast.register();
        Spectacle.register();
        ShulkerLogic.register();
        BuilderNet.register();
        ShulkerFilter.register();
        GraveLogic.register();
        ThreeByThreeLogic.register();
        EnchantCaps.register();
        AutoPickupLogic.register();
        VillagerTrades.register();
        // AfkManager hooks the end of each server tick to check sessions, rewrites
        // elvelio_afk.json once the server has started, and drops a player's session on
        // disconnect.
        AfkManager.register();
        PogPurge.register();
        PlayerStore.register();
        WarpStore.register();
        TeleportManager.register();
        TradeManager.register();
        TeleportWarmup.register();
        StatsTracker.register();
        DeathLog.register();
        RecipeUnlock.register();
        RequestNet.register();
        MenuNet.register();
        // Commands are registered after all the feature hooks above.
        ModCommands.register();
        ShulkerSink.warnOnConflict();
        // This line is reached only if every call above returns normally, because an exception
        // from any of them ends the method before this log line.
        LOGGER.info("ElveLio initialisé.");
    }
}
