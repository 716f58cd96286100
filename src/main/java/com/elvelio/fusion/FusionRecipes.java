package com.elvelio.fusion;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.item.equipment.trim.ArmorTrim;

/** The combination rules for fusing two items, including the
 *  Netherite Chestplate + Elytra -> elytra chestplate hybrid. */
public final class FusionRecipes {

    /** The chest-slot equipment asset the winged piece renders with. */
    private static final ResourceKey<EquipmentAsset> WINGS_ASSET = ResourceKey.create(
            EquipmentAssets.ROOT_ID, Identifier.fromNamespaceAndPath("elvelio", "elytra_chestplate"));

    /** Damage budgets are read from the item components rather than hardcoded. */
    private static final int CHESTPLATE_MAX = new ItemStack(Items.NETHERITE_CHESTPLATE).getMaxDamage();
    /**
     * Both budgets are read once when the class loads.
     */
    private static final int ELYTRA_MAX     = new ItemStack(Items.ELYTRA).getMaxDamage();

    /** Level caps for Efficiency and Unbreaking on combined results. */
    public static final int EFFICIENCY_MAX_LEVEL = 7;
    public static final int UNBREAKING_MAX_LEVEL = 5;

    private FusionRecipes() {}

    /** The full result for a left/right pairing, including the (optional) rename. Returns {@code null}
     *  when there is nothing to make — no valid combination and no rename of a lone item. */
    public static ItemStack result(ItemStack left, ItemStack right, String typedName) {
        ItemStack out = fuse(left, right);
        if (out == null) {
            // A lone item on the left may still be renamed.
            if (left.isEmpty() || !right.isEmpty() || !isRenaming(left, typedName)) return null;
            // Renaming a lone item copies the whole stack, count included.
            out = left.copy();
        }
        // An unchanged name names nothing; a blank one clears a custom name carried over from the
        // copied base.
        if (isRenaming(left, typedName)) {
            if (typedName != null && !typedName.isBlank()) {
                out.set(DataComponents.CUSTOM_NAME, Component.literal(typedName));
            } else {
                out.remove(DataComponents.CUSTOM_NAME);
            }
        }
        return out;
    }

    /** Pure combination of two items with no rename applied; {@link #result} wraps it with rename
     *  handling. Returns {@code null} when the pair has no valid combination. */
    public static ItemStack fuse(ItemStack left, ItemStack right) {
        if (left.isEmpty() || right.isEmpty()) return null;

        // The order of the two sides doesn't matter; the chestplate is always the copied base, and
        // the elytra gives only its enchants.
        if (left.is(Items.NETHERITE_CHESTPLATE) && right.is(Items.ELYTRA)) return buildGlider(left, right);
        if (right.is(Items.NETHERITE_CHESTPLATE) && left.is(Items.ELYTRA)) return buildGlider(right, left);

        // A book on the right merges books, or folds its enchantments into the item on the left.
        if (right.is(Items.ENCHANTED_BOOK)) return left.is(Items.ENCHANTED_BOOK) ? mergeBooks(left, right) : applyBook(left, right);
        if (left.is(Items.ENCHANTED_BOOK))  return null; // a book is never a valid left-hand target for another item

        // Matching repair material on the right restores durability.
        int units = repairUnits(left, right);
        if (units > 0) {
            ItemStack out = left.copy();
            out.setDamageValue(damageAfterMaterial(left, units));
            return out;
        }

        // Two of the same item combine their remaining durability, like vanilla repair.
        if (left.is(right.getItem()) && left.getMaxDamage() > 0) return buildRepair(left, right);

        return null;
    }

    /** True when the typed name would change the item's name, or would clear an existing custom name. */
    public static boolean isRenaming(ItemStack left, String typedName) {
        // A blank name counts as a rename only when there is a custom name to clear.
        if (typedName == null || typedName.isBlank()) return left.has(DataComponents.CUSTOM_NAME);
        // This compares against the shown name, so retyping the current name is not a rename.
        return !typedName.equals(left.getHoverName().getString());
    }

    /** Anvil-style level cost: the price of the combination plus both inputs' prior-work penalty. */
    public static int xpCost(ItemStack left, ItemStack right) {
        return xpCost(left, right, false);
    }

