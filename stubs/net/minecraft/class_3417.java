/* Stand-in for the game's sound events (class_3417): the one the mod plays, named by its field. */
package net.minecraft;

public final class class_3417 {
    public static final String field_14622 = "sound_event/field_14622";
}
