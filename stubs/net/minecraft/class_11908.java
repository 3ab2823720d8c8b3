/* Stand-in for the game's key event (class_11908): the key code (257 is Enter). */
package net.minecraft;

public record class_11908(int comp_4795) {
}
