package com.garnorix;

import com.garnorix.net.Session;
import com.garnorix.session.Identity;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 10: the account panel shows name, identity code and recovery code, with copy buttons. */
class AccountTest {
    @Test
    void accountPanelShowsAndCopiesCodes() throws Exception {
        startRegistered("Alice");
        Identity me = Session.identity();
        input("chat /garnorix");
        input("tick 1");
        click("账号");
        assertTrue(shows("Alice") && shows(me.identityCode) && shows(me.recoveryCode));
        assertEquals(16, me.recoveryCode.length());
        click("复制身份码");
        assertEquals(me.identityCode, client.field_1774.clipboard());
        assertTrue(shows("身份码已复制"));
        click("复制恢复码");
        assertEquals(me.recoveryCode, client.field_1774.clipboard());
        assertTrue(shows("恢复码已复制"));
    }
}
