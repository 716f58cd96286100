/*
 * Shows a scrollable list of the mod's additions and, once one is picked, a detail page with two
 * wrapped paragraphs and, when its recipe file can be read, a 3x3 crafting grid with its result.
 * The screen has two modes, chosen by `selected`. At -1 it shows the list; any other value is an
 * index into ENTRIES and shows that entry's detail page. show and onClose switch modes and call
 * rebuildWidgets so that init recreates the buttons for the new mode. In list mode, `scroll` is
 * the index of the first visible entry, and init, mouseScrolled and extractRenderState all derive
 * the row count from the window height so buttons and icons line up. Recipes are loaded lazily
 * from classpath JSON and cached per name, failures included.
 */
package com.elvelio.client.screen.menu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Présentation de chaque ajout du mod : ce qu'il fait et comment l'obtenir,
 * avec la recette dessinée en grille 3x3 quand il y en a une.
 */
public class AjoutsScreen extends Screen {

    /**
     * One list entry: icon is an item registry id, and recipe names a JSON file under
     * /data/elvelio/recipe/ (without .json). A null recipe means the detail page shows text
     * only.
     */
    private record Entry(String icon, String name, String what, String how, @Nullable String recipe) {
    }

    /**
     * The list shows entries in this order, and both `scroll` and `selected` index into it; an
     * entry with a null recipe gets a text-only detail page.
     */
    private static final List<Entry> ENTRIES = List.of(
            new Entry("elvelio:elevator", "Élévateur",
                    "Pose-en plusieurs les uns au-dessus des autres (10 blocs d'écart au plus). Saut : étage du dessus. Accroupi : étage du dessous. Maintenir la touche enchaîne les étages. Double appui sur saut : tout en haut ; double appui sur accroupi : tout en bas. Clic droit : donner un nom à l'étage (accroupi, le clic droit pose ton bloc normalement).",
                    "Fabrication (donne 2 élévateurs). Quartz ou quartz lisse.",
                    "elevator"),
            new Entry("elvelio:aimant", "Aimant",
                    "Clic droit pour l'allumer ou l'éteindre. Allumé, n'importe où dans ton inventaire, il attire les objets au sol dans un rayon de 8 blocs. Inventaire plein : les objets tournent autour de toi et rentrent dès qu'une place se libère. Il s'use d'1 point par objet ramassé (2048 en tout) ; usé, il n'attire plus — répare-le à l'enclume avec du fer.",
                    "Fabrication.", "aimant"),
            new Entry("elvelio:batisseur", "Bâtisseur",
                    "Clic droit : pose d'un coup le bloc que tu tiens en main gauche (sinon le premier bloc de ta barre) en 2×2 ou 3×3, au sol ou en mur. Accroupi + clic gauche dans le vide : changer de mode. Le contour montre ce qui va être posé.",
                    "Fabrication.", "batisseur"),
            new Entry("elvelio:planter_fer", "Planteurs (fer, or, diamant, netherite)",
                    "Clic droit sur la terre : laboure et plante toute une zone avec les graines de ton inventaire. Casser une plante mûre : récolte et replante toute la zone. Plus le métal est rare, plus la zone est grande. Marche avec le Ramassage Direct.",
                    "Planteur en fer par fabrication (ci-dessous). Pour monter d'un cran : l'ancien planteur au centre, 3 lingots du métal suivant en haut, un bâton de blaze en bas à gauche.",
                    "planter_fer"),
            new Entry("elvelio:tnt_2", "TNT 2×2 → Apocalypse",
                    "Six TNT de plus en plus puissantes : 2×2, 5×5, 8×8, 10×10, 20×20 et l'Apocalypse. Seule une partie des blocs soufflés tombe par terre.",
                    "Chaque palier : la TNT du palier d'avant au centre, entourée de 4 sables et 4 poudres à canon (la première part d'une TNT normale). Apocalypse : 5 TNT 20×20 et 4 sables.",
                    "tnt_2"),
            new Entry("elvelio:detonateur", "Détonateur",
                    "Clic droit sur des TNT pour les ajouter à la liste (entourées de rouge). Éloigne-toi, puis accroupi + clic droit n'importe où : elles sautent toutes en même temps.",
                    "Fabrication.", "detonateur"),
            new Entry("elvelio:collecteur", "Collecteur des âmes",
                    "Casse un spawner à monstres avec : il te donne l'Âme de ce monstre, à mettre dans un Spawner Vide.",
                    "Fabrication.", "collecteur"),
            new Entry("elvelio:soul_spawner", "Spawner Vide",
                    "Clic droit avec une Âme pour la mettre dedans (un seul type de monstre par spawner). Plus il a d'âmes, plus il fait apparaître de monstres vite. Le casser te rend les âmes.",
                    "Fabrication.", "soul_spawner"),
            new Entry("elvelio:duplicator", "Duplicateur",
                    "Pose des objets dans la case carburant et appuie sur « Convertir » : ils deviennent des points (40 % de leur valeur). Mets ensuite l'objet à copier en entrée : il est dupliqué contre des points (le contenu d'une shulker compte aussi). La durée s'affiche avant de lancer.",
                    "Fabrication (coûteuse : blocs de diamant, netherite, étoile du Nether).", "duplicator"),
            new Entry("elvelio:sorter", "Trieur",
                    "Range automatiquement : les objets qui entrent dans le trieur sont envoyés dans le coffre qui leur est attribué. Dans son interface, pose les objets, appuie sur « Assigner », puis clic droit sur le coffre de destination. « Le reste » choisit le coffre qui reçoit tout ce qui n'est pas assigné. Les shulkers et sacs sont vidés, puis rangés vides. Le bouton « Liste » affiche chaque coffre et ses objets (Maj + clic gauche sur ✕ pour retirer, avec confirmation) ; clic sur une ligne : son coffre s'entoure de blanc 20 s, ou jusqu'à ce que tu l'ouvres. Papier + clic droit sur un trieur : copie ses assignations ; puis clic droit sur un autre trieur pour les coller.",
                    "Fabrication.", "sorter"),
            new Entry("minecraft:enchanted_book", "Enchantement Minage 3×3",
                    "Sur une pioche ou une pelle : casse un carré de 3×3 d'un coup. Clic droit : passer de 3×3 à 1×1. Ctrl + clic droit : verrouiller le mode. Chaque outil garde son propre mode. Casser 9 blocs prend le temps des 9. Les coffres, entonnoirs, fours, spawners… autour ne sont jamais cassés.",
                    "Livre vendu par les bibliothécaires de niveau Maître (8 à 24 émeraudes), à poser sur l'outil à l'enclume.", null),
            new Entry("minecraft:enchanted_book", "Enchantement Ramassage Direct",
                    "Sur un outil (pioche, pelle, hache, houe, planteur, collecteur) : ce que tu casses va directement dans ton inventaire au lieu de tomber par terre.",
                    "Livre vendu par les bibliothécaires de niveau Maître, à poser sur l'outil à l'enclume.", null),
            new Entry("minecraft:anvil", "Enclume améliorée",
                    "Équipement à gauche + livre à droite : pose les enchantements, même ceux que le jeu refuse d'habitude ensemble (Tranchant + Châtiment…). Deux objets identiques : réparation complète et enchantements cumulés. Efficacité jusqu'au niveau VII (V + V = VI, VI + VI = VII). Plastron en netherite + élytres = Plastron Ailé, qui plane. L'enclume ne s'abîme plus.",
                    "Une enclume normale.", null),
            new Entry("minecraft:shulker_box", "Boîtes de shulker",
                    "Clic droit sur une boîte dans l'inventaire pour l'ouvrir, même depuis un coffre. Dans la boîte : R trie, V jette tout, Maj + V réapprovisionne, C sur une case = la boîte aspire ce type d'objet quand tu le ramasses. Un entonnoir remplit les boîtes d'un coffre plein.",
                    "Boîtes normales, rien à fabriquer.", null),
            new Entry("minecraft:ender_chest", "Coffre de l'Ender partagé",
                    "En plus de tes cases perso, une partie partagée avec tous les joueurs pour s'échanger des objets. /enderchest l'ouvre de n'importe où.",
                    "Un coffre de l'Ender normal.", null),
            new Entry("minecraft:player_head", "Tombes",
                    "À ta mort, rien ne tombe : tout est gardé dans une tête posée à l'endroit de ta mort. Clic droit ou casse-la : chaque objet revient dans sa case. Menu J → « Mes tombes » donne les coordonnées. Attention : 30 min après qu'un joueur est arrivé près de la tombe (même chunk), elle disparaît avec tout son contenu.",
                    "Automatique.", null),
            new Entry("minecraft:grass_block", "Confort façon Bedrock",
                    "Poser sous ses pieds en visant le bord. Maintenir clic droit en bougeant : pose en ligne. Deux coffres côte à côte se collent tout seuls. Maintenir X : zoom. Un seul joueur au lit suffit pour passer la nuit. Poudre d'os sur canne à sucre, cactus et fleurs. Réappuyer sur saut referme les élytres. Un objet ramassé va d'abord en main gauche si elle tient déjà le même.",
                    "Automatique.", null),
            new Entry("minecraft:compass", "Menu J et touches",
                    "J : ce menu (homes, warps, rejoindre un joueur, échanges, favoris, AFK…). H : accepter une demande de téléportation ou d'échange. Favori 1 à 4 : touches à choisir dans Options → Commandes. Le « ? » en haut de chaque page du menu donne les commandes équivalentes.",
                    "Automatique.", null));

