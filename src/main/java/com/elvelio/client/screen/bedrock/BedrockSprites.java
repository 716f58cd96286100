/*
 * Holds the sprite identifiers and ARGB colours used to draw the Bedrock-style creative inventory:
 * sprites for textured parts, plain colours for parts drawn with fills. Every sprite goes through
 * `of`, which places it under the `elvelio` namespace in `bedrock/` and lower-cases it. Mixed-case
 * names such as `TabTopFront` therefore resolve to lower-case paths. `tab` and `categoryIcon`
 * build their identifiers per call rather than from constants.
 */
package com.elvelio.client.screen.bedrock;

import java.util.Locale;

import net.minecraft.resources.Identifier;

/** Textures et couleurs de l'inventaire créatif à la Bedrock. */
public final class BedrockSprites {

    /**
     * Constants and static helpers only; never instantiated.
     */
    private BedrockSprites() {
    }

    /* --- Écran --------------------------------------------------- */

    public static final Identifier PANEL = of("background_panel");
    /**
     * The panel behind the group list, as opposed to the main screen panel above.
     */
    public static final Identifier LIST_PANEL = of("recipe_back_panel");

    /* --- Rendu sans sprite --------------------------------------- */

    public static final int LIST_BACKGROUND = 0xFF5D5D5D;
    /**
     * The scroll track's body, dark shadow and white light edge are drawn as fills, as is the knob
     * with its own three shades below.
     */
    public static final int SCROLL_TRACK_BODY = 0xFF8B8B8B;
    public static final int SCROLL_TRACK_SHADOW = 0xFF373737;
    public static final int SCROLL_TRACK_LIGHT = 0xFFFFFFFF;
    public static final int SCROLL_KNOB_BODY = 0xFFC6C6C6;
    public static final int SCROLL_KNOB_LIGHT = 0xFFFFFFFF;
    public static final int SCROLL_KNOB_SHADOW = 0xFF383838;
    /**
     * Black at alpha 0x40, a translucent darkening rather than a solid line.
     */
    public static final int SCROLL_EDGE = 0x40000000;
    /* La bande verticale entre la liste et le panneau d'items. */
    public static final int LIST_GUTTER = 0xFFC6C6C6;

    /* Champ de recherche. */
    public static final int FIELD_BORDER = 0xFF000000;
    /**
     * Hovering switches the field border from black to white.
     */
    public static final int FIELD_BORDER_HOVER = 0xFFFFFFFF;
    public static final int FIELD_SHADOW = 0xFF464446;
    public static final int FIELD_FILL = 0xFF5E5E5E;
    public static final int FIELD_LIGHT = 0xFFB2B2B2;

    /* Pastille de réglages. */
    public static final int TOOLBAR_FILL = 0xFF484848;
    public static final int TOOLBAR_EDGE = 0xFF737373;
    public static final int TOOLBAR_SHADOW = 0xFF2E2D30;

    /* Filtres « débloqué ». */
    public static final int TOGGLE_FILL = 0xFFBEBEBE;
    public static final int TOGGLE_IDLE = 0xFF969696;

    /**
     * Toggles use a pure black border; tiles use a near-black one.
     */
    public static final int TOGGLE_BORDER = 0xFF000000;
    public static final int TILE_BORDER = 0xFF131313;
    public static final int TOGGLE_FACE_IDLE = 0xFFC6C6C6;
    public static final int TOGGLE_FACE_ACTIVE = 0xFF8B8B8B;
    public static final int TOGGLE_LIGHT = 0xFFF7F7F7;
    public static final int TOGGLE_LIGHT_ACTIVE = 0xFFDFDFDF;
    public static final int TOGGLE_SHADOW_ACTIVE = 0xFF5B5A5B;
    /**
     * Each idle corner colour has an `_ACTIVE` counterpart a few shades darker, used while the
     * toggle is on.
     */
    public static final int TOGGLE_CORNER_LIGHT = 0xFFFEFEFE;
    public static final int TOGGLE_CORNER_SHADOW = 0xFF595759;
    public static final int TOGGLE_CORNER_CROSS = 0xFFC0BFC0;
    public static final int TOGGLE_CORNER_LIGHT_ACTIVE = 0xFFE5E5E5;
    public static final int TOGGLE_CORNER_SHADOW_ACTIVE = 0xFF504E50;
    public static final int TOGGLE_CORNER_CROSS_ACTIVE = 0xFFADACAD;
    public static final int TOGGLE_SHADOW = 0xFF656465;
    /**
     * A bluish trio of face, light and shadow that replaces the grey ones while a toggle is
     * hovered.
     */
    public static final int TOGGLE_HOVER_FACE = 0xFF9EA9F3;
    public static final int TOGGLE_HOVER_LIGHT = 0xFFEFF1FF;
    public static final int TOGGLE_HOVER_SHADOW = 0xFF6C77B7;
    public static final int BUTTON_HOVER = 0xFFAEAEAE;
    public static final int CURSOR = 0xFF00E000;

    /**
     * Resolves to `bedrock/tabtopfront`, the same sprite as `tab(true, 0, false)`.
     */
    public static final Identifier TAB_SELECTED = of("TabTopFront");
    public static final Identifier TAB_IDLE = of("TabTopBack");

