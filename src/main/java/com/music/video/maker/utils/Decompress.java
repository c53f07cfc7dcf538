/*
 * Extracts a zip archive under location in one pass, creating folders as they appear or as parents
 * of files and streaming each entry through one shared 8 KB buffer. An IOException stops the work
 * and is only logged; the caller is not told.
 */
package com.music.video.maker.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder, keeping its sub-folders.
 */
public class Decompress {

    private String zipFile;
    private String location;

    public Decompress(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(location, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are made here as well because an archive may list a file before its
                // folder entry, or without one.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zin, os, buffer);
                }
            }
        } catch (IOException e) {
            Log.e("Decompress", "unzip", e);
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        // The ZipInputStream is positioned at the current entry, so read returns -1 at that
        // entry's end and the loop stops there.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
