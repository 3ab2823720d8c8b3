/*
 * Sends friend requests from Bob and Carol to Alice's identity code through the server API. It
 * then accepts the first and declines the second from the panel's notification rows, and checks
 * the on-screen counts and that only Bob ends up with a friend.
 */
package com.garnorix;

import com.garnorix.net.Session;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 7: friend requests are accepted or declined from the panel. */
class RequestsTest {
    @Test
    void acceptAndDeclineFromThePanel() throws Exception {
        startRegistered("Alice");
        JsonObject bob = register("Bob"), carol = register("Carol");
        for (JsonObject other : new JsonObject[] {bob, carol}) {
            call("POST", "/friends/requests", other.get("token").getAsString(), json("code", Session.identity().identityCode));
        }
        input("chat /garnorix");
        input("tick 1");
        until(() -> shows("通知（2）"));
        clickText("接受"); // Bob's request comes first
        untilShown("已添加 Bob 为好友");
        // Both counters are awaited because accepting removes a notification and adds a friend.
        until(() -> shows("通知（1）") && shows("好友（1）"));
        clickText("拒绝"); // Carol's
        until(() -> shows("通知（0）"));
        assertEquals(1, call("GET", "/friends", bob.get("token").getAsString(), null).getAsJsonArray("friends").size());
        assertEquals(0, call("GET", "/friends", carol.get("token").getAsString(), null).getAsJsonArray("friends").size());
    }
}