    /** Onglet de catégorie, selon son rang parmi ses voisins : aucun,
     *  {@code LeftMost}, {@code RightMost}, avec la variante de survol. */
    public static Identifier tab(boolean selected, int position, boolean hovered) {
        // Only the sign of `position` matters: −3 is treated like −1 (`LeftMost`), any positive
        // value gives `RightMost`, and 0 a middle tab with no suffix.
        String cap = position < 0 ? "LeftMost" : position > 0 ? "RightMost" : "";
        if (hovered) {
            // "Hover" goes after the edge suffix. Selected, position 1 and hovered gives
            // "TabTopFrontRightMostHover", i.e. `bedrock/tabtopfrontrightmosthover`.
            return of((selected ? "TabTopFront" : "TabTopBack") + cap + "Hover");
        }
        return of(selected ? "TabTopFront" + cap : "TabTopBack" + cap);
    }

    /* --- Cases --------------------------------------------------- */

    public static final Identifier SLOT = of("slot_inventory");
    /**
     * Each slot sprite has a red variant: `LIST_SLOT_RED` for list slots, and `SLOT_RED` below for
     * inventory slots.
     */
    public static final Identifier LIST_SLOT = of("slot_list");
    public static final Identifier LIST_SLOT_RED = of("slot_list_red");

    public static final Identifier SLOT_RED = of("slot_inventory_red");
    /**
     * The group cell sprite changes with the group's expanded or collapsed state.
     */
    public static final Identifier GROUP_CELL_COLLAPSED = of("recipe_book_group_collapsed");
    public static final Identifier GROUP_CELL_EXPANDED = of("recipe_book_group_expanded");
    public static final Identifier HIGHLIGHT = of("white_highlight_slot");

    /* --- Barre latérale ------------------------------------------ */

    public static final Identifier SCROLL_RAIL = of("ScrollGutterWithBG");
    /**
     * The handle is drawn over the rail, which carries its own background.
     */
    public static final Identifier SCROLL_HANDLE = of("ScrollHandle");

    public static final Identifier HOTBAR_SELECTED = of("selected_hotbar_slot");

    /* --- Aperçu du joueur ---------------------------------------- */

    public static final Identifier PREVIEW_BORDER = of("player_preview_border");

    public static final Identifier ARROW = of("crafting_arrow");
    public static final Identifier ARROW_LARGE = of("arrow_large");

    /* --- Icônes de catégorie ------------------------------------- */

    /** Icône d'une catégorie, celle des items pour tout nom inconnu. */
    public static Identifier categoryIcon(String name) {
        // Matching is exact and case-sensitive. "items", "Nature" or any other string falls to the
        // item icon, and a null name throws as any string switch does.
        return switch (name) {
            case "construction" -> of("icon_recipe_construction");
            case "equipment" -> of("icon_recipe_equipment");
            case "nature" -> of("icon_recipe_nature");
            default -> of("icon_recipe_item");
        };
    }

    /* --- Bouton de vue et panneau des groupes -------------------- */

    public static final Identifier VIEW_WIDE = of("creative_icon");
    /**
     * Icons for the wide and list view modes; the inventory icon follows.
     */
    public static final Identifier VIEW_LIST = of("recipe_book_icon");

    public static final Identifier VIEW_INVENTORY = of("inventory_icon");
    /**
     * Minus and plus icons for collapsing and expanding a group.
     */
    public static final Identifier GROUP_MINUS = of("recipe_book_collapse_icon");
    public static final Identifier GROUP_PLUS = of("recipe_book_expand_icon");

    /* --- Filtres « débloqué » ------------------------------------- */

    public static final Identifier FILTER_OFF = of("craft_toggle_off");
    /**
     * Four filter sprites, one for each combination of on/off and hovered.
     */
    public static final Identifier FILTER_ON = of("craft_toggle_on");
    public static final Identifier FILTER_OFF_HOVER = of("craft_toggle_off_hover");
    public static final Identifier FILTER_ON_HOVER = of("craft_toggle_on_hover");

    /* --- Champ de recherche -------------------------------------- */

    public static final Identifier SEARCH_TAB = of("magnifying_glass_tab");

    /**
     * `SEARCH_TAB` frames the tab holding the magnifier, while `SEARCH` is the magnifier icon
     * itself.
     */
    public static final Identifier SEARCH = of("magnifying_glass");

    /* --- Pastille de réglages ------------------------------------ */

    public static final Identifier CLOSE = of("close_X_button");
    public static final Identifier CLOSE_HOVER = of("close_X_button_hover");

    /**
     * The close and help buttons each have a separate hover sprite.
     */
    public static final Identifier HELP = of("help_button_light");
    public static final Identifier HELP_HOVER = of("help_button_light_hover");

    /** Sprite du mod sous {@code bedrock/}, nom passé en minuscules. */
    private static Identifier of(String name) {
        // `Locale.ROOT` keeps the lower-casing independent of the user's locale, since resource
        // paths only accept lower-case characters.
        return Identifier.fromNamespaceAndPath("elvelio", "bedrock/" + name.toLowerCase(Locale.ROOT));
    }
}
