/*
 * Stand-in for the game's pause menu (class_433): back to game, the Open to LAN button the mod
 * anchors to (the LAN dialog itself is not part of the stand-in), and leaving the world.
 */
package net.minecraft;

public class class_433 extends class_437 {
    public class_433() {
        super(class_2561.method_43471("menu.game"));
    }

    @Override
    protected void method_25426() {
        int left = field_22789 / 2 - 102;
        int top = field_22790 / 4 + 8;
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToGame"), b -> method_25419())
                .method_46434(left, top, 204, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.shareToLan"), b -> { })
                .method_46434(left + 106, top + 96, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToMenu"), b -> field_22787.leaveWorld())
                .method_46434(left, top + 120, 204, 20).method_46431());
    }
}
