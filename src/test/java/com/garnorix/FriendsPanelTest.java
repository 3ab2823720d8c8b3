package com.garnorix;

import com.garnorix.net.Session;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 5: the friends panel's header, chip, friends with online dots, notifications, buttons and 200-tick refresh. */
class FriendsPanelTest {
    @Test
    void panelShowsAccountFriendsAndNotifications() throws Exception {
        start("Alice");
        input("chat /garnorix");
        input("tick 1"); // the panel opens on the first tick and starts the registration
        assertTrue(shows("GarnoRix 0.6.4 · 未登录") && shows("身份码 未连接"));
        assertFalse(widget("账号").field_22763 || widget("需在存档内").field_22763 || widget("成员").field_22763);
        int[] ticks = {0};
        until(() -> ticks[0]++ >= 0 && shows("已连接"));
        String code = Session.identity().identityCode;
        assertTrue(shows("GarnoRix 0.6.4 · Alice") && widget("账号").field_22763);

        JsonObject bob = register("Bob"), dave = register("Dave"), carol = register("Carol");
        befriend(bob);
        befriend(dave);
        call("POST", "/presence/offline", dave.get("token").getAsString(), null);
        call("POST", "/friends/requests", carol.get("token").getAsString(), json("code", code));
        String bobToken = bob.get("token").getAsString();
        String room = call("POST", "/rooms", bobToken, null).get("roomId").getAsString();
        call("POST", "/rooms/" + room + "/invite", bobToken, json("accountId", Session.identity().accountId));
        call("POST", "/messages", bobToken, json("toAccountId", Session.identity().accountId, "text", "hi"));

        ticks(198 - ticks[0]); // the panel's 199th tick: no refresh yet
        Thread.sleep(300);
        ticks(1);
        assertTrue(shows("好友（0）") && shows("通知（0）"));
        ticks[0] = 0;
        until(() -> ticks[0]++ >= 0 && shows("通知（3）") && shows("好友（2）"));
        assertTrue(ticks[0] < 20, "refreshed at tick 200");
        assertTrue(shows("好友（2）") && shows("可加入") && shows(dave.get("identityCode").getAsString()));
        assertEquals(0xFF4ADE80, dotColor("Bob"));
        assertEquals(0xFF5B5B68, dotColor("Dave"));
        assertTrue(shows(" 邀请你加入房间") && shows("加入") && shows(" 发来 1 条私聊") && shows("查看")
                && shows("Carol") && shows(" 请求加你为好友") && shows("接受"));

        clickText("身份码 " + code);
        assertEquals(code, client.field_1774.clipboard());
        assertTrue(shows("身份码已复制：" + code));

        client.field_1755.method_25423(client, 854, 240); // a short window: one notification row above the status
        assertTrue(shows(" 邀请你加入房间") && !shows(" 发来 1 条私聊") && shows("身份码已复制：" + code));

        click("关闭");
        input("world");
        input("press 297");
        input("tick 1");
        assertTrue(widget("开放房间").field_22763);
    }

    /** Colour of the 4x4 dot drawn left of this friend's name. */
    private static int dotColor(String name) {
        List<int[]> fills = new ArrayList<>();
        class_332 g = new class_332() {
            @Override
            public void method_25294(int x1, int y1, int x2, int y2, int color) {
                fills.add(new int[] {x1, y1, x2, y2, color});
            }
        };
        client.field_1755.method_25394(g, -1, -1, 0);
        class_332.Drawn at = g.drawn().stream().filter(d -> d.text().equals(name)).findFirst().orElseThrow();
        return fills.stream().filter(f -> f[0] == at.x() - 10 && f[1] == at.y() + 2 && f[2] - f[0] == 4 && f[3] - f[1] == 4)
                .findFirst().orElseThrow()[4];
    }
}
