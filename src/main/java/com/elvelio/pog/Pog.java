package com.elvelio.pog;

import com.elvelio.enchant.AutoPickupLogic;
import com.elvelio.enchant.ThreeByThreeLogic;
import com.elvelio.registry.ModComponents;
import com.elvelio.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Logique de l'item « POG » — pioche, pelle, hache et houe en un :
 * <ul>
 *   <li><b>Combat</b> : modificateurs d'attaque fixes, réécrits via les attributs d'item.</li>
 *   <li><b>Minage</b> : vitesse de minage qui <b>augmente avec le niveau</b>.</li>
 *   <li><b>Progression</b> : gagne de l'XP ; chaque niveau demande un peu plus d'XP que le
 *       précédent, jusqu'au niveau {@link #MAX_LEVEL}.</li>
 * </ul>
 */
public final class Pog {

    /**
     * Highest level. addXp stops gaining at this level and zeroes the XP, and setLevel clamps
     * requests into 1..MAX_LEVEL.
     */
    public static final int MAX_LEVEL = 100;

    /** Vitesse de minage de base d'un outil en netherite. */
    private static final double NETHERITE_TOOL_SPEED = 9.0;
    /** Dégâts d'attaque, constants quel que soit le niveau. */
    public static final double ATTACK_DAMAGE = 6.0;

    private Pog() {
    }

    /**
     * Level and XP are set before refresh, because refresh reads both to build the lore and the
     * attribute modifiers.
     */
    public static ItemStack create() {
        ItemStack stack = new ItemStack(ModItems.POG);
        stack.set(ModComponents.POG_LEVEL, 1);
        stack.set(ModComponents.POG_XP, 0.0);
        refresh(stack);
        return stack;
    }

    public static boolean isPog(ItemStack stack) {
        return stack != null && stack.getItem() == ModItems.POG;
    }

    /** Normalise la stack : niveau initial, modificateurs d'attribut et enchantements autorisés. */
    public static void enforce(ItemStack stack) {
        // A stack without a level gets level 1 and XP 0. Otherwise modifiers are rewritten only
        // when they differ from modifiersFor(level), so a per-tick call does not reset components
        // every tick.
        if (!stack.has(ModComponents.POG_LEVEL)) {
            stack.set(ModComponents.POG_LEVEL, 1);
            stack.set(ModComponents.POG_XP, 0.0);
            refresh(stack);
        } else if (!modifiersFor(getLevel(stack)).equals(stack.get(DataComponents.ATTRIBUTE_MODIFIERS))) {
            // Modificateurs obsolètes : les réécrire.
            refresh(stack);
        }

        // Enchants autorisés au Pog : Fortune, Toucher de soie, 3x3 et ramassage auto.
        ItemEnchantments ench = stack.get(DataComponents.ENCHANTMENTS);
        // A null or empty enchantment component needs no filtering.
        if (ench != null && !ench.isEmpty()) {
            // The first pass only detects. The component is replaced only if some enchantment is
            // disallowed, which avoids a write on every tick.
            boolean bad = false;
            for (Holder<Enchantment> holder : ench.keySet()) {
                if (!isAllowedEnchant(holder)) {
                    bad = true;
                    break;
                }
            }
            if (bad) {
                // Garder seulement les enchants autorisés, supprimer le reste.
                ItemEnchantments.Mutable kept = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
                for (Holder<Enchantment> holder : ench.keySet()) {
                    if (isAllowedEnchant(holder)) {
                        kept.set(holder, ench.getLevel(holder));
                    }
                }
                stack.set(DataComponents.ENCHANTMENTS, kept.toImmutable());
            }
        }
    }

    /** Enchantements autorisés sur le Pog. */
    private static boolean isAllowedEnchant(Holder<Enchantment> holder) {
        return holder.is(Enchantments.FORTUNE)
                || holder.is(Enchantments.SILK_TOUCH)
                || holder.is(ThreeByThreeLogic.THREE_BY_THREE)
                || holder.is(AutoPickupLogic.AUTO_PICKUP);
    }

    public static int getLevel(ItemStack stack) {
        return stack.getOrDefault(ModComponents.POG_LEVEL, 1);
    }

    public static double getXp(ItemStack stack) {
        return stack.getOrDefault(ModComponents.POG_XP, 0.0);
    }

    /** XP requis pour passer du niveau {@code level} au suivant (croissance progressive). */
    public static double xpForLevel(int level) {
        // Worked examples: level 1 needs 8.0, level 10 needs about 179 (8 × 10^1.35), and level 99
        // needs about 3950.
        return 8.0 * Math.pow(level, 1.35);
    }

    /* ====================== Vitesse de minage ====================== */

    /** Vitesse de minage souhaitée pour le niveau : 2 au niveau 1, croissante avec le niveau. */
    public static double desiredMiningSpeed(int level) {
        // Linear from 2 at level 1 to 10 at level 10 and 90 at level 100.
        return 2.0 + (level - 1) * 8.0 / 9.0;
    }

