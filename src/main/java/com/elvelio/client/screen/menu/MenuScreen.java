/*
 * Builds a paged client menu whose content all comes from one MenuNet.Data snapshot passed in at
 * construction. The current Page value decides which init routine lays out the widgets, and which
 * extra text, heads and hints extractRenderState draws on top. Moving between pages goes through
 * open, which resets scroll and error and then rebuilds, so init runs again for the new page; the
 * mouse wheel rebuilds the same way. Leaf buttons call act, which sends a MenuNet.Action (command
 * string plus argument) and closes the screen, while the favorite picker uses send alone so the
 * menu stays open.
 */
package com.elvelio.client.screen.menu;

import com.elvelio.afk.AfkManager;
import com.elvelio.commands.ModCommands;
import com.elvelio.menu.MenuFavorites;
import com.elvelio.menu.MenuNet;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * The main menu, as paged navigation : a top-level page of categories, and clicking one opens
 * that category on its own page (with a « Retour »).
 *
 * Every clickable entry sends a {@link MenuNet.Action} to the server.
 */
public class MenuScreen extends Screen {

    /**
     * Root tiles are BTN wide with GAP between the two columns, so the grid spans 2*154+4 = 312
     * pixels centred on the screen; the favorite row is sized to the same span.
     */
    private static final int BTN = 154;
    private static final int GAP = 4;
    /**
     * Vertical step of list pages: 20-pixel-high buttons plus a 4-pixel gap, also used to place
     * text lines so they line up with button rows.
     */
    private static final int ROW = 24;
    private static final int LIST_W = 210;
    /**
     * Top y of every list, head grid and page hint; the page title sits above it at y 22.
     */
    private static final int LIST_TOP = 46;
    /**
     * ARGB colour with full alpha, used for the grey explanatory lines under titles and near the
     * footer.
     */
    private static final int HINT = 0xFFA0A0A0;

