/*
 * Makes five friends, F1 to F5, for Alice and pages the friends panel with ‹ and ›. Paging stops
 * at page 1 and at page 2 rather than wrapping around.
 */
package com.garnorix;


import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Rule: more friends than one page (4 rows here) page with ‹ ›, clamped at both ends. */
class PagingTest {
    @Test
    void friendPages() throws Exception {
        startRegistered("Alice");
        for (int i = 1; i <= 5; i++) {
            befriend(register("F" + i));
        }
        input("chat /garnorix");
        input("tick 1");
        until(() -> shows("好友（5）"));
        assertPage("1/2", "F1", "F4", "F5");
        clickText("‹");
        assertPage("1/2", "F1", "F4", "F5");
        clickText("›");
        // With four rows a page, five friends give pages of 4 and 1, so page 2 holds only F5 and
        // no last name is checked.
        assertPage("2/2", "F5", null, "F1");
        clickText("›");
        assertPage("2/2", "F5", null, "F1");
        clickText("‹");
        assertPage("1/2", "F1", "F4", "F5");
    }

    private static void assertPage(String page, String first, String last, String absent) {
        assertTrue(shows(page) && shows(first) && (last == null || shows(last)) && !shows(absent), screen());
    }
}