    /* ====================== Progression XP ====================== */

    /** Ajoute de l'XP au Pog, gère les montées de niveau (max {@link #MAX_LEVEL}). */
    public static boolean addXp(ItemStack stack, double amount) {
        int level = getLevel(stack);
        double xp = getXp(stack);
        // At max level the amount is ignored, the stack is not rewritten, and false is returned.
        if (level >= MAX_LEVEL) {
            return false; // palier max atteint : plus d'XP
        }
        xp += amount;
        boolean leveledUp = false;
        // One large gain can cross several levels. Each cost is subtracted so the surplus carries
        // over. A negative amount lowers XP but never the level.
        while (level < MAX_LEVEL && xp >= xpForLevel(level)) {
            xp -= xpForLevel(level);
            level++;
            leveledUp = true;
        }
        // Leftover XP is discarded once the cap is reached.
        if (level >= MAX_LEVEL) {
            xp = 0;
        }
        stack.set(ModComponents.POG_LEVEL, level);
        stack.set(ModComponents.POG_XP, xp);
        // Refresh after storing, so the lore and modifiers match the new level.
        refresh(stack);
        return leveledUp;
    }

    /** Affiche le titre de montée de niveau au joueur. */
    public static void showLevelUp(ServerPlayer player, int level) {
        // Timings in ticks: fade in 10, stay 60, fade out 10. They are sent before the title text.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 60, 10));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal("Niveau " + level).withStyle(ChatFormatting.WHITE)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.literal("POG").withStyle(ChatFormatting.GOLD)));
    }

    /** Fixe directement le niveau (réinitialise l'XP). */
    public static void setLevel(ItemStack stack, int level) {
        // Out-of-range input is clamped: 0 becomes 1 and 150 becomes 100.
        level = Math.max(1, Math.min(MAX_LEVEL, level));
        stack.set(ModComponents.POG_LEVEL, level);
        stack.set(ModComponents.POG_XP, 0.0);
        refresh(stack);
    }

    /* ====================== Rendu (nom, lore, durabilité) ====================== */

    /** Reconstruit nom, lore XP, incassabilité et modificateurs selon le niveau courant. */
    public static void refresh(ItemStack stack) {
        int level = getLevel(stack);
        double xp = getXp(stack);

        stack.set(DataComponents.ITEM_NAME,
                Component.translatable("item.elvelio.pog").withStyle(ChatFormatting.GOLD));
        stack.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);
        // Retire l'enchantabilité (pas d'enchantement à la table).
        stack.remove(DataComponents.ENCHANTABLE);

        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal("« POG » niveau " + level + " / " + MAX_LEVEL)
                .withStyle(ChatFormatting.GRAY));
        // At max level there is no XP line and no bar, so no ratio against a next-level cost is
        // computed.
        if (level >= MAX_LEVEL) {
            lore.add(Component.literal("Puissance maximale").withStyle(ChatFormatting.LIGHT_PURPLE));
        } else {
            double need = xpForLevel(level);
            // The int casts truncate, so 7.9 XP shows as 7.
            lore.add(Component.literal("XP : " + (int) xp + " / " + (int) need)
                    .withStyle(ChatFormatting.GRAY));
            lore.add(progressBar(xp / need));
        }
        stack.set(DataComponents.LORE, new ItemLore(lore));

        // enforce compares the stack against modifiersFor(level), so this must stay the only
        // source of the stored modifiers.
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, modifiersFor(level));
    }

    /**
     * Modificateurs d'attribut de l'item : dégâts d'attaque constants + vitesse de minage
     * fonction du niveau via {@link EquipmentSlotGroup#MAINHAND}.
     */
    private static ItemAttributeModifiers modifiersFor(int level) {
        // The break-speed modifier scales the netherite tool speed of 9 to desiredMiningSpeed.
        // Level 1 gives 2/9 - 1 ≈ -0.78, level 10 gives ≈ +0.11, and level 100 gives 90/9 - 1 = 9
        // (a ×10 multiplier).
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(rl("pog_damage"), 5.0,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                // Vitesse d'attaque réduite de 2.
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(rl("pog_atk_speed"), -2.0,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.BLOCK_BREAK_SPEED,
                        new AttributeModifier(rl("pog_break_speed"),
                                desiredMiningSpeed(level) / NETHERITE_TOOL_SPEED - 1.0,
                                AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    private static Identifier rl(String path) {
        return Identifier.fromNamespaceAndPath("elvelio", path);
    }

    /** Barre de progression d'XP (ratio 0-1). */
    private static Component progressBar(double frac) {
        // The ratio is clamped to 0..1, so the bar never exceeds 20 cells. For example, 0.5 gives
        // 10 filled cells and 0.02 rounds to 0.
        frac = Math.max(0, Math.min(1, frac));
        int total = 20;
        int filled = (int) Math.round(frac * total);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < total; i++) {
            sb.append(i < filled ? '|' : '.');
        }
        return Component.literal("[" + sb + "]").withStyle(ChatFormatting.GOLD);
    }
}
