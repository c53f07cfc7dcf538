// Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks: the
// images, video and audio tables of the real files under external storage, plus rows the app inserts.
package com.music.video.maker.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

public class MediaStoreProvider extends ContentProvider {

    // table (Uri segment), mime type prefix, file extensions
    private static final String[][] KINDS = {
            {"images", "image", " jpg jpeg png gif webp bmp "},
            {"video", "video", " mp4 3gp mkv webm avi mov "},
            {"audio", "audio", " mp3 m4a aac wav ogg flac amr "}};
    // One provider per app start: the one before it closes its database here, not at garbage collection.
    private static SQLiteDatabase db;

    public MediaStoreProvider() {
    }

    @Override
    public boolean onCreate() {
        if (db != null) db.close();
        db = SQLiteDatabase.create(null);
        for (String[] k : KINDS) {
            db.execSQL("CREATE TABLE " + k[0] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " _display_name TEXT, _size INTEGER, date_modified INTEGER, duration INTEGER, mime_type TEXT,"
                    + " artist TEXT, orientation INTEGER)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] k = kind(uri);
        // Every query rescans external storage first, so rows follow the files on disk at once;
        // the real MediaStore does not rescan when it is queried.
        scan(k);
        return db.query(k[0], projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String[] k = kind(uri);
        ContentValues v = row(new File(values.getAsString("_data")), k);
        v.putAll(values);
        String[] path = {v.getAsString("_data")};
        if (db.update(k[0], v, "_data=?", path) == 0) {
            db.insert(k[0], null, v);
        }
        return ContentUris.withAppendedId(uri, DatabaseUtils.longForQuery(db, "SELECT _id FROM " + k[0] + " WHERE _data=?", path));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates throw in this stub, unlike the real MediaStore, which updates the matching rows
        // and returns their count.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes throw here too, where the real MediaStore removes the matching rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    // content://media/<volume>/<images|video|audio>/media[/<id>]
    private String[] kind(Uri uri) {
        for (String[] k : KINDS) {
            // Only the images, video and audio tables exist in this stub; other MediaStore paths,
            // such as file, throw IllegalArgumentException here, unlike the real provider.
            if (k[0].equals(uri.getPathSegments().get(1))) return k;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4) return selection;
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 4) return selectionArgs;
        String[] a = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        System.arraycopy(a, 0, a, 1, a.length - 1);
        a[0] = uri.getLastPathSegment();
        return a;
    }

    // Like a rescan: rows of deleted files go, new files get rows.
    private synchronized void scan(String[] k) {
        Cursor c = db.query(k[0], new String[]{"_data"}, null, null, null, null, null);
        while (c.moveToNext()) {
            if (!new File(c.getString(0)).exists()) db.delete(k[0], "_data=?", new String[]{c.getString(0)});
        }
        c.close();
        walk(Environment.getExternalStorageDirectory(), k);
    }

    private void walk(File dir, String[] k) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) return;
        Arrays.sort(files);
        for (File f : files) {
            String[] path = {f.getAbsolutePath()};
            if (f.isFile() && k[2].contains(" " + ext(f) + " ")
                    && DatabaseUtils.queryNumEntries(db, k[0], "_data=?", path) == 0) {
                db.insert(k[0], null, row(f, k));
            }
        }
        for (File f : files) {
            if (f.isDirectory()) walk(f, k);
        }
    }

    private static String ext(File f) {
        return f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
    }

    private static ContentValues row(File f, String[] k) {
        String ext = ext(f);
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", f.getName());
        v.put("_size", f.length());
        v.put("date_modified", f.lastModified() / 1000);
        v.put("mime_type", k[1] + "/" + (ext.equals("jpg") ? "jpeg" : ext.equals("mp3") ? "mpeg" : ext));
        v.put("duration", k[0].equals("images") ? 0 : duration(f));
        return v;
    }

    private static long duration(File f) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(f.getAbsolutePath());
            return Long.parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        }
    }
}
