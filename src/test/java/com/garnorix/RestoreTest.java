/*
 * Registers a second Alice account straight on the server and restores it in the client from the
 * account screen. A recovery code of zeros is refused. The correct code switches
 * Session.identity() to that account, returns to FriendsScreen, saves the new token under the name
 * Alice, and gets the same identity code back from /me.
 */
package com.garnorix;

import com.garnorix.gui.FriendsScreen;
import com.garnorix.net.Session;
import com.garnorix.session.Identity;
import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Job 11: restore an account from identity code + recovery code; a wrong code shows its error; the restored identity is saved and used. */
class RestoreTest {
    @Test
    void restoreAccount() throws Exception {
        startRegistered("Alice");
        JsonObject old = register("Alice"); // Alice's account from another device
        // The code is typed in lower case and split 4-4 with a dash, so the test relies on restore
        // accepting that form.
        String code = old.get("identityCode").getAsString().toLowerCase();
        String rc = old.get("recoveryCode").getAsString();
        input("chat /garnorix");
        input("tick 1");
        click("账号");
        click("恢复账号");
        input("type " + code.substring(0, 4) + "-" + code.substring(4));
        click("恢复码");
        input("type 0000000000000000");
        click("恢复");
        untilShown("恢复码不正确");
        click("恢复码");
        for (int i = 0; i < 16; i++) {
            input("key 259");
        }
        input("type " + rc.substring(0, 4) + "-" + rc.substring(4, 8) + "-" + rc.substring(8, 12) + "-" + rc.substring(12));
        click("恢复");
        until(() -> old.get("accountId").getAsString().equals(Session.identity().accountId));
        assertInstanceOf(FriendsScreen.class, client.field_1755);
        String token = Session.identity().token;
        assertEquals(token, Identity.load("Alice").token);
        assertEquals(old.get("identityCode"), call("GET", "/me", token, null).get("identityCode"));
    }
}
