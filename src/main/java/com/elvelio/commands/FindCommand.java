package com.elvelio.commands;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Cherche un item autour du joueur : conteneurs, blocs posés, items au sol,
 * cadres, entités à inventaire et autres joueurs, puis liste les endroits les
 * plus proches.
 *
 * Portée : les chunks chargés seulement.
 */
final class FindCommand {
    static final int DEFAULT_RADIUS = 128;
    static final int MAX_RADIUS = 512;

    /** On montre les endroits les plus proches ; l'en-tête donne le total. */
    private static final int SHOWN = 5;

    /** Profondeur max des conteneurs imbriqués — garde contre une récursion sans fin. */
    private static final int MAX_DEPTH = 8;

    private FindCommand() {
    }

    /** Réservé à un seul joueur, désigné par son nom. */
    static boolean allowed(CommandSourceStack src) {
        ServerPlayer p = src.getPlayer();
        return p != null && p.getName().getString().equals("ExampleAdmin");
    }

    private record Hit(Vec3 pos, String where, long count) {
    }

    static int run(CommandSourceStack src, Item item, int radius) {
        ServerPlayer p = src.getPlayer();
        if (p == null) return 0;
        ServerLevel level = p.level();
        Vec3 eye = p.position();
        // Squared radius, compared with squared distances so no square root is taken per
        // candidate. This check turns the square covered by the chunk and entity scans into a
        // sphere.
        double maxSqr = (double) radius * radius;
        List<Hit> hits = new ArrayList<>();

        // Si l'item est un bloc, on cherche aussi ses exemplaires posés.
        Block block = item instanceof BlockItem bi ? bi.getBlock() : null;

        // 1. Les conteneurs, chunk par chunk. On ne prend QUE les chunks déjà en
        //    mémoire (getChunkNow) : la commande ne charge rien.
        int cx0 = ((int) Math.floor(eye.x) - radius) >> 4;
        int cx1 = ((int) Math.floor(eye.x) + radius) >> 4;
        int cz0 = ((int) Math.floor(eye.z) - radius) >> 4;
        int cz1 = ((int) Math.floor(eye.z) + radius) >> 4;
        // The chunk range covers the square around the player. The >> 4 floors negative values
        // too: x = 10 with radius 128 gives chunks -8 to 8, which is 17 per axis.
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (be instanceof Container c) {
                        long n = countIn(c, item);
                        Vec3 at = Vec3.atCenterOf(be.getBlockPos());
                        if (n > 0 && at.distanceToSqr(eye) <= maxSqr) {
                            hits.add(new Hit(at, be.getBlockState().getBlock().getName().getString(), n));
                        }
                    }
                }
                // Placed blocks are scanned only when the item is a block item.
                if (block != null) {
                    scanBlocks(level, chunk, block, eye, maxSqr, hits);
                }
            }
        }

        // 2. Items au sol, cadres, entités à inventaire. Les joueurs sont traités à part.
        AABB box = new AABB(eye.x - radius, level.getMinY(), eye.z - radius,
                eye.x + radius, level.getMaxY() + 1, eye.z + radius);
        // The box spans the full build height. Players are filtered out here because step 3 lists
        // them whatever the radius.
        for (Entity e : level.getEntities((Entity) null, box, e -> !(e instanceof ServerPlayer))) {
            long n = 0;
            String where;
            if (e instanceof ItemEntity it) {
                // Depth 0 is the stack itself. Each level of nested contents adds one.
                n = countStack(it.getItem(), item, 0);
                where = "par terre";
            } else if (e instanceof ItemFrame f) {
                n = countStack(f.getItem(), item, 0);
                where = "dans un cadre";
            } else if (e instanceof Container c) {
                n = countIn(c, item);
                where = e.getName().getString();
            } else {
                continue;
            }
            if (n > 0 && e.position().distanceToSqr(eye) <= maxSqr) {
                hits.add(new Hit(e.position(), where, n));
            }
        }

        // 3. Les autres joueurs du niveau, sans limite de rayon.
        for (ServerPlayer other : level.players()) {
            if (other == p) continue;
            long n = countIn(other.getInventory(), item);
            if (n > 0) hits.add(new Hit(other.position(), "sur " + other.getName().getString(), n));
        }

        String name = new ItemStack(item).getHoverName().getString();
        if (hits.isEmpty()) {
            src.sendSuccess(() -> Component.literal("Aucun « " + name + " » à moins de " + radius
                    + " blocs (chunks chargés seulement).").withStyle(ChatFormatting.GRAY), false);
            return 0;
        }

        // Nearest first, so the SHOWN lines are the closest places. The header still gives the
        // full total.
        hits.sort(Comparator.comparingDouble(h -> h.pos().distanceToSqr(eye)));
        src.sendSuccess(() -> Component.literal("── " + name + " : "
                + hits.size() + " endroit" + (hits.size() > 1 ? "s" : "") + " ──")
                .withStyle(ChatFormatting.GOLD), false);
        for (Hit h : hits.subList(0, Math.min(SHOWN, hits.size()))) {
            src.sendSuccess(() -> line(h, eye), false);
        }
        // Returns the total number of places, not the number of lines shown.
        return hits.size();
    }

    /**
     * Les blocs posés du chunk : palette de section d'abord, on ne descend dans
     * les 4096 cases que si la section peut contenir le bloc.
     */
    private static void scanBlocks(ServerLevel level, LevelChunk chunk, Block block, Vec3 eye, double maxSqr,
                                   List<Hit> hits) {
        LevelChunkSection[] sections = chunk.getSections();
        int baseX = chunk.getPos().getMinBlockX();
        int baseZ = chunk.getPos().getMinBlockZ();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            if (section.hasOnlyAir() || !section.maybeHas(s -> s.is(block))) continue;
            // Converts the section index to a section Y, then << 4 turns it into the section's
            // lowest block Y.
            int baseY = level.getSectionYFromSectionIndex(i) << 4;
            // Une seule ligne par section : elle pointe le bloc le plus proche,
            // les autres sont seulement comptés.
            Vec3 best = null;
            double bestSqr = Double.MAX_VALUE;
            long count = 0;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        if (section.getBlockState(x, y, z).is(block)) {
                            count++;
                            Vec3 at = Vec3.atCenterOf(new BlockPos(baseX + x, baseY + y, baseZ + z));
                            double d = at.distanceToSqr(eye);
                            if (d < bestSqr) {
                                bestSqr = d;
                                best = at;
                            }
                        }
                    }
                }
            }
            // Only the nearest matching block must be within the radius. The count includes every
            // match in the section.
            if (best != null && bestSqr <= maxSqr) {
                String where = count > 1 ? "bloc posé (" + count + " dans le coin)" : "bloc posé";
                // line() hides the quantity because the text starts with "bloc posé", so the
                // labels here and the check in line() must keep that same prefix.
                hits.add(new Hit(best, where, 1));
            }
        }
    }

    /** Tout le contenu du conteneur, conteneurs et bundles imbriqués inclus. */
    static long countIn(Container c, Item item) {
        long n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) n += countStack(c.getItem(i), item, 0);
        return n;
    }

    /**
     * Counts the item in the stack itself and, recursively, in its container or bundle contents.
     * Example: a stack of 3 boxes each holding 64 of the item gives 0 + 64 × 3 = 192.
     */
    private static long countStack(ItemStack stack, Item item, int depth) {
        // Depths 0 to MAX_DEPTH are counted, and anything deeper adds 0.
        if (stack.isEmpty() || depth > MAX_DEPTH) return 0;
        long n = stack.is(item) ? stack.getCount() : 0;
        long inner = 0;
        ItemContainerContents box = stack.get(DataComponents.CONTAINER);
        if (box != null) {
            for (ItemStack s : box.nonEmptyItemCopyStream().toList()) inner += countStack(s, item, depth + 1);
        }
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            for (ItemStack s : bundle.itemCopies().toList()) inner += countStack(s, item, depth + 1);
        }
        // Le contenu compte une fois par exemplaire de la pile.
        return n + inner * stack.getCount();
    }

    /**
     * Une ligne du résultat : coordonnées, endroit, quantité et distance. Les
     * coordonnées sont cliquables : elles préremplissent un /tp dans le chat.
     */
    private static Component line(Hit h, Vec3 eye) {
        // containing() floors each coordinate, so the clickable text and the /tp target are whole
        // block coordinates.
        BlockPos at = BlockPos.containing(h.pos());
        String coords = at.getX() + " " + at.getY() + " " + at.getZ();
        long dist = Math.round(Math.sqrt(h.pos().distanceToSqr(eye)));
        // SuggestCommand only fills the chat input, and the player still has to send the /tp.
        MutableComponent line = Component.literal("• ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(coords).withStyle(s -> s.withColor(ChatFormatting.AQUA)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent.SuggestCommand("/tp @s " + coords))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Clique pour préparer le /tp")))))
                .append(Component.literal(" — " + h.where()).withStyle(ChatFormatting.WHITE));
        // Les blocs posés n'affichent pas de quantité.
        if (!h.where().startsWith("bloc posé")) {
            // %,d groups thousands with the default locale's separator.
            line.append(Component.literal(", " + String.format("%,d", h.count()) + "×")
                    .withStyle(ChatFormatting.YELLOW));
        }
        return line.append(Component.literal(" (" + dist + " blocs)").withStyle(ChatFormatting.GRAY));
    }
}
