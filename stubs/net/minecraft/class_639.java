/* Stand-in for the game's server address (class_639). */
package net.minecraft;

public record class_639(String host, int port) {
}
