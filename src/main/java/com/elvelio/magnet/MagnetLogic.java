package com.elvelio.magnet;

import com.elvelio.registry.ModComponents;
import com.elvelio.registry.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Gameplay of the Aimant à loot.
 *
 * Authoritative pull runs on the server (it adds to the player's inventory and
 * removes the item entity); the client only PREDICTS the pull for smoothness.
 */
public final class MagnetLogic {
    public static final double RADIUS = 8.0;
    public static final int DURABILITY = 2048;
    private static final double PICKUP_DIST = 0.9;
    private static final double MAX_SPEED = 0.55;
    private static final double EASE = 0.25;

    private MagnetLogic() {}

    /**
     * Players are handled one after another on the server thread, so the shared grabbed map and
     * the handled set are only touched from that thread.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Stays null while no player can attract. The empty set passed below then makes
            // releaseUnhandled let go of every grabbed item.
            Set<Integer> handled = null;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (!canAttract(player)) continue;
                if (handled == null) handled = new HashSet<>();
                attract(player, handled);
            }
            releaseUnhandled(handled == null ? Set.of() : handled);
        });
    }

    /** Client-side prediction of the pull. */
    public static void tickClient(Player player) {
        // The null set means the client never turns gravity off or records ownership. It only
        // predicts the velocity and position changes.
        if (canAttract(player)) attract(player, null);
    }

    private static boolean canAttract(Player player) {
        return !player.isSpectator() && player.isAlive() && !activeMagnet(player).isEmpty();
    }

