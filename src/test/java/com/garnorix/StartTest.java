/*
 * Starts the client as Alice and waits for Session.identity() to be set. It then checks the
 * identity's name, its 8-character identity code, that identity.json under the game directory
 * holds its token and private key, and that the server's /me returns the same name.
 */
package com.garnorix;

import com.garnorix.net.Session;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 1: the launcher starts the mod, and the first tick registers an account and stores it. */
class StartTest {
    @Test
    void firstTickRegistersAndStoresTheIdentity() throws Exception {
        Game.start("Alice");
        Game.until(() -> Session.identity() != null);
        assertEquals("Alice", Session.identity().mcName);
        assertEquals(8, Session.identity().identityCode.length());
        String stored = Files.readString(Game.gameDir.resolve("config/garnorix/identity.json"));
        assertTrue(stored.contains(Session.identity().token) && stored.contains(Session.identity().privateKey));
        assertEquals("Alice", Game.call("GET", "/me", Session.identity().token, null).get("mcName").getAsString());
    }
}
