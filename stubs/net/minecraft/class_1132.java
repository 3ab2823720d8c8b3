/*
 * Stand-in for the integrated server of a singleplayer world (class_1132): the LAN port (-1 until
 * published), the two settings made before publishing, the player list. It runs no game.
 */
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_1132 {
    private final class_310 client;
    private final PlayerList players = new PlayerList();
    private int lanPort = -1;

    public class_1132(class_310 client) {
        this.client = client;
    }

    public int method_3756() {
        return lanPort;
    }

    /** A server setting the mod makes before publishing; the stand-in runs no game it would change. */
    public void method_3864(boolean value) {
    }

    /** The other setting made before publishing; likewise without effect here. */
    public void method_3764(boolean value) {
    }

    public boolean method_3763(class_1934 mode, boolean cheats, int port) {
        lanPort = port;
        System.out.println("[server] open to LAN on port " + port);
        return true;
    }

    public PlayerList method_3760() {
        return players;
    }

    /** Server tasks run on the client's queue: one thread plays both here. */
    public void execute(Runnable task) {
        client.execute(task);
    }

    public class_3222 addPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        class_3222 player = new class_3222(uuid, name, players);
        players.method_14571().add(player);
        System.out.println("[server] " + name + " joined the game");
        return player;
    }

    public static final class PlayerList {
        private final List<class_3222> list = new ArrayList<>();

        public List<class_3222> method_14571() {
            return list;
        }
    }
}
