/*
 * Runs the accept-invite flow as a chain of callbacks. The second request is sent only from inside
 * the first one's success callback, and the connection is made only after the second succeeds. Any
 * failure stops the chain and passes Session.describe text to onError.
 */
package com.garnorix.net;

import com.google.gson.JsonObject;
import com.garnorix.room.RoomManager;
import com.garnorix.session.Identity;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * GarnoRix 的接受邀请并入房流程。
 */
@Environment(EnvType.CLIENT)
public final class JoinFlow {
    private JoinFlow() {
    }

    /**
     * 接受房间邀请并加入房间。
     *
     * <p>加入步骤：
     * 1. 调用 /invites/{inviteId}/accept 接受邀请
     * 2. 调用 /rooms/{roomId}/access 申请入房
     * 3. 调用 RoomManager.join(host, port) 加入服务器</p>
     */
    public static void join(String inviteId, Consumer<String> onError) {
        // Uses only the identity already in memory and never calls Session.ensure. Before
        // registration or loading, the flow stops with this message.
        Identity identity = Session.identity();
        if (identity == null) {
            onError.accept("还没有完成注册");
            return;
        }

        // 1. 接受邀请
        Api.post("/invites/" + inviteId + "/accept", new JsonObject(), identity.token, result -> {
            if (!result.ok()) {
                onError.accept(Session.describe(result));
                return;
            }

            // The host and port that are joined come from the accept response. The access response
            // is checked only for ok, and its data is not read.
            JsonObject data = result.data();
            String roomId = data.get("roomId").getAsString();
            String host = data.get("host").getAsString();
            int port = data.get("port").getAsInt();

            // 2. 申请入房
            Api.post("/rooms/" + roomId + "/access", new JsonObject(), identity.token, access -> {
                if (!access.ok()) {
                    onError.accept(Session.describe(access));
                    return;
                }

                // 3. 连接邀请里给出的地址
                RoomManager.join(host, port);
            });
        });
    }
}
