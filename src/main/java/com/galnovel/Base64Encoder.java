/*
 * Base64-encodes bytes through a 64-entry alphabet table. The standard and URL-safe tables are
 * built by one routine and differ only in the characters at 62 and 63. DEFAULT uses the standard
 * one. Output is always padded to whole 4-byte groups.
 */
package com.galnovel;

public class Base64Encoder {
    public static final byte[] STANDARD_ALPHABET = alphabet('+', '/');
    public static final byte[] URL_SAFE_ALPHABET = alphabet('-', '_');
    public static final Base64Encoder DEFAULT = new Base64Encoder(STANDARD_ALPHABET);
    /**
     * Maps each 6-bit value, 0 to 63, to its output byte; the constructor keeps the array it is
     * given.
     */
    public final byte[] table;

    public Base64Encoder(byte[] table) {
        this.table = table;
    }

    public static byte[] alphabet(char c62, char c63) {
        byte[] table = new byte[64];
        // One loop fills A-Z at 0 to 25 and a-z at 26 to 51.
        for (int i = 0; i < 26; i++) {
            table[i] = (byte) ('A' + i);
            table[26 + i] = (byte) ('a' + i);
        }
        for (int i = 0; i < 10; i++) {
            table[52 + i] = (byte) ('0' + i);
        }
        table[62] = (byte) c62;
        table[63] = (byte) c63;
        return table;
    }

    /**
     * Encodes with '=' padding to a whole number of 4-byte units.
     */
    public byte[] encode(byte[] input) {
        // Every 3 input bytes, or a partial last group, make 4 output bytes; 4 bytes in gives (4 +
        // 2) / 3 * 4 = 8 out.
        byte[] out = new byte[(input.length + 2) / 3 * 4];
        int end = 0;
        for (int i = 0; i < input.length; i += 3) {
            // Packs up to three bytes into 24 bits with the first byte highest; & 0xff stops
            // negative bytes from sign-extending.
            int bits = (input[i] & 0xff) << 16;
            if (i + 1 < input.length) {
                bits |= (input[i + 1] & 0xff) << 8;
            }
            if (i + 2 < input.length) {
                bits |= input[i + 2] & 0xff;
            }
            out[end++] = table[(bits >> 18) & 0x3f];
            out[end++] = table[(bits >> 12) & 0x3f];
            // A missing second byte pads both last places and a missing third pads only the last;
            // the single byte 0x4d encodes to "TQ==".
            out[end++] = i + 1 < input.length ? table[(bits >> 6) & 0x3f] : (byte) '=';
            out[end++] = i + 2 < input.length ? table[bits & 0x3f] : (byte) '=';
        }
        return out;
    }
}
