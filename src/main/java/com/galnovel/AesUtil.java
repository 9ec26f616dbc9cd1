/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as
 * uppercase hex. The key and IV are taken as the UTF-8 bytes of the given strings, so the key text
 * must encode to 16, 24 or 32 bytes and the IV to 16 bytes, or init throws.
 */
package com.galnovel;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

  public static String encrypt(String text, String KEY, String VI) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    byte[] textBytes = text.getBytes("utf-8");
    SecretKeySpec skeySpec = new SecretKeySpec(KEY.getBytes("utf-8"), "AES");
    IvParameterSpec iv = new IvParameterSpec(VI.getBytes("utf-8"));
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
    byte[] encrypted = cipher.doFinal(textBytes);

    //hex
    if (encrypted == null) {
      return null;
    } else {
      StringBuilder sb = new StringBuilder();
      for (byte b : encrypted) {
        // Masking with 0xFF turns the signed byte into 0 to 255, so -1 gives "ff" and not a
        // sign-extended value. A single digit gets a leading zero, so each byte always takes two
        // characters: 0x0A gives "a", then "0a", then "0A" after upper-casing. Padding always adds
        // 1 to 16 bytes, so 5 bytes of text give 32 hex characters.
        String s = Integer.toHexString(b & 0xFF);
        if (s.length() == 1) {
          sb.append("0");
        }
        sb.append(s);
      }
      return sb.toString().toUpperCase();
    }
  }

}
