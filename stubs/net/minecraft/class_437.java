/*
 * Stand-in for the game's screen (class_437). method_25423 inits it with the window size and
 * fires Fabric API's AFTER_INIT; the widget list is live (Screens.getButtons returns it). Default
 * input handling: a click focuses the widget under it and clicks it; keys and typed text go to the
 * screen's focused element when that is a text field.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_437 {
    private final class_2561 title;
    private final List<class_339> widgets = new ArrayList<>();
    private class_339 focused;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    public class_310 field_22787;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 title() {
        return title;
    }

    public List<class_339> widgets() {
        return widgets;
    }

    /** Lays the screen out anew for this client and size. */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        widgets.clear();
        focused = null;
        method_25426();
        ScreenEvents.AFTER_INIT.listeners().forEach(listener -> listener.afterInit(client, this, width, height));
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Draws the background, then every widget on top. */
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        method_25420(graphics, mouseX, mouseY, delta);
        for (class_339 widget : List.copyOf(widgets)) {
            widget.method_25394(graphics, mouseX, mouseY, delta);
        }
    }

    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
    }

    public void method_25393() {
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 widget : List.copyOf(widgets)) {
            if (widget.isMouseOver(click.comp_4798(), click.comp_4799())) {
                if (!widget.field_22763) {
                    return false;
                }
                method_25395(widget);
                widget.onClick();
                return true;
            }
        }
        return false;
    }

    public boolean method_25404(class_11908 key) {
        class_342 field = focusedField();
        return field != null && field.keyPressed(key.comp_4795());
    }

    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Typed characters go to the focused text field. */
    public void charTyped(char c) {
        class_342 field = focusedField();
        if (field != null) {
            field.charTyped(c);
        }
    }

    /** Makes this element the screen's focused one; the one before loses its focus. */
    public void method_25395(class_339 element) {
        if (focused != null) {
            focused.method_25365(false);
        }
        focused = element;
        if (element != null) {
            element.method_25365(true);
        }
    }

    private class_342 focusedField() {
        return focused instanceof class_342 field ? field : null;
    }
}
