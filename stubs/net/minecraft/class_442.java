/*
 * Stand-in for the game's title screen (class_442): the three 200-wide menu rows (Singleplayer
 * enters a world) and the 98-wide Options and Quit buttons below them.
 */
package net.minecraft;

/**
 * Unlike the game's title screen, Singleplayer here joins a world directly instead of opening
 * world selection, and Multiplayer, Online and Options do nothing.
 */
public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }

    @Override
    protected void method_25426() {
        int top = field_22790 / 4 + 48;
        int left = field_22789 / 2 - 100;
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.singleplayer"), b -> field_22787.joinWorld())
                .method_46434(left, top, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.multiplayer"), b -> { })
                .method_46434(left, top + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.online"), b -> { })
                .method_46434(left, top + 48, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"), b -> { })
                .method_46434(left, top + 84, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.quit"), b -> field_22787.stop())
                .method_46434(field_22789 / 2 + 2, top + 84, 98, 20).method_46431());
    }

    @Override
    public void method_25419() {
    }
}
