/*
 * Drives the mod's help screens through a test client. The server's menu command opens MenuScreen,
 * a click there opens AjoutsScreen, and a click on an entry opens that entry's page. Assertions
 * read the strings each frame draws, so a recipe grid is checked by hovering columns until item
 * tooltips appear. Escape key events then walk back from an entry page to the list, and from the
 * list to the same MenuScreen instance.
 */
package com.elvelio.client.screen.menu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvelio.TestGame;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AjoutsScreenTest {

    @TempDir
    Path dir;

    /** Every string drawn with the mouse anywhere on the column x (tooltips included). */
    private static Set<String> hoverColumn(Minecraft client, int x) {
        Set<String> seen = new HashSet<>();
        // Sweeps every y of the screen at one x and draws a frame after each move, so a tooltip
        // that shows only while an item is hovered is collected whatever row it sits in.
        for (int y = 0; y < client.screen().height; y++) {
            client.mouseMoved(x, y);
            seen.addAll(client.drawScreen());
        }
        return seen;
    }

    @Test
    void theMenuOpensTheHelpListAndAnEntryShowsItsRecipeFromTheDataFiles() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        Minecraft client = Minecraft.forPlayer(server.join("Curieux", true));
        server.runCommand(client.serverPlayer(), "menu");
        MenuScreen menu = assertInstanceOf(MenuScreen.class, client.screen());
        client.mouseClicked(new MouseButtonEvent(220, 219, 1)); // "Ajouts du mod"
        assertInstanceOf(AjoutsScreen.class, client.screen());
        assertTrue(client.drawScreen().containsAll(List.of("Ajouts du mod", "Élévateur", "Molette pour voir la suite")));

        // Élévateur: its text and the elevator.json grid (quartz around, a pearl in the middle).
        client.mouseClicked(new MouseButtonEvent(100, 45, 1));
        assertTrue(client.drawScreen().containsAll(List.of("Ce que ça fait", "Comment l'obtenir", "→")));
        // The two probed columns are 213 - 51 + 18 + 5 = 185 and, below, 213 - 51 + 5 = 167, which
        // are 18 apart; the pearl must show only in the 185 column.
        Set<String> middle = hoverColumn(client, 213 - 51 + 18 + 5);
        assertTrue(middle.contains("item.minecraft.ender_pearl"), middle::toString);
        Set<String> left = hoverColumn(client, 213 - 51 + 5);
        assertFalse(left.contains("item.minecraft.ender_pearl"));
        // Either quartz name passes, so the check holds whichever of the two quartz items the grid
        // shows.
        assertTrue(left.contains("item.minecraft.quartz_block") || left.contains("item.minecraft.smooth_quartz"));

        // Escape: back to the list; scrolled down, the 3×3 entry has no recipe grid.
        client.keyPressed(new KeyEvent(41, 0, 0));
        // Five downward wheel steps, each with a vertical delta of -1, bring the 3×3 enchantment
        // entry into view before it is clicked.
        for (int i = 0; i < 5; i++) client.screen().mouseScrolled(100, 100, 0, -1);
        assertTrue(client.drawScreen().contains("Enchantement Minage 3×3"));
        // Clicks y = 40 + 5 * 24 + 5 = 165 on the scrolled list. The page that opens must name the
        // entry but draw no "→", which the elevator page with its grid did draw.
        client.mouseClicked(new MouseButtonEvent(100, 40 + 5 * 24 + 5, 1));
        assertTrue(client.drawScreen().contains("Enchantement Minage 3×3"));
        assertFalse(client.drawScreen().contains("→"));

        // Escape twice: the list, then the menu it came from.
        client.keyPressed(new KeyEvent(41, 0, 0));
        client.keyPressed(new KeyEvent(41, 0, 0));
        // Identity check: the list must hand back the very MenuScreen object opened at the start,
        // not a new one.
        assertTrue(client.screen() == menu);
        server.stop();
    }
}
