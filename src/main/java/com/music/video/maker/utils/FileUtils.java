package com.music.video.maker.utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files: the VideoMaker folder on external storage, made when this class
 * is first used, with the temporary folders and the theme frame folders inside it.
 */
public class FileUtils {

    public static final File mSdCard = Environment.getExternalStorageDirectory();
    public static final File APP_DIRECTORY = new File(mSdCard, "VideoMaker");
    public static final File TEMP_DIRECTORY = new File(APP_DIRECTORY, ".temp");
    public static final File TEMP_DIRECTORY_AUDIO = new File(APP_DIRECTORY, ".temp_audio");
    /**
     * The overlay (frame, stickers, text) that the preview saves and the video lays over the
     * pictures.
     */
    public static final File frameFile = new File(APP_DIRECTORY, "frame.png");
    /**
     * Set while a gif effect is chosen, so the video adds its frames.
     */
    public static boolean gifFile = false;

    static {
        APP_DIRECTORY.mkdirs();
    }

    /**
     * The folder of a theme's frames, made if missing.
     */
    public static File getImageDirectory(String theme, int index) {
        File dir = new File(new File(TEMP_DIRECTORY, theme), String.valueOf(index));
        dir.mkdirs();
        return dir;
    }

    public static void deleteThemeDir(String theme) {
        deleteFile(new File(TEMP_DIRECTORY, theme));
    }

    public static void deleteTempDir() {
        deleteFile(TEMP_DIRECTORY);
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