    /** As above, plus {@code renaming}, which adds one level. */
    public static int xpCost(ItemStack left, ItemStack right, boolean renaming) {
        if (left.isEmpty()) return 0;
        // With nothing on the right, only a rename costs: 1 plus the left item's prior-work
        // penalty.
        if (right.isEmpty()) return renaming ? 1 + left.getOrDefault(DataComponents.REPAIR_COST, 0) : 0;
        // This matches fuse, which never makes a result from a book on the left and a non-book on
        // the right.
        if (left.is(Items.ENCHANTED_BOOK) && !right.is(Items.ENCHANTED_BOOK)) return 0;

        int units = repairUnits(left, right);
        int unitCost;
        if (right.is(Items.ENCHANTED_BOOK))    unitCost = priceOf(left, right, true, false);
        else if (units > 0)                    unitCost = units;
        else if (left.is(Items.NETHERITE_CHESTPLATE) && right.is(Items.ELYTRA))
            unitCost = priceOf(left, right, false, left.getDamageValue() > 0);
        else if (right.is(Items.NETHERITE_CHESTPLATE) && left.is(Items.ELYTRA))
            unitCost = priceOf(right, left, false, right.getDamageValue() > 0);
        else unitCost = priceOf(left, right, false, repairs(left, right));

        unitCost += renaming ? 1 : 0;
        // A zero price means nothing to do, and no prior-work penalty is charged.
        if (unitCost <= 0) return 0;
        // The sum is done in long so two large prior-work penalties cannot overflow int before
        // clamping.
        long tax = (long) left.getOrDefault(DataComponents.REPAIR_COST, 0) + right.getOrDefault(DataComponents.REPAIR_COST, 0);
        return Math.clamp(tax + unitCost, 0, Integer.MAX_VALUE);
    }

    /**
     * This mirrors buildRepair's choice of base and extra, so the mend fee is charged only when
     * the base is worn and the extra still has durability.
     */
    private static boolean repairs(ItemStack left, ItemStack right) {
        if (!left.is(right.getItem()) || left.getMaxDamage() <= 0) return false;
        ItemStack main = left.has(DataComponents.GLIDER) ? left : right;
        ItemStack extra = main == left ? right : left;
        return main.getDamageValue() > 0 && extra.getMaxDamage() - extra.getDamageValue() > 0;
    }

