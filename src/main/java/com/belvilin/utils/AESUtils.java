/*
 * Encrypts and decrypts text with a key derived from a seed, so both calls need the same seed.
 * Each result carries its own IV, so decrypt needs only the seed and the hex string.
 */
package com.belvilin.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC for the remembered password. The key is the first 16 bytes of SHA-256 of the seed;
 * the result is hex of a random IV followed by the cipher text.
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Equal to the AES block size.
     */
    private static final int IV_LENGTH = 16;

    public static String encrypt(String seed, String clearText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV each call means the same text encrypts to different hex every time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(seed), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(clearText.getBytes("UTF-8"));
        // Bytes 0 to 15 hold the IV and the rest holds the cipher text: 5 bytes of clear text pad
        // to one 16-byte block, giving 32 bytes or 64 hex characters.
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return toHex(result);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] data = toBytes(encrypted);
        // Padded cipher text is at least one block, so 16 bytes or fewer cannot hold any.
        if (data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(seed),
                new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        // Decryption starts after the IV. A wrong seed usually fails here with a padding
        // exception.
        byte[] clear = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(clear, "UTF-8");
    }

    private static SecretKeySpec getKey(String seed) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        // Keeping 16 of the 32 hash bytes gives a 128-bit key.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking stops negative bytes from sign-extending, so -1 becomes "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] toBytes(String hex) {
        int len = hex.length();
        // Hex characters that are not digits make parseInt throw NumberFormatException.
        if (len % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < bytes.length; i++) {
            // "ff" parses to 255, and the cast turns it back into the byte -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
