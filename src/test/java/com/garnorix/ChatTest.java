package com.garnorix;

import com.garnorix.net.Session;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 8: chat from a friend row: messages with times, sent by Enter and button, polled every 40 ticks, online flag, mouse wheel. */
class ChatTest {
    @Test
    void chatWithAFriend() throws Exception {
        startRegistered("Alice");
        JsonObject bob = befriend(register("Bob"));
        String bobToken = bob.get("token").getAsString();
        JsonObject toAlice = json("toAccountId", Session.identity().accountId, "text", "m1");
        call("POST", "/messages", bobToken, toAlice);
        call("POST", "/presence/offline", bobToken, null);
        input("chat /garnorix");
        input("tick 1");
        until(() -> shows("私聊")); // the friend row (a notification row may show Bob first)
        clickText("私聊");
        int[] ticks = {0};
        until(() -> ticks[0]++ >= 0 && shows("m1"));
        assertTrue(shows("私聊 · Bob") && shows("离线"));

        call("GET", "/me", bobToken, null); // Bob is online again
        toAlice.addProperty("text", "hello");
        call("POST", "/messages", bobToken, toAlice);
        ticks(38 - ticks[0]); // the chat's 39th tick: no poll yet
        Thread.sleep(300);
        ticks(1);
        assertFalse(shows("hello"));
        ticks[0] = 0;
        until(() -> ticks[0]++ >= 0 && shows("hello"));
        assertTrue(ticks[0] < 10 && shows("在线"));

        input("type hi");
        input("key 257");
        until(() -> shows("hi") && shows("输入消息…")); // sent, field cleared, fetched
        input("type yo");
        click("发送");
        until(() -> shows("yo") && shows("输入消息…"));
        assertEquals(4, screen().lines().filter(l -> l.matches("\\d\\d:\\d\\d")).count());

        for (int i = 0; i < 8; i++) {
            call("POST", "/messages", bobToken, toAlice); // more than the message area holds
        }
        until(() -> !shows("m1"));
        int before = drawn("yo").y();
        input("scroll 400 200 3"); // 3 wheel units towards older messages
        assertEquals(before + 54, drawn("yo").y());
    }
}