    /**
     * Vertical step between list rows; buttons are 20 high, so this leaves a 4 px gap, and icons
     * are drawn 2 px below each row's top.
     */
    private static final int ROW_H = 24;
    /**
     * Width of each list button; buttons are centred, starting at width / 2 - LIST_W / 2.
     */
    private static final int LIST_W = 240;
    /**
     * Y of the first list row, below the title at 16 and the subtitle at 27.
     */
    private static final int TOP = 40;

    /**
     * Screen restored when Back is pressed in list mode.
     */
    private final Screen parent;
    /**
     * -1 means list mode; otherwise the index into ENTRIES of the open detail page. init reads it
     * after every rebuild, so it decides which buttons exist.
     */
    private int selected = -1;
    // Défilement de la liste quand tous les ajouts ne tiennent pas dans la fenêtre.
    private int scroll = 0;

    /**
     * The title given here is drawn centred only in list mode.
     */
    public AjoutsScreen(Screen parent) {
        super(Component.literal("Ajouts du mod"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Only list mode gets entry buttons; the detail page keeps just the Back button added
        // below.
        if (selected < 0) {
            int rows = visibleRows();
            // Clamps scroll because init reruns after a resize and the row count may have grown.
            // Example: 18 entries and height 300 give 8 rows, so scroll is limited to 0..10; if
            // every entry fits, 18 - rows is negative and the outer max pins it to 0.
            scroll = Math.max(0, Math.min(scroll, ENTRIES.size() - rows));
            int x = width / 2 - LIST_W / 2;
            // The second bound stops at the last entry when the window has more rows than entries.
            for (int i = 0; i < rows && scroll + i < ENTRIES.size(); i++) {
                // A fresh local per iteration lets each button's lambda capture its own entry
                // index.
                int index = scroll + i;
                addRenderableWidget(Button.builder(Component.literal(ENTRIES.get(index).name()),
                                b -> show(index))
                        .bounds(x, TOP + i * ROW_H, LIST_W, 20).build());
            }
        }
        // Added in both modes; it goes through onClose, so from a detail page it returns to the
        // list rather than leaving the screen.
        addRenderableWidget(Button.builder(Component.literal("< Retour"), b -> onClose())
                .bounds(width / 2 - 50, height - 28, 100, 20).build());
    }

    /**
     * Switches to the detail page; rebuildWidgets clears the list buttons and reruns init, which
     * now adds only Back.
     */
    private void show(int index) {
        selected = index;
        rebuildWidgets();
    }

    @Override
    public void onClose() {
        // Leaving a detail page keeps `scroll`, so the list reappears at the same position.
        if (selected >= 0) {
            selected = -1;
            rebuildWidgets();
        } else {
            minecraft.setScreenAndShow(parent);
        }
    }

    /**
     * Reserves TOP above the list and 50 px below it for the scroll hint at height - 40 and Back
     * at height - 28. Example: height 300 gives (300 - 40 - 50) / 24 = 8 rows; the minimum of 1
     * keeps a row in very small windows.
     */
    private int visibleRows() {
        return Math.max(1, (height - TOP - 50) / ROW_H);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double hAmount, double vAmount) {
        // Largest scroll that still fills every visible row; zero or negative when all entries
        // fit, and then the wheel event goes to super.
        int max = ENTRIES.size() - visibleRows();
        if (selected < 0 && max > 0) {
            // signum moves exactly one row per wheel event whatever its size; a positive vAmount
            // (wheel up) lowers scroll, and the result is clamped to 0..max.
            int wanted = Math.max(0, Math.min(max, scroll - (int) Math.signum(vAmount)));
            // Widgets are rebuilt only when the position really changed, which recreates the
            // buttons for the new window of entries.
            if (wanted != scroll) {
                scroll = wanted;
                rebuildWidgets();
            }
            // The event is consumed even at either end so it does not reach super.
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, hAmount, vAmount);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float tickDelta) {
        // super draws the widgets first, so the icons and texts below are drawn over the buttons.
        super.extractRenderState(g, mouseX, mouseY, tickDelta);
        if (selected < 0) {
            g.centeredText(font, title, width / 2, 16, 0xFFFFFFFF);
            g.centeredText(font, Component.literal("Clique sur un ajout pour savoir ce qu'il fait et comment l'avoir"),
                    width / 2, 27, 0xFFA0A0A0);
            // Icônes des boutons de la liste.
            int x = width / 2 - LIST_W / 2;
            // Uses the same row count and row formula as init, so each icon lands 3 px inside its
            // button's left edge.
            int rows = visibleRows();
            for (int i = 0; i < rows && scroll + i < ENTRIES.size(); i++) {
                g.item(icon(ENTRIES.get(scroll + i).icon()), x + 3, TOP + i * ROW_H + 2);
            }
            // The hint appears only when some entries lie outside the visible rows.
            if (ENTRIES.size() > rows) {
                g.centeredText(font, Component.literal("Molette pour voir la suite"),
                        width / 2, height - 40, 0xFFA0A0A0);
            }
            return;
        }
        // Detail mode; `selected` was set by show from a valid list index.
        extractDetail(g, ENTRIES.get(selected), mouseX, mouseY);
    }

    /**
     * Lays the page out top-down: `y` advances past each drawn block, and paragraph returns the
     * next free y, so the sections stack without overlapping.
     */
    private void extractDetail(GuiGraphicsExtractor g, Entry entry, int mouseX, int mouseY) {
        // Width is at most 340 but keeps a 20 px margin on each side in narrow windows.
        int w = Math.min(340, width - 40);
        int left = width / 2 - w / 2;
        int y = 14;

        g.item(icon(entry.icon()), left, y);
        g.text(font, Component.literal(entry.name()).withStyle(ChatFormatting.GOLD), left + 22, y + 4, 0xFFFFFFFF);
        y += 24;

        y = paragraph(g, Component.literal("Ce que ça fait").withStyle(ChatFormatting.YELLOW),
                entry.what(), left, y, w);
        y += 6;
        y = paragraph(g, Component.literal("Comment l'obtenir").withStyle(ChatFormatting.YELLOW),
                entry.how(), left, y, w);

        // A recipe is loaded only when the entry names one; recipe returns null for a missing or
        // unreadable file, and then no grid is drawn.
        Recipe recipe = entry.recipe() == null ? null : recipe(entry.recipe());
        if (recipe != null) {
            // The grid (54 px), arrow and result slot together span 102 px, so starting at width /
            // 2 - 51 centres the whole block; it sits 8 px below the last paragraph.
            extractRecipe(g, recipe, width / 2 - 9 * 6 + 3, y + 8, mouseX, mouseY);
        }
    }

    /**
     * Draws the title line (11 px), then the text wrapped to width w at 10 px per line, and
     * returns the y below it. Example: starting at y 38 with 3 wrapped lines, it returns 38 + 11 +
     * 30 = 79.
     */
    private int paragraph(GuiGraphicsExtractor g, Component title, String text, int x, int y, int w) {
        g.text(font, title, x, y, 0xFFFFFFFF);
        y += 11;
        for (FormattedCharSequence line : font.split(Component.literal(text), w)) {
            g.text(font, line, x, y, 0xFFE0E0E0);
            y += 10;
        }
        return y;
    }

    private void extractRecipe(GuiGraphicsExtractor g, Recipe recipe, int x, int y, int mouseX, int mouseY) {
        ItemStack hovered = ItemStack.EMPTY;
        // Whole seconds since Util's millisecond clock; ingredient takes it modulo the number of
        // alternatives, so alternatives cycle once per second.
        int tick = (int) (Util.getMillis() / 1000); // alterne les ingrédients alternatifs
        // Always draws all nine slots; cells the pattern does not reach stay empty because
        // ingredient returns EMPTY.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int cx = x + col * 18;
                int cy = y + row * 18;
                // Each slot is a light 17 px square with a dark 16 px interior, and the item sits
                // at offset 1; cells are 18 px apart.
                g.fill(cx, cy, cx + 18 - 1, cy + 18 - 1, 0xFF8B8B8B);
                g.fill(cx + 1, cy + 1, cx + 18 - 1, cy + 18 - 1, 0xFF373737);
                ItemStack stack = ingredient(recipe, row, col, tick);
                if (!stack.isEmpty()) {
                    g.item(stack, cx + 1, cy + 1);
                    // The hit box covers the full 18 px cell, including the 1 px gap between
                    // slots.
                    if (mouseX >= cx && mouseX < cx + 18 && mouseY >= cy && mouseY < cy + 18) {
                        hovered = stack;
                    }
                }
            }
        }
        // Flèche et résultat.
        int ax = x + 3 * 18 + 6;
        // The arrow is centred on the middle row, 6 px after the grid.
        g.text(font, Component.literal("→"), ax + 4, y + 18 + 5, 0xFFFFFFFF);
        // The result slot lines up with the middle grid row, 24 px right of the arrow column.
        int rx = ax + 24;
        int ry = y + 18;
        g.fill(rx - 1, ry - 1, rx + 18, ry + 18, 0xFF8B8B8B);
        g.fill(rx, ry, rx + 18, ry + 18, 0xFF373737);
        g.item(recipe.result(), rx + 1, ry + 1);
        // Draws the stack decorations, so a count above 1 from the recipe's result shows on the
        // slot.
        g.itemDecorations(font, recipe.result(), rx + 1, ry + 1);
        if (mouseX >= rx && mouseX < rx + 18 && mouseY >= ry && mouseY < ry + 18) {
            hovered = recipe.result();
        }
        // Only one tooltip is set per frame, for whichever slot was last found under the cursor.
        if (!hovered.isEmpty()) {
            g.setTooltipForNextFrame(font, hovered, mouseX, mouseY);
        }
    }

