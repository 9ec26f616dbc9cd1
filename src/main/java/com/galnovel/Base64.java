/*
 * Decodes Base64 bytes with reverse lookup tables built once from Base64Encoder's standard and
 * URL-safe alphabets. In these tables -1 marks an invalid byte and -2 the '=' pad. Strict mode
 * rejects bad characters and malformed padding. Lenient mode skips invalid bytes and stops at the
 * first '='.
 */
package com.galnovel;

import java.util.Arrays;

public class Base64 {
    public static final Base64 DEFAULT_CODEC = new Base64(false, false);
    public static final int[] STANDARD_DECODE = new int[256];
    public static final int[] URL_SAFE_DECODE = new int[256];
    public final boolean urlSafe;
    public final boolean lenient;

    static {
        Arrays.fill(STANDARD_DECODE, -1);
        for (int i = 0; i < Base64Encoder.STANDARD_ALPHABET.length; i++) {
            STANDARD_DECODE[Base64Encoder.STANDARD_ALPHABET[i]] = i;
        }
        STANDARD_DECODE['='] = -2;

        Arrays.fill(URL_SAFE_DECODE, -1);
        for (int i = 0; i < Base64Encoder.URL_SAFE_ALPHABET.length; i++) {
            URL_SAFE_DECODE[Base64Encoder.URL_SAFE_ALPHABET[i]] = i;
        }
        URL_SAFE_DECODE['='] = -2;
    }

    public Base64(boolean urlSafe, boolean lenient) {
        this.urlSafe = urlSafe;
        this.lenient = lenient;
    }

    public byte[] decode(byte[] input) {
        int length = input.length;

        int[] decodeTbl;
        if (urlSafe) {
            decodeTbl = URL_SAFE_DECODE;
        } else {
            decodeTbl = STANDARD_DECODE;
        }

        // 计算解码后的长度
        int len = length;
        // The output size is computed first: each 4 input characters give 3 bytes, minus padding.
        // E.g. 8 characters ending in "==" give (8+3)/4*3-2 = 4 bytes.
        int outLen;
        if (len == 0) {
            outLen = 0;
        } else if (len < 2) {
            if (!lenient || decodeTbl[0] != -1) {
                throw new IllegalArgumentException("Input byte[] should at least have 2 bytes for base64 bytes");
            }
            outLen = 0;
        } else {
            int paddings = 2;
            if (lenient) {
                int invalid = 0;
                for (int pos = 0; pos < length; ) {
                    int ch = input[pos++] & 0xff;
                    if (ch == '=') {
                        // In lenient mode the '=' and everything after it are removed from the
                        // count; pos already points past the '=', hence the +1.
                        len -= length - pos + 1;
                        break;
                    }
                    if (decodeTbl[ch] == -1) {
                        invalid++;
                    }
                }
                len -= invalid;
                paddings = 0;
            } else if (input[length - 1] == '=') {
                if (input[length - 2] != '=') {
                    paddings = 1;
                }
            } else {
                paddings = 0;
            }
            // Unpadded input whose length is not a multiple of 4 is sized as if padded; e.g. 6
            // characters give paddings 2 and (6+3)/4*3-2 = 4 bytes.
            if (paddings == 0 && (len & 3) != 0) {
                paddings = 4 - (len & 3);
            }
            outLen = (len + 3) / 4 * 3 - paddings;
        }

        byte[] buf = new byte[outLen];
        int buff = 0;
        // Each 6-bit value is shifted into a 24-bit buffer starting at bit 18; once count drops
        // below 0, the three full bytes are written and the buffer resets.
        int count = 18;
        int end = 0;
        int index = 0;
        while (index < length) {
            int next = index + 1;
            int v = decodeTbl[input[index] & 0xff];
            if (v >= 0) {
                buff |= v << count;
                count -= 6;
                if (count < 0) {
                    buf[end++] = (byte) (buff >> 16);
                    buf[end++] = (byte) (buff >> 8);
                    buf[end++] = (byte) buff;
                    buff = 0;
                    count = 18;
                }
            } else if (v == -2) { // Break out on padding character '='
                // A '=' is accepted only after two or three characters of a unit: after two (count
                // 6) a second '=' must follow, and at a unit start (count 18) it is an error.
                if (count == 6 && (next == length || input[next++] != '=') || count == 18) {
                    throw new IllegalArgumentException("Input byte array has wrong 4-byte ending unit");
                }
                index = next;
                break;
            } else if (!lenient) {
                throw new IllegalArgumentException("Illegal base64 character " + Integer.toString(input[next - 1], 16));
            }
            index = next;
        }

        // A partial final unit yields one byte after two characters or two bytes after three; a
        // single leftover character cannot form a byte.
        if (count == 6) {
            buf[end++] = (byte) (buff >> 16);
        } else if (count == 0) {
            buf[end++] = (byte) (buff >> 16);
            buf[end++] = (byte) (buff >> 8);
        } else if (count == 12) {
            throw new IllegalArgumentException("Last unit does not have enough valid bits");
        }

        // After the padding, only invalid bytes may follow, and only in lenient mode; a valid
        // character, or any byte in strict mode, throws.
        while (index < length) {
            if (lenient && decodeTbl[input[index++] & 0xff] < 0) {
                continue;
            }
            throw new IllegalArgumentException("Input byte array has incorrect ending byte at " + index);
        }

        // Trimmed when lenient skipping left the size estimate larger than the bytes actually
        // written.
        return end != buf.length ? Arrays.copyOf(buf, end) : buf;
    }

}
