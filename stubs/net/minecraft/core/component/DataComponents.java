// Plain stand-in for the game (net.minecraft.core.component.DataComponents), not the real thing.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.InstrumentComponent;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.OminousBottleAmplifier;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.item.equipment.trim.ArmorTrim;

/** The game's item components named by the mod, registered in BuiltInRegistries.DATA_COMPONENT_TYPE.
 *  Object for the few whose value the mod never touches (only has/get/remove). Those whose value a job
 *  reads back after a save (names, lore, enchantments, contents, damage, custom data...) have a codec,
 *  so they are saved with the stack. */
public final class DataComponents {
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = register("bundle_contents", BundleContents.CODEC);
    public static final DataComponentType<ChargedProjectiles> CHARGED_PROJECTILES = register("charged_projectiles");
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", ItemContainerContents.CODEC);
    public static final DataComponentType<Object> CONTAINER_LOOT = register("container_loot");
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", ComponentSerialization.CODEC);
    /**
     * Codec.INT accepts any int, so a negative damage loads here; the game's damage codec accepts
     * only non-negative values.
     */
    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.INT);
    public static final DataComponentType<Object> DEATH_PROTECTION = register("death_protection");
    public static final DataComponentType<Object> ENCHANTABLE = register("enchantable");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ItemEnchantments.CODEC);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", Codec.BOOL);
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable");
    public static final DataComponentType<Unit> GLIDER = register("glider");
    public static final DataComponentType<InstrumentComponent> INSTRUMENT = register("instrument");
    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model");
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", ComponentSerialization.CODEC);
    public static final DataComponentType<ItemLore> LORE = register("lore", ItemLore.CODEC);
    /**
     * No codec here, so max damage, like tool, trim, profile, potion contents, equippable and
     * attribute modifiers, is lost when a stack is saved and loaded, whereas the game saves each
     * of them.
     */
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<OminousBottleAmplifier> OMINOUS_BOTTLE_AMPLIFIER = register("ominous_bottle_amplifier");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents");
    public static final DataComponentType<ResolvableProfile> PROFILE = register("profile");
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost", Codec.INT);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", ItemEnchantments.CODEC);
    public static final DataComponentType<Object> SUSPICIOUS_STEW_EFFECTS = register("suspicious_stew_effects");
    public static final DataComponentType<Tool> TOOL = register("tool");
    public static final DataComponentType<ArmorTrim> TRIM = register("trim");
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable",
            Codec.of(unit -> java.util.Map.of(), plain -> Unit.INSTANCE));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        return register(name, null);
    }

    /** A component saved with the stack through this codec (null: not saved). */
    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        // No stream codec is set, so streamCodec() gives null for every type here, while the game
        // gives most components a network codec.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().persistent(codec).build());
    }
}
