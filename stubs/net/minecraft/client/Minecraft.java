// Plain stand-in for the game (net.minecraft.client.Minecraft), not the real thing.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The client of one joined player. Each ServerPlayer with a mod client gets its own; the last one
 * asked for through forPlayer is what getInstance returns.
 */
public class Minecraft {
    private static final Map<ServerPlayer, Minecraft> CLIENTS = new WeakHashMap<>();
    private static Minecraft instance;

    private final ServerPlayer serverPlayer;
    private int rightClickDelay;
    private AbstractContainerMenu lastMenu;
    private double mouseX = -1;
    private double mouseY = -1;
    private int handling;
    private final List<Runnable> tasks = new ArrayList<>();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Gui gui;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public MultiPlayerGameMode gameMode;
    private final ClientPacketListener connection;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final LanguageManager languageManager = new LanguageManager("fr_fr");
    private GuiGraphicsExtractor lastFrame = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);

    private Minecraft(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.gui = new Gui(this);
        this.level = new ClientLevel(serverPlayer.level());
        this.player = new LocalPlayer(this, this.level, serverPlayer.getName().getString());
        this.gameMode = new MultiPlayerGameMode(this);
        this.connection = new ClientPacketListener(this);
    }

    /** The client of that player, made on first use; from then on getInstance returns it. */
    public static synchronized Minecraft forPlayer(ServerPlayer player) {
        Minecraft client = CLIENTS.get(player);
        if (client == null) {
            client = new Minecraft(player);
            CLIENTS.put(player, client);
        }
        instance = client;
        return client;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** The server player this client belongs to. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** One client tick: START, the player's view of the server player, the screen, END. */
    public void tick() {
        Minecraft previous = instance;
        instance = this;
        try {
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
            if (level.view() != serverPlayer.level()) {
                level = new ClientLevel(serverPlayer.level());
            }
            player.syncFrom(serverPlayer);
            syncMenuScreen();
            pick();
            if (rightClickDelay > 0) {
                rightClickDelay--;
            }
            handleKeybinds();
            gui.tick();
            Screen screen = gui.screen();
            if (screen != null) {
                screen.tick();
            }
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        } finally {
            instance = previous == null ? this : previous;
        }
    }

    /**
     * Opens the screen registered for the menu's type, as the game does when the server opens a
     * menu; false when no screen is registered for it.
     */
    public boolean openMenuScreen(AbstractContainerMenu menu, Component title) {
        return MenuScreens.create(menu.getType(), menu, this, title);
    }

    /** The server player's open menu and this client's screen follow each other. */
    private void syncMenuScreen() {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        Screen screen = gui.screen();
        AbstractContainerMenu shown = screen instanceof AbstractContainerScreen<?> container ? container.getMenu() : null;
        if (menu != serverPlayer.inventoryMenu) {
            if (shown != menu && menu != lastMenu) {
                lastMenu = menu;
                openMenuScreen(menu, Component.empty());
            }
        } else if (shown != null && shown != serverPlayer.inventoryMenu && shown != player.inventoryMenu) {
            gui.setScreen(null);
        }
    }

    /** Renders the current screen and returns the strings it drew; empty without a screen. */
    public List<String> drawScreen() {
        Screen screen = gui.screen();
        if (screen == null) {
            return new ArrayList<>();
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(screen.width, screen.height);
        lastFrame = graphics;
        screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0.0F);
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, (int) mouseX, (int) mouseY, 0.0F);
        return graphics.strings();
    }

    /** Renders the HUD and returns the strings it drew. */
    public List<String> drawHud() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
        lastFrame = graphics;
        gui.hud.extractRenderState(graphics, DeltaTracker.ONE);
        return graphics.strings();
    }

    /** What the last drawScreen or drawHud drew: its strings, sprites and fills. */
    public GuiGraphicsExtractor lastFrame() {
        return lastFrame;
    }

    /**
     * Renders one level frame, seen from the camera entity's eyes: the level render events
     * collect what it draws. Returns how many shapes were submitted.
     */
    public int drawLevel() {
        Minecraft previous = instance;
        instance = this;
        try {
            LevelRenderState state = new LevelRenderState();
            state.cameraRenderState.pos = getCameraEntity().getEyePosition();
            PoseStack pose = new PoseStack();
            SubmitNodeCollector submits = new SubmitNodeCollector();
            LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext() {
                public LevelRenderState levelState() { return state; }
                public PoseStack poseStack() { return pose; }
                public SubmitNodeCollector submitNodeCollector() { return submits; }
                public GameRenderer gameRenderer() { return gameRenderer; }
            });
            return submits.submitted();
        } finally {
            instance = previous == null ? this : previous;
        }
    }

    /** A key press as the keyboard handler passes it: Fabric's allow event, then the screen. */
    public boolean keyPressed(KeyEvent event) {
        return handle(() -> pressKey(event));
    }

    private boolean pressKey(KeyEvent event) {
        Screen screen = gui.screen();
        if (screen == null) {
            return false;
        }
        if (!ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event)) {
            return true;
        }
        return screen.keyPressed(event);
    }

    /** A typed character, passed to the screen. */
    public boolean charTyped(CharacterEvent event) {
        return handle(() -> typeChar(event));
    }

    private boolean typeChar(CharacterEvent event) {
        Screen screen = gui.screen();
        return screen != null && screen.charTyped(event);
    }

    /** Moves the mouse to a GUI position (drawScreen draws with the mouse there). */
    public void mouseMoved(double x, double y) {
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen();
        if (screen != null) {
            screen.mouseMoved(x, y);
        }
    }

    /** A mouse click as the mouse handler passes it: moved there, Fabric's allow event, the screen. */
    public boolean mouseClicked(MouseButtonEvent event) {
        return handle(() -> click(event));
    }

    private boolean click(MouseButtonEvent event) {
        mouseMoved(event.x(), event.y());
        Screen screen = gui.screen();
        if (screen == null) {
            return false;
        }
        if (!ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) {
            return true;
        }
        return screen.mouseClicked(event, false);
    }

    /**
     * Handles one input event as this client (it is getInstance meanwhile); tasks handed to
     * execute during it, such as a server's answer, run once the event is done, as on the game's
     * next frame.
     */
    private boolean handle(BooleanSupplier input) {
        Minecraft previous = instance;
        instance = this;
        handling++;
        try {
            return input.getAsBoolean();
        } finally {
            if (--handling == 0) {
                while (!tasks.isEmpty()) {
                    tasks.remove(0).run();
                }
            }
            instance = previous == null ? this : previous;
        }
    }

    public Screen screen() {
        return gui.screen();
    }

    public void setScreen(Screen screen) {
        gui.setScreen(screen);
    }

    public void setScreenAndShow(Screen screen) {
        gui.setScreen(screen);
    }

    /** Runs the task at once (client and server share one thread here), or after the input event being handled. */
    public void execute(Runnable task) {
        if (handling > 0) {
            tasks.add(task);
        } else {
            task.run();
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Paused while a pause screen is open, as the integrated server does. */
    public boolean isPaused() {
        Screen screen = gui.screen();
        return screen != null && screen.isPauseScreen();
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public Entity getCameraEntity() {
        return player;
    }

    public boolean hasShiftDown() {
        return InputConstants.isKeyDown(InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(InputConstants.KEY_RSHIFT);
    }

    public boolean hasControlDown() {
        return InputConstants.isKeyDown(InputConstants.KEY_LCONTROL) || InputConstants.isKeyDown(InputConstants.KEY_RCONTROL);
    }

    /** Picks the crosshair target: the first block along the player's view within reach, or a miss. */
    private void pick() {
        if (player == null || level == null) {
            return;
        }
        hitResult = player.pick(player.blockInteractionRange(), 1.0F, false);
    }

    /**
     * The key mappings' presses since the last tick: a hotbar key selects its slot (on the server
     * player too, as the game sends it); the inventory key opens the inventory screen (the creative
     * one with infinite materials) when no screen is open; with no screen open, the attack and use
     * keys as the game handles them, Fabric's ClientPreAttackCallback asked first while attack is
     * pressed (the presses since the last tick) or held (0): true cancels the attack.
     */
    private void handleKeybinds() {
        for (int i = 0; i < options.keyHotbarSlots.length; i++) {
            while (options.keyHotbarSlots[i].consumeClick()) {
                serverPlayer.getInventory().setSelectedSlot(i);
                player.getInventory().setSelectedSlot(i);
            }
        }
        while (options.keyInventory.consumeClick()) {
            if (gui.screen() == null) {
                setScreen(player.hasInfiniteMaterials() ? new CreativeModeInventoryScreen(player) : new InventoryScreen(player));
            }
        }
        if (gui.screen() != null) {
            return;
        }
        int attacks = 0;
        while (options.keyAttack.consumeClick()) {
            attacks++;
        }
        boolean cancelled = (attacks > 0 || options.keyAttack.isDown())
                && ClientPreAttackCallback.EVENT.invoker().onClientPlayerPreAttack(this, player, attacks);
        boolean broke = false;
        for (int i = 0; i < attacks && !cancelled; i++) {
            broke |= startAttack();
        }
        while (options.keyUse.consumeClick()) {
            startUseItem();
        }
        if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem()) {
            startUseItem();
        }
        continueAttack(!cancelled && !broke && options.keyAttack.isDown());
    }

    /** Attack pressed on a block: it starts breaking; true when it broke at once. */
    private boolean startAttack() {
        if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(hit.getBlockPos()).isAir()) {
            gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
            return level.getBlockState(hit.getBlockPos()).isAir();
        }
        return false;
    }

    /** Attack held on a block: it goes on breaking; otherwise breaking stops. */
    private void continueAttack(boolean held) {
        if (player.isUsingItem()) {
            return;
        }
        if (held && hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            if (!level.getBlockState(hit.getBlockPos()).isAir()) {
                gameMode.continueDestroyBlock(hit.getBlockPos(), hit.getDirection());
            }
        } else {
            gameMode.stopDestroyBlock();
        }
    }

    /**
     * Use key: unless a block is being broken, the right-click delay starts again and each hand in
     * turn, main hand first, uses its item on the block looked at (a result other than PASS ends
     * the use), then, with no block in view or the block passing, the item itself (a success ends it).
     */
    private void startUseItem() {
        if (gameMode == null || player == null || gameMode.isDestroying()) {
            return;
        }
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                    && gameMode.useItemOn(player, hand, hit) != InteractionResult.PASS) {
                return;
            }
            if (!player.getItemInHand(hand).isEmpty() && gameMode.useItem(player, hand) == InteractionResult.SUCCESS) {
                return;
            }
        }
    }
}
