package com.garnorix;

import com.garnorix.gui.FriendsScreen;

import net.minecraft.class_339;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 2: the icon button beside the title menu rows and the pause menu's LAN button opens the panel, which returns there. */
class EntryButtonTest {
    @Test
    void entryButtonOnTitleAndPauseMenu() throws Exception {
        start("Alice");
        checkEntry(widget("menu.online"));
        input("world");
        input("pause");
        checkEntry(widget("menu.shareToLan"));
    }

    private static void checkEntry(class_339 anchor) throws Exception {
        class_437 menu = client.field_1755;
        class_339 entry = menu.widgets().stream().filter(w -> w.tooltip() != null).findFirst().orElseThrow();
        assertEquals("好友 · GarnoRix", entry.tooltip().text().getString());
        assertEquals(anchor.method_46426() + anchor.method_25368() + 4, entry.method_46426());
        assertEquals(anchor.method_46427(), entry.method_46427());
        assertTrue(shows("[sprite garnorix:friend]"));
        input("click " + (entry.method_46426() + 10) + " " + (entry.method_46427() + 10));
        assertInstanceOf(FriendsScreen.class, client.field_1755);
        click("关闭");
        assertSame(menu, client.field_1755);
    }
}
