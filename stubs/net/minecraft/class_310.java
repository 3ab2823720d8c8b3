/*
 * Stand-in for the game client (class_310). It is not the game: it holds what the mod reaches
 * through it (screen, window, session, keyboard clipboard, HUD chat, toasts, sounds, the local
 * player and the integrated server of a singleplayer world) and runs one tick at a time for the
 * launcher: queued tasks, END_CLIENT_TICK, then the current screen's tick. Chat lines, toasts,
 * sounds and the clipboard print one line each.
 */
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static class_310 instance;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1041 window = new class_1041(854, 480);
    private final Session session;
    private final Toasts toasts = new Toasts();
    private final Sounds sounds = new Sounds();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private class_1132 server;
    private boolean stopped;

    public class_437 field_1755;
    public Player field_1724;
    public final class_327 field_1772 = new class_327();
    public final Keyboard field_1774 = new Keyboard();
    public final Hud field_1705 = new Hud();

    public class_310(String username) {
        session = new Session(username);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Queues a task for the start of the next tick; safe from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Shows a screen, inited with the window size; null outside a world shows the title screen. */
    public void method_1507(class_437 screen) {
        if (screen == null && field_1724 == null) {
            screen = new class_442();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public class_1041 method_22683() {
        return window;
    }

    public Session method_1548() {
        return session;
    }

    public boolean method_1496() {
        return server != null;
    }

    public class_1132 method_1576() {
        return server;
    }

    public Toasts method_1566() {
        return toasts;
    }

    public Sounds method_1483() {
        return sounds;
    }

    public CommandDispatcher<FabricClientCommandSource> commandDispatcher() {
        return dispatcher;
    }

    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(this));
        if (field_1755 != null) {
            field_1755.method_25393();
        }
    }

    /** Opens a singleplayer world: an integrated server with this player in it, no screen. */
    public void joinWorld() {
        server = new class_1132(this);
        field_1724 = new Player(server.addPlayer(session.method_1676()).method_5667());
        method_1507(null);
    }

    /** Leaves the world: the integrated server stops and the title screen shows. */
    public void leaveWorld() {
        server = null;
        field_1724 = null;
        method_1507(null);
    }

    /** Fires CLIENT_STOPPING once; the launcher then exits. */
    public void stop() {
        if (!stopped) {
            stopped = true;
            ClientLifecycleEvents.CLIENT_STOPPING.listeners().forEach(listener -> listener.onClientStopping(this));
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public record Session(String method_1676) {
    }

    public record Player(UUID method_5667) {
    }

    public static final class Keyboard {
        private String clipboard = "";

        public void method_1455(String text) {
            clipboard = text;
            System.out.println("[clipboard] " + text);
        }

        public String clipboard() {
            return clipboard;
        }
    }

    public static final class Hud {
        private final Chat chat = new Chat();

        public Chat method_1743() {
            return chat;
        }
    }

    /** The chat lines, each printed with its colour and click commands. */
    public static final class Chat {
        private final List<String> lines = new ArrayList<>();

        public void method_1812(class_2561 message) {
            StringBuilder line = new StringBuilder();
            if (message.style().color() != null) {
                line.append('(').append(message.style().color().colorName()).append(") ");
            }
            describe(message, line);
            lines.add(line.toString());
            System.out.println("[chat] " + line);
        }

        private static void describe(class_2561 text, StringBuilder out) {
            out.append(text.content());
            if (text.style().clickEvent() != null) {
                out.append("<click: ").append(text.style().clickEvent().command()).append('>');
            }
            text.siblings().forEach(sibling -> describe(sibling, out));
        }

        public List<String> lines() {
            return lines;
        }
    }

    public static final class Toasts {
        public void show(class_2561 title, class_2561 body) {
            System.out.println("[toast] " + title.getString() + ": " + body.getString());
        }
    }

    public static final class Sounds {
        public void method_4873(class_1109 sound) {
            System.out.println("[sound] " + sound.sound() + " pitch " + sound.pitch());
        }
    }
}
