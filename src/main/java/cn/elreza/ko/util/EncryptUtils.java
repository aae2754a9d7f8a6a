package cn.elreza.ko.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption (AES/ECB/PKCS5Padding with a fixed key, Base64 output) and MD5 digests.
 * Uses only JDK classes, so it also runs outside Android. The same text always gives the same result.
 */
public class EncryptUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * Must be 16, 24 or 32 bytes in UTF-8, or newCipher throws InvalidKeyException.
     */
    private static final byte[] KEY = "k0Plat4mSecret16".getBytes(StandardCharsets.UTF_8);
    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();

    /**
     * Encrypts the UTF-8 bytes of the text and returns them as Base64.
     */
    public static String encrypt(String pPlainText) throws Exception {
        if (pPlainText == null) {
            throw new IllegalArgumentException("Nothing to encrypt");
        }
        // PKCS5 pads up to the next 16-byte block. 5 bytes become 16 (24 Base64 chars); 16 bytes
        // become 32 (44 chars).
        byte[] tempOut = newCipher(Cipher.ENCRYPT_MODE).doFinal(pPlainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(tempOut);
    }

    /**
     * Decrypts Base64 text made by {@link #encrypt(String)}; throws on null or malformed input.
     */
    public static String decrypt(String pCipherText) throws Exception {
        if (pCipherText == null) {
            throw new IllegalArgumentException("Nothing to decrypt");
        }
        // Only surrounding whitespace is trimmed; the basic decoder throws
        // IllegalArgumentException on line breaks inside.
        byte[] tempIn = Base64.getDecoder().decode(pCipherText.trim());
        // Text not produced with this key usually fails here with BadPaddingException.
        return new String(newCipher(Cipher.DECRYPT_MODE).doFinal(tempIn), StandardCharsets.UTF_8);
    }

    /**
     * MD5 of the UTF-8 bytes of the text, as lower-case hex.
     */
    public static String md5(String pText) {
        // A null text throws NullPointerException here, unlike encrypt.
        return toHex(digest(pText.getBytes(StandardCharsets.UTF_8)), HEX_LOWER);
    }

    /**
     * MD5 of the bytes, as upper-case hex.
     */
    public static String md5UpperCase(byte[] pData) {
        return toHex(digest(pData), HEX_UPPER);
    }

    private static Cipher newCipher(int pMode) throws Exception {
        // A new Cipher on each call because Cipher instances are not thread-safe.
        Cipher tempCipher = Cipher.getInstance(TRANSFORMATION);
        tempCipher.init(pMode, new SecretKeySpec(KEY, "AES"));
        return tempCipher;
    }

    private static byte[] digest(byte[] pData) {
        try {
            return MessageDigest.getInstance("MD5").digest(pData);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms always provide MD5, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] pBytes, char[] pDigits) {
        // Two characters per byte, so an MD5 digest gives 32.
        char[] tempOut = new char[pBytes.length * 2];
        for (int i = 0; i < pBytes.length; i++) {
            // The mask undoes sign extension: byte 0xAB (-85) gives index 10 then 11, i.e. "ab".
            tempOut[i * 2] = pDigits[(pBytes[i] >> 4) & 0x0f];
            tempOut[i * 2 + 1] = pDigits[pBytes[i] & 0x0f];
        }
        return new String(tempOut);
    }
}
