/*
 * Converts strings to and from a compact text form. compress gzips the UTF-8 bytes and
 * Base64-encodes them with Base64Encoder. decompress reverses this with Base64.DEFAULT_CODEC and a
 * GZIP reader. Malformed Base64 input surfaces from decompress as an IllegalArgumentException from
 * the decoder, not an IOException.
 */
package com.galnovel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    /**
     * compress
     */
    public static String compress(String str) throws IOException {

        byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
        // step 1: compress before encode
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
        GZIPOutputStream gzipOS = null;
        try {
            gzipOS = new GZIPOutputStream(baos);
            gzipOS.write(bytes);
            gzipOS.flush();
        } finally {
            if (gzipOS != null) {
                // Closing the GZIP stream writes its trailer, so the bytes are taken from baos
                // only after this finally block; reading earlier would give an incomplete stream.
                gzipOS.close();
            }
            baos.close();
        }
        byte[] gzipBytes = baos.toByteArray();

        // step2: encode
        Base64Encoder base64 = Base64Encoder.DEFAULT;
        gzipBytes = base64.encode(gzipBytes);
        // The default charset is enough here because Base64 output is ASCII.
        return new String(gzipBytes);
    }

    /**
     * decompress
     */
    public static String decompress(String str) throws IOException {

        byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
        //  step 1: decode before uncompress
        bytes = Base64.DEFAULT_CODEC.decode(bytes);

        // step2: uncompress
        ByteArrayInputStream bais = null;
        GZIPInputStream gzipIS = null;
        try {
            bais = new ByteArrayInputStream(bytes);
            gzipIS = new GZIPInputStream(bais);
            int count = 0;
            byte data[] = new byte[4096];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until end of stream, since the uncompressed size is not known
            // in advance.
            while (-1 != (count = gzipIS.read(data))) {
                baos.write(data, 0, count);
            }
            bytes = baos.toByteArray();
        } finally {
            if (gzipIS != null) {
                gzipIS.close();
            }
            if (bais != null) {
                bais.close();
            }
        }
        return new String(bytes, Charset.forName("UTF-8"));
    }
}
