/* Stand-in for the game's mouse click event (class_11909): the x and y of the click. */
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799) {
}
