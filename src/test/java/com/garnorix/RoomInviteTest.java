/*
 * Opens a room as Alice with one friend, Bob, and clicks the 邀请 button on his row. It then checks
 * that Bob's first invite on the server names RoomManager's current room and comes from Alice.
 */
package com.garnorix;

import com.garnorix.room.RoomManager;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 14: the friend row's 邀请 in the open room's panel invites that friend. */
class RoomInviteTest {
    @Test
    void inviteFromFriendRow() throws Exception {
        Game.startRegistered("Alice");
        JsonObject bob = Game.befriend(Game.register("Bob"));
        Game.openRoom();
        Game.until(() -> Game.shows("邀请"));
        Game.clickText("邀请");
        Game.untilShown("已邀请 Bob");
        JsonObject invite = Game.call("GET", "/invites", bob.get("token").getAsString(), null)
                .getAsJsonArray("invites").get(0).getAsJsonObject();
        assertEquals(RoomManager.room().roomId(), invite.get("roomId").getAsString());
        assertEquals("Alice", invite.getAsJsonObject("from").get("mcName").getAsString());
    }
}
