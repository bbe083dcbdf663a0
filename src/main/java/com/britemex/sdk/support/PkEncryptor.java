/*
 * Provides an MD5 hex digest and seed-based AES encryption for strings. encryptWithAES derives the
 * 16-byte key from the seed through md5, puts a fresh random IV in front of the ciphertext and
 * Base64-encodes the whole. decryptWithAES reverses exactly that layout, so it can read back only
 * text produced by encryptWithAES with the same seed. Any failure in either direction surfaces as
 * EncryptException wrapping the cause.
 */
package com.britemex.sdk.support;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5摘要与AES加解密。AES密钥 = MD5(seed) 的16字节；密文 = Base64(NO_WRAP) 的 IV(16字节) + AES/CBC/PKCS5Padding。
 */
public class PkEncryptor {

    public static class EncryptException extends Exception {
        public EncryptException(Throwable t) {
            super(t);
        }
    }

    /** 32位小写十六进制 */
    public static String MD5(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(s)) {
            // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as ff
            // and each byte gives exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String encryptWithAES(String seed, String plain) throws EncryptException {
        try {
            byte[] iv = new byte[16];
            // A new random IV on every call means the same text encrypts to different output each
            // time.
            new SecureRandom().nextBytes(iv);
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, seed, iv).doFinal(plain.getBytes("UTF-8"));
            // copyOf pads the IV with zeros up to the full length, and the ciphertext then fills
            // the bytes from index 16 onward.
            byte[] out = Arrays.copyOf(iv, 16 + enc.length);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new EncryptException(e);
        }
    }

    public static String decryptWithAES(String seed, String cipherText) throws EncryptException {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            // Splits the input back into the IV (first 16 bytes) and the ciphertext. Input shorter
            // than the IV, a wrong seed or bad padding all end in EncryptException.
            byte[] dec = cipher(Cipher.DECRYPT_MODE, seed, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(dec, "UTF-8");
        } catch (Exception e) {
            throw new EncryptException(e);
        }
    }

    private static Cipher cipher(int mode, String seed, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(md5(seed), "AES"), new IvParameterSpec(iv));
        return c;
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this path is not expected to
            // run.
            throw new RuntimeException(e);
        }
    }
}
