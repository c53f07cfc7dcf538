// Stand-in for the device's media decoder behind MediaPlayer and MediaMetadataRetriever, which under
// Robolectric know no media: a file path is given its real length, read with Debian's ffprobe.
// robolectric.properties names this class as the shadow of MediaMetadataRetriever.
package com.music.video.maker.host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

@Implements(MediaMetadataRetriever.class)
public class MediaFiles extends ShadowMediaMetadataRetriever {

    /** Lets every MediaPlayer that is handed an existing file prepare it with the file's length. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = pathOf(source);
            if (path == null || !new File(path).isFile()) {
                return null;
            }
            return new ShadowMediaPlayer.MediaInfo((int) Math.round(durationSeconds(path) * 1000), 0);
        });
    }

    /** Lets a MediaMetadataRetriever that is handed an existing file report the file's length. */
    @Implementation
    @Override
    protected void setDataSource(String path) {
        double seconds = new File(path).isFile() ? durationSeconds(path) : -1;
        if (seconds >= 0) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(seconds * 1000)));
        }
        super.setDataSource(path);
    }

    /** The length of a media file in seconds, or -1 when ffprobe cannot read it. */
    public static double durationSeconds(String path) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", path).redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            return p.waitFor() == 0 && line != null ? Double.parseDouble(line.trim()) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String pathOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
