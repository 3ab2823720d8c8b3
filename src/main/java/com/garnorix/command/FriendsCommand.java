/*
 * Registers the client-side /garnorix command. The bare literal opens the friends screen, and the
 * join subcommand passes one invite word to JoinFlow after checking that a session identity
 * exists.
 */
package com.garnorix.command;

import com.garnorix.gui.FriendsScreen;
import com.garnorix.net.JoinFlow;
import com.garnorix.net.Session;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * /garnorix 打开好友界面；/garnorix join {邀请码} 加入好友房间。
 */
@Environment(EnvType.CLIENT)
public final class FriendsCommand {

    private FriendsCommand() {
    }

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("garnorix")
                        .executes(context -> {
                            openScreen();
                            return 1;
                        })
                        .then(ClientCommandManager.literal("join")
                                .then(ClientCommandManager.argument("invite", StringArgumentType.word())
                                        .executes(context -> {
                                            join(context.getSource(), StringArgumentType.getString(context, "invite"));
                                            return 1;
                                        })))));
    }

    private static void openScreen() {
        class_310 minecraft = class_310.method_1551();
        // The screen change is queued on the client executor instead of being made inside the
        // command callback. Whatever screen is open when it runs becomes the parent.
        minecraft.execute(() -> minecraft.method_1507(new FriendsScreen(minecraft.field_1755)));
    }

    private static void join(FabricClientCommandSource source, String inviteId) {
        if (Session.identity() == null) {
            source.sendError(class_2561.method_43470("GarnoRix 还没有完成注册"));
            return;
        }
        // Only the error callback is wired to the command source; this method sends nothing itself
        // on success.
        JoinFlow.join(inviteId, error -> source.sendError(class_2561.method_43470(error)));
    }
}