    /**
     * Any item we took control of but are no longer pulling this tick goes back
     * to normal physics so it doesn't float forever.
     */
    private static void releaseUnhandled(Set<Integer> handled) {
        if (grabbed.isEmpty()) return;
        var it = grabbed.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            // An item pulled by any player this tick keeps its no-gravity state.
            if (handled.contains(entry.getKey())) continue;
            ItemEntity item = entry.getValue();
            if (!item.isRemoved()) {
                item.setNoGravity(false);
                item.syncVelocity = true; // push the gravity back to clients
            }
            // Removed entities are dropped from the map as well, so it never keeps them.
            it.remove();
        }
    }

    public static boolean isActive(ItemStack stack) {
        return stack.getItem() == ModItems.AIMANT
                && stack.getOrDefault(ModComponents.MAGNET_ACTIVE, false);
    }

    /** Toggle on/off: flips the stored flag, updates the look, and plays a sound. */
    public static void toggle(ItemStack stack, Player player) {
        // A stack without the component counts as off, so the first toggle switches it on.
        boolean on = !stack.getOrDefault(ModComponents.MAGNET_ACTIVE, false);
        stack.set(ModComponents.MAGNET_ACTIVE, on);
        applyLook(stack, on);
        player.level().playSound(null, player.blockPosition(),
                on ? SoundEvents.BEACON_ACTIVATE : SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, 0.4F, on ? 1.6F : 1.2F);
    }

    /** Enchanted glint + a status line. */
    public static void applyLook(ItemStack stack, boolean on) {
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, on);
        stack.set(DataComponents.LORE, lore(on));
    }

    public static ItemLore lore(boolean on) {
        return new ItemLore(List.of(
                Component.translatable("item.elvelio.aimant.radius", (int) RADIUS)
                        .withStyle(ChatFormatting.GRAY),
                Component.translatable("item.elvelio.aimant.wear")
                        .withStyle(ChatFormatting.GRAY),
                Component.translatable(on ? "item.elvelio.aimant.on" : "item.elvelio.aimant.off")
                        .withStyle(on ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY)));
    }

    /** Worn out = max durability reached; the magnet stops working. */
    public static boolean isWornOut(ItemStack stack) {
        // A stack that cannot take damage is never worn out.
        return stack.isDamageableItem() && stack.getDamageValue() >= stack.getMaxDamage();
    }

    /** Consumable durability spent per picked-up item. */
    private static final int COST_PER_ITEM = 1;

    /** The first magnet in the inventory that is ON and not worn out. */
    private static ItemStack activeMagnet(Player player) {
        var inv = player.getInventory();
        // Every container slot is scanned and the first match wins. After wear() wears this one
        // out, the next call moves on to the next active magnet.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (isActive(s) && !isWornOut(s)) return s;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Server-side consumable wear: each {@code picked} item costs {@link #COST_PER_ITEM}
     * durability, capped at max durability. Creative is exempt. Warns the player
     * with a message and a sound when the magnet wears out.
     */
    private static void wear(ServerPlayer player, int picked) {
        // Zero or negative counts, and creative players, cost nothing.
        if (picked <= 0 || player.getAbilities().instabuild) return;
        ItemStack magnet = activeMagnet(player);
        if (magnet.isEmpty()) return;
        // The damage is clamped and the stack is kept. Example: max 2048, damage 2040, 16 picked
        // gives min(2048, 2056) = 2048, and activeMagnet then skips the stack.
        magnet.setDamageValue(Math.min(magnet.getMaxDamage(),
                magnet.getDamageValue() + picked * COST_PER_ITEM));
        // activeMagnet never returns a worn-out stack, so this warning fires only on the pickup
        // that wears the magnet out.
        if (isWornOut(magnet)) {
            player.sendSystemMessage(
                    Component.translatable("item.elvelio.aimant.worn").withStyle(ChatFormatting.RED), true);
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.ITEM_BREAK.value(), SoundSource.PLAYERS, 0.6F, 1.0F);
        }
    }

    /** Items the server has handed over to the magnet (to release the rest). */
    private static final Map<Integer, ItemEntity> grabbed = new HashMap<>();

    private static final double ORBIT_RADIUS = 1.6;

    private static void attract(Player player, Set<Integer> handled) {
        Level level = player.level();
        Vec3 center = player.position().add(0, 0.4, 0);
        // The box is a cube around the hitbox. The sphere test below trims its corners, measured
        // from the raised center.
        AABB box = player.getBoundingBox().inflate(RADIUS);
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, box,
                e -> !e.isRemoved() && !e.hasPickUpDelay() && !e.getItem().isEmpty());
        if (items.isEmpty()) return;

        Inventory inv = player.getInventory();
        double radiusSq = RADIUS * RADIUS;
        for (ItemEntity item : items) {
            Vec3 delta = center.subtract(item.position());
            if (delta.lengthSqr() > radiusSq) continue;
            // Only the server turns gravity off, marks the item as handled this tick and records
            // it for a later release.
            if (handled != null) {
                item.setNoGravity(true); // server owns this entity
                handled.add(item.getId());
                grabbed.put(item.getId(), item);
            }
            if (fits(inv, item.getItem(), player)) {
                pull(item, delta, player);
            } else {
                // All orbits share the world game time, so parked items turn together as one ring.
                orbit(item, player, level.getGameTime());
            }
        }
    }

    /**
     * Whether the item can actually be taken: always in creative, otherwise we need
     * a free slot or a stack it can merge into. Items that can't go anywhere orbit
     * the player instead.
     */
    private static boolean fits(Inventory inv, ItemStack stack, Player player) {
        if (player.getAbilities().instabuild) return true;
        // -1 means no slot. A full inventory can still take an item that merges into a partial
        // stack.
        return inv.getFreeSlot() != -1 || inv.getSlotWithRemainingSpace(stack) != -1;
    }

    /** Close enough → vanilla pickup (server only); else steer toward the player. */
    private static void pull(ItemEntity item, Vec3 delta, Player player) {
        double dist = delta.length();
        if (dist <= PICKUP_DIST) {
            if (player instanceof ServerPlayer serverPlayer) {
                int before = item.getItem().getCount();
                // The touch can take only part of the stack, so the count is read again
                // afterwards.
                item.playerTouch(serverPlayer); // respects delays/owner/limits
                // Charge durability for what actually got picked up: the whole
                // stack if the entity is gone, otherwise the count difference.
                wear(serverPlayer, item.isRemoved() ? before : before - item.getItem().getCount());
            }
            return;
        }
        // Speed grows with distance: dist 4 gives 0.26 and dist 8 gives 0.40. The MAX_SPEED cap
        // applies from about 12.3 blocks.
        double speed = Math.min(MAX_SPEED, 0.12 + dist * 0.035);
        // Rescales delta to length speed. dist is above PICKUP_DIST here, so it is never zero.
        Vec3 desired = delta.scale(speed / dist);
        // Ease toward the desired velocity so it arcs instead of snapping.
        Vec3 smoothed = item.getDeltaMovement().scale(1.0 - EASE).add(desired.scale(EASE));
        item.setDeltaMovement(smoothed);
        item.syncVelocity = true; // smooth, jitter-free for other clients
    }

    /**
     * No room: park the item in a slow orbit around the player instead of leaving it
     * to fall. Items are spread over 12 positions on the ring by entity id.
     */
    private static void orbit(ItemEntity item, Player player, long gameTime) {
        // floorMod keeps the index in 0..11 even for negative ids.
        int index = Math.floorMod(item.getId(), 12);
        // Slots sit 30° apart. The ring turns 0.06 rad per tick, so a full turn takes about 105
        // ticks.
        double angle = gameTime * 0.06 + index * (Math.PI / 6.0);
        double x = player.getX() + Math.cos(angle) * ORBIT_RADIUS;
        double z = player.getZ() + Math.sin(angle) * ORBIT_RADIUS;
        // Bobs ±0.15 around 0.9 above the feet. The phase differs per slot.
        double y = player.getY() + 0.9 + Math.sin(gameTime * 0.1 + index) * 0.15;
        item.setDeltaMovement(Vec3.ZERO);
        item.syncVelocity = true;
        item.setPos(x, y, z); // sync the position to clients (gravity is off)
        // Keeps the parked item from despawning while it waits for room.
        item.setExtendedLifetime();
    }

}
