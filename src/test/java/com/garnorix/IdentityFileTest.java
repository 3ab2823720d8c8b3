/*
 * Checks that Identity.save and Identity.load keep one record per player name in
 * config/garnorix/identity.json under the game directory: saving Alice a second time replaces only
 * her token, and Bob's record survives.
 */
package com.garnorix;

import com.garnorix.session.Identity;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Rule: identity.json holds one identity per player name; saving one keeps the others. */
class IdentityFileTest {
    @Test
    void identitiesKeyedByName() throws Exception {
        Path dir = Files.createTempDirectory("garnorix-identity");
        // The game directory is set to a fresh temp directory, so the first load finds no file and
        // returns null.
        FabricLoader.getInstance().setGameDir(dir);
        assertNull(Identity.load("Alice")); // no file yet
        save("Alice", "ta");
        save("Bob", "tb");
        save("Alice", "ta2");
        assertEquals("ta2", Identity.load("Alice").token);
        assertEquals("tb", Identity.load("Bob").token);
        assertNull(Identity.load("Carol"));
        assertTrue(Files.isRegularFile(dir.resolve("config/garnorix/identity.json")));
    }

    private static void save(String name, String token) {
        Identity identity = new Identity();
        identity.mcName = name;
        identity.token = token;
        identity.save();
    }
}