    /**
     * Returns the stack for one grid cell, or EMPTY when the pattern has fewer rows or a shorter
     * row than the cell needs, or when the cell's character has no key. Example: 2 alternatives at
     * tick 7 give index 7 % 2 = 1.
     */
    private static ItemStack ingredient(Recipe recipe, int row, int col, int tick) {
        if (row >= recipe.pattern().size() || col >= recipe.pattern().get(row).length()) {
            return ItemStack.EMPTY;
        }
        List<ItemStack> options = recipe.key().get(recipe.pattern().get(row).charAt(col));
        if (options == null || options.isEmpty()) {
            return ItemStack.EMPTY;
        }
        return options.get(tick % options.size());
    }

    /**
     * Turns a registry id string into a one-item stack; an id that Identifier.tryParse rejects
     * gives a barrier item instead.
     */
    private static ItemStack icon(String id) {
        Identifier key = Identifier.tryParse(id);
        return key == null ? new ItemStack(Items.BARRIER)
                : new ItemStack(BuiltInRegistries.ITEM.getValue(key));
    }

    /**
     * pattern holds rows of key characters; key maps each character to one or more alternative
     * stacks, and result carries the output count.
     */
    private record Recipe(List<String> pattern, Map<Character, List<ItemStack>> key, ItemStack result) {
    }

