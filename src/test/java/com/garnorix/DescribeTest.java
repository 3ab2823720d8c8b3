package com.garnorix;

import com.garnorix.net.Api;
import com.garnorix.net.Session;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Rule: Session.describe maps each error code to its text; unknown codes pass the server message through. */
class DescribeTest {
    private static String describe(String code, String message) {
        return Session.describe(new Api.Result(false, null, code, message));
    }

    @Test
    void codesGiveTheirTexts() {
        String[] texts = {
            "network", "连不上服务器，请检查网络",
            "unauthorized", "登录已失效，请删除 config/garnorix/identity.json 后重试",
            "not_found", "找不到这个身份码",
            "already_friends", "你们已经是好友了",
            "pending_outgoing", "已经发过请求，等待对方同意",
            "pending_incoming", "对方已向你发过请求，直接接受就行",
            "self", "不能添加自己",
            "blocked", "对方已被拉黑，无法操作",
            "room_banned", "你已被房主移出这个房间",
            "bad_recovery", "恢复码不正确",
            "rate_limited", "操作太频繁，稍后再试",
            "invalid_recovery", "恢复码格式不对（16 位）"
        };
        for (int i = 0; i < texts.length; i += 2) {
            assertEquals(texts[i + 1], describe(texts[i], "server text"), texts[i]);
        }
        assertEquals("请求失败（HTTP 500）", describe("http_500", "请求失败（HTTP 500）"));
        assertEquals("请求失败", describe("odd", null));
        assertEquals("server text", describe(null, "server text"));
        assertEquals("未知错误", describe(null, null));
    }
}
