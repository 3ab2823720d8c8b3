package com.garnorix;

import com.garnorix.gui.FriendsScreen;
import com.garnorix.net.Session;

import net.minecraft.class_442;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 4: /garnorix opens the panel; /garnorix join before registration gives an error line. */
class CommandTest {
    @Test
    void commandOpensPanelAndJoinNeedsRegistration() throws Exception {
        start("Alice");
        assertNull(Session.identity()); // the first tick, which registers, has not run
        input("chat /garnorix join i1");
        assertEquals("(red) GarnoRix 还没有完成注册", client.field_1705.method_1743().lines().get(0));
        input("chat /garnorix");
        input("tick 1");
        assertInstanceOf(FriendsScreen.class, client.field_1755);
        click("关闭");
        assertInstanceOf(class_442.class, client.field_1755);
    }
}
