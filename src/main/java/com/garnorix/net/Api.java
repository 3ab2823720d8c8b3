/*
 * Client for the GarnoRix HTTP API, used for every request in these files. get, post and delete
 * all go through send. send builds a JSON request, adds the bearer token when one is given, and
 * sends it on a shared java.net.http client. Each completed exchange becomes exactly one Result:
 * transport failures go through networkError and HTTP responses through parse. The callback is
 * then queued with class_310.method_1551().execute, so callers never touch the response on the
 * HTTP thread.
 */
package com.garnorix.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * garnorix Platform API 客户端。
 *
 * <p>所有请求异步执行；回调统一回到 Minecraft 主线程，UI 可以直接改界面。</p>
 * <p>失败响应体里的 {@code {"error":{"code":"...","message":"..."}}} 会被解析进 {@link Result}；
 * 调用方按 {@code code} 给玩家显示文案。</p>
 */
@Environment(EnvType.CLIENT)
public final class Api {
    public static final String BASE = System.getProperty("garnorix.api", "https://api.example/garnorix/v1");

    private static final Logger LOGGER = LoggerFactory.getLogger("garnorix");
    private static final Gson GSON = new Gson();
    /**
     * One client is shared by all requests and has a 10-second connect timeout. Each request also
     * sets its own 15-second overall timeout in send.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private Api() {
    }

    /** 响应汇总：{@code ok} 时 {@code data} 是 JSON 对象；否则 {@code code} 是错误代码、{@code message} 是可显示的文案。 */
    @Environment(EnvType.CLIENT)
    public record Result(boolean ok, JsonObject data, String code, String message) {
    }

    public static void get(String path, String token, Consumer<Result> callback) {
        send("GET", path, null, token, callback);
    }

    public static void post(String path, JsonObject body, String token, Consumer<Result> callback) {
        send("POST", path, body, token, callback);
    }

    public static void delete(String path, String token, Consumer<Result> callback) {
        send("DELETE", path, null, token, callback);
    }

    private static void send(String method, String path, JsonObject body, String token,
                             Consumer<Result> callback) {
        // The path is appended to BASE as it is, so it must begin with "/" and be URL-safe
        // already. URI.create throws IllegalArgumentException on the caller's thread, before any
        // async work or callback.
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(BASE + path))
                .timeout(Duration.ofSeconds(15))
                .header("accept", "application/json");
        // A null token sends no authorization header. Session's register call relies on this,
        // because it has no token yet.
        if (token != null) {
            builder.header("authorization", "Bearer " + token);
        }
        // Only a non-null body gets a content-type and a UTF-8 JSON payload. GET and DELETE always
        // pass null and send an empty body.
        if (body != null) {
            builder.header("content-type", "application/json")
                    .method(method, HttpRequest.BodyPublishers.ofString(GSON.toJson(body), StandardCharsets.UTF_8));
        } else {
            builder.method(method, HttpRequest.BodyPublishers.noBody());
        }
        CLIENT.sendAsync(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .whenComplete((response, error) -> {
                    // whenComplete gives exactly one of response and error as non-null, so the
                    // callback gets one Result in every case. An HTTP error status is not an error
                    // here; parse handles it.
                    Result result = error != null ? networkError(error) : parse(response);
                    // 异步线程上处理响应，在主线程上回调：UI 状态只在主线程改
                    class_310.method_1551().execute(() -> {
                        // An exception thrown by the callback is logged with the method and path
                        // and then dropped. It does not reach the executor or the other callers.
                        try {
                            callback.accept(result);
                        } catch (Throwable throwable) {
                            LOGGER.error("GarnoRix API callback failed for {} {}", method, path, throwable);
                        }
                    });
                });
    }

    private static Result parse(HttpResponse<String> response) {
        JsonObject json = null;
        try {
            String text = response.body();
            if (text != null && !text.isBlank()) {
                // getAsJsonObject throws for a JSON array or primitive, and so does a malformed
                // body. The catch below then leaves json as null.
                json = JsonParser.parseString(text).getAsJsonObject();
            }
        } catch (Exception ignored) {
            // 非 JSON 响应体：下面按状态码兜底。
        }

        int status = response.statusCode();
        // Any 2xx status counts as ok, even when the body was empty or not an object. In that case
        // data is null.
        if (status >= 200 && status < 300) {
            return new Result(true, json, null, null);
        }
        // These defaults are kept unless the body has an error object. Example: a 429 with
        // {"error":{"code":"rate_limited"}} gives code "rate_limited" and the default message
        // "请求失败（HTTP 429）". A 502 with an HTML body gives "http_502" and "请求失败（HTTP 502）".
        String code = "http_" + status;
        String message = "请求失败（HTTP " + status + "）";
        if (json != null && json.has("error") && json.get("error").isJsonObject()) {
            JsonObject err = json.getAsJsonObject("error");
            if (err.has("code")) {
                code = err.get("code").getAsString();
            }
            if (err.has("message")) {
                message = err.get("message").getAsString();
            }
        }
        return new Result(false, json, code, message);
    }

    private static Result networkError(Throwable error) {
        // When the async failure wraps another exception, the wrapped cause is reported. Only its
        // simple class name reaches the message, for example "网络连接失败：ConnectException".
        Throwable cause = error.getCause() != null ? error.getCause() : error;
        return new Result(false, null, "network", "网络连接失败：" + cause.getClass().getSimpleName());
    }
}
