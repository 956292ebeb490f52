/*
 * Stand-in for the maker's IO library (com.ralvotra.io.IOStream), which can't be had:
 * only the members that this library calls.
 */
package com.ralvotra.io;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class IOStream {

    public static byte[] toByteArray(File file) throws Exception {
        return java.nio.file.Files.readAllBytes( file.toPath() );
    }

    public static void write(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[4096];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }
}
