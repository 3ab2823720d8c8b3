package com.garnorix;

import com.garnorix.net.Session;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Notifier's baseline: the first poll is silent, an id is announced once, a drop in unread only lowers the baseline. */
class NotifierBaselineTest {
    @Test
    void baselineRules() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        Game.startRegistered("Alice");
        String me = Session.identity().accountId;
        JsonObject bob = Game.befriend(Game.register("Bob"));
        String token = bob.get("token").getAsString();
        JsonObject hi = Game.json("toAccountId", me, "text", "hi");
        Game.call("POST", "/messages", token, hi);
        Game.call("POST", "/messages", token, hi);
        NotifierTest.poll(); // unread 2 before the first poll: silent
        Game.call("POST", "/friends/requests", Game.register("Dave").get("token").getAsString(),
                Game.json("code", Session.identity().identityCode));
        NotifierTest.poll(); // Dave's request: announced
        Game.call("GET", "/messages/" + bob.get("accountId").getAsString(), Session.identity().token, null);
        NotifierTest.poll(); // still pending: not again; unread 0 now
        Game.call("POST", "/messages", token, hi);
        NotifierTest.poll(); // 1 above the lowered baseline
        assertEquals(List.of("[toast] 好友请求: Dave 想加你为好友（按 F8 查看）", "[toast] 新私聊: Bob 发来 1 条消息（按 F8 查看）"),
                NotifierTest.printed(out, "[toast]"));
    }
}
