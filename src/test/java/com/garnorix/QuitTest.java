package com.garnorix;

import com.garnorix.room.Frpc;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 20: quitting marks the player offline at once and closes the open room (frpc stopped, room deleted). */
class QuitTest {
    @Test
    void quitClosesTheRoom() throws Exception {
        Game.startRegistered("Alice");
        JsonObject bob = Game.befriend(Game.register("Bob"));
        Game.openRoom();
        String token = bob.get("token").getAsString();
        assertTrue(Game.call("GET", "/friends", token, null).toString().contains("\"joinable\":true"));
        Game.input("quit");
        assertFalse(Frpc.isRunning());
        String seen = "";
        for (int i = 0; i < 30 && !(seen.contains("\"joinable\":false") && seen.contains("\"online\":false")); i++) {
            Thread.sleep(100); // no ticks: the launcher exits after quit
            seen = Game.call("GET", "/friends", token, null).toString();
        }
        assertTrue(seen.contains("\"joinable\":false") && seen.contains("\"online\":false"), seen);
    }
}
