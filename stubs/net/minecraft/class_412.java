/*
 * Stand-in for the game's connecting screen (class_412). It names the address it would connect
 * to; the stand-in reaches no game server.
 */
package net.minecraft;

public class class_412 extends class_437 {
    private final class_437 parent;
    private final class_639 address;

    private class_412(class_437 parent, class_639 address) {
        super(class_2561.method_43471("connect.connecting"));
        this.parent = parent;
        this.address = address;
    }

    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info,
                                    boolean quickPlay, Object cookies) {
        System.out.println("[connect] " + info.name() + " " + address.host() + ":" + address.port());
        client.method_1507(new class_412(parent, address));
    }

    @Override
    protected void method_25426() {
        // Cancel here only shows the parent screen; the game's screen also aborts the connection
        // attempt.
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), b -> field_22787.method_1507(parent))
                .method_46434(field_22789 / 2 - 100, field_22790 / 4 + 132, 200, 20).method_46431());
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25300(field_22793, title().getString() + " " + address.host() + ":" + address.port(),
                field_22789 / 2, field_22790 / 2 - 50, 0xFFFFFFFF);
    }
}
