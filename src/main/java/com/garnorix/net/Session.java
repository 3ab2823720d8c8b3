/*
 * Keeps the single account identity for the running client. It loads the identity from a file
 * keyed by the player name, or registers a new account with a freshly generated key pair. The
 * static fields tie the steps together: identity caches the result, registering keeps one register
 * request in flight, and keySynced limits the public-key upload to once per session. reset clears
 * the cache and the upload flag. describe turns Api.Result error codes into player-facing text.
 */
package com.garnorix.net;

import com.google.gson.JsonObject;
import com.garnorix.crypto.MessageCrypto;
import com.garnorix.session.Identity;

import java.security.KeyPair;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * 账号会话：首次使用时自动完成注册（生成密钥对，公钥上传），之后一直用同一份身份。
 *
 * <p>所有需要身份的功能都先调 {@link #ensure(Consumer, Consumer)}：已有身份立即回调；
 * 没有就注册，玩家不用任何操作。</p>
 */
@Environment(EnvType.CLIENT)
public final class Session {
    /**
     * Stays null until a file load or a successful registration, and reset sets it back to null.
     * Other classes read it through identity() and skip their work while it is null.
     */
    private static Identity identity;
    /** 注册请求在途期间的重入保护。 */
    private static boolean registering;
    /** 本次会话只尝试补传一次公钥（失败也不重试）。 */
    private static boolean keySynced;

    private Session() {
    }

    public static Identity identity() {
        return identity;
    }

    /** 确保已有身份：已有则直接回调；注册请求在途时不重复发起。 */
    public static void ensure(Consumer<Identity> onReady, Consumer<String> onError) {
        if (identity != null) {
            onReady.accept(identity);
            return;
        }
        // This name is both the key for Identity.load and the mcName sent to register, so a
        // different name gives a different stored identity.
        String mcName = class_310.method_1551().method_1548().method_1676();
        Identity stored = Identity.load(mcName);
        if (stored != null) {
            identity = stored;
            ensureKeys(stored);
            onReady.accept(stored);
            return;
        }
        // A repeat call made while registration is in flight returns without calling onReady or
        // onError. Only the first caller's callbacks run.
        if (registering) {
            return; // 在途期间的重入直接忽略
        }

        registering = true;
        // 注册会顺带上传公钥：密钥在这里一次性生成并保存到身份文件
        String publicKey;
        String privateKey;
        // The key pair exists only in local variables until registration succeeds. If registration
        // fails, the keys are dropped and the next attempt generates new ones.
        try {
            KeyPair keyPair = MessageCrypto.generate();
            publicKey = MessageCrypto.encode(keyPair.getPublic());
            privateKey = MessageCrypto.encode(keyPair.getPrivate());
        } catch (Exception error) {
            onError.accept("生成加密密钥失败");
            registering = false;
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("mcName", mcName);
        body.addProperty("publicKey", publicKey);
        Api.post("/accounts/register", body, null, result -> {
            // Cleared before the result is checked, so a failed registration can be retried by a
            // later ensure call.
            registering = false;
            if (!result.ok()) {
                onError.accept(describe(result));
                return;
            }
            JsonObject data = result.data();
            Identity created = new Identity();
            created.accountId = data.get("accountId").getAsString();
            created.identityCode = data.get("identityCode").getAsString();
            created.mcName = mcName;
            created.token = data.get("token").getAsString();
            // recoveryCode is optional in the response. Without it the stored value is an empty
            // string, not null.
            created.recoveryCode = data.has("recoveryCode") ? data.get("recoveryCode").getAsString() : "";
            created.deviceKey = publicKey; // 设备公钥即账号公钥
            created.publicKey = publicKey;
            created.privateKey = privateKey;
            created.save();
            keySynced = true; // 注册请求已带上本会话的公钥，不必再补传
            identity = created;
            onReady.accept(created);
        });
    }

    /**
     * 已存身份的密钥自愈：文件里没有密钥就本地生成并保存，然后把公钥补传一次。
     * 任何失败静默忽略，不影响本次会话。
     */
    private static void ensureKeys(Identity identity) {
        // The flag is set before any work, so a key-generation error or a failed upload is not
        // retried until reset clears it.
        if (keySynced) {
            return;
        }
        keySynced = true;
        try {
            if (identity.privateKey == null || identity.publicKey == null) {
                KeyPair keyPair = MessageCrypto.generate();
                identity.privateKey = MessageCrypto.encode(keyPair.getPrivate());
                identity.publicKey = MessageCrypto.encode(keyPair.getPublic());
                identity.save();
            }
            JsonObject body = new JsonObject();
            body.addProperty("publicKey", identity.publicKey);
            // The upload result is ignored, and the saved key stays local even if the server
            // rejects it.
            Api.post("/me/key", body, identity.token, result -> {
            });
        } catch (Exception ignored) {
            // 失败静默忽略
        }
    }

    /** 清掉本次会话的身份。 */
    public static void reset() {
        // registering is not touched, so a register request already in flight still finishes and
        // sets identity afterwards.
        identity = null;
        keySynced = false;
    }

    /**
     * 错误代码 → 中文文案；未知代码透传服务端下发的 message。
     */
    public static String describe(Api.Result result) {
        // Api always sets a code on failure, so a null code only comes from an ok result or a
        // hand-built one. Unlisted codes take the default branch. Example: code "http_500" with
        // message "请求失败（HTTP 500）" returns that message.
        if (result.code() == null) {
            return result.message() == null ? "未知错误" : result.message();
        }
        return switch (result.code()) {
            case "network" -> "连不上服务器，请检查网络";
            case "unauthorized" -> "登录已失效，请删除 config/garnorix/identity.json 后重试";
            case "not_found" -> "找不到这个身份码";
            case "already_friends" -> "你们已经是好友了";
            case "pending_outgoing" -> "已经发过请求，等待对方同意";
            case "pending_incoming" -> "对方已向你发过请求，直接接受就行";
            case "self" -> "不能添加自己";
            case "blocked" -> "对方已被拉黑，无法操作";
            case "room_banned" -> "你已被房主移出这个房间";
            case "bad_recovery" -> "恢复码不正确";
            case "rate_limited" -> "操作太频繁，稍后再试";
            case "invalid_recovery" -> "恢复码格式不对（16 位）";
            default -> result.message() == null ? "请求失败" : result.message();
        };
    }
}
