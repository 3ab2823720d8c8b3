/*
 * Opens the friends panel as Alice with friends Bob and Carol. It deletes Bob and blocks Carol
 * through each row's ⋯ menu, and a no on the delete dialog returns to FriendManageScreen with
 * nothing changed. Afterwards the server reports no friends and Carol as the first block.
 */
package com.garnorix;

import com.garnorix.gui.FriendManageScreen;
import com.garnorix.net.Session;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 9: delete and block a friend, each only after the confirm dialog's yes. */
class ManageFriendTest {
    @Test
    void deleteAndBlockAfterConfirm() throws Exception {
        startRegistered("Alice");
        JsonObject bob = register("Bob"), carol = register("Carol");
        befriend(bob);
        befriend(carol);
        input("chat /garnorix");
        input("tick 1");
        until(() -> shows("Carol"));
        // clickText takes the first ⋯ shown; once Bob is gone, the first one left is Carol's.
        clickText("⋯"); // Bob's row
        click("删除好友");
        assertTrue(shows("确定删除「Bob」吗？"));
        click("gui.no");
        assertInstanceOf(FriendManageScreen.class, client.field_1755);
        click("删除好友");
        click("gui.yes");
        untilShown("已删除好友：Bob");
        until(() -> !shows("Bob"));
        clickText("⋯"); // Carol's row
        click("拉黑");
        click("gui.yes");
        untilShown("已拉黑：Carol");
        String token = Session.identity().token;
        assertEquals(0, call("GET", "/friends", token, null).getAsJsonArray("friends").size());
        assertEquals(carol.get("accountId"), call("GET", "/blocks", token, null).getAsJsonArray("blocks")
                .get(0).getAsJsonObject().get("accountId"));
    }
}
