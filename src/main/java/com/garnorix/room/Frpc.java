/*
 * Launches an external frpc process for a tunnel, using a binary extracted from the jar and a TOML
 * config built from a JSON object, with the process output sent to a log file. start() first stops
 * any child this class owns and kills one recorded in the per-account PID file, so only one
 * tracked tunnel exists at a time. stop() reverses this and removes the PID file. The static
 * process field is the shared state read by isRunning(), and logTail() reads the same log that
 * start() truncates.
 */
package com.garnorix.room;

import com.google.gson.JsonObject;
import com.garnorix.net.Session;
import com.garnorix.session.Identity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a bundled frpc client to expose the host's local server through the GarnoRix frp tunnel.
 * Windows hosts only; elsewhere start() throws.
 */
@Environment(EnvType.CLIENT)
public final class Frpc {

	private static final Logger LOGGER = LoggerFactory.getLogger("garnorix");
	private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("garnorix");
	private static final Path BIN = DIR.resolve("bin").resolve("frpc.exe");
	private static final Path CONFIG = DIR.resolve("frpc.toml");
	private static final Path LOG = DIR.resolve("frpc.log");
	private static final String RESOURCE = "/assets/garnorix/bin/frpc.exe";

	/**
	 * Only handle to the child started by start(); null when none. It is static and read and
	 * written by every method without locking.
	 */
	private static Process process;

	private Frpc() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
	}

	public static void start(int localPort, JsonObject frp) throws IOException {
		if (!isWindows()) {
			throw new IOException("当前仅支持 Windows 房主");
		}
		// stop() ends this JVM's own child, and killStale() catches one left by an earlier run
		// whose PID file survived.
		stop();
		killStale();
		ensureBinary();
		Files.createDirectories(DIR);
		// Gson's get returns null for an absent member, so a missing serverAddr, serverPort,
		// token, proxyName or remotePort fails here with an exception. Only bandwidthLimit is
		// optional and falls back to "256KB".
		String toml = String.format(
				"serverAddr = \"%s\"\n"
						+ "serverPort = %d\n"
						+ "auth.token = \"%s\"\n"
						+ "transport.tls.enable = true\n\n"
						+ "[[proxies]]\n"
						+ "name = \"%s\"\n"
						+ "type = \"tcp\"\n"
						+ "localIP = \"127.0.0.1\"\n"
						+ "localPort = %d\n"
						+ "remotePort = %d\n"
						+ "transport.bandwidthLimit = \"%s\"\n"
						+ "transport.bandwidthLimitMode = \"server\"\n",
				frp.get("serverAddr").getAsString(),
				frp.get("serverPort").getAsInt(),
				frp.get("token").getAsString(),
				frp.get("proxyName").getAsString(),
				localPort,
				frp.get("remotePort").getAsInt(),
				frp.has("bandwidthLimit") ? frp.get("bandwidthLimit").getAsString() : "256KB");
		Files.writeString(CONFIG, toml, StandardCharsets.UTF_8);
		// Output is appended below, so the log is emptied first and logTail() shows only this run.
		Files.writeString(LOG, "", StandardCharsets.UTF_8);
		ProcessBuilder builder = new ProcessBuilder(BIN.toString(), "-c", CONFIG.toString());
		builder.redirectErrorStream(true);
		builder.redirectOutput(ProcessBuilder.Redirect.appendTo(LOG.toFile()));
		process = builder.start();
		// If this write fails, start throws even though the process is already running and stored
		// in the field.
		Files.writeString(pidFile(), Long.toString(process.pid()), StandardCharsets.UTF_8);
		LOGGER.info("frpc started, local port {} -> remote {}", localPort, frp.get("remotePort").getAsInt());
	}

	public static void stop() {
		if (process == null) {
			return;
		}
		// A normal termination request gets up to 2 seconds before the process is killed forcibly.
		process.destroy();
		try {
			if (!process.waitFor(2, TimeUnit.SECONDS)) {
				process.destroyForcibly();
			}
		} catch (InterruptedException error) {
			// Restores the interrupt flag that waitFor cleared, then kills the process without
			// waiting.
			Thread.currentThread().interrupt();
			process.destroyForcibly();
		}
		process = null;
		try {
			Files.deleteIfExists(pidFile());
		} catch (IOException ignored) {
		}
		LOGGER.info("frpc stopped");
	}

	/** PID file per account. */
	private static Path pidFile() {
		Identity identity = Session.identity();
		// For example, accountId "abc" gives frpc-abc.pid, and no identity gives frpc-default.pid.
		// If the identity changes between start and stop, stop deletes a different file.
		String tag = identity != null && identity.accountId != null ? identity.accountId : "default";
		return DIR.resolve("frpc-" + tag + ".pid");
	}

	/** Kills a frpc process left behind by an earlier run, if its PID file survived. */
	public static void killStale() {
		try {
			Path pidFile = pidFile();
			if (!Files.isRegularFile(pidFile)) {
				return;
			}
			// A malformed PID or a read error reaches the empty catch, and the file is then left
			// in place.
			long pid = Long.parseLong(Files.readString(pidFile, StandardCharsets.UTF_8).trim());
			Optional<ProcessHandle> handle = ProcessHandle.of(pid);
			if (handle.isPresent() && handle.get().isAlive()) {
				// Only requests termination and does not wait for the process to exit.
				handle.get().destroy();
				LOGGER.info("killed stale frpc pid {}", pid);
			}
			Files.deleteIfExists(pidFile);
		} catch (Exception ignored) {
		}
	}

	public static boolean isRunning() {
		return process != null && process.isAlive();
	}

	/** Last 1200 characters of the frpc log. */
	public static String logTail() {
		try {
			if (!Files.isRegularFile(LOG)) {
				return "";
			}
			String text = Files.readString(LOG, StandardCharsets.UTF_8);
			// For example, a 5000-character log returns the substring starting at index 3800.
			return text.length() <= 1200 ? text : text.substring(text.length() - 1200);
		} catch (IOException error) {
			return "";
		}
	}

	private static void ensureBinary() throws IOException {
		Files.createDirectories(BIN.getParent());
		// re-extract from the jar unless a full-size copy is already present
		if (Files.isRegularFile(BIN) && Files.size(BIN) > 1_000_000) {
			return;
		}
		try (InputStream input = Frpc.class.getResourceAsStream(RESOURCE)) {
			if (input == null) {
				throw new IOException("jar 中缺少 frpc 二进制");
			}
			// Overwrites a missing or undersized copy with the resource's bytes.
			Files.copy(input, BIN, StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
