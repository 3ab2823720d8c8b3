/*
 * Checks the 120-second lifetime of the invite card without waiting, by moving InviteOverlay's
 * private static shownAt back through reflection. At 119 s back the card is active and drawn. One
 * second more and it is gone, and an F9 press then leaves the invite pending on the server.
 */
package com.garnorix;

import com.garnorix.net.Session;
import com.garnorix.notify.InviteOverlay;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** InviteOverlay's expiry: the card (and F9) works for 120 s after it is shown, then not. */
class InviteExpiryTest {
    @Test
    void cardExpiresAfter120Seconds() throws Exception {
        Game.startRegistered("Alice");
        JsonObject bob = Game.befriend(Game.register("Bob"));
        String token = bob.get("token").getAsString();
        Game.input("world");
        NotifierTest.poll();
        String room = Game.call("POST", "/rooms", token, null).get("roomId").getAsString();
        Game.call("POST", "/rooms/" + room + "/invite", token, Game.json("accountId", Session.identity().accountId));
        NotifierTest.poll();
        // the rule is wall-clock time: move the time the card was shown back
        Field shownAt = InviteOverlay.class.getDeclaredField("shownAt");
        shownAt.setAccessible(true);
        // shownAt counts milliseconds here: 119_000 puts the card 1 s inside its window, and the
        // later 1_000 makes exactly 120_000.
        shownAt.setLong(null, shownAt.getLong(null) - 119_000);
        assertTrue(InviteOverlay.active() && Game.screen().contains("房间邀请"));
        shownAt.setLong(null, shownAt.getLong(null) - 1_000);
        assertFalse(InviteOverlay.active() || Game.screen().contains("房间邀请"));
        InviteCardTest.key(298);
        // Gives any join request time to reach the server before the check that the invite is
        // still pending.
        Thread.sleep(300);
        assertTrue(Game.call("GET", "/invites", Session.identity().token, null).toString().contains("pending"));
    }
}
