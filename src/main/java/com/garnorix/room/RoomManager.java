/*
 * Opens a room by checking for a session identity and a local integrated server, publishing that
 * server on a local port if it has none, asking the backend to create a room, and starting Frpc
 * with the returned frp settings. The static room field is set only after frpc starts. close()
 * clears it, stops Frpc and deletes the room on the backend. tick() uses a counter that is reset
 * on open, both to give frpc a grace period before checking it and to time heartbeats. join()
 * stands apart and only connects the client to an address.
 */
package com.garnorix.room;

import com.google.gson.JsonObject;
import com.garnorix.net.Api;
import com.garnorix.net.Session;
import com.garnorix.session.Identity;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1132;
import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_639;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Opens the world to friends: publishes LAN locally, registers the room, runs frpc, keeps it alive. */
@Environment(EnvType.CLIENT)
public final class RoomManager {

	private static final Logger LOGGER = LoggerFactory.getLogger("garnorix");

	@Environment(EnvType.CLIENT)
	public record Room(String roomId, String host, int port, String proxyName, int localPort) {
	}

	/**
	 * Null means no room is open; isOpen() and tick() both depend on this.
	 */
	private static Room room;
	/**
	 * Counts tick() calls since the current room was set.
	 */
	private static int ticks;

	private RoomManager() {
	}

	public static Room room() {
		return room;
	}

	public static boolean isOpen() {
		return room != null;
	}

	/**
	 * onError receives a user-facing message; onReady runs once frpc has started.
	 * Operates on a singleplayer integrated server only.
	 */
	public static void open(Consumer<String> onError, Runnable onReady) {
		Identity identity = Session.identity();
		if (identity == null) {
			onError.accept("还没有完成注册，请稍后重试");
			return;
		}
		class_310 client = class_310.method_1551();
		if (!client.method_1496()) {
			onError.accept("请先进入单人存档，再开放房间");
			return;
		}
		class_1132 server = client.method_1576();
		if (server == null) {
			onError.accept("找不到本地服务端");
			return;
		}
		// The code treats a value of 0 or less as not yet published.
		int port = server.method_3756();
		if (port <= 0) {
			// Not yet open to LAN: pick a free port and publish here.
			int free = findFreePort();
			if (free <= 0) {
				onError.accept("找不到可用的局域网端口");
				return;
			}
			try {
				server.method_3864(false);
				server.method_3764(false);
				// Both the returned flag and the re-read port must show success.
				boolean opened = server.method_3763(class_1934.field_9215, false, free);
				// re-read the port to confirm it actually bound
				port = server.method_3756();
				if (!opened || port <= 0) {
					onError.accept("开放局域网失败");
					return;
				}
			} catch (Throwable error) {
				LOGGER.error("failed to publish LAN server", error);
				onError.accept("开放局域网失败：" + error.getMessage());
				return;
			}
			LOGGER.info("LAN opened on port {}", port);
		}
		// port is reassigned above, so the lambda needs this separate, effectively final copy.
		int localPort = port;
		Api.post("/rooms", new JsonObject(), identity.token, result -> {
			if (!result.ok()) {
				onError.accept(Session.describe(result));
				return;
			}
			JsonObject data = result.data();
			String roomId = data.get("roomId").getAsString();
			JsonObject frp = data.getAsJsonObject("frp");
			try {
				Frpc.start(localPort, frp);
			} catch (Exception error) {
				LOGGER.error("failed to start frpc", error);
				// Removes the backend room, which otherwise would have no tunnel; the result is
				// ignored.
				Api.delete("/rooms/" + roomId, identity.token, dropped -> {});
				onError.accept("启动隧道失败：" + error.getMessage());
				return;
			}
			// Set only after frpc has started, so tick() never sees a room whose tunnel failed to
			// launch.
			room = new Room(roomId, data.get("host").getAsString(), data.get("port").getAsInt(),
					frp.get("proxyName").getAsString(), localPort);
			ticks = 0;
			onReady.run();
		});
	}

	public static void close() {
		// Clearing the field first makes a tick during close return early, while the snapshot
		// keeps the id for the delete call.
		Room current = room;
		room = null;
		Frpc.stop();
		Identity identity = Session.identity();
		if (current != null && identity != null) {
			Api.delete("/rooms/" + current.roomId(), identity.token, result -> {});
		}
		LOGGER.info("room closed");
	}

	/** Client-tick hook: closes the room when the world or frpc goes away, heartbeats the backend. */
	public static void tick() {
		if (room == null) {
			return;
		}
		class_310 client = class_310.method_1551();
		if (!client.method_1496()) {
			close();
			return;
		}
		// At 20 ticks per second, the first 60 ticks (about 3 seconds) are a grace period. After
		// that, any tick that finds frpc not alive closes the room.
		if (++ticks > 60 && !Frpc.isRunning()) {
			LOGGER.warn("frpc exited unexpectedly, closing room");
			close();
			return;
		}
		// 20 * 30 = 600 ticks, so a heartbeat is sent about every 30 seconds, first at tick 600.
		if (ticks % (20 * 30) == 0) {
			Identity identity = Session.identity();
			if (identity != null) {
				Api.post("/rooms/" + room.roomId() + "/heartbeat", new JsonObject(), identity.token,
						result -> {
							if (!result.ok()) {
								LOGGER.warn("room heartbeat failed: {}", result.code());
							}
						});
			}
		}
	}

	/** Connects the client to a friend's host:port. */
	public static void join(String host, int port) {
		class_310 client = class_310.method_1551();
		class_639 address = new class_639(host, port);
		class_642 info = new class_642("GarnoRix", host + ":" + port, class_642.class_8678.field_45611);
		class_412.method_36877(client.field_1755, client, address, info, false, null);
	}

	/** Returns the first local port in 25565-25664 that can be bound, or -1. */
	private static int findFreePort() {
		// Probes 100 ports, 25565 through 25664 inclusive.
		for (int p = 25565; p < 25665; p++) {
			try (ServerSocket socket = new ServerSocket()) {
				// With address reuse off, a port still held in a lingering state fails to bind and
				// is skipped.
				socket.setReuseAddress(false);
				socket.bind(new InetSocketAddress("0.0.0.0", p));
				// try-with-resources closes the probe socket before returning, leaving the port
				// unbound for the server.
				return p;
			} catch (Exception busy) {
				// try the next port
			}
		}
		return -1;
	}

}
