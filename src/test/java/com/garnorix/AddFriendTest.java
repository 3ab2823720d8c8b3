package com.garnorix;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 6: a lower-case, dashed code is cleaned and sent; a server error shows as Session.describe text. */
class AddFriendTest {
    @Test
    void addFriendByCode() throws Exception {
        start("Alice");
        JsonObject bob = register("Bob");
        String code = bob.get("identityCode").getAsString().toLowerCase();
        String typed = "type " + code.substring(0, 4) + "-" + code.substring(4);
        input("chat /garnorix");
        input("tick 1");
        untilShown("已连接");
        click("+ 添加好友");
        input(typed);
        click("确定");
        untilShown("已向 Bob 发送好友请求");
        assertEquals("Alice", call("GET", "/friends/requests", bob.get("token").getAsString(), null)
                .getAsJsonArray("incoming").get(0).getAsJsonObject().get("mcName").getAsString());
        click("+ 添加好友");
        input(typed);
        input("key 257");
        untilShown("已经发过请求，等待对方同意");
    }
}
