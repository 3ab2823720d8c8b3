package com.garnorix;

import com.garnorix.net.Session;
import com.garnorix.session.Identity;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Rule: AddFriend and Restore refuse codes of the wrong length with their messages and send nothing. */
class InputChecksTest {
    @Test
    void wrongLengthsAreRefusedLocally() throws Exception {
        startRegistered("Alice");
        Identity me = Session.identity();
        input("chat /garnorix");
        input("tick 1");
        click("+ 添加好友");
        input("type ab12-cd3");
        input("key 257");
        assertStays("身份码是 8 位，例如 K7M2-9QXF"); // a request sent would end in "找不到这个身份码"
        click("取消");
        click("账号");
        click("恢复账号");
        input("type ab12-cd3");
        click("恢复");
        assertStays("身份码是 8 位");
        click("身份码");
        input("type 4");
        click("恢复码");
        input("type AAAA-BBBB-CCCC-DDD");
        input("key 257");
        assertStays("恢复码是 16 位");
        assertSame(me, Session.identity());
    }

    private static void assertStays(String error) throws Exception {
        assertTrue(shows(error), error);
        Thread.sleep(300); // an answer to a request would arrive by now
        input("tick 2");
        assertTrue(shows(error), error);
    }
}