    /** Sums each accepted enchant's anvil cost times the level it lands at, halved (minimum 1) when it
     *  comes from a book. A mend adds 2. */
    private static int priceOf(ItemStack base, ItemStack source, boolean bookAdd, boolean mend) {
        int add = mend ? 2 : 0;
        ItemEnchantments src = source.getOrDefault(bookAdd ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS,
                ItemEnchantments.EMPTY);
        // For book + book the base is a book, so its stored enchants are the ones compared.
        ItemEnchantments baseEnchants = base.getOrDefault(base.is(Items.ENCHANTED_BOOK)
                ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        Exclusivity xr = new Exclusivity(baseEnchants);
        for (Holder<Enchantment> ench : src.keySet()) {
            // A book accepts any enchant; an item only takes those that can apply to it.
            if (!base.is(Items.ENCHANTED_BOOK) && !ench.value().canEnchant(base)) continue;
            if (xr.refuses(ench)) continue;
            xr.accept(ench);
            // This is the level the enchant lands at, not the increase. A book enchant with anvil
            // cost 4 pays 2 per level, so landing at 3 adds 6.
            int lvl = anvilLevel(ench, baseEnchants.getLevel(ench), src.getLevel(ench));
            int cost = ench.value().getAnvilCost();
            int part = bookAdd ? Math.max(1, cost / 2) : cost;
            add += part * lvl;
        }
        return add;
    }

    /** Equal levels step up, otherwise the higher wins. The result is capped at the enchant's max
     *  ({@link #EFFICIENCY_MAX_LEVEL} for Efficiency, {@link #UNBREAKING_MAX_LEVEL} for Unbreaking), but never below
     *  either input. */
    private static int anvilLevel(Holder<Enchantment> ench, int a, int b) {
        int level = a == b ? b + 1 : Math.max(b, a);
        int cap = ench.is(Enchantments.EFFICIENCY) ? EFFICIENCY_MAX_LEVEL
                : ench.is(Enchantments.UNBREAKING) ? UNBREAKING_MAX_LEVEL
                : ench.value().getMaxLevel();
        // The cap never lowers a level an input already has. Unbreaking 6 + 6 steps to 7 but stays
        // 6, while Efficiency 7 + 7 steps to 8 and is held at 7.
        return Math.min(level, Math.max(cap, Math.max(a, b)));
    }

    /** Fold a tome's enchants into a copy of the item. */
    private static ItemStack applyBook(ItemStack item, ItemStack book) {
        if (item.isEmpty() || item.is(Items.ENCHANTED_BOOK)) return null;
        ItemEnchantments toApply = book.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (toApply.isEmpty()) return null;

        ItemStack out = item.copy();
        ItemEnchantments current = out.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(current);
        boolean changed = false;
        // Skip enchants that are mutually exclusive with ones already carried.
        Exclusivity xr = new Exclusivity(current);
        for (Holder<Enchantment> ench : toApply.keySet()) {
            if (!ench.value().canEnchant(out)) continue;
            if (xr.refuses(ench)) continue;
            xr.accept(ench);
            int capped = anvilLevel(ench, merged.getLevel(ench), toApply.getLevel(ench));
            // A level that wouldn't rise adds nothing; if nothing rises, null means no result.
            if (capped == merged.getLevel(ench)) continue;
            merged.set(ench, capped);
            changed = true;
        }
        if (!changed) return null;

        out.set(DataComponents.ENCHANTMENTS, merged.toImmutable());
        return out;
    }

    /** Two tomes -> one, with their enchants unioned (equal levels step up, otherwise the higher wins). */
    private static ItemStack mergeBooks(ItemStack left, ItemStack right) {
        ItemEnchantments toMerge = right.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (toMerge.isEmpty()) return null;

        // One book comes out even when the left slot holds a stack.
        ItemStack out = left.copyWithCount(1);
        ItemEnchantments current = out.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(current);
        boolean changed = false;
        // A book can't hold a mutually-exclusive pair either.
        Exclusivity xr = new Exclusivity(current);
        // There is no canEnchant check here, since a book can store any enchant.
        for (Holder<Enchantment> ench : toMerge.keySet()) {
            if (xr.refuses(ench)) continue;
            xr.accept(ench);
            int capped = anvilLevel(ench, merged.getLevel(ench), toMerge.getLevel(ench));
            if (capped == merged.getLevel(ench)) continue;
            merged.set(ench, capped);
            changed = true;
        }
        if (!changed) return null;

        out.set(DataComponents.STORED_ENCHANTMENTS, merged.toImmutable());
        return out;
    }

    /** How many repair materials from the right stack would be consumed repairing the left item. */
    public static int repairUnits(ItemStack left, ItemStack right) {
        if (left.isEmpty() || right.isEmpty()) return 0;
        if (!left.isDamageableItem() || !left.isValidRepairItem(right)) return 0;
        int damage = left.getDamageValue();
        int units = 0;
        // The count is bounded by the stack size, and stops early once damage reaches 0.
        for (; units < right.getCount(); units++) {
            // Each material restores a quarter of max durability. With max 400, damage 250 and 2
            // materials on the right, that is 100 + 100 = 2 units, leaving damage 50. If max is
            // below 4, the share is 0 and no material is used.
            int repaired = Math.min(damage, left.getMaxDamage() / 4);
            if (repaired <= 0) break;
            damage -= repaired;
        }
        return units;
    }

    /** Damage after {@code units} materials repair {@code item}. */
    private static int damageAfterMaterial(ItemStack item, int units) {
        int damage = item.getDamageValue();
        // This must use the same per-unit share as repairUnits, or the price and the result drift
        // apart.
        for (int i = 0; i < units; i++) damage -= Math.min(damage, item.getMaxDamage() / 4);
        return damage;
    }

    private static ItemStack buildGlider(ItemStack chestplate, ItemStack elytra) {
        ItemStack out = chestplate.copy();
        // Enchants are merged before the glider and equippable components are set, so canEnchant
        // is checked against the plain chestplate copy.
        mergeEnchants(out, elytra);

        // The hybrid's budget is both items' maxima added together, and damage resets to 0
        // whatever wear the inputs had.
        out.set(DataComponents.MAX_DAMAGE, CHESTPLATE_MAX + ELYTRA_MAX);
        out.set(DataComponents.DAMAGE, 0);
        out.set(DataComponents.GLIDER, Unit.INSTANCE);
        out.set(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.CHEST)
                .setAsset(WINGS_ASSET)
                .setDamageOnHurt(true)
                .setEquipOnInteract(true)
                .build());
        // This is an item name, not a custom name, so a typed rename still overrides it.
        out.set(DataComponents.ITEM_NAME, Component.translatable("item.elvelio.elytra_chestplate")
                .withStyle(ChatFormatting.AQUA));
        // Point the fused piece at its own item model instead of the base chestplate's.
        out.set(DataComponents.ITEM_MODEL, Identifier.fromNamespaceAndPath("elvelio", "elytra_chestplate"));
        return out;
    }

