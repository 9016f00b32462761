/*
 * One shared instance serves every caller. Each encryptEncode draws a fresh IV, so the same text
 * under one key encodes differently every time, and decryptDecode rejects input no longer than
 * that IV.
 */
package com.finopaytech.finosdk.encryption;

// Stand-in for the outside Fino SDK's AES helper: a real AES round trip with javax.crypto, only the
// members FinoPlugin calls.

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with the key string's UTF-8 bytes as the key (16, 24 or 32 bytes). The random IV
 * goes in front of the cipher text and the whole is Base64 encoded with line breaks. A bad key or
 * text fails with an IllegalArgumentException, never a checked exception.
 */
public class AES_BC {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final AES_BC INSTANCE = new AES_BC();
    private final SecureRandom random = new SecureRandom();

    public static AES_BC getInstance() {
        return INSTANCE;
    }

    public String encryptEncode(String plainText, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("encryption failed", e);
        }
    }

    public String decryptDecode(String encoded, String key) {
        byte[] in = Base64.decode(encoded, Base64.DEFAULT);
        if (in.length <= IV_LENGTH) {
            throw new IllegalArgumentException("no cipher text");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("decryption failed", e);
        }
    }

    private static SecretKeySpec keySpec(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