    /** Accepted home-name shape, checked before sending. */
    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9_.+-]{1,32}");

    /**
     * Never replaced, so every count, enable flag and list shows the state at the moment the menu
     * was opened.
     */
    private final MenuNet.Data data;

    /**
     * The switch expressions in helpText, title and listSize have no default branch, so a new
     * value must be handled in each of them before the code compiles.
     */
    private enum Page { ROOT, HOMES, NEW_HOME, DEL_HOME, WARPS, TPA, TPHERE, TRADE, GRAVES, NEAR, SEEN, AFK, FAV_PICK }

    /** Durées AFK proposées en boutons, en minutes. */
    private static final int[] AFK_CHOICES = { 5, 10, 15, 30, 60 };
    /**
     * Changed only through open, which also rebuilds the widgets for the new value.
     */
    private Page page = Page.ROOT;
    /**
     * Index of the first visible entry, or of the first visible head row on player pages; each
     * init clamps it to the current list size.
     */
    private int scroll;
    /**
     * Null until the new-home page has been built; each rebuild replaces it with a fresh box, and
     * createHome treats null as an empty name.
     */
    private EditBox nameBox;
    /**
     * Same lifecycle as nameBox, for the AFK page; confirmAfk treats null as empty input.
     */
    private EditBox afkBox;
    /**
     * Message drawn under the input on the NEW_HOME and AFK pages; open clears it, but a wheel
     * rebuild keeps it.
     */
    private String error;
    /** Le slot de favori qu'on est en train de régler (page FAV_PICK). */
    private int favSlot = 1;

    /** Une entrée du sélecteur de favori. [kind] est le message réseau qu'on enverra. */
    private record Choice(Component label, String kind, String arg) {}

    /**
     * Only stores the snapshot; widgets are created later, when the Screen base class calls init.
     */
    public MenuScreen(MenuNet.Data data) {
        super(Component.literal("Menu"));
        this.data = data;
    }

    /**
     * Runs when the screen is first shown and again on every rebuildWidgets, so it must lay out
     * the page purely from page, scroll and data.
     */
    @Override
    protected void init() {
        switch (page) {
            case ROOT -> initRoot();
            case HOMES -> initList(data.homes(), "home");
            case NEW_HOME -> initNewHome();
            case DEL_HOME -> initList(data.homes(), "delhome");
            case WARPS -> initList(data.warps(), "warp");
            case TPA -> initHeads("tpa");
            case TPHERE -> initHeads("tpahere");
            case TRADE -> initHeads("trade");
            case GRAVES, NEAR, SEEN -> initText();
            case AFK -> initAfk();
            case FAV_PICK -> initFavPick();
        }
        // Chaque page a la même touche « ? » : son survol montre les commandes de CETTE page.
        addHelpButton();
    }

    /** Bouton d'aide en haut à droite. Le clic ne fait rien : c'est le survol qui parle. */
    private void addHelpButton() {
        // Press action is empty: the button exists only to carry the tooltip, placed on the title
        // row at the right of centre.
        var help = Button.builder(
                Component.literal("?").withStyle(ChatFormatting.AQUA), b -> {})
                .bounds(width / 2 + 70, 15, 18, 18).build();
        // The tooltip text is taken from the page at build time, which works because every page
        // change rebuilds the widgets.
        help.setTooltip(Tooltip.create(Component.literal(helpText())));
        addRenderableWidget(help);
    }

    /** Le texte d'aide de la page courante, avec ses commandes. */
    private String helpText() {
        return switch (page) {
            case ROOT -> """
                    Menu : touche J ou /menu
                    Chaque page a son « ? » avec ses commandes.

                    /spawn : aller au spawn
                    /back : revenir où tu étais avant ta dernière téléportation (une fois toutes les 5 min)
                    /stats : tes statistiques
                    /top [blocs|kills|morts|temps] : classement
                    /enderchest : ouvrir ton coffre de l'Ender

                    Téléportations : 1 s d'attente, 5 s si tu viens de prendre des dégâts.""";
            case HOMES, NEW_HOME, DEL_HOME -> """
                    /sethome [nom] : crée un home là où tu es (sans nom : « home »)
                    /home [nom] : y aller (sans nom : « home »)
                    /delhome <nom> : le supprimer
                    /homes : la liste

                    5 homes maximum. Refaire /sethome avec un nom déjà pris déplace ce home.""";
            case WARPS -> """
                    /warp <nom> : aller à un warp
                    /warps : la liste

                    Les warps sont créés par l'admin (/setwarp, /delwarp), 10 maximum.""";
            case TPA -> """
                    /tpa <joueur> : demander à te téléporter chez lui

                    Il accepte avec la touche H, /tpaccept ou le menu, et refuse avec /tpdeny ou le menu.
                    Sans réponse, la demande expire au bout de 30 s.""";
            case TPHERE -> """
                    /tpahere <joueur> : lui demander de venir chez toi

                    Il accepte avec la touche H, /tpaccept ou le menu, et refuse avec /tpdeny ou le menu.
                    Sans réponse, la demande expire au bout de 30 s.""";
            case TRADE -> """
                    /trade <joueur> : proposer un échange d'objets

                    Il accepte avec la touche H, /tradeaccept ou le menu, et refuse avec /tradedeny.
                    Chacun pose jusqu'à 12 objets ; l'échange se fait quand les deux sont prêts.
                    Sans réponse, la demande expire au bout de 30 s.""";
            case GRAVES -> """
                    /dead : liste tes tombes et leurs coordonnées

                    À ta mort, tes objets restent dans une tombe. Retournes-y pour les récupérer : chacun revient dans sa case.""";
            case NEAR -> """
                    /near : les joueurs en ligne, avec leur distance et leur direction

                    Distance à l'horizontale ; la différence de hauteur est indiquée au-delà de 10 blocs.""";
            case SEEN -> "/seen <joueur> : quand il s'est connecté pour la dernière fois (date et heure)";
            case AFK -> """
                    /afk <minutes> : déconnexion automatique après ce délai (1 à 1440 min)
                    /afk off : annuler
                    /afk : voir le temps restant

                    Te déplacer ou sauter annule l'AFK ; tourner la caméra ne compte pas.
                    Le temps restant s'affiche chaque minute au-dessus de ta barre.""";
            case FAV_PICK -> """
                    Choisis ce que ce favori fait : un home, un warp, le spawn ou revenir en arrière.

                    Clic sur un favori en haut du menu = y aller.
                    Maj + clic = le changer ou le retirer.
                    Touche directe : Options → Commandes → Divers → « Favori 1 » à « Favori 4 ».""";
        };
    }

    /** Durée AFK à choisir : boutons prédéfinis ou nombre de minutes tapé. */
    private void initAfk() {
        // Five 40-pixel buttons with 4-pixel gaps give total = 5*40 + 4*4 = 216, so left starts at
        // width/2 - 108 and the row is centred.
        int bw = 40;
        int total = AFK_CHOICES.length * bw + (AFK_CHOICES.length - 1) * GAP;
        int left = width / 2 - total / 2;
        for (int m : AFK_CHOICES) {
            // Each preset sends its minutes straight away and closes the menu, without the range
            // check that typed values go through.
            addRenderableWidget(Button.builder(Component.literal(m + " min"),
                    b -> act("afk", Integer.toString(m))).bounds(left, 62, bw, 20).build());
            left += bw + GAP;
        }

        // Box spans width/2-66 to width/2-6 and the confirm button starts at width/2-2, leaving a
        // 4-pixel gap; four characters allow up to 9999, so the range is enforced in confirmAfk.
        afkBox = new EditBox(font, width / 2 - 66, 90, 60, 20, Component.literal("Minutes"));
        afkBox.setMaxLength(4);
        afkBox.setResponder(s -> { // chiffres seulement
            // Strips every non-digit; when setValue reports the cleaned text back to the
            // responder, nothing is left to strip and the callback stops.
            String digits = s.replaceAll("[^0-9]", "");
            if (!digits.equals(s)) {
                afkBox.setValue(digits);
            }
        });
        addRenderableWidget(afkBox);
        setInitialFocus(afkBox);
        addRenderableWidget(Button.builder(Component.literal("Confirmer"),
                b -> confirmAfk()).bounds(width / 2 - 2, 90, 68, 20).build());

        Button cancel = Button.builder(Component.literal("Annuler l'AFK"),
                b -> act("afk", "off")).bounds(width / 2 - 60, 118, 120, 20).build();
        // A non-negative afkMinutes means an automatic disconnect is scheduled, so cancelling is
        // only offered then; the root tile reads the value the same way.
        cancel.active = data.afkMinutes() >= 0;
        addRenderableWidget(cancel);
        addBottomRow();
    }

    private void initRoot() {
        // Left column starts BTN + GAP/2 left of centre (width/2 - 156) and the right column at
        // width/2 + 2.
        int left = width / 2 - BTN - GAP / 2;
        int right = width / 2 + GAP / 2;
        boolean hasRequest = !data.requestKind().isEmpty();
        // Centre verticalement la grille de tuiles, remontée d'une demi-rangée si une demande attend.
        int y = Math.max(LIST_TOP, height / 2 - 91 - 11 - (hasRequest ? 13 : 0));
        // An empty player list disables the three tiles that need another player.
        boolean alone = data.players().isEmpty();

        // Les favoris épinglés : clic = y aller, Maj + clic = les changer via le sélecteur.
        favoriteRow(left, y);
        // Tiles are 22 high, so ROW + 4 = 28 leaves a 6-pixel gap between tile rows.
        y += ROW + 4;
        // Rangée de confirmation : ne s'affiche que si une demande attend une réponse.
        if (hasRequest) {
            // One tooltip object is shared by both buttons, since both explain the same pending
            // request.
            Tooltip why = Tooltip.create(Component.literal(requestTip()));
            // Accept and deny send an empty argument; the pending request is not identified in the
            // message.
            tile(left, y, Component.literal("Accepter " + data.requestFrom()).withStyle(ChatFormatting.GREEN),
                    true, null, b -> act("reqaccept", "")).setTooltip(why);
            tile(right, y, Component.literal("Refuser").withStyle(ChatFormatting.RED),
                    true, null, b -> act("reqdeny", "")).setTooltip(why);
            y += ROW + 4;
        }
        // Stays enabled even with zero homes, because the homes page is where the create button
        // lives.
        tile(left, y, count("Mes homes", data.homes().size()), true, null, b -> open(Page.HOMES));
        // Disabled tiles get the grey label and the given tooltip explaining why; see tile.
        tile(right, y, count("Warps", data.warps().size()), !data.warps().isEmpty(),
                "Aucun warp n'a encore été créé", b -> open(Page.WARPS));
        y += ROW + 4;
        tile(left, y, Component.literal("Rejoindre un joueur"), !alone,
                "Personne d'autre en ligne", b -> open(Page.TPA));
        tile(right, y, Component.literal("Amener un joueur"), !alone,
                "Personne d'autre en ligne", b -> open(Page.TPHERE));
        y += ROW + 4;
        tile(left, y, Component.literal("Échanger des objets"), !alone,
                "Personne d'autre en ligne", b -> open(Page.TRADE));
        // Acts directly instead of opening a page, so the click sends spawn and closes the menu.
        tile(right, y, Component.literal("Aller au spawn"), true, null, b -> act("spawn", ""));
        y += ROW + 4;
        // /back ne s'affiche cliquable que si un retour est possible ET que son cooldown est
        // écoulé : sinon le menu invite à exécuter une commande qui ne fera que refuser.
        tile(left, y, Component.literal("Revenir en arrière"), data.backReady(),
                "Rien où revenir (ou temps d'attente en cours)", b -> act("back", ""));
        tile(right, y, count("Mes tombes", data.graves().size()), !data.graves().isEmpty(),
                "Tu n'as aucune tombe", b -> open(Page.GRAVES));
        y += ROW + 4;
        tile(left, y, Component.literal("Joueurs proches"), !data.near().isEmpty(),
                "Personne d'autre en ligne", b -> open(Page.NEAR));
        tile(right, y, Component.literal("Dernière connexion"), !data.seen().isEmpty(),
                "Aucun autre joueur n'est encore venu", b -> open(Page.SEEN));

        // AFK — libellé qui dit tout seul si une déconnexion auto est programmée.
        y += ROW + 4;
        // The label shows the remaining minutes when a disconnect is scheduled, so the tile
        // reports the state without opening the page.
        tile(left, y, data.afkMinutes() >= 0
                ? Component.literal("AFK : " + data.afkMinutes() + " min").withStyle(ChatFormatting.YELLOW)
                : Component.literal("AFK (déco auto)"), true, null, b -> open(Page.AFK));
        // Opens a separate screen that receives this one as its parent.
        tile(right, y, Component.literal("Ajouts du mod").withStyle(ChatFormatting.AQUA), true, null,
                b -> minecraft.setScreenAndShow(new AjoutsScreen(this)));
        y += ROW + 4;
        // Centred under the two columns at width/2 - BTN/2.
        tile(width / 2 - BTN / 2, y, Component.literal("Fermer"), true, null, b -> onClose());
    }

    /**
     * Les favoris, en vraies tuiles. CLIC = y aller. MAJ + CLIC = changer (ou retirer), via le
     * sélecteur. Un slot vide ouvre directement le sélecteur.
     */
    private void favoriteRow(int left, int y) {
        // Splits the 312-pixel grid span into equal slots minus the gaps; with 4 slots, w = (312 -
        // 3*4) / 4 = 75 and x advances by 79.
        int slots = MenuFavorites.SLOTS, w = (BTN * 2 + GAP - (slots - 1) * GAP) / slots, x = left;
        for (int i = 0; i < slots; i++) {
            int slot = i + 1;
            String fav = favorite(slot);
            // An empty slot has nothing to go to, so its button opens the picker directly.
            if (fav.isEmpty()) {
                Button empty = Button.builder(Component.literal("+ Favori").withStyle(ChatFormatting.DARK_GRAY),
                        b -> pickFavorite(slot)).bounds(x, y, w, 22).build();
                empty.setTooltip(Tooltip.create(Component.literal(
                        "Épingler un home, un warp, le spawn ou « revenir »")));
                addRenderableWidget(empty);
            } else {
                // CLIC = y aller. MAJ + CLIC = changer ou retirer.
                var go = Button.builder(Component.literal("★ ").withStyle(ChatFormatting.GOLD)
                        .append(Component.literal(favoriteLabel(fav)).withStyle(ChatFormatting.WHITE)),
                        b -> {
                            // Shift is read at click time, so the same button either reconfigures
                            // the slot or triggers it.
                            if (Minecraft.getInstance().hasShiftDown()) {
                                pickFavorite(slot);
                            } else {
                                // Sends only the slot number as the argument, not the stored
                                // target text.
                                act("fav", Integer.toString(slot));
                            }
                        }).bounds(x, y, w, 22).build();
                go.setTooltip(Tooltip.create(Component.literal(favoriteTip(fav)
                        + "\n\nMaj + clic : changer ou retirer"
                        + "\nTouche : Options → Commandes → « Favori " + slot + " »")));
                addRenderableWidget(go);
            }
            x += w + GAP;
        }
    }

    /**
     * Slots are 1-based; a slot past the end of the list reads as empty, e.g. a 2-entry list gives
     * "" for slot 3.
     */
    private String favorite(int slot) {
        return slot <= data.favorites().size() ? data.favorites().get(slot - 1) : "";
    }

    /**
     * favSlot must be set before open, because the rebuild triggered by open reads it in
     * initFavPick and title.
     */
    private void pickFavorite(int slot) {
        favSlot = slot;
        open(Page.FAV_PICK);
    }

    /**
     * Besides spawn and back, the value is expected to carry a 5-character prefix such as "home:",
     * so "home:base" shows as "base".
     */
    private static String favoriteLabel(String fav) {
        return switch (fav) {
            case "spawn" -> "Spawn";
            case "back" -> "Retour";
            default -> fav.substring(5);
        };
    }

    /**
     * Chooses the Home or Warp wording from the prefix and strips the same 5 characters as
     * favoriteLabel.
     */
    private static String favoriteTip(String fav) {
        return switch (fav) {
            case "spawn" -> "Aller au spawn";
            case "back" -> "Revenir en arrière";
            default -> (fav.startsWith("home:") ? "Home « " : "Warp « ") + fav.substring(5) + " »";
        };
    }

    /**
     * Tout ce qu'on peut épingler, avec le MESSAGE qui sera envoyé : spawn, retour, chaque home
     * et chaque warp, plus « retirer » si le slot est occupé.
     */
    private List<Choice> favoriteChoices() {
        // For slot 2 the prefix is "favset2:", giving kinds such as "favset2:home" with the home
        // name as the separate argument.
        String prefix = "favset" + favSlot + ":";
        List<Choice> choices = new ArrayList<>();
        choices.add(new Choice(Component.literal("Aller au spawn"), prefix + "spawn", ""));
        choices.add(new Choice(Component.literal("Revenir en arrière"), prefix + "back", ""));
        for (String home : data.homes()) {
            choices.add(new Choice(Component.literal("Home : " + home), prefix + "home", home));
        }
        for (String warp : data.warps()) {
            choices.add(new Choice(Component.literal("Warp : " + warp), prefix + "warp", warp));
        }
        // The removal entry sends the bare prefix with an empty argument, and is offered only when
        // the slot already holds something.
        if (!favorite(favSlot).isEmpty()) {
            choices.add(new Choice(Component.literal("Retirer ce favori").withStyle(ChatFormatting.RED), prefix, ""));
        }
        return choices;
    }

    private void initFavPick() {
        var choices = favoriteChoices();
        int rows = visibleRows();
        // The outer max keeps scroll at 0 when everything fits: 7 choices with 10 visible rows
        // give min(scroll, -3), raised to 0.
        scroll = Math.max(0, Math.min(scroll, choices.size() - rows));
        int left = width / 2 - LIST_W / 2;
        for (int i = 0; i < rows && scroll + i < choices.size(); i++) {
            Choice choice = choices.get(scroll + i);
            // Uses send rather than act, so a choice neither closes the menu nor changes page.
            addRenderableWidget(Button.builder(choice.label(), b -> send(choice.kind(), choice.arg()))
                    .bounds(left, LIST_TOP + i * ROW, LIST_W, 20).build());
        }
        addBottomRow();
    }

    /** Joueurs en ligne : des têtes cliquables. Cliquer une tête envoie l'action vers ce joueur. */
    private void initHeads(String kind) {
        var players = data.players();
        int cols = headColumns();
        int rows = visibleHeadRows();
        // Here scroll counts head rows, not players, and is clamped against headRowCount.
        scroll = Math.max(0, Math.min(scroll, headRowCount() - rows));
        int left = headsLeft();
        // Covers players scroll*cols up to (scroll+rows)*cols - 1; e.g. 8 columns, scroll 1 and 3
        // rows show players 8 to 31.
        for (int i = scroll * cols; i < players.size() && i < (scroll + rows) * cols; i++) {
            String name = players.get(i);
            var btn = Button.builder(Component.literal(name), b -> act(kind, name))
                    .bounds(left + (i % cols) * 38, LIST_TOP + (i / cols - scroll) * 38, 32, 32).build();
            // The builder needs a label, so the name is set first and then blanked; the face is
            // drawn later by extractHeads over this empty button.
            btn.setMessage(Component.empty()); // la tête suffit, le nom passe au survol
            btn.setTooltip(Tooltip.create(Component.literal(name)));
            addRenderableWidget(btn);
        }
        addBottomRow();
    }

    private int headColumns() {
        // (width - 34) / 38 columns, clamped to 1..8; the +6 is there because the last column
        // needs no gap. Width 427 gives 10, capped to 8.
        return Math.max(1, Math.min(8, (width - 40 + 6) / 38));
    }

    private int headsLeft() {
        // Centres a grid cols*38 - 6 wide; 8 columns give 298 pixels, so left = width/2 - 149.
        return width / 2 - (headColumns() * 38 - 6) / 2;
    }

    private int headRowCount() {
        int cols = headColumns();
        // Ceiling division: 9 players in 8 columns need 2 rows.
        return (data.players().size() + cols - 1) / cols;
    }

    private int visibleHeadRows() {
        // Leaves 50 pixels under the list for the scroll hint and the footer, and always shows at
        // least one row.
        return Math.max(1, (height - LIST_TOP - 50) / 38);
    }

    /** Les vraies têtes, dessinées par-dessus les boutons vides. */
    private void extractHeads(GuiGraphicsExtractor g) {
        // Must use the same column, row and scroll maths as initHeads so each face lands inside
        // its button.
        ClientPacketListener net = Minecraft.getInstance().getConnection();
        var players = data.players();
        int cols = headColumns();
        int rows = visibleHeadRows();
        int left = headsLeft();
        for (int i = scroll * cols; i < players.size() && i < (scroll + rows) * cols; i++) {
            // With no connection, or a name missing from the player list, the default skin is
            // drawn instead.
            PlayerInfo info = net == null ? null : net.getPlayerInfo(players.get(i));
            PlayerSkin skin = info != null ? info.getSkin() : DefaultPlayerSkin.getDefaultSkin();
            // The 24-pixel face is inset 4 pixels, centring it in the 32-pixel button.
            PlayerFaceExtractor.extractRenderState(g, skin,
                    left + (i % cols) * 38 + 4, LIST_TOP + (i / cols - scroll) * 38 + 4, 24);
        }
    }

    /**
     * Shared by the homes, delete-home and warps pages; the command string is sent with the
     * clicked entry as its argument.
     */
    private void initList(List<String> entries, String command) {
        int rows = visibleRows();
        scroll = Math.max(0, Math.min(scroll, entries.size() - rows));
        int left = width / 2 - LIST_W / 2;
        // Only the delete list is coloured red, marking that a click there removes the home
        // immediately.
        boolean dangerous = "delhome".equals(command);
        for (int i = 0; i < rows && scroll + i < entries.size(); i++) {
            String name = entries.get(scroll + i);
            Component label = dangerous ? Component.literal(name).withStyle(ChatFormatting.RED)
                    : Component.literal(name);
            addRenderableWidget(Button.builder(label, b -> act(command, name))
                    .bounds(left, LIST_TOP + i * ROW, LIST_W, 20).build());
        }
        addBottomRow();
    }

    private void initNewHome() {
        // The 32-character limit matches the upper bound of VALID_NAME.
        nameBox = new EditBox(font, width / 2 - LIST_W / 2, LIST_TOP + 12, LIST_W, 20, Component.literal("Nom du home"));
        nameBox.setMaxLength(32);
        nameBox.setValue(suggestedName());
        addRenderableWidget(nameBox);
        setInitialFocus(nameBox);

        Button create = Button.builder(Component.literal("Créer ici"), b -> createHome())
                .bounds(width / 2 - 50, LIST_TOP + 44, 100, 20).build();
        // Disabled once the home count reaches ModCommands.MAX_HOMES, the same test the footer
        // uses for its create button.
        create.active = data.homes().size() < ModCommands.MAX_HOMES;
        addRenderableWidget(create);
        addBottomRow();
    }

    /** Pages listant du texte statique (tombes, joueurs proches, dernière connexion). */
    private void initText() {
        // Text pages have no row widgets; this only clamps scroll, and the lines themselves are
        // drawn in extractRenderState.
        scroll = Math.max(0, Math.min(scroll, listSize() - visibleRows()));
        addBottomRow();
    }

    /** Les lignes affichées quand la page est une liste de texte, sinon null. */
    private List<String> textLines() {
        // Returning null tells the renderer that the page is not a plain text list.
        return switch (page) {
            case GRAVES -> data.graves();
            case NEAR -> data.near();
            case SEEN -> data.seen();
            default -> null;
        };
    }

    /** The shared footer row — either Back, or Add/Back/Delete on the home page. */
    private void addBottomRow() {
        // Every page other than HOMES gets a single back button that goes to previous().
        int y = height - 30;
        if (page != Page.HOMES) {
            addRenderableWidget(Button.builder(Component.literal("< Retour"), b -> open(previous()))
                    .bounds(width / 2 - 50, y, 100, 20).build());
            return;
        }
        // Three 96-pixel buttons around centre = width/2 - 48, with 4-pixel gaps: create at centre
        // - 100 and delete at centre + 100.
        int w = 96;
        int centre = width / 2 - w / 2;
        boolean atLimit = data.homes().size() >= ModCommands.MAX_HOMES;
        Button add = Button.builder(Component.literal("+ Créer"), b -> open(Page.NEW_HOME))
                .bounds(centre - 4 - w, y, w, 20).build();
        add.active = !atLimit;
        if (atLimit) {
            add.setTooltip(Tooltip.create(Component.literal("Limite de 5 homes atteinte — supprimes-en un d'abord")));
        }
        addRenderableWidget(add);

        addRenderableWidget(Button.builder(Component.literal("< Retour"), b -> open(Page.ROOT))
                .bounds(centre, y, w, 20).build());

        Button delete = Button.builder(Component.literal("Supprimer"), b -> open(Page.DEL_HOME))
                .bounds(centre + w + 4, y, w, 20).build();
        // Deleting is offered only when at least one home exists.
        delete.active = !data.homes().isEmpty();
        addRenderableWidget(delete);
    }

    /**
     * Creating or deleting a home returns to the homes page, and every other page returns to the
     * root; HOMES itself never calls this, because its footer goes to ROOT directly.
     */
    private Page previous() {
        return switch (page) {
            case NEW_HOME, DEL_HOME -> Page.HOMES;
            default -> Page.ROOT;
        };
    }

    /** Pre-fill "home" if it's free, otherwise "home2".."home6" (the 5-home limit). */
    private String suggestedName() {
        // Takes the first free name: with "home" and "home2" taken it returns "home3", and it
        // returns "" only when "home" through "home6" are all taken.
        if (!data.homes().contains("home")) {
            return "home";
        }
        for (int i = 2; i <= 6; i++) {
            if (!data.homes().contains("home" + i)) {
                return "home" + i;
            }
        }
        return "";
    }

    private void createHome() {
        // Trims before validating, so surrounding spaces are dropped; an empty result fails the
        // 1..32 length of VALID_NAME.
        String name = nameBox == null ? "" : nameBox.getValue().trim();
        // On failure the screen stays open and the message is drawn below the create button; on
        // success act sends sethome and closes.
        if (!VALID_NAME.matcher(name).matches()) {
            error = "Lettres, chiffres, - et _ seulement (32 caractères max)";
            return;
        }
        act("sethome", name);
    }

    /** "5" → /afk 5. */
    private void confirmAfk() {
        // Non-numeric or overflowing text falls back to 0, which the range check then rejects.
        String raw = afkBox == null ? "" : afkBox.getValue().trim();
        int minutes = 0;
        if (!raw.isEmpty()) {
            try {
                minutes = Integer.parseInt(raw);
            } catch (NumberFormatException ignored) {
                minutes = 0;
            }
        }
        // Valid range is 1 to AfkManager.MAX_MINUTES: "0" sets the error, while "90" sends afk 90
        // and closes.
        if (minutes < 1 || minutes > AfkManager.MAX_MINUTES) {
            error = "Entre un nombre de minutes entre 1 et 1440";
            return;
        }
        act("afk", Integer.toString(minutes));
    }

    /** Le pourquoi de la demande, montré au survol des boutons d'Accepter / Refuser. */
    private String requestTip() {
        // Any request kind other than tpahere or trade falls to the teleport-to-you wording.
        String from = data.requestFrom();
        return switch (data.requestKind()) {
            case "tpahere" -> from + " veut que tu viennes le rejoindre";
            case "trade" -> from + " veut échanger des objets avec toi";
            default -> from + " veut se téléporter vers toi";
        };
    }

    private static Component count(String label, int n) {
        return Component.literal(label + " (" + n + ")");
    }

    /**
     * Returns the button so callers such as the request row can add their own tooltip.
     */
    private Button tile(int x, int y, Component label, boolean enabled, String whyDisabled, Button.OnPress press) {
        // The label is copied before greying, so the caller's component keeps its own style.
        Component shown = enabled ? label : label.copy().withStyle(ChatFormatting.DARK_GRAY);
        Button btn = Button.builder(shown, press).bounds(x, y, BTN, 22).build();
        btn.active = enabled;
        if (!enabled && whyDisabled != null) {
            btn.setTooltip(Tooltip.create(Component.literal(whyDisabled)));
        }
        addRenderableWidget(btn);
        return btn;
    }

    /**
     * Resets scroll and error so a new page starts at the top with no stale message;
     * rebuildWidgets then runs init for the target page.
     */
    private void open(Page target) {
        page = target;
        scroll = 0;
        error = null;
        rebuildWidgets();
    }

    /** Send the action and close the menu. */
    private void act(String command, String argument) {
        // Send first, then close, so the message goes out while the screen is still active.
        send(command, argument);
        onClose();
    }

    /** Déclenche l'action, sans fermer. [act] ferme ; le menu des favoris ne doit PAS le faire. */
    private static void send(String command, String argument) {
        // If the server does not accept this payload type, nothing is sent; act still closes the
        // menu.
        if (ClientPlayNetworking.canSend(MenuNet.Action.TYPE)) {
            ClientPlayNetworking.send(new MenuNet.Action(command, argument));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Widgets are drawn first through super, so the title, faces and hints below are layered
        // on top of them.
        super.extractRenderState(g, mouseX, mouseY, delta);
        g.centeredText(font, title(), width / 2, 22, 0xFFFFFFFF);

        if (headsPage()) {
            extractHeads(g);
        }
        var lines = textLines();
        if (lines != null) {
            int rows = visibleRows();
            for (int i = 0; i < rows && scroll + i < lines.size(); i++) {
                // Uses the same ROW stride as list buttons, with +6 to centre the text in a
                // 20-pixel slot.
                g.centeredText(font, Component.literal(lines.get(scroll + i)), width / 2,
                        LIST_TOP + i * ROW + 6, 0xFFE0E0E0);
            }
        }
        if (page == Page.HOMES && data.homes().isEmpty()) {
            g.centeredText(font, Component.literal("Aucun home — clique sur « + Créer »"),
                    width / 2, LIST_TOP + 6, HINT);
        }
        if (page == Page.NEW_HOME) {
            g.centeredText(font, Component.literal("Le home sera posé à l'endroit où tu es"),
                    width / 2, LIST_TOP - 4, HINT);
            if (error != null) {
                g.centeredText(font, Component.literal(error), width / 2, LIST_TOP + 70, 0xFFFF5555);
            }
        }
        if (page == Page.AFK) {
            g.centeredText(font, Component.literal("Déconnexion après ce délai — annulée dès que tu bouges"),
                    width / 2, LIST_TOP, HINT);
            if (error != null) {
                g.centeredText(font, Component.literal(error), width / 2, LIST_TOP + 98, 0xFFFF5555);
            }
        }
        if (page == Page.DEL_HOME) {
            g.centeredText(font, Component.literal("Un clic supprime — sans confirmation"),
                    width / 2, LIST_TOP - 12, 0xFFFF8080);
        }
        // Shown only when more rows exist than fit, placed at height - 44, just above the footer
        // at height - 30.
        if (page != Page.ROOT && listSize() > visibleRows()) {
            g.centeredText(font, Component.literal("Molette pour voir la suite"),
                    width / 2, height - 44, HINT);
        }
    }

    private boolean headsPage() {
        return page == Page.TPA || page == Page.TPHERE || page == Page.TRADE;
    }

    private Component title() {
        return Component.literal(switch (page) {
            case ROOT -> "Menu";
            case HOMES -> "Mes homes";
            case NEW_HOME -> "Créer un home";
            case DEL_HOME -> "Supprimer un home";
            case WARPS -> "Warps";
            case TPA -> "Rejoindre un joueur";
            case TPHERE -> "Amener un joueur";
            case TRADE -> "Échanger avec";
            case GRAVES -> "Mes tombes";
            case NEAR -> "Joueurs proches";
            case SEEN -> "Dernière connexion";
            case AFK -> "AFK";
            // Includes the slot being configured, which pickFavorite sets before opening this
            // page.
            case FAV_PICK -> "Favori " + favSlot;
        });
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        boolean enter = event.key() == 40 || event.key() == 88; // ENTER / KP_ENTER
        // Enter submits the typed value on the two input pages and consumes the key; every other
        // key or page falls through to the Screen default.
        if (page == Page.NEW_HOME && enter) {
            createHome();
            return true;
        }
        if (page == Page.AFK && enter) {
            confirmAfk();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amountX, double amountY) {
        // The root menu never scrolls. Everywhere else, a scrollable page consumes the wheel.
        int maxScroll = listSize() - visibleRows();
        if (page != Page.ROOT && maxScroll > 0) {
            // Each wheel notch moves exactly one row, whatever its size. A positive amountY (wheel
            // up) moves the scroll toward 0, and the result stays within 0..maxScroll.
            int next = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(amountY)));
            if (next != scroll) {
                scroll = next;
                // Widgets are positioned from scroll at init time, so a scroll change needs a
                // rebuild to move them.
                rebuildWidgets();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, amountX, amountY);
    }

    /**
     * Must match what each init clamps against; pages without a list return 0, so they never
     * scroll.
     */
    private int listSize() {
        return switch (page) {
            case HOMES, DEL_HOME -> data.homes().size();
            case WARPS -> data.warps().size();
            case GRAVES -> data.graves().size();
            case NEAR -> data.near().size();
            case SEEN -> data.seen().size();
            // Rebuilds the choice list on each call, so the count follows the current favSlot and
            // whether that slot is occupied.
            case FAV_PICK -> favoriteChoices().size();
            case TPA, TPHERE, TRADE -> headRowCount();
            case ROOT, NEW_HOME, AFK -> 0;
        };
    }

    /**
     * Example: height 240 gives (240 - 46 - 50) / 24 = 6 rows, and never fewer than 1.
     */
    private int visibleRows() {
        if (headsPage()) {
            return visibleHeadRows();
        }
        return Math.max(1, (height - LIST_TOP - 50) / ROW);
    }
}