    /** A sample elytra chestplate built from fresh sources, e.g. for display. */
    public static ItemStack sampleWinged() {
        return buildGlider(new ItemStack(Items.NETHERITE_CHESTPLATE), new ItemStack(Items.ELYTRA));
    }

    private static ItemStack buildRepair(ItemStack left, ItemStack right) {
        // Unless the left stack carries the glider component, the right stack is the base copy, so
        // a hybrid is always the base whichever side it is on, and two plain items build on the
        // right one.
        ItemStack main = left.has(DataComponents.GLIDER) ? left : right;
        ItemStack extra = main == left ? right : left;
        ItemStack out = main.copy();
        mergeEnchants(out, extra);
        keepTrim(out, left, right);

        int max = out.getMaxDamage();
        int extraDurability = extra.getMaxDamage() - extra.getDamageValue();
        // Combined remaining durability, clamped at full. With max 400, base damage 300 and extra
        // 400/150, remaining is 100 + 250 = 350, so damage is 50.
        int remaining = (max - out.getDamageValue()) + extraDurability;
        out.set(DataComponents.DAMAGE, Math.max(0, max - remaining));
        return out;
    }

    /** Carry an armor trim onto the result, preferring the left input's and falling back to the right's. */
    private static void keepTrim(ItemStack out, ItemStack left, ItemStack right) {
        // The left trim wins even when the copied base is the right stack.
        ArmorTrim trim = left.get(DataComponents.TRIM);
        if (trim == null) trim = right.get(DataComponents.TRIM);
        if (trim != null) out.set(DataComponents.TRIM, trim);
    }

    /** Enchantment groups whose members may not be carried together; at most one member is allowed. */
    private static final List<Set<ResourceKey<Enchantment>>> EXCLUSIVE_GROUPS = List.of(
            Set.of(Enchantments.SILK_TOUCH, Enchantments.FORTUNE),
            Set.of(Enchantments.INFINITY, Enchantments.MENDING),
            Set.of(Enchantments.RIPTIDE, Enchantments.LOYALTY),
            Set.of(Enchantments.RIPTIDE, Enchantments.CHANNELING));

    /** Per-operation conflict checker: seed it from the base item's carried enchants, then refuse a
     *  candidate that would leave two members of an exclusive group carried together. {@link #refuses}
     *  is the pre-gate, {@link #accept} registers a member that actually landed. */
    private static final class Exclusivity {
        private final Set<ResourceKey<Enchantment>> present = new HashSet<>();

        Exclusivity(ItemEnchantments base) {
            // Seeding only records what is carried; an existing conflicting pair on the base is
            // kept, and only new additions are checked.
            for (Holder<Enchantment> ench : base.keySet()) accept(ench);
        }

        /** True if adding this enchant would co-carry two members of an exclusive group. */
        boolean refuses(Holder<Enchantment> ench) {
            for (Set<ResourceKey<Enchantment>> group : EXCLUSIVE_GROUPS) {
                ResourceKey<Enchantment> self = member(group, ench);
                if (self == null) continue;
                for (ResourceKey<Enchantment> other : group) {
                    // The candidate's own key is skipped, so re-adding an enchant already carried
                    // is not refused. Riptide sits in two groups, and each group is checked.
                    if (!other.equals(self) && present.contains(other)) return true;
                }
            }
            return false;
        }

        /** Record an enchant that landed on the result, so later additions see it. */
        void accept(Holder<Enchantment> ench) {
            for (Set<ResourceKey<Enchantment>> group : EXCLUSIVE_GROUPS) {
                ResourceKey<Enchantment> self = member(group, ench);
                if (self != null) present.add(self);
            }
        }

        /** This enchant's key in {@code group}, or null if it isn't a member. */
        private static ResourceKey<Enchantment> member(Set<ResourceKey<Enchantment>> group, Holder<Enchantment> ench) {
            for (ResourceKey<Enchantment> key : group) if (ench.is(key)) return key;
            return null;
        }
    }

    private static void mergeEnchants(ItemStack out, ItemStack src) {
        ItemEnchantments toMerge = src.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemEnchantments current = out.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(current);
        // Seeded from the destination's existing enchants; a source enchant that would co-carry an
        // exclusive pair with them is dropped.
        Exclusivity xr = new Exclusivity(current);
        for (Holder<Enchantment> ench : toMerge.keySet()) {
            if (ench.value().canEnchant(out) && !xr.refuses(ench)) {
                xr.accept(ench);
                merged.set(ench, anvilLevel(ench, merged.getLevel(ench), toMerge.getLevel(ench)));
            }
        }
        out.set(DataComponents.ENCHANTMENTS, merged.toImmutable());
    }
}
