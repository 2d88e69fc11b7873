/*
 * Static helpers that take the file name from a path, copy one file over another, and write a
 * string to a file. A path that yields no name returns null, and I/O failures are thrown to the
 * caller.
 */
package com.norretec.camera.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the upgrade screen.
 */
public class Util {

    /**
     * Returns the last segment of the path with its extension, e.g. "fw.mrg" for "/sdcard/fw.mrg",
     * or null for a null or empty path or one that ends without a name.
     */
    public static String getFileNameAndType(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        // lastIndexOf gives -1 when the path has no separator, so "fw.bin" on its own is returned
        // whole. "/sdcard/" leaves an empty name and so returns null.
        String name = path.substring(path.lastIndexOf(File.separatorChar) + 1);
        return name.isEmpty() ? null : name;
    }

    /** Copies src to dst, replacing dst. Any failure is thrown. */
    public static void copyFile(String src, String dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int length;
                // Copies in 8 KB chunks until read reports the end of src.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                // Both streams are closed even when a read or write throws, with out closed before
                // in.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Writes content as the whole of dirPath/fileName, creating the folder if needed. */
    public static void writeTxtToFile(String content, String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        // An existing folder is used as it is. mkdirs also creates any missing parent folders.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dirPath);
        }
        OutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            // The text is written as UTF-8 bytes, not in the platform default charset. An existing
            // file is overwritten, not appended to.
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
