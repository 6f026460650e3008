/*
 * Encrypts a string to Base64 text with DES in CBC mode and decrypts it back, and hashes a string
 * to uppercase hex MD5. encrypt and decrypt build the key from the password's UTF-8 bytes and
 * share the fixed defaultIv. Both use the same frame, so the no-padding cipher always gets whole
 * 8-byte blocks. Any failure reaches the caller as CryptoException with the cause's message.
 */
package com.calvanix.mmirror.utils;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@SuppressLint("TrulyRandom")
public class DesCrypto {
    private static byte[] defaultIv = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

    @SuppressLint("DefaultLocale")
    public static String md5(String str) {
        byte[] digest;
        try {
            // getBytes() uses the platform default charset, so non-ASCII text hashes in that
            // encoding.
            digest = MessageDigest.getInstance("MD5").digest(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Mask the signed byte to 0..255, so -1 becomes 255 and prints as ff; one-digit values
            // get a leading 0.
            int v = b & 0xFF;
            if (v < 16) {
                hexString.append("0");
            }

            hexString.append(Integer.toHexString(v));
        }

        return hexString.toString().toUpperCase();
    }

    @SuppressLint("TrulyRandom")
	public static String encrypt(String psw, String strtmp) throws CryptoException {
        try {
            IvParameterSpec iv = new IvParameterSpec(defaultIv);
            // DESKeySpec uses the first 8 key bytes and throws for fewer than 8, which surfaces as
            // CryptoException.
            DESKeySpec desKey = new DESKeySpec(psw.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher desCipher = Cipher.getInstance("DES/CBC/NoPadding");
            desCipher.init(Cipher.ENCRYPT_MODE, securekey, iv);

            // Layout: 8 zero bytes, 4-byte length, payload, zero padding to a multiple of 8
            byte[] value = strtmp.getBytes("UTF-8");
            // Pad so that 12 plus the payload length is a multiple of 8: 5 bytes gives (8 - 9 % 8)
            // % 8 = 7, total 24; 4 bytes gives 8 % 8 = 0, total 16.
            int nzero = (8 - (value.length + 4) % 8) % 8;
            byte[] zeros = new byte[nzero];
            ByteBuffer hdrbuf = ByteBuffer.allocate(value.length + 12 + nzero);
            hdrbuf.put(new byte[8]);
            hdrbuf.putInt(value.length);
            hdrbuf.put(value);
            hdrbuf.put(zeros);
            byte[] encrypted = desCipher.doFinal(hdrbuf.array());
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }

	public static String decrypt(String psw, String value) throws CryptoException {
        try {
            IvParameterSpec iv = new IvParameterSpec(defaultIv);
            DESKeySpec desKey = new DESKeySpec(psw.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher desCipher = Cipher.getInstance("DES/CBC/NoPadding");
            desCipher.init(Cipher.DECRYPT_MODE, securekey, iv);
            byte[] raw = desCipher.doFinal(Base64.decode(value, Base64.DEFAULT));
            ByteBuffer hdrbuf = ByteBuffer.wrap(raw);
            // Absolute big-endian read at offset 8, matching putInt in encrypt; input shorter than
            // 12 bytes throws and is wrapped.
            int len = hdrbuf.getInt(8);
            // The bound keeps the copy from offset 12 inside raw; taking only len bytes drops the
            // trailing zero padding.
            if (len >= 0 && len <= raw.length - 8 - 4) {
                ByteBuffer outbuf = ByteBuffer.allocate(len);
                outbuf.put(hdrbuf.array(), 12, len);
                return new String(outbuf.array(), "UTF-8");
            } else
                throw new CryptoException("DES decrypt error");
        } catch (Exception e) {
            // Also catches the CryptoException thrown just above and rewraps it with the same
            // message.
            throw new CryptoException(e.getMessage());
        }
    }
}
