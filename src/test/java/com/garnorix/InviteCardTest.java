/*
 * Drives a client as Alice through a room invite from her friend Bob, which the test sends
 * straight to the server with Bob's token. After a notifier poll the HUD card shows. F9 (key 298)
 * leads to a class_412 screen naming the room's localhost port. F10 (key 299) on a second invite
 * drops that invite from Alice's invite list and the card from the screen.
 */
package com.garnorix;

import com.garnorix.net.Session;
import com.google.gson.JsonObject;

import net.minecraft.class_412;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 17: a new invite shows a card on the HUD; F9 joins through it, F10 declines it. */
class InviteCardTest {
    /**
     * Presses the key, runs one tick so the press is seen, then releases it. InviteExpiryTest
     * reuses this static helper.
     */
    static void key(int code) throws Exception {
        Game.input("press " + code);
        Game.ticks(1);
        Game.input("release " + code);
    }

    @Test
    void cardJoinsWithF9AndDeclinesWithF10() throws Exception {
        Game.startRegistered("Alice");
        JsonObject bob = Game.befriend(Game.register("Bob"));
        String token = bob.get("token").getAsString();
        Game.input("world");
        NotifierTest.poll();
        JsonObject room = Game.call("POST", "/rooms", token, null);
        String invite = "/rooms/" + room.get("roomId").getAsString() + "/invite";
        JsonObject me = Game.json("accountId", Session.identity().accountId);
        Game.call("POST", invite, token, me);
        NotifierTest.poll();
        assertTrue(Game.screen().contains("房间邀请\nBob 邀请你加入\n加入 F9\n忽略 F10"), Game.screen());
        key(298);
        Game.until(() -> Game.client.field_1755 instanceof class_412);
        assertTrue(Game.screen().contains("localhost:" + room.get("port").getAsInt()), Game.screen());

        Game.click("gui.cancel");
        String second = Game.call("POST", invite, token, me).get("inviteId").getAsString();
        NotifierTest.poll();
        assertTrue(Game.screen().contains("房间邀请"), Game.screen());
        key(299);
        Game.until(() -> !Game.call("GET", "/invites", Session.identity().token, null).toString().contains(second));
        assertFalse(Game.screen().contains("房间邀请"));
    }
}
