package com.garnorix;

import com.garnorix.room.RoomManager;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 15: the 成员 panel lists host and players; 踢出 disconnects a player and bans them from the room. */
class RoomMembersTest {
    @Test
    void kickDisconnectsAndBans() throws Exception {
        Game.startRegistered("Alice");
        JsonObject bob = Game.register("Bob");
        Game.openRoom();
        Game.input("player Bob");
        Game.click("成员");
        Game.ticks(2); // the rows come from a copy the server thread makes
        assertTrue(Game.screen().contains("房间成员（2）\nAlice\n房主\nBob\n踢出"), Game.screen());
        Game.clickText("踢出");
        Game.ticks(1);
        assertEquals("[Alice]", Game.client.method_1576().method_3760().method_14571().stream()
                .map(p -> p.method_5477().getString()).toList().toString());
        String access = "/rooms/" + RoomManager.room().roomId() + "/access";
        Game.until(() -> Game.call("POST", access, bob.get("token").getAsString(), null).has("error"));
        assertEquals("room_banned", Game.call("POST", access, bob.get("token").getAsString(), null)
                .getAsJsonObject("error").get("code").getAsString());
    }
}
