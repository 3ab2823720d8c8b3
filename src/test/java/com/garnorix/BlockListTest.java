package com.garnorix;

import com.garnorix.net.Session;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 12: the block list lists the blocked players and unblocks one. */
class BlockListTest {
    @Test
    void listAndUnblock() throws Exception {
        startRegistered("Alice");
        String token = Session.identity().token;
        JsonObject bob = register("Bob"), carol = register("Carol");
        call("POST", "/blocks", token, json("accountId", bob.get("accountId").getAsString()));
        call("POST", "/blocks", token, json("accountId", carol.get("accountId").getAsString()));
        input("chat /garnorix");
        input("tick 1");
        click("账号");
        click("黑名单");
        until(() -> shows("共 2 人"));
        assertTrue(shows("黑名单（2）") && shows("Bob") && shows("Carol"));
        clickText("解除拉黑"); // Bob's row
        until(() -> shows("共 1 人"));
        assertFalse(shows("Bob"));
        assertEquals(carol.get("accountId"), call("GET", "/blocks", token, null).getAsJsonArray("blocks")
                .get(0).getAsJsonObject().get("accountId"));
    }
}
