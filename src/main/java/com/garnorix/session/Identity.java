/*
 * The account identity of one player on this device. All identities live in one JSON file,
 * <config dir>/garnorix/identity.json, as an object keyed by player name, so several player
 * names on the same game directory each keep their own account. load returns the entry for one
 * name; save writes this entry under its mcName and keeps the others.
 */
package com.garnorix.session;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本机保存的账号身份：账号 id、身份码、角色名、登录令牌、恢复码和密钥。
 */
@Environment(EnvType.CLIENT)
public final class Identity {

    private static final Logger LOGGER = LoggerFactory.getLogger("garnorix");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public String accountId;
    public String identityCode;
    public String mcName;
    public String token;
    public String recoveryCode;
    public String deviceKey;
    public String publicKey;
    public String privateKey;

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("garnorix").resolve("identity.json");
    }

    /** 读出这个角色名的身份；没有文件或没有这一项时返回 null。 */
    public static Identity load(String mcName) {
        JsonObject all = readAll();
        return all.has(mcName) ? GSON.fromJson(all.get(mcName), Identity.class) : null;
    }

    /** 按 mcName 写入本身份，文件里其他角色的身份保持不变；失败只记日志。 */
    public void save() {
        JsonObject all = readAll();
        all.add(mcName, GSON.toJsonTree(this));
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(all), StandardCharsets.UTF_8);
        } catch (Exception error) {
            LOGGER.error("failed to save identity for {}", mcName, error);
        }
    }

    /** 整个身份文件；不存在或读不出来时是空对象。 */
    private static JsonObject readAll() {
        Path file = file();
        try {
            if (Files.isRegularFile(file)) {
                return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception error) {
            LOGGER.warn("unreadable identity file {}", file, error);
        }
        return new JsonObject();
    }
}