    /**
     * Shared by every screen instance; null values are stored too, so a missing or broken recipe
     * file is read only once.
     */
    private static final Map<String, Recipe> RECIPES = new HashMap<>();

    @Nullable
    private static Recipe recipe(String name) {
        // containsKey rather than a null check from get, because a cached null means the recipe
        // was already tried and failed.
        if (RECIPES.containsKey(name)) {
            return RECIPES.get(name);
        }
        Recipe recipe = null;
        // try-with-resources closes the stream; getResourceAsStream returns null for an absent
        // file, and the recipe then stays null.
        try (InputStream in = AjoutsScreen.class.getResourceAsStream("/data/elvelio/recipe/" + name + ".json")) {
            if (in != null) {
                JsonObject root = JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                List<String> pattern = new ArrayList<>();
                // A missing "pattern", "key" or "result" field, or a value of the wrong type,
                // throws here and is caught below, which caches null.
                for (JsonElement line : root.getAsJsonArray("pattern")) {
                    pattern.add(line.getAsString());
                }
                Map<Character, List<ItemStack>> key = new HashMap<>();
                for (Map.Entry<String, JsonElement> k : root.getAsJsonObject("key").entrySet()) {
                    List<ItemStack> options = new ArrayList<>();
                    // A key maps either to a single id string or to an array of ids; an array
                    // becomes the alternatives that ingredient cycles through.
                    JsonArray ids = k.getValue().isJsonArray() ? k.getValue().getAsJsonArray() : null;
                    if (ids == null) {
                        options.add(icon(k.getValue().getAsString()));
                    } else {
                        for (JsonElement id : ids) {
                            options.add(icon(id.getAsString()));
                        }
                    }
                    // Only the first character of each key name is used.
                    key.put(k.getKey().charAt(0), options);
                }
                JsonObject result = root.getAsJsonObject("result");
                ItemStack out = icon(result.get("id").getAsString());
                // Without "count" the stack keeps the count of 1 that icon gives it.
                if (result.has("count")) {
                    out.setCount(result.get("count").getAsInt());
                }
                recipe = new Recipe(pattern, key, out);
            }
        } catch (Exception ignored) {
            // Recette illisible : la fiche s'affiche sans la grille.
            recipe = null;
        }
        // The outcome is cached whether it succeeded or not, so later frames skip the file read.
        RECIPES.put(name, recipe);
        return recipe;
    }
}
