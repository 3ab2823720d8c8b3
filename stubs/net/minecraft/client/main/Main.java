/*
 * Stand-in for the game's start (net.minecraft.client.main.Main): a console launcher that plays
 * Fabric Loader and the game client. It loads the client entrypoints named in fabric.mod.json,
 * registers the client commands, shows the title screen, then takes one input line at a time
 * from standard input (see USAGE). Ticks run at 20 a second so HTTP answers arrive.
 */
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_433;
import net.minecraft.class_437;

/**
 * Unlike the game's entry point, which opens a window and runs its own loop, this one drives the
 * client from standard input one line at a time, and the game only ticks when a tick line asks for
 * it, 50 ms apart.
 */
public final class Main {
    private static final String USAGE = "input: tick N | screen | click X Y | scroll X Y AMOUNT | type TEXT | key CODE"
            + " | press CODE | release CODE | chat /COMMAND | world | leave | pause | player NAME | quit";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        String username = "Player";
        Path gameDir = Path.of(".");
        // Only --username and --gameDir are read, and only as option-value pairs; all other
        // options the game's launcher passes are skipped.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--username")) {
                username = args[i + 1];
            } else if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[i + 1]);
            }
        }
        class_310 client = start(username, gameDir);
        System.out.println(USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!client.isStopped() && (line = input.readLine()) != null) {
            run(client, line.trim());
        }
        client.stop();
        // the requests sent while stopping get a moment to go out
        Thread.sleep(1000);
        System.exit(0);
    }

    /** Creates the client, starts the client entrypoints, registers commands, shows the title screen. */
    public static class_310 start(String username, Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        class_310 client = new class_310(username);
        // Unlike Fabric Loader, which finds mods in the mods folder and runs their main
        // entrypoints before the client ones, this reads every fabric.mod.json on the classpath
        // and runs only the client entrypoints, with no dependency or environment checks.
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStream in = url.openStream()) {
                JsonObject mod = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("client")) {
                    continue;
                }
                for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                    String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            }
        }
        // Fabric API hands each callback a command registry access as the second argument; this
        // stub passes null.
        ClientCommandRegistrationCallback.EVENT.listeners()
                .forEach(callback -> callback.register(client.commandDispatcher(), null));
        client.method_1507(null);
        return client;
    }

    /** Runs one input line. */
    public static void run(class_310 client, String line) throws InterruptedException {
        String[] words = line.split(" +", 2);
        String rest = words.length > 1 ? words[1] : "";
        class_437 screen = client.field_1755;
        try {
            switch (words[0]) {
                case "tick" -> {
                    for (int i = Integer.parseInt(rest.trim()); i > 0; i--) {
                        client.tick();
                        Thread.sleep(50);
                    }
                }
                case "screen" -> print(client);
                case "click" -> {
                    String[] xy = rest.trim().split(" +");
                    if (screen != null) {
                        screen.method_25402(new class_11909(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])), false);
                    }
                }
                case "scroll" -> {
                    String[] xya = rest.trim().split(" +");
                    if (screen != null) {
                        screen.method_25401(Double.parseDouble(xya[0]), Double.parseDouble(xya[1]), 0,
                                Double.parseDouble(xya[2]));
                    }
                }
                case "type" -> {
                    if (screen != null) {
                        rest.chars().forEach(c -> screen.charTyped((char) c));
                    }
                }
                case "key" -> {
                    if (screen != null) {
                        screen.method_25404(new class_11908(Integer.parseInt(rest.trim())));
                    }
                }
                case "press", "release" -> client.method_22683().setKey(Integer.parseInt(rest.trim()), words[0].equals("press"));
                case "chat" -> runCommand(client, rest.trim());
                case "world" -> client.joinWorld();
                case "leave" -> client.leaveWorld();
                case "pause" -> {
                    if (client.field_1724 != null) {
                        client.method_1507(new class_433());
                    }
                }
                case "player" -> {
                    if (client.method_1576() != null && !rest.isBlank()) {
                        client.method_1576().addPlayer(rest.trim());
                    }
                }
                case "quit" -> client.stop();
                default -> System.out.println(USAGE);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException error) {
            System.out.println(USAGE);
        }
    }

    private static void runCommand(class_310 client, String command) {
        if (!command.startsWith("/")) {
            System.out.println(USAGE);
            return;
        }
        try {
            client.commandDispatcher().execute(command.substring(1), new FabricClientCommandSource());
        } catch (IllegalArgumentException unknown) {
            client.field_1705.method_1743().method_1812(class_2561.method_43470(unknown.getMessage()));
        }
    }

    /** Draws the HUD (in a world), then the current screen. */
    public static class_332 draw(class_310 client) {
        class_332 graphics = new class_332();
        if (client.field_1724 != null) {
            HudElementRegistry.render(graphics);
        }
        if (client.field_1755 != null) {
            client.field_1755.method_25394(graphics, -1, -1, 0);
        }
        return graphics;
    }

    /** Draws the HUD and the screen, then prints each text and widget. */
    private static void print(class_310 client) {
        class_437 screen = client.field_1755;
        System.out.println("== " + (screen == null ? "in world, no screen" : screen.getClass().getSimpleName()
                + " \"" + screen.title().getString() + "\" " + screen.field_22789 + "x" + screen.field_22790));
        for (class_332.Drawn text : draw(client).drawn()) {
            System.out.println("text " + text.x() + "," + text.y() + ": " + text.text());
        }
        if (screen != null) {
            for (class_339 widget : screen.widgets()) {
                String kind = widget instanceof class_342 field ? "field \"" + field.method_1882() + "\"" : "button";
                System.out.println(kind + " [" + widget.method_25369().getString() + "] " + widget.method_46426() + ","
                        + widget.method_46427() + " " + widget.method_25368() + "x" + widget.getHeight()
                        + (widget.field_22763 ? "" : " inactive") + (widget.isFocused() ? " focused" : "")
                        + (widget.tooltip() != null ? " tooltip \"" + widget.tooltip().text().getString() + "\"" : ""));
            }
        }
    }
}
