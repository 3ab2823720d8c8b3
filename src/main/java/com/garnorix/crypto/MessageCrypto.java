/*
 * Key handling for 1:1 chat. Each account has an X25519 key pair; keys travel as Base64 of their
 * standard encodings (X.509 for public keys, PKCS#8 for private keys). Both sides of a
 * conversation derive the same AES key: the SHA-256 hash of the X25519 agreement between one's
 * own private key and the peer's public key.
 *
 * Message format of an encrypted message's text: Base64 (standard alphabet) of a 12-byte random
 * nonce followed by the AES/GCM ciphertext with its 128-bit tag; the plaintext is UTF-8.
 */
package com.garnorix.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** 私聊密钥：X25519 协商 + SHA-256 得出 AES 会话密钥，AES/GCM 解密。 */
@Environment(EnvType.CLIENT)
public final class MessageCrypto {

    private static final String CURVE = "X25519";
    private static final int NONCE_BYTES = 12;

    private MessageCrypto() {
    }

    public static KeyPair generate() throws GeneralSecurityException {
        return KeyPairGenerator.getInstance(CURVE).generateKeyPair();
    }

    public static String encode(Key key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    public static PrivateKey decodePrivate(String encoded) throws GeneralSecurityException {
        return KeyFactory.getInstance(CURVE).generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(encoded)));
    }

    public static PublicKey decodePublic(String encoded) throws GeneralSecurityException {
        return KeyFactory.getInstance(CURVE).generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(encoded)));
    }

    /** 双方各用自己的私钥和对方的公钥，得到同一个 AES 密钥。 */
    public static SecretKeySpec conversationKey(PrivateKey mine, PublicKey peer) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance(CURVE);
        agreement.init(mine);
        agreement.doPhase(peer, true);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        return new SecretKeySpec(hash, "AES");
    }

    /** 解密：Base64(12 字节 nonce + 密文)。 */
    public static String decrypt(SecretKeySpec key, String payload) throws GeneralSecurityException {
        byte[] data = Base64.getDecoder().decode(payload);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, NONCE_BYTES));
        return new String(cipher.doFinal(data, NONCE_BYTES, data.length - NONCE_BYTES), StandardCharsets.UTF_8);
    }
}
