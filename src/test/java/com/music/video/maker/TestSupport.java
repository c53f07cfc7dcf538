/*
 * Shared helpers for the Robolectric tests. They advance the paused main looper, poll for work
 * done on other threads, compare colours within a tolerance, write one-colour JPEGs and select
 * them as pictures. They also run IntentServices synchronously, run external commands, look up
 * MediaStore Uris and send touch gestures. tap, drag, openPreview and waitFor run the main looper,
 * so the work they post has happened by the time they return.
 */
package com.music.video.maker;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.music.video.maker.activity.PlayEffectVideoActivity;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.pictureFacer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers the tests share. */
final class TestSupport {

    static void idle(long millis) {
        // Runs every main-looper task that falls due within the next millis of looper time; 0 runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Downloads and Glide run on their own threads: let them and the main looper run until the check holds. */
    static void waitFor(long idleMillis, BooleanSupplier check) throws InterruptedException {
        // This makes at most 1000 rounds of a 10 ms sleep, about 10 s of real time, each followed
        // by idleMillis of looper time.
        for (int i = 0; i < 1000 && !check.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(idleMillis);
        }
        // The check runs once more, so a timeout fails as an assertion instead of passing
        // silently.
        assertTrue(check.getAsBoolean());
    }

    static void assertColour(int expected, int actual, int tolerance) {
        // Both colours in hex, such as ffff0000 for red, name the pair on failure.
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each channel may differ by up to tolerance, and alpha is not compared; with a tolerance
        // of 12, a red of 243 still matches 255.
        assertEquals(message, Color.red(expected), Color.red(actual), tolerance);
        assertEquals(message, Color.green(expected), Color.green(actual), tolerance);
        assertEquals(message, Color.blue(expected), Color.blue(actual), tolerance);
    }

    /** A one-colour JPEG picture, its folder made. */
    static File jpeg(File file, int width, int height, int colour, int quality) throws IOException {
        // Parent folders are made first, so a file in a new folder under the storage can be
        // written.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so the colours read back only near the one drawn, which is why
            // callers compare them within a tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file;
    }

    /**
     * Only the name and the absolute path are set.
     */
    static pictureFacer picked(File file) {
        pictureFacer picture = new pictureFacer();
        picture.setPicturName(file.getName());
        picture.setPicturePath(file.getAbsolutePath());
        return picture;
    }

    /** Makes photo0.jpg... (one per colour) in folder on the storage and selects them in MyApplication. */
    static void selectPhotos(String folder, int width, int height, int quality, int... colours) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        ArrayList<pictureFacer> pictures = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            pictures.add(picked(jpeg(new File(dir, "photo" + i + ".jpg"), width, height, colours[i], quality)));
        }
        // The selection is replaced by these pictures, in the order of the colours.
        MyApplication.getInstance().setSelectedImages(pictures);
    }

    /** FileUtils makes VideoMaker once per process; Robolectric gives each test new storage. */
    static File videoMaker() {
        File dir = new File(Environment.getExternalStorageDirectory(), "VideoMaker");
        dir.mkdirs();
        return dir;
    }

    /** The preview, with the frame drawing it starts taken off the queue. */
    static PlayEffectVideoActivity openPreview(long idleMillis) {
        PlayEffectVideoActivity preview = Robolectric.buildActivity(PlayEffectVideoActivity.class).setup().get();
        shadowOf(preview).getNextStartedService();
        idle(idleMillis);
        return preview;
    }

    /** Plays the system's part: makes the IntentService, then runs its work on the calling thread. */
    static void runService(Class<? extends Service> type, Intent intent) {
        // create() runs onCreate, and onHandleIntent then runs on the caller's thread, so the work
        // is done when this returns.
        handle(Robolectric.buildService(type, intent).create().get(), intent);
    }

    static void handle(Service service, Intent intent) {
        try {
            // onHandleIntent is protected, so it is reached by reflection; getDeclaredMethod looks
            // only in the service's own class.
            Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            // The failure is wrapped unchecked, so callers need no throws clause for it.
            throw new RuntimeException(e);
        }
    }

    /** Runs a command (ffmpeg, ffprobe); fails unless it exits 0. Returns its output lines. */
    static String run(String... command) throws Exception {
        // Error output is merged into the same stream and read together with the rest.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            // The output is read to the end before waitFor, so the process cannot block on a full
            // pipe.
            for (String line; (line = reader.readLine()) != null; ) {
                // Lines are joined with newlines, with none after the last: lines a and b give a,
                // a newline, then b.
                out.append(out.length() > 0 ? "\n" : "").append(line);
            }
        }
        // The exit code must be 0, and the collected output becomes the failure message.
        assertEquals(out.toString(), 0, process.waitFor());
        return out.toString();
    }

    /** What the gallery's picker returns for a file: its MediaStore Uri in that table. */
    static Uri mediaUri(Uri table, File file) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(table,
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null)) {
            // The call fails if the file has no row in that table.
            assertTrue(row.moveToFirst());
            return ContentUris.withAppendedId(table, row.getLong(0));
        }
    }

    static void tap(View view, float x, float y) {
        // A tap is a drag that does not move: down and up at the same point.
        drag(view, x, y, x, y);
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All events share this down time, and their event times step 50 ms apart.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        if (fromX != toX || fromY != toY) {
            // Moves go first to the midpoint, then to the end: a drag from (0, 0) to (100, 20)
            // passes through (50, 10).
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
        // This runs the work the view posted in response to the gesture, such as seek bar
        // listeners.
        idle(0);
    }
}
