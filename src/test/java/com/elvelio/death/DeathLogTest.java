/*
 * Checks the death log that the game writes to elvelio_deaths.json in the test folder. Each player
 * death adds an entry with the name, UUID, dimension, block coordinates, the chat text sent to the
 * player, its translation key and a death count. The file is read again from disk after each kill,
 * and a preloaded file shows that the list is capped at fifty entries, with the oldest dropped
 * first.
 */
package com.elvelio.death;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvelio.TestGame;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeathLogTest {

    @TempDir
    Path dir;

    /**
     * Parses the whole file as one JSON array; reading throws if the file does not exist, so it is
     * called only after a death was logged or the test wrote the file itself.
     */
    private JsonArray log() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("elvelio_deaths.json"))).getAsJsonArray();
    }

    private static void kill(ServerPlayer p) {
        ServerLevel level = p.level();
        // 100 explosion damage with no causing entity is far above a fresh player's health, so one
        // call kills.
        p.hurtServer(level, level.damageSources().explosion(null), 100);
    }

    @Test
    void aPlayersDeathIsWrittenWithPlaceAndMessage() throws Exception {
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer ann = server.join("Ann", true);
        ann.snapTo(12.5, 64, -7.5, 0, 0);
        kill(ann);

        JsonObject e = log().get(0).getAsJsonObject();
        assertEquals("Ann", e.get("name").getAsString());
        assertEquals(ann.getStringUUID(), e.get("uuid").getAsString());
        // The position 12.5, 64, -7.5 is expected as 12 64 -8: coordinates are rounded down, so
        // -7.5 becomes -8, not -7.
        assertEquals("minecraft:overworld 12 64 -8", e.get("dim").getAsString() + " " + e.get("x") + " " + e.get("y") + " " + e.get("z"));
        assertEquals("[chat] " + e.get("text").getAsString(), ann.received().getLast());
        assertEquals("death.attack.explosion", e.getAsJsonObject("message").get("translate").getAsString());
        assertEquals(1, e.get("deaths").getAsInt());

        // Another death, by a blast a player set off: its own message, named after that player.
        ServerPlayer bob = server.join("Bob", true);
        // An explosion credited to Ann gives Bob's entry the ".player" variant of the message key.
        bob.hurtServer(bob.level(), bob.level().damageSources().explosion(ann), 100);
        JsonObject b = log().get(1).getAsJsonObject();
        assertEquals("[chat] " + b.get("text").getAsString(), bob.received().getLast());
        assertEquals("death.attack.explosion.player", b.getAsJsonObject("message").get("translate").getAsString());
        server.stop();
    }

    @Test
    void onlyTheLastFiftyStay() throws Exception {
        JsonArray old = new JsonArray();
        for (int i = 0; i < 50; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("name", "Old" + i);
            old.add(e);
        }
        Files.writeString(dir.resolve("elvelio_deaths.json"), old.toString());
        MinecraftServer server = TestGame.start(dir);
        ServerPlayer ann = server.join("Ann", true);
        kill(ann);

        JsonArray log = log();
        assertEquals(50, log.size());
        // Fifty old entries plus one new death still leave fifty: Old0 is dropped, so Old1 comes
        // first and Ann last.
        assertEquals("Old1", log.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Ann", log.get(49).getAsJsonObject().get("name").getAsString());
        server.stop();
    }
}
