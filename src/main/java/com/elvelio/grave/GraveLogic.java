/*
 * Turns a player's death into a grave and handles that grave afterwards. On a death not prevented
 * by a protecting item, the inventory and total XP are copied into a GraveData and then wiped from
 * the player. A head carrying the player's profile is placed at a nearby free spot, a text display
 * is spawned above it, and the grave is stored. Right-clicking a stored head gives back the items
 * and XP, unless the grave has expired. Breaking a stored head is cancelled; if it breaks anyway,
 * the head is put back.
 */
package com.elvelio.grave;

import com.elvelio.death.DeathLog;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;

/** Logique du mode graves : création au point de mort, récupération, retrait. */
public final class GraveLogic {
  private GraveLogic() {}

  public static void register() {
    // Starts the expiry ticker too, so this call alone sets up the whole grave mode.
    GraveExpiry.register();
    // La mort est toujours autorisée ; sans protection contre la mort en main, elle crée une tombe
    ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
      // This handler fires before the death completes, while the inventory is still full;
      // non-players and protected deaths pass through.
      if (entity instanceof ServerPlayer player && !hasDeathProtection(player, source)) {
        handleDeath(player);
      }
      // Always true, so this handler never cancels a death.
      return true;
    });

    // Clic droit sur une tombe = récupérer
    UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
      // Only the main-hand call is handled, so a single click cannot recover the grave twice
      // through the off-hand pass.
      if (hand != InteractionHand.MAIN_HAND || world.isClientSide()) return InteractionResult.PASS;
      BlockPos pos = hit.getBlockPos();
      if (!world.getBlockState(pos).is(Blocks.PLAYER_HEAD)) return InteractionResult.PASS;
      if (!(world instanceof ServerLevel level)) return InteractionResult.PASS;
      // A head with no stored grave keeps its normal behaviour.
      if (GraveStore.get(level.dimension(), pos) == null) return InteractionResult.PASS; // crâne sans tombe
      if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
      recover(level, pos, sp);
      // A non-PASS result ends handling of the click, so nothing held is used or placed on the
      // head.
      return InteractionResult.SUCCESS;
    });

    // Une tombe ne se détruit pas : annuler la casse et renvoyer le bloc au client
    PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
      // Returning true lets any other block break normally.
      if (!state.is(Blocks.PLAYER_HEAD) || !(world instanceof ServerLevel level)
          || GraveStore.get(level.dimension(), pos) == null) return true;
      if (player instanceof ServerPlayer sp) {
        // The client has already shown the break, so the real block state is sent back to restore
        // it on screen.
        sp.connection.send(new ClientboundBlockUpdatePacket(pos, state));
      }
      return false;
    });

    // Si une tombe enregistrée a quand même été cassée, remettre le crâne
    PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
      // Only a default head comes back here, without the owner's profile.
      if (world instanceof ServerLevel level && GraveStore.get(level.dimension(), pos) != null) {
        level.setBlockAndUpdate(pos, Blocks.PLAYER_HEAD.defaultBlockState());
      }
    });

  }

  /** L'item en main déclare le comportement de résurrection (composant DEATH_PROTECTION).
      Les dégâts qui ignorent l'invulnérabilité passent outre. */
  private static boolean hasDeathProtection(ServerPlayer player, DamageSource source) {
    // Damage tagged as bypassing invulnerability always counts as unprotected, so it makes a grave
    // even when a protecting item is held.
    if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
    // Both the main hand and the off hand are checked.
    for (InteractionHand hand : InteractionHand.values()) {
      if (player.getItemInHand(hand).get(DataComponents.DEATH_PROTECTION) != null) return true;
    }
    return false;
  }

  private static void handleDeath(ServerPlayer player) {
    ServerLevel level = player.level();
    // With keepInventory on, nothing is taken and no grave is made.
    if (level.getGameRules().get(GameRules.KEEP_INVENTORY)) return;
    Inventory inv = player.getInventory();
    List<ItemStack> drops = new ArrayList<>();
    List<Integer> slots = new ArrayList<>();
    // Each non-empty stack is copied together with its slot index, so drops and slots stay
    // parallel lists.
    for (int i = 0; i < inv.getContainerSize(); i++) {
      ItemStack stack = inv.getItem(i);
      if (!stack.isEmpty()) {
        drops.add(stack.copy());
        slots.add(i);
      }
    }
    int xp = totalXp(player);
    // A player with no items and no XP gets no grave.
    if (drops.isEmpty() && xp == 0) return;

    // Clearing the inventory after the copy means death has no items left to drop, and zeroing the
    // three XP fields leaves no XP to drop either.
    inv.clearContent();
    player.experienceLevel = 0;
    player.experienceProgress = 0;
    player.totalExperience = 0;

    // The head goes at the player's column, moved to the ground and up past any occupied spot or
    // existing grave.
    BlockPos pos = graveLoc(level, player.blockPosition());
    level.setBlockAndUpdate(pos, Blocks.PLAYER_HEAD.defaultBlockState());
    // Applique le profil du joueur au crâne via un item tête
    if (level.getBlockEntity(pos) instanceof SkullBlockEntity skull) {
      ItemStack head = new ItemStack(Items.PLAYER_HEAD);
      head.set(DataComponents.PROFILE, ResolvableProfile.createResolved(player.getGameProfile()));
      skull.applyComponentsFromItemStack(head);
    }

    // The grave's name is set here, so showRemaining never needs to read it back from the
    // hologram.
    GraveData data = new GraveData(player.getUUID(), xp, drops);
    data.slots = slots;
    data.name = player.getName().getString();
    // The hologram is spawned before add, so its UUID is included in the first save.
    spawnHologram(level, pos, player.getName().getString(), data);
    GraveStore.add(level.dimension(), pos, data);
    DeathLog.noteGrave(player.getUUID(), pos);
  }

  private static int totalXp(ServerPlayer player) {
    // Rebuilds total points from the level with the vanilla level formulas, then adds the current
    // progress. Example: level 10 gives 100 + 60 = 160; level 20 gives 1000 - 810 + 360 = 550.
    int level = player.experienceLevel;
    int fromLevels;
    if (level <= 16) fromLevels = level * level + 6 * level;
    else if (level <= 31) fromLevels = (int) (2.5 * level * level - 40.5 * level + 360);
    else fromLevels = (int) (4.5 * level * level - 162.5 * level + 2220);
    return fromLevels + Math.round(player.experienceProgress * player.getXpNeededForNextLevel());
  }

  private static void spawnHologram(ServerLevel level, BlockPos pos, String name, GraveData data) {
    // The entity is created by registry id. If it isn't a TextDisplay, hologram stays null and
    // both expiry and recovery skip it.
    Entity created = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("text_display"))
        .create(level, EntitySpawnReason.COMMAND);
    if (created instanceof Display.TextDisplay td) {
      // Centred over the block, 0.8 above its base.
      td.snapTo(pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 0, 0);
      td.setText(Component.literal(name).withStyle(ChatFormatting.RED));
      // Toujours tourné vers le joueur
      td.setBillboardConstraints(Display.BillboardConstraints.CENTER);
      level.addFreshEntity(td);
      data.hologram = td.getUUID();
    }
  }

  // Rend items et XP puis retire la tombe ; une tombe périmée disparaît sans rien rendre
  private static void recover(ServerLevel level, BlockPos pos, ServerPlayer player) {
    GraveData g = GraveStore.get(level.dimension(), pos);
    if (g == null) return;
    // An expired grave is removed without giving back anything.
    if (GraveExpiry.isExpired(level.getServer(), g)) {
      GraveExpiry.expire(level, pos, g);
      return;
    }
    // XP is given back even when items is null.
    if (g.items != null) restoreItems(g, player);
    player.giveExperiencePoints(g.xp);
    if (g.hologram != null) {
      Entity holo = level.getEntity(g.hologram);
      if (holo != null) holo.discard();
    }
    level.removeBlock(pos, false);
    GraveStore.remove(level.dimension(), pos);
  }

  /** Remet les items dans leur slot d'origine quand il est libre,
      sinon dans une place libre de l'inventaire, et à défaut au sol. */
  private static void restoreItems(GraveData g, ServerPlayer player) {
    Inventory inv = player.getInventory();
    List<ItemStack> leftovers = new ArrayList<>();
    // First pass: stacks go into their original slot when that slot exists and is empty.
    for (int i = 0; i < g.items.size(); i++) {
      ItemStack stack = g.items.get(i);
      if (stack == null || stack.isEmpty()) continue;
      // -1 marks a stack with no recorded slot, and it goes to the leftovers.
      int slot = (g.slots != null && i < g.slots.size()) ? g.slots.get(i) : -1;
      // Leftovers are placed only after every original slot has been tried, so a leftover never
      // takes the home slot of a later item.
      if (slot >= 0 && slot < inv.getContainerSize() && inv.getItem(slot).isEmpty()) {
        inv.setItem(slot, stack);
      } else leftovers.add(stack);
    }
    for (ItemStack stack : leftovers) {
      // If inv.add cannot place the whole stack, what is left is dropped at the player.
      if (!inv.add(stack)) player.drop(stack, false, Prediction.SERVER_ONLY);
    }
  }

  /** Descend au sol sous la position de mort, puis monte jusqu'à une place libre sans autre tombe. */
  private static BlockPos graveLoc(ServerLevel level, BlockPos start) {
    // The search stays at least one block above the floor and two blocks below the top.
    int minY = level.getMinY() + 1;
    int maxY = level.getMaxY() - 2;
    // Clamped start: dying at y = -100 in a world whose minimum is -64 starts the search at -63.
    int y = Math.max(minY, Math.min(start.getY(), maxY));
    BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(start.getX(), y, start.getZ());
    while (pos.getY() > minY && level.getBlockState(pos.below()).canBeReplaced()) pos.move(0, -1, 0);
    // Place remplaçable et sans tombe déjà enregistrée
    while (pos.getY() < maxY && (!level.getBlockState(pos).canBeReplaced()
        || GraveStore.get(level.dimension(), pos.immutable()) != null)) pos.move(0, 1, 0);
    // If the climb reaches maxY, that position is returned whatever occupies it.
    return pos.immutable();
  }
}
