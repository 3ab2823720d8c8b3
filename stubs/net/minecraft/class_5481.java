/* Stand-in for the game's ordered text line (class_5481): one wrapped line of text. */
package net.minecraft;

public record class_5481(String text) {
}
