/*
 * Handles the mod's three client-to-server requests and the crafting-table hook on the server.
 * Open opens the creative menu, Pick writes a chosen stack onto the cursor or into the inventory,
 * and Craft resolves a recipe and hands it to the open menu. Pick and Craft act only while the
 * player's open menu is a BedrockCreativeMenu, so both rely on an earlier Open or table use.
 * Payload types are registered before their receivers, which look the types up.
 */
package com.elvelio.bedrockcreative;

import com.elvelio.shulker.ShulkerLogic;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;
import net.minecraft.world.level.block.Blocks;

/**
 * Server-authoritative networking for the Bedrock creative menu.
 *
 * <ul>
 *   <li>{@link Open}: client asks the server to open the menu.</li>
 *   <li>{@link Pick}: client picks a stack in the Creative tab; the server validates that the
 *       player has infinite materials and writes the actual cursor/inventory state, then broadcasts the
 *       menu so the client mirrors it.</li>
 *   <li>{@link Craft}: client asks for a result; the server looks up the recipe, performs the
 *       craft, and writes results back.</li>
 * </ul>
 */
public final class BedrockCreativeNet {
	private BedrockCreativeNet() {}

	/**
	 * Call once during startup. Fabric rejects receivers whose payload type is not yet registered.
	 */
	public static void register() {
		PayloadTypeRegistry.serverboundPlay().register(Open.TYPE, Open.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(Pick.TYPE, Pick.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(Craft.TYPE, Craft.CODEC);

		ServerPlayNetworking.registerGlobalReceiver(Open.TYPE, (payload, ctx) -> {
			ServerPlayer player = ctx.player();
			// No block position is given here, unlike the crafting-table path, so this menu is not
			// tied to any table.
			player.openMenu(new SimpleMenuProvider(
					(id, inv, p) -> new BedrockCreativeMenu(id, inv),
					Component.translatable("container.elvelio.bedrock_creative")));
		});

		ServerPlayNetworking.registerGlobalReceiver(Pick.TYPE, (payload, ctx) -> {
			ServerPlayer player = ctx.player();
			// Players without infinite materials are ignored silently and get no reply.
			if (!player.hasInfiniteMaterials()) return;
			AbstractContainerMenu current = player.containerMenu;
			if (!(current instanceof BedrockCreativeMenu menu)) return;

			// An empty stack, which the optional codec allows, clears the cursor.
			if (payload.stack().isEmpty()) {
				menu.setCarried(ItemStack.EMPTY);
			} else {
				// The copy leaves the payload's stack untouched. The count is clamped to the
				// item's limit, so 99 ender pearls become 16.
				ItemStack copy = payload.stack().copy();
				int max = copy.getMaxStackSize();
				copy.setCount(Math.min(copy.getCount(), max));
				if (payload.toInventory()) {
					player.getInventory().add(copy);
				} else {
					menu.setCarried(copy);
				}
			}
			// Sends the changed slots and cursor back so the client mirrors the server.
			menu.broadcastChanges();
		});

		ServerPlayNetworking.registerGlobalReceiver(Craft.TYPE, (payload, ctx) -> {
			ServerPlayer player = ctx.player();
			AbstractContainerMenu current = player.containerMenu;
			if (!(current instanceof BedrockCreativeMenu menu)) return;

			ServerLevel level = player.level();
			RecipeManager.ServerDisplayInfo info = level.getServer()
					.getRecipeManager()
					.getRecipeFromDisplay(payload.recipe());
			// An unknown display id yields null, and the request is dropped.
			if (info == null) return;
			RecipeHolder<?> holder = info.parent();
			// Only accept recipes the player has unlocked.
			if (!player.getRecipeBook().contains(holder.id())) return;
			// Recipes of other types are refused, which makes the unchecked cast below hold.
			if (!(holder.value() instanceof CraftingRecipe)) return;

			@SuppressWarnings("unchecked")
			RecipeHolder<CraftingRecipe> crafting = (RecipeHolder<CraftingRecipe>) holder;
			menu.craft(player, crafting, level, payload.fullStack());
		});

		// A crafting table opens the crafting variant for a player whose client runs the mod (it
		// can receive the mod's payloads); any other client keeps the vanilla table.
		UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
			// Only main-hand uses on a crafting table are handled, so the callback acts once per
			// click.
			if (hand != InteractionHand.MAIN_HAND || !world.getBlockState(hit.getBlockPos()).is(Blocks.CRAFTING_TABLE)) return InteractionResult.PASS;
			// Sneaking with an item in hand passes, as vanilla does, so the item can be used or
			// placed.
			if (player.isSecondaryUseActive() && !player.getItemInHand(hand).isEmpty()) return InteractionResult.PASS;
			// On the client side the player is not a ServerPlayer and the call passes. canSend on
			// the shulker payload's channel tells whether the client runs the mod.
			if (!(player instanceof ServerPlayer serverPlayer) || !ServerPlayNetworking.canSend(serverPlayer, ShulkerLogic.Opened.TYPE)) return InteractionResult.PASS;
			// Binds the menu to this table's position.
			ContainerLevelAccess access = ContainerLevelAccess.create(world, hit.getBlockPos());
			serverPlayer.openMenu(new SimpleMenuProvider(
					(id, inv, p) -> new BedrockCreativeMenu(id, inv, access),
					Component.translatable("container.crafting")));
			// SUCCESS stops the vanilla crafting table from opening as well.
			return InteractionResult.SUCCESS;
		});
	}

	/**
	 * Carries no data, so the unit codec reads and writes no bytes.
	 */
	public record Open() implements CustomPacketPayload {
		public static final Type<Open> TYPE =
				new Type<>(Identifier.fromNamespaceAndPath("elvelio", "bedrock_creative_open"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC =
				StreamCodec.unit(new Open());

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/**
	 * stack is the item picked. toInventory chooses the inventory over the cursor.
	 */
	public record Pick(ItemStack stack, boolean toInventory) implements CustomPacketPayload {
		public static final Type<Pick> TYPE =
				new Type<>(Identifier.fromNamespaceAndPath("elvelio", "bedrock_creative_pick"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Pick> CODEC = StreamCodec.composite(
				ItemStack.OPTIONAL_STREAM_CODEC, Pick::stack,
				ByteBufCodecs.BOOL, Pick::toInventory,
				Pick::new);

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}

	/**
	 * recipe is the display id the client knows. fullStack is passed unchanged to the menu's
	 * craft.
	 */
	public record Craft(RecipeDisplayId recipe, boolean fullStack) implements CustomPacketPayload {
		public static final Type<Craft> TYPE =
				new Type<>(Identifier.fromNamespaceAndPath("elvelio", "bedrock_craft"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Craft> CODEC = StreamCodec.composite(
				RecipeDisplayId.STREAM_CODEC, Craft::recipe,
				ByteBufCodecs.BOOL,           Craft::fullStack,
				Craft::new);

		@Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
	}
}
