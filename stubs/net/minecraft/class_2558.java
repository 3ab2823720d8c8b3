/* Stand-in for the game's click events (class_2558): running a command when a chat part is clicked. */
package net.minecraft;

public interface class_2558 {
    String command();

    record class_10609(String command) implements class_2558 {
    }
}
