package com.garnorix;

import com.garnorix.gui.FriendsScreen;

import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 3: F8 opens the friends panel, once per press and not over an open one. */
class HotkeyTest {
    @Test
    void f8OpensThePanelOnce() throws Exception {
        start("Alice");
        class_437 title = client.field_1755;
        input("press 297");
        input("tick 1");
        class_437 panel = client.field_1755;
        assertInstanceOf(FriendsScreen.class, panel);
        input("release 297");
        input("tick 1");
        input("press 297");
        input("tick 1");
        assertSame(panel, client.field_1755);
        click("关闭");
        assertSame(title, client.field_1755);
        input("tick 1"); // still held: no new press
        assertSame(title, client.field_1755);
    }
}
