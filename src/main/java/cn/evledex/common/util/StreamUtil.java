/*
 * Copies a stream into a byte array in 4096-byte chunks until read returns -1, so an empty stream
 * gives an empty array; readGzipBytes puts a GZIPInputStream in front. Neither method closes a
 * stream.
 */
package cn.evledex.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads a whole stream.
 */
public class StreamUtil {

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads a gzip-compressed stream, unpacked. */
    public static byte[] readGzipBytes(InputStream in) throws IOException {
        return readBytes(new GZIPInputStream(in));
    }
}
