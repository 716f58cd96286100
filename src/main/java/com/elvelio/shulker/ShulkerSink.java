package com.elvelio.shulker;

import com.elvelio.ElveLio;

import java.util.function.UnaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.HopperBlockEntity;

/**
 * Transfert des items <strong>vers, depuis et à travers des boîtes de shulker</strong>
 * rangées dans des conteneurs, et acheminées par des entonnoirs.
 * <ul>
 *   <li><b>vers le conteneur</b> : les items sont rangés dans les boîtes ({@link #insert}) ;</li>
 *   <li><b>depuis le conteneur</b> : l'entonnoir puise dans les boîtes ({@link #pull}) ;</li>
 *   <li><b>à travers l'entonnoir</b> : un entonnoir rempli de boîtes les vide vers sa
 *       destination ({@link #push}).</li>
 * </ul>
 */
public final class ShulkerSink {

    /** Nombre de cases d'une boîte de shulker. */
    private static final int SIZE = 27;

    /** Interface ajoutée par Lithium à l'entonnoir quand il remplace son transfert. */
    private static final String LITHIUM_HOPPER =
            "net.caffeinemc.mods.lithium.api.inventory.LithiumInventory";

    private ShulkerSink() {}

    /**
     * Signale dans le journal que Lithium a remplacé le transfert des entonnoirs, ce qui
     * empêche le remplissage des boîtes de shulker, et indique le réglage qui le désactive.
     */
    public static void warnOnConflict() {
        // Lithium is detected by interface name, so the mod needs no compile-time dependency on
        // it. Only interfaces declared directly on HopperBlockEntity are checked.
        for (Class<?> added : HopperBlockEntity.class.getInterfaces()) {
            if (LITHIUM_HOPPER.equals(added.getName())) {
                ElveLio.LOGGER.warn("""

                        =====================================================================
                         Les boites de shulker rangees dans un coffre NE RECEVRONT RIEN des
                         entonnoirs : Lithium a remplace le transfert des entonnoirs et
                         court-circuite le mod (aucune erreur ne sera affichee ailleurs).
                         Correctif : ajouter cette ligne dans config/lithium.properties
                             mixin.block.hopper=false
                         puis redemarrer. Le reste du mod n'est pas concerne.
                        =====================================================================""");
                // One matching interface is enough, so the warning is logged at most once.
                return;
            }
        }
    }

    /**
     * Vrai si la destination contient une boîte de shulker fermée ayant encore de la place.
     * Les conteneurs à faces ({@link WorldlyContainer}) sont exclus.
     */
    public static boolean hasRoom(Container destination) {
        // Sided containers are excluded here, as in insert, pull and push.
        if (!accepts(destination)) return false;
        for (int i = 0; i < destination.getContainerSize(); i++) {
            ItemStack box = destination.getItem(i);
            if (usable(box) && hasRoomInside(box)) return true;
        }
        return false;
    }

    /**
     * Range le stack dans les boîtes de shulker fermées de la destination, en le
     * décrémentant de ce qui a été rangé.
     *
     * @return le stack lui-même, avec ce qui n'a pas pu être rangé
     */
    public static ItemStack insert(Container destination, ItemStack stack) {
        // stack vide, conteneur à faces ou boîte de shulker : on ne touche à rien
        if (stack.isEmpty() || !accepts(destination) || ShulkerLogic.isShulkerBox(stack)) {
            // Shulker boxes are never nested. The stack comes back with its count unchanged.
            return stack;
        }

        boolean moved = false;
        // fill decrements the stack in place, so the loop stops once it is used up.
        for (int i = 0; i < destination.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack box = destination.getItem(i);
            if (usable(box)) moved |= fill(box, stack);
        }
        // The container is marked changed only if at least one box took items.
        if (moved) destination.setChanged();
        return stack;
    }

    /**
     * Vrai si chaque case de l'entonnoir contient une boîte de shulker fermée
     * (et qu'il a au moins une case).
     */
    public static boolean isPipe(Container hopper) {
        for (int i = 0; i < hopper.getContainerSize(); i++) {
            if (!usable(hopper.getItem(i))) return false;
        }
        return hopper.getContainerSize() > 0;
    }

    /**
     * Vrai si l'entonnoir ne contient que des boîtes de shulker fermées et que l'une
     * d'elles a encore de la place.
     */
    public static boolean canFill(Container hopper) {
        return isPipe(hopper) && hasRoom(hopper);
    }

