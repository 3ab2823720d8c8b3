/*
 * Checks that the client's notifier announces only items that arrive after its first poll. Carol's
 * request exists before that poll and must never be announced. Dave's request, Bob's message and
 * Bob's room invite come after it, and each must give one toast line on stdout, one clickable chat
 * line and one sound line. poll and printed are static helpers that other tests in the package
 * also call.
 */
package com.garnorix;

import com.garnorix.net.Session;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 16: every 200 ticks new invites, requests and messages give a toast, a chat line and a sound; the first poll is silent. */
class NotifierTest {
    /** Runs past the next 200-tick poll and lets its answers come back. */
    static void poll() throws Exception {
        // 200 ticks reach the next scheduled poll, the sleep lets its HTTP answers come back, and
        // one more tick runs after they are in.
        Game.ticks(200);
        Thread.sleep(400);
        Game.ticks(1);
    }

    static List<String> printed(ByteArrayOutputStream out, String kind) {
        // Lines are sorted so the assertion doesn't depend on the order in which the answers
        // arrive.
        return out.toString(StandardCharsets.UTF_8).lines().filter(l -> l.startsWith(kind)).sorted().toList();
    }

    @Test
    void newItemsAreAnnouncedAfterTheBaseline() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stdout is captured because toasts and sounds show up there as [toast] and [sound] lines.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        Game.startRegistered("Alice");
        JsonObject code = Game.json("code", Session.identity().identityCode);
        JsonObject me = Game.json("accountId", Session.identity().accountId);
        JsonObject bob = Game.befriend(Game.register("Bob"));
        String token = bob.get("token").getAsString();
        Game.call("POST", "/friends/requests", Game.register("Carol").get("token").getAsString(), code);
        Game.input("world");
        poll();

        Game.call("POST", "/friends/requests", Game.register("Dave").get("token").getAsString(), code);
        Game.call("POST", "/messages", token, Game.json("toAccountId", me.get("accountId").getAsString(), "text", "hi"));
        String room = Game.call("POST", "/rooms", token, null).get("roomId").getAsString();
        String invite = Game.call("POST", "/rooms/" + room + "/invite", token, me).get("inviteId").getAsString();
        poll();
        assertEquals(List.of("[toast] 好友请求: Dave 想加你为好友（按 F8 查看）",
                "[toast] 房间邀请: Bob 邀请你加入房间（F9 加入 / F8 查看）",
                "[toast] 新私聊: Bob 发来 1 条消息（按 F8 查看）"), printed(out, "[toast]"));
        assertEquals(Set.of("(green) [GarnoRix] Bob 邀请你加入房间 [点击加入]<click: /garnorix join " + invite + ">",
                "(green) [GarnoRix] Dave 想加你为好友 [点击查看]<click: /garnorix>",
                "(green) [GarnoRix] Bob 发来 1 条私聊 [点击查看]<click: /garnorix>"),
                Set.copyOf(Game.client.field_1705.method_1743().lines()));
        assertEquals(3, printed(out, "[sound]").size());
    }
}
