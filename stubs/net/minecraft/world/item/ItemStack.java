// Plain stand-in for the game (net.minecraft.world.item.ItemStack), not the real thing.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

/** A count of an item with its components (the item's defaults, changed per stack). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());
    /**
     * A non-empty stack as {id, count, components}: as in the game, only the components that differ
     * from the item's own (and whose type has a codec) are written.
     */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::encode, plain -> {
        ItemStack stack = decode(plain);
        if (stack.isEmpty()) throw new IllegalArgumentException("empty stack: " + plain);
        return stack;
    });
    /** Like CODEC, but an empty stack is allowed (written as an empty map). */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(
            stack -> stack.isEmpty() ? new LinkedHashMap<String, Object>() : encode(stack), ItemStack::decode);
    /** Count (0 for empty), item id, then the components whose type has a stream codec. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::write, ItemStack::read);

    private final Item item;
    private int count;
    final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count,
                item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(item.asItem().components));
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount items off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return tag.contains(getItem());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** The picture its tooltip shows under the lines, as the item gives it; none for an empty stack. */
    public Optional<TooltipComponent> getTooltipImage() {
        return isEmpty() ? Optional.empty() : getItem().getTooltipImage(this);
    }

    public Rarity getRarity() {
        // Only enchantments count here and they give RARE; the game starts from a rarity component
        // and raises it one step when enchanted.
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty() ? Rarity.RARE : Rarity.COMMON;
    }

    public int getMaxStackSize() {
        // Comes from the item, not from a max-stack-size component as in the game, so no stack
        // carries its own limit.
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || getDamageValue() == 0);
    }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
    }

    public int getDamageValue() {
        return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage());
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage()));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    /** Wears the stack; when it breaks it loses one item and onBreak gets the item. */
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity owner, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0) return;
        if (owner instanceof Player player && player.hasInfiniteMaterials()) return;
        // No enchantment lowers the wear here; in the game Unbreaking and the like can cut the
        // amount before it is added.
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            setDamageValue(0);
            onBreak.accept(broken);
        } else {
            setDamageValue(damage);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity owner, InteractionHand hand) {
        // The hand is ignored and nothing happens on breaking; the game's version tells the owner
        // the held item broke, with sound and particles.
        hurtAndBreak(amount, null, owner, broken -> { });
    }

    /** Uses up amount items, unless the entity is a player with infinite materials. */
    public void consume(int amount, LivingEntity owner) {
        if (owner == null || !(owner instanceof Player player && player.hasInfiniteMaterials())) shrink(amount);
    }

    public boolean isValidRepairItem(ItemStack other) {
        return getItem().repairItem != null && other.is(getItem().repairItem);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        Tool tool = get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public SwingAnimationType getInteractAnimation() {
        return SwingAnimationType.WHACK;
    }

    public SwingAnimationType getAttackAnimation() {
        return SwingAnimationType.WHACK;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    private static Object encode(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("empty stack");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        out.put("count", stack.getCount());
        Map<String, Object> components = new LinkedHashMap<>();
        // Components the stack has dropped from its item's defaults are not written, so decoding
        // brings them back; the game's patch records such removals.
        stack.components.forEach((type, value) -> {
            Codec<Object> codec = codecOf(type);
            Map<DataComponentType<?>, Object> prototype = stack.getItem().components;
            if (prototype.containsKey(type) && Objects.equals(prototype.get(type), value)) return;
            if (codec != null) components.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), codec.encodePlain(value));
        });
        if (!components.isEmpty()) out.put("components", components);
        return out;
    }

    private static ItemStack decode(Object plain) {
        if (!(plain instanceof Map<?, ?> map)) throw new IllegalArgumentException("not a stack: " + plain);
        if (!map.containsKey("id")) return EMPTY;
        Identifier id = Identifier.tryParse(String.valueOf(map.get("id")));
        // An unknown or unparsable id gives EMPTY here rather than a decoding error as in the
        // game.
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return EMPTY;
        // Any number is taken and a missing count means one; the game's codec only accepts 1 to
        // 99.
        int count = map.get("count") instanceof Number n ? n.intValue() : 1;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
        if (map.get("components") instanceof Map<?, ?> components) {
            components.forEach((key, value) -> {
                Identifier typeId = Identifier.tryParse(String.valueOf(key));
                if (typeId == null || !BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(typeId)) return;
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(typeId);
                Codec<Object> codec = codecOf(type);
                if (codec != null) stack.components.put(type, codec.decodePlain(value));
            });
        }
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static Codec<Object> codecOf(DataComponentType<?> type) {
        return (Codec<Object>) type.codec();
    }

    @SuppressWarnings("unchecked")
    private static void write(RegistryFriendlyByteBuf buf, ItemStack stack) {
        FriendlyByteBuf.writeVarInt(buf, stack.getCount());
        if (stack.isEmpty()) return;
        // Item and component types go out by name as text; the game sends registry ids and a patch
        // of added and removed components.
        buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        List<DataComponentType<?>> sent = new ArrayList<>();
        for (DataComponentType<?> type : stack.components.keySet()) if (type.streamCodec() != null) sent.add(type);
        FriendlyByteBuf.writeVarInt(buf, sent.size());
        for (DataComponentType<?> type : sent) {
            buf.writeUtf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
            ((StreamCodec<RegistryFriendlyByteBuf, Object>) type.streamCodec()).encode(buf, stack.components.get(type));
        }
    }

    @SuppressWarnings("unchecked")
    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        int count = FriendlyByteBuf.readVarInt(buf);
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(buf.readUtf())), count);
        int components = FriendlyByteBuf.readVarInt(buf);
        for (int i = 0; i < components; i++) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(buf.readUtf()));
            stack.components.put(type, ((StreamCodec<RegistryFriendlyByteBuf, Object>) type.streamCodec()).decode(buf));
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
