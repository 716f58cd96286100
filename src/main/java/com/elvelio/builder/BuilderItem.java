package com.elvelio.builder;

import com.elvelio.registry.ModComponents;
import com.elvelio.util.Footing;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Le Bâtisseur — a builder's wand that lays a square plan of blocks.
 *
 * Used on a block (server side), it places a 2×2 or 3×3 plan, as a horizontal
 * floor or a vertical wall, from the block held in the off hand or, failing
 * that, the first block in the hotbar. The mode is switched with cycle().
 */
public class BuilderItem extends Item {

    public static final int MIN_SIZE = 2;
    public static final int MAX_SIZE = 3;
    public static final int DEFAULT_SIZE = 3;
    public static final boolean DEFAULT_WALL = false;

    public BuilderItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Without a player there is nothing to build from.
        Player player = ctx.getPlayer();
        if (player == null) return InteractionResult.PASS;
        // Both sides return SUCCESS so the click counts as used, but only the server builds. A
        // null player gets PASS above, so no plan is laid.
        if (ctx.getLevel() instanceof ServerLevel level && player instanceof ServerPlayer sp) {
            build(level, sp, ctx);
        }
        return InteractionResult.SUCCESS;
    }

    // Right-click in the AIR: never anything.
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // --- les états lus et écrits ---

    public static int size(ItemStack tool) {
        // A stored size outside 2..3 is clamped. A stray value of 5 still gives a 3×3, and a
        // missing component gives the default 3.
        int s = tool.getOrDefault(ModComponents.BUILDER_SIZE, DEFAULT_SIZE);
        return Math.max(MIN_SIZE, Math.min(MAX_SIZE, s));
    }

    public static boolean wall(ItemStack tool) {
        return tool.getOrDefault(ModComponents.BUILDER_WALL, DEFAULT_WALL);
    }

    /** Cycle 2×2 sol → 2×2 mur → 3×3 sol → 3×3 mur → … */
    public static void cycle(ItemStack tool, Player player) {
        int s = size(tool);
        boolean w = wall(tool);
        // Only leaving wall mode advances the size, wrapping 3 back to 2. A floor of the same size
        // becomes a wall.
        if (w) { s = (s >= MAX_SIZE) ? MIN_SIZE : s + 1; w = false; }
        else w = true;
        tool.set(ModComponents.BUILDER_SIZE, s);
        tool.set(ModComponents.BUILDER_WALL, w);

        // La tooltip reflète l'état.
        tool.set(DataComponents.LORE, lore(s, w));

        // The higher pitch marks the 3×3 modes. A null player means the sound is not withheld from
        // the cycling player.
        player.level().playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.PLAYERS, 0.4F, s == MAX_SIZE ? 1.2F : 0.9F);
        if (player instanceof ServerPlayer sp) sp.sendSystemMessage(modeText(s, w), true);
    }

    public static ItemLore lore(int size, boolean wall) {
        return new ItemLore(List.of(modeText(size, wall)));
    }

    private static Component modeText(int size, boolean wall) {
        Component plane = Component.translatable(wall
                ? "item.elvelio.batisseur.wall" : "item.elvelio.batisseur.floor");
        return Component.translatable("item.elvelio.batisseur.mode", size + "×" + size, plane)
                .withStyle(ChatFormatting.GRAY);
    }

    // --- le cœur : poser le plan ---

    private static void build(ServerLevel level, ServerPlayer player, UseOnContext ctx) {
        // With no block item in the off hand or hotbar, nothing is built and there is no swing.
        BlockItem blockItem = chosenBlock(player);
        if (blockItem == null) return;

        Aim aim = aim(level, ctx.getClickedPos(), ctx.getClickedFace(), ctx.getClickLocation());
        BlockPos clicked = aim.clicked();
        Direction clickedFace = aim.face();
        // The base follows the adjusted aim, so clicking grass builds from the block beneath it,
        // not from the grass cell.
        BlockPos base = base(level, blockItem, clicked, clickedFace, wall(ctx.getItemInHand()));

        // Every cell is placed as if clicked on this same face and point, so direction-dependent
        // blocks take one orientation across the whole plan.
        BlockHitResult aimed = new BlockHitResult(aim.location(), clickedFace, clicked, ctx.isInside());

        int placed = 0;
        ItemStack tool = ctx.getItemInHand();
        List<BlockPos> cells = targets(base, clickedFace, aim.location(), clicked, size(tool), wall(tool), player.getDirection());

        // Une DALLE se pose à une orientation pour TOUT le plan : le demi est
        // choisi une fois, puis chaque pose le suit.
        SlabType slabHalf = blockItem.getBlock() instanceof SlabBlock ? slabHalf(level, player, clicked, clickedFace, cells) : null;

        for (BlockPos cell : cells) {
            ItemStack giver = sourceStack(player, blockItem); // frais à chaque tour : la pile baisse
            // An empty source ends the run. The remaining cells stay unbuilt.
            if (giver.isEmpty()) break;

            // Cells the player may not modify are skipped without stopping the rest of the plan.
            if (!level.mayInteract(player, cell)) continue;
            // Une dalle qui suit ne mord qu'une case libre : jamais d'écrasement d'un demi.
            if (slabHalf != null && halfOf(level.getBlockState(cell)) != null) continue;

            BlockPlaceContext place = new BlockPlaceContext(player, InteractionHand.OFF_HAND, giver, aimed);
            // When the cell cannot be replaced, the context moves one step along the face. The
            // equals check below rejects that shifted spot, so nothing lands outside the plan.
            place = BlockPlaceContext.at(place, cell, clickedFace);
            if (place.getClickedPos().equals(cell) && place.canPlace()
                    && blockItem.place(place).consumesAction()) {
                placed++;
                // Placement picks its own half. It is then forced to the plan's half so all the
                // slabs match.
                if (slabHalf != null) setSlabHalf(level, player, cell, slabHalf); // le demi du plan
            }
        }

        // The hand swings only when at least one block went down.
        if (placed > 0) player.swing(ctx.getHand(), ctx.getItemInHand().getInteractAnimation(), true);
    }

    // --- ce qu'elle tient : le bloc de la main gauche d'abord, sinon le premier de la barre ---

    public static BlockItem chosenBlock(Player player) {
        // An off-hand block item wins outright. Otherwise the first block item in hotbar slots 0
        // to 8 is used, even when the off hand holds something else.
        if (player.getItemInHand(InteractionHand.OFF_HAND).getItem() instanceof BlockItem off) return off;
        Inventory inv = player.getInventory();
        for (int i = 0; i < 9; i++) {
            if (inv.getItem(i).getItem() instanceof BlockItem b) return b;
        }
        return null;
    }

    /** La pile d'où l'on puise : la main gauche d'abord, puis la barre rapide. */
    private static ItemStack sourceStack(Player player, BlockItem item) {
        ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
        // Stacks are matched by item only. Any stack of the chosen block is drained before the
        // next one, off hand first.
        if (!off.isEmpty() && off.getItem() == item) return off;
        Inventory inv = player.getInventory();
        for (int i = 0; i < 9; i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && s.getItem() == item) return s;
        }
        return ItemStack.EMPTY;
    }

    /** Le point réellement visé : la case, sa face et le point d'impact. */
    public record Aim(BlockPos clicked, Direction face, Vec3 location) {}

    /** Les plantes qui cèdent la place comme de l'herbe. */
    private static boolean isVanishingPlant(BlockState state) {
        return state.is(Blocks.SHORT_GRASS) || state.is(Blocks.BUSH)
                || state.is(Blocks.VINE) || state.is(Blocks.LEAF_LITTER);
    }

    /**
     * Une case que Le Bâtisseur peut occuper : une case remplaçable, ou une
     * plante qui s'efface devant la pose (herbe, buisson, lierre, litière).
     */
    public static boolean canOccupy(BlockState state) {
        return state.canBeReplaced() || isVanishingPlant(state);
    }

    /**
     * Viser une plante qui s'efface revient à viser son support : le bloc sous
     * elle, ou pour le lierre le bloc qui le porte, sur sa face tournée vers la
     * plante. Le point visé est projeté sur cette face.
     */
    public static Aim aim(Level level, BlockPos clicked, Direction face, Vec3 location) {
        BlockState state = level.getBlockState(clicked);
        // Anything other than the four listed plants keeps the click exactly as made.
        if (!isVanishingPlant(state)) return new Aim(clicked, face, location);

        Direction support = Direction.DOWN;
        if (state.is(Blocks.VINE)) {
            support = vineSupport(state, face);
            // Un lierre sans face porteuse : la visée reste telle quelle.
            if (support == null) return new Aim(clicked, face, location);
        }
        BlockPos supported = clicked.relative(support);
        Direction materialFace = support.getOpposite();
        // Example: grass at y 64 with its support at y 63. The material face is UP, plane is 1,
        // and the point moves to y 64.0, the top of the support. The x and z of the click are
        // kept.
        double plane = materialFace.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0;
        Vec3 materialLocation = switch (materialFace.getAxis()) {
            case X -> new Vec3(supported.getX() + plane, location.y, location.z);
            case Y -> new Vec3(location.x, supported.getY() + plane, location.z);
            case Z -> new Vec3(location.x, location.y, supported.getZ() + plane);
        };
        return new Aim(supported, materialFace, materialLocation);
    }

    /** La face par laquelle un lierre se fixe : celle derrière la face vue en
     *  priorité, puis un côté horizontal, puis le haut — null s'il n'en a aucune. */
    private static Direction vineSupport(BlockState state, Direction viewed) {
        Direction behind = viewed.getOpposite();
        if (hasVineFace(state, behind)) return behind;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (hasVineFace(state, direction)) return direction;
        }
        return hasVineFace(state, Direction.UP) ? Direction.UP : null;
    }

    private static boolean hasVineFace(BlockState state, Direction direction) {
        BooleanProperty property = VineBlock.PROPERTY_BY_DIRECTION.get(direction);
        // The null check covers directions that have no entry in the map.
        return property != null && state.getValue(property);
    }

    /** Les blocs de cette nature que le joueur a en main gauche et dans la barre rapide. */
    public static int available(Player player, BlockItem item) {
        // A creative player counts as having unlimited blocks.
        if (player.getAbilities().instabuild) return Integer.MAX_VALUE; // mode créatif
        int count = 0;
        ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
        if (!off.isEmpty() && off.getItem() == item) count += off.getCount();
        Inventory inv = player.getInventory();
        for (int i = 0; i < 9; i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && s.getItem() == item) count += s.getCount();
        }
        return count;
    }

    /**
     * Le demi que prend TOUTE la dalle. Sur une face latérale, le demi sur
     * lequel se tient le joueur, si c'est le support visé ; sinon le demi de la
     * dalle visée ; sinon le demi majoritaire des dalles autour du plan, TOP à
     * égalité ou sans aucune.
     */
    public static SlabType slabHalf(Level level, Player player, BlockPos clicked,
                                    Direction face, List<BlockPos> cells) {
        // A side click on the very block the player stands on keeps the player's footing half, so
        // the slabs stay level with where they stand.
        if (face.getAxis().isHorizontal()) {
            Footing footing = Footing.of(player);
            if (footing != null && footing.half() != null && footing.support().equals(clicked)) {
                return footing.half();
            }
        }
        SlabType clickedHalf = halfOf(level.getBlockState(clicked));
        if (clickedHalf != null) return clickedHalf;
        // On compte les dalles des deux demis autour du plan ; le majoritaire
        // fixe le camp (égalité → TOP).
        int tops = 0, bottoms = 0;
        for (BlockPos cell : cells) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos neighbour = cell.relative(side);
                if (cells.contains(neighbour)) continue; // le plan compte ce qui l'entoure
                SlabType half = halfOf(level.getBlockState(neighbour));
                if (half == SlabType.TOP) tops++;
                else if (half == SlabType.BOTTOM) bottoms++;
            }
        }
        return bottoms > tops ? SlabType.BOTTOM : SlabType.TOP;
    }

    /**
     * Le blockstate que la pose donnerait en cette case, sans entamer la
     * pile. Null si rien ne peut y tenir.
     */
    public static BlockState placementState(Level level, Player player, BlockItem item,
                                            BlockHitResult aimed, BlockPos cell,
                                            Direction face, SlabType slabHalf) {
        // This mirrors the skip in build, so a preview never shows a slab where build would refuse
        // one.
        if (slabHalf != null && halfOf(level.getBlockState(cell)) != null) return null;

        ItemStack giver = sourceStack(player, item);
        if (giver.isEmpty()) giver = new ItemStack(item); // créatif : rien à toucher
        BlockPlaceContext place = BlockPlaceContext.at(
                new BlockPlaceContext(player, InteractionHand.OFF_HAND, giver, aimed), cell, face);
        // The same shift check as in build: a context moved off the cell means nothing fits there.
        if (!place.getClickedPos().equals(cell) || !place.canPlace()) return null;

        BlockState state = item.getBlock().getStateForPlacement(place);
        if (state == null || !state.canSurvive(level, cell)
                || !level.isUnobstructed(state, cell, CollisionContext.placementContext(player))) {
            return null;
        }
        // La dalle prend le demi du plan.
        if (slabHalf != null && halfOf(state) != null) {
            BlockState flipped = state.setValue(SlabBlock.TYPE, slabHalf);
            // The flip is kept only if the other half is unobstructed. Otherwise the state the
            // block chose for itself stands.
            if (level.isUnobstructed(flipped, cell, CollisionContext.placementContext(player))) state = flipped;
        }
        return state;
    }

    /**
     * Où la plaque se pose : la case devant la face visée, sauf pour un sol de
     * dalles quand on vise le dessus d'une dalle basse ou le dessous d'une
     * dalle haute — le plan reste alors au niveau de la dalle visée.
     */
    public static BlockPos base(Level level, BlockItem item, BlockPos clicked, Direction face, boolean vertical) {
        // Wall mode and non-slab items always use the cell in front of the face.
        if (!vertical && item != null && item.getBlock() instanceof SlabBlock) {
            SlabType half = halfOf(level.getBlockState(clicked));
            // Le haut d'une basse, le fond d'une haute.
            if ((half == SlabType.BOTTOM && face == Direction.UP)
                    || (half == SlabType.TOP && face == Direction.DOWN)) {
                // The clicked slab's own cell then joins the plan. Build skips it because it
                // already holds a half, and fills the cells beside it at the same level.
                return clicked;
            }
        }
        return clicked.relative(face);
    }

    /** Le demi d'une dalle, ou null pour un autre bloc ou une dalle double. */
    private static SlabType halfOf(BlockState state) {
        if (state.getBlock() instanceof SlabBlock) {
            SlabType type = state.getValue(SlabBlock.TYPE);
            return type == SlabType.DOUBLE ? null : type;
        }
        return null;
    }

    /** Tourne la dalle qu'on a placée vers le demi voulu. */
    private static void setSlabHalf(ServerLevel level, ServerPlayer player, BlockPos pos, SlabType wanted) {
        BlockState placed = level.getBlockState(pos);
        SlabType current = halfOf(placed);
        // Double slabs and other blocks are left untouched.
        if (current == null || current == wanted) return;
        BlockState flipped = placed.setValue(SlabBlock.TYPE, wanted);
        // The flip is applied only where the other half is unobstructed.
        if (level.isUnobstructed(flipped, pos, CollisionContext.placementContext(player))) {
            level.setBlock(pos, flipped, Block.UPDATE_ALL);
        }
    }

    // --- la géométrie pure ---

    /**
     * Les cases du plan.
     *
     * Un sol s'étend en X/Z, un mur en Y et sur l'axe horizontal perpendiculaire
     * à la face visée (ou au regard du joueur pour une face haute ou basse). Sur
     * l'axe de la face, le plan s'empile dans le sens de la face ; sur les autres,
     * le 3×3 se centre sur la case visée et le 2×2 prend la moitié la plus proche
     * du clic.
     */
    public static List<BlockPos> targets(BlockPos base, Direction face, Vec3 hit, BlockPos clickedPos,
                                         int size, boolean vertical, Direction facing) {
        Direction.Axis uAxis;
        Direction.Axis vAxis;
        if (vertical) {
            uAxis = Direction.Axis.Y;
            // On a side face the wall lies parallel to that face. On a top or bottom face it lies
            // across the direction the player faces.
            Direction.Axis faceAxis = face.getAxis() == Direction.Axis.Y ? facing.getAxis() : face.getAxis();
            vAxis = faceAxis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        } else {
            uAxis = Direction.Axis.X;
            vAxis = Direction.Axis.Z;
        }
        int[] uOffsets = offsets(size, face, uAxis, hit, clickedPos);
        int[] vOffsets = offsets(size, face, vAxis, hit, clickedPos);

        List<BlockPos> cells = new ArrayList<>(size * size);
        for (int u : uOffsets) {
            for (int w : vOffsets) {
                cells.add(offset(offset(base, uAxis, u), vAxis, w));
            }
        }
        return cells;
    }

    private static int[] offsets(int size, Direction face, Direction.Axis axis, Vec3 hit, BlockPos clickedPos) {
        if (axis == face.getAxis()) {
            int direction = face.getAxisDirection().getStep(); // empilage dans le sens de la face
            int[] offsets = new int[size];
            // Example: face WEST with size 3 gives 0, -1, -2, stacking away from the clicked
            // block.
            for (int i = 0; i < size; i++) offsets[i] = i * direction;
            return offsets;
        }
        // A 3×3 always centres on the base, whatever the hit point.
        if (size >= 3) return new int[]{-1, 0, 1};
        // Example: a hit at x 10.7 on block x 10 gives 0.7, so the 2×2 takes offsets 0 and 1,
        // toward the clicked half.
        return fraction(hit, clickedPos, axis) >= 0.5 ? new int[]{0, 1} : new int[]{-1, 0};
    }

    private static double fraction(Vec3 hit, BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> hit.x - pos.getX();
            case Y -> hit.y - pos.getY();
            case Z -> hit.z - pos.getZ();
        };
    }

    private static BlockPos offset(BlockPos pos, Direction.Axis axis, int amount) {
        return switch (axis) {
            case X -> pos.offset(amount, 0, 0);
            case Y -> pos.offset(0, amount, 0);
            case Z -> pos.offset(0, 0, amount);
        };
    }
}
