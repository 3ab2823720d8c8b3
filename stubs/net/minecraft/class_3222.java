/* Stand-in for a player on the integrated server (class_3222); disconnecting removes it. */
package net.minecraft;

import java.util.UUID;

public class class_3222 {
    private final UUID uuid;
    private final String name;
    public final NetworkHandler field_13987;

    public class_3222(UUID uuid, String name, class_1132.PlayerList players) {
        this.uuid = uuid;
        this.name = name;
        this.field_13987 = new NetworkHandler(this, players);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public record NetworkHandler(class_3222 player, class_1132.PlayerList players) {
        /**
         * Only removes the player from the list; the game's handler also sends the client a
         * disconnect packet.
         */
        public void method_52396(class_2561 reason) {
            players.method_14571().remove(player);
            System.out.println("[server] " + player.name + " was disconnected: " + reason.getString());
        }
    }
}
