/*
 * Wraps a pair of DES ciphers, one to encrypt and one to decrypt, built once in the constructor
 * from the same 8-byte key. encrypt turns a string into lowercase hex ciphertext. deriveKey
 * produces key bytes by hashing a seed joined with a hashed salt string.
 */
package com.galnovel;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    public Cipher encryptCipher;

    public Cipher decryptCipher;

    /**
     * Constructor
     */
    public DesCipher(byte[] key) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {

        Key desKey = buildKey(key);
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, desKey);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, desKey);
    }

    /**
     * Encrypt the plain text
     */
    public String encrypt(String str) throws BadPaddingException,
            IllegalBlockSizeException {
        // getBytes uses the platform default charset, so the bytes encrypted depend on that
        // setting.
        byte[] utf8 = str.getBytes();
        byte[] enc = encryptCipher.doFinal(utf8);
        // 将字节转成 16 进制
        StringBuffer sb = new StringBuffer(enc.length * 2);
        for (int i = 0; i < enc.length; i++) {
            int v = enc[i];
            // Bytes are signed, so negatives are moved into 0..255; e.g. -1 becomes 255 and is
            // written "ff", while 10 is zero-padded to "0a".
            while (v < 0) {
                v += 256;
            }
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(v, 16));
        }
        return sb.toString();
    }

    /**
     * 构建 key
     */
    public final Key buildKey(byte[] keyBytes) {
        // Only the first 8 bytes are used; shorter input leaves the rest zero, and a longer key
        // such as a 16-byte digest is cut to its first 8.
        byte[] key = new byte[8];
        for (int i = 0; i < keyBytes.length && i < key.length; i++) {
            key[i] = keyBytes[i];
        }
        return new SecretKeySpec(key, "DES");
    }

    /**
     * 通过给的字符串生成固定的 DES KEY
     */
    public static byte[] deriveKey(String seed) {
        // The assert is checked only when Java assertions are enabled.
        assert (seed != null && !"".equals(seed));
        String key1 = seed;
        String key2 = "YOUR_KEY_SALT";
        byte[] key2Bytes = AnalysisHelper.md5Bytes(key2);
        key2 = new String(key2Bytes);
        key1 += key2;
        byte[] resultKeyBytes = AnalysisHelper.md5Bytes(key1);
        return resultKeyBytes;
    }
}
