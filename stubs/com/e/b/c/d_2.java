/*
 * Stand-in for a stream helper of an outside library that the app names only by an obfuscated
 * name (com.e.b.c.d_2), not served by Maven Central. b(stream, charset) reads the whole stream and
 * returns it as text in that charset (MultipartUploader reads a reply body with it).
 */
package com.e.b.c;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class d_2 {

    public static String b(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), charset);
    }
}
