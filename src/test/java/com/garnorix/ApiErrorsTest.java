package com.garnorix;

import com.garnorix.net.Api;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Rule: Api turns error bodies, non-JSON error pages and network failures into Result codes and messages. */
class ApiErrorsTest {
    @Test
    void errorResults() throws Exception {
        Map<String, String> bodies = Map.of(
                "/409", "{\"error\":{\"code\":\"pending_outgoing\",\"message\":\"already sent\"}}",
                "/429", "{\"error\":{\"code\":\"rate_limited\"}}",
                "/502", "<html>Bad Gateway</html>",
                "/200", "");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = bodies.get(path).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(Integer.parseInt(path.substring(1)), body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("garnorix.api", "http://localhost:" + server.getAddress().getPort());
        new class_310("x");

        assertEquals("false pending_outgoing already sent", get("/409"));
        assertEquals("false rate_limited 请求失败（HTTP 429）", get("/429"));
        assertEquals("false http_502 请求失败（HTTP 502）", get("/502"));
        assertEquals("true null null", get("/200"));
        server.stop(0);
        assertTrue(get("/200").startsWith("false network 网络连接失败："));
    }

    /** "ok code message" of the Result the callback gets on the game thread. */
    private static String get(String path) throws InterruptedException {
        AtomicReference<Api.Result> result = new AtomicReference<>();
        Api.get(path, null, result::set);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            class_310.method_1551().tick();
            Thread.sleep(10);
        }
        Api.Result r = result.get();
        return r.ok() + " " + r.code() + " " + r.message();
    }
}
