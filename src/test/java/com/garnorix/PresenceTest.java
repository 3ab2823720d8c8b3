package com.garnorix;

import com.garnorix.net.Session;
import com.garnorix.notify.Notifier;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 19: the request on every 400th tick brings a player who went offline back online for friends. */
class PresenceTest {
    @Test
    void onlineAgainOnTick400() throws Exception {
        int[] tick = {0}; // counts as the mod's presence counter does
        ClientTickEvents.END_CLIENT_TICK.register(c -> tick[0]++);
        Game.startRegistered("Alice");
        JsonObject bob = Game.befriend(Game.register("Bob"));
        // Notifier's 200-tick polls also fall on tick 400: move them to ticks 100, 300, 500 (private counter)
        Field polls = Notifier.class.getDeclaredField("ticks");
        polls.setAccessible(true);
        polls.setInt(null, tick[0] + 100);
        Game.Check online = () -> Game.call("GET", "/friends", bob.get("token").getAsString(), null)
                .getAsJsonArray("friends").get(0).getAsJsonObject().get("online").getAsBoolean();
        Game.ticks(350 - tick[0]);
        Thread.sleep(400);
        Game.call("POST", "/presence/offline", Session.identity().token, null);
        Game.ticks(49);
        Thread.sleep(300);
        assertFalse(online.test());
        Game.ticks(1);
        Thread.sleep(300);
        assertTrue(online.test());
    }
}
