package com.garnorix;

import com.garnorix.net.Session;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

import static com.garnorix.Game.*;
import static org.junit.jupiter.api.Assertions.*;

/** Rule: an encrypted message (the documented format) shows decrypted in the chat; one under a wrong key shows the placeholder. */
class CryptoChatTest {
    @Test
    void encryptedMessagesInTheChat() throws Exception {
        startRegistered("Alice");
        String alice = Session.identity().accountId;
        JsonObject bob = befriend(register("Bob"));
        String bobToken = bob.get("token").getAsString();
        Base64.Decoder b64 = Base64.getDecoder();
        KeyFactory x25519 = KeyFactory.getInstance("X25519");
        KeyAgreement agreement = KeyAgreement.getInstance("X25519");
        agreement.init(x25519.generatePrivate(new PKCS8EncodedKeySpec(b64.decode(bob.get("privateKey").getAsString()))));
        String alicePublic = call("GET", "/messages/" + alice, bobToken, null).getAsJsonObject("peer") // as Bob's client sees it
                .get("publicKey").getAsString();
        agreement.doPhase(x25519.generatePublic(new X509EncodedKeySpec(b64.decode(alicePublic))), true);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        send(bobToken, alice, key, "秘密 secret");
        send(bobToken, alice, new byte[32], "lost words");

        input("chat /garnorix");
        input("tick 1");
        until(() -> shows("私聊")); // the friend row (a notification row may show Bob first)
        clickText("私聊");
        until(() -> shows("秘密 secret"));
        assertTrue(shows("[历史加密消息]"));
        assertFalse(screen().contains("lost words"));
    }

    private static void send(String token, String to, byte[] key, String text) throws Exception {
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] payload = ByteBuffer.allocate(12 + sealed.length).put(nonce).put(sealed).array();
        JsonObject body = json("toAccountId", to, "text", Base64.getEncoder().encodeToString(payload));
        body.addProperty("encrypted", true);
        call("POST", "/messages", token, body);
    }
}