    /**
     * Puise un stack dans une boîte de shulker de la source et le range dans les boîtes
     * de l'entonnoir.
     *
     * @return vrai si quelque chose a été déplacé
     */
    public static boolean pull(Container source, Container hopper) {
        if (!accepts(source)) return false;
        for (int i = 0; i < source.getContainerSize(); i++) {
            ItemStack box = source.getItem(i);
            // Only boxes in the hopper can receive items, because insert only fills boxes. At most
            // one stack from one box moves per call.
            if (usable(box) && drain(box, stack -> insert(hopper, stack))) {
                source.setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Pousse depuis l'entonnoir vers la destination.
     * <ul>
     *   <li>si la destination a des boîtes avec de la place, un item libre de l'entonnoir
     *       y est rangé ;</li>
     *   <li>sinon, si l'entonnoir ne contient que des boîtes, leur contenu est vidé vers
     *       la destination.</li>
     * </ul>
     *
     * @return vrai si quelque chose a été déplacé
     */
    public static boolean push(Container hopper, Container destination, Direction direction) {
        if (!accepts(destination)) return false;

        // 1. un item libre de l'entonnoir, rangé dans les boîtes de la destination
        if (hasRoom(destination)) {
            for (int i = 0; i < hopper.getContainerSize(); i++) {
                ItemStack stack = hopper.getItem(i);
                // Boxes are skipped because insert would return them untouched.
                if (stack.isEmpty() || ShulkerLogic.isShulkerBox(stack)) continue;
                int before = stack.getCount();
                insert(destination, stack);
                // insert changes the stack itself, so the moved amount shows only in its count.
                if (stack.getCount() != before) {
                    if (stack.isEmpty()) hopper.setItem(i, ItemStack.EMPTY);
                    hopper.setChanged();
                    return true;
                }
            }
        }

        // 2. un entonnoir qui ne tient que des boîtes : on vide leur contenu vers la
        //    destination, d'abord par le transfert normal puis dans ses boîtes
        if (!isPipe(hopper)) return false;
        for (int i = 0; i < hopper.getContainerSize(); i++) {
            ItemStack box = hopper.getItem(i);
            // addItem tries the ordinary transfer first. Whatever it returns then goes into the
            // destination's boxes.
            if (drain(box, stack -> insert(destination,
                    HopperBlockEntity.addItem(hopper, destination, stack, direction)))) {
                hopper.setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Passe les stacks de la boîte un à un à {@code sink} et réécrit le contenu de la
     * boîte dès que l'un d'eux a changé.
     *
     * @return vrai si un stack de la boîte a été modifié
     */
    private static boolean drain(ItemStack box, UnaryOperator<ItemStack> sink) {
        if (!usable(box)) return false;

        // The box's contents are spread over 27 slots. Edits to this list reach the box only
        // through the box.set call below.
        NonNullList<ItemStack> contents = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        box.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(contents);

        for (int i = 0; i < contents.size(); i++) {
            ItemStack inside = contents.get(i);
            if (inside.isEmpty()) continue;

            int before = inside.getCount();
            ItemStack left = sink.apply(inside);

            // Only the first stack that changed is written back, so one stack moves per call.
            if (left.getCount() != before) {
                contents.set(i, left);
                box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(contents));
                return true;
            }
        }
        return false;
    }

    private static boolean accepts(Container destination) {
        return !(destination instanceof WorldlyContainer);
    }

    private static boolean usable(ItemStack box) {
        return ShulkerLogic.isShulkerBox(box) && !ShulkerLogic.isOpen(box);
    }

    private static boolean hasRoomInside(ItemStack box) {
        ItemContainerContents contents = box.get(DataComponents.CONTAINER);
        // A box with no container component is empty, so it has room.
        if (contents == null) return true;

        int used = 0;
        for (ItemStackTemplate item : contents.nonEmptyItems()) {
            // Any stack below its maximum size counts as room, even if the incoming item could not
            // merge with it.
            if (item.count() < item.getMaxStackSize()) return true;
            used++;
        }
        // Here every stack is full, so there is room only if a slot is free. For example, 26 full
        // stacks returns true and 27 returns false.
        return used < SIZE;
    }

    /** Range l'item dans la boîte selon {@link ShulkerFilter} et reconstruit le composant. */
    private static boolean fill(ItemStack box, ItemStack stack) {
        NonNullList<ItemStack> contents = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        box.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(contents);

        int before = stack.getCount();
        ShulkerFilter.insert(contents, stack);
        // ShulkerFilter.insert decrements the stack in place. An unchanged count leaves the box
        // component untouched.
        if (stack.getCount() == before) return false; // rien ne rentre

        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(contents));
        return true;
    }
}
