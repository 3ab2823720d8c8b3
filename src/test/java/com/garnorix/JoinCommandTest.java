/*
 * Runs /garnorix join with an invite id that Bob created through the server API for a room he
 * opened. The first time, the client reaches a class_412 screen showing the room's localhost port,
 * and the invite is marked accepted. After Bob bans Alice by name, joining through a fresh invite
 * gives only a red refusal line in chat.
 */
package com.garnorix;

import com.garnorix.net.Session;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.class_412;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 18: /garnorix join accepts the invite, asks for access and connects; a banned player is refused. */
class JoinCommandTest {
    @Test
    void joinConnectsUnlessBanned() throws Exception {
        Game.startRegistered("Alice");
        JsonObject bob = Game.befriend(Game.register("Bob"));
        String token = bob.get("token").getAsString();
        JsonObject room = Game.call("POST", "/rooms", token, null);
        String path = "/rooms/" + room.get("roomId").getAsString();
        JsonObject me = Game.json("accountId", Session.identity().accountId);
        String invite = Game.call("POST", path + "/invite", token, me).get("inviteId").getAsString();
        Game.input("chat /garnorix join " + invite);
        Game.until(() -> Game.client.field_1755 instanceof class_412);
        assertTrue(Game.screen().contains("localhost:" + room.get("port").getAsInt()), Game.screen());
        assertTrue(Game.call("GET", "/invites", Session.identity().token, null).toString().contains("accepted"));

        // The ban is keyed by Minecraft name, so it applies even though Alice then gets a new,
        // valid invite.
        Game.call("POST", path + "/ban", token, Game.json("mcName", "Alice"));
        invite = Game.call("POST", path + "/invite", token, me).get("inviteId").getAsString();
        Game.input("chat /garnorix join " + invite);
        List<String> chat = Game.client.field_1705.method_1743().lines();
        // The wait ends once any chat line exists, and the assertion then needs that the refusal
        // is the only line.
        Game.until(() -> !chat.isEmpty());
        assertEquals(List.of("(red) 你已被房主移出这个房间"), chat);
    }
}
