/*
 * Renders the slideshow selected in MyApplication into an MP4 under the VideoMaker folder by
 * running one FFmpeg command through EpEditor. onHandleIntent starts a timed progress loop on the
 * main-thread handler, waits for ImageCreatorService to raise its completion flag, then picks one
 * of eight commands. The choice depends on which extras are present: music from MyApplication, a
 * frame image in FileUtils.frameFile, and gif frames flagged by FileUtils.gifFile. On success the
 * editor callback sets isComplete, deletes the frame file, crop entry, text images, music file and
 * image folder, and resets the shared flags; the progress loop then broadcasts VideoCompleted with
 * the path and closes ProgressShowActivity. On failure the loop is cancelled and VideoCompleted
 * carries a failure flag, while after the command the file is registered with MediaStore and the
 * media scanner either way.
 */
package com.music.video.maker.service;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.music.video.maker.activity.MainActivity;
import com.music.video.maker.activity.ProgressShowActivity;
import com.music.video.maker.utils.Effect;
import com.music.video.maker.utils.FileUtils;
import com.music.video.maker.utils.MyApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a video from the prepared images with FFmpeg, optionally adding a gif overlay, a frame and music.
 */

public class CreateVideoService extends IntentService {

    /**
     * Root folder name under external storage, shared by the output video, the gif assets, the
     * crop entry and the textimages folder; it is public so other classes build the same paths.
     */
    public static final String foldername = "VideoMaker";
    public static final int NOTIFICATION_ID = 1001;
    /**
     * Static flag raised in onSuccess and never cleared in this class, so it stays true for later
     * runs in the same process.
     */
    public static boolean isVideo_completed;
    MyApplication application;
    String videoPath;
    /**
     * Percentage shown on ProgressShowActivity, advanced only by the timed runnable, whose
     * branches stop it at 100.
     */
    int counter = 0;
    Handler handler = new Handler();
    boolean icomplete = false;
    /**
     * Written by the editor's onSuccess and read by the runnable, which clears it again once it
     * has handled completion.
     */
    boolean isComplete = false;
    private float totalDur;
    private File audioIp;
    private int totalFile;
    private float totalSecond;
    private File outputFile;
    private String gifFile;
    /**
     * Matches text like time=00:00:07.00; the dot before the hundredths is unescaped and so
     * matches any character.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Last percentage found by durationToProgress, returned again for output that holds no time=
     * entry.
     */
    int last = 0;
    File file;
    Runnable runnable;

    public CreateVideoService(String name) {
        super(name);
    }

    /**
     * Android builds services through this no-argument constructor; the worker thread is named
     * after the class.
     */
    public CreateVideoService() {
        super(CreateVideoService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent's extras are not read; images, seconds per image, gif, theme and music all
        // come from the MyApplication singleton.
        application = MyApplication.getInstance();
        createVideo();
    }


    private void createVideo() {

        // Expected length in seconds: 5 images at 3 seconds each give 5*3-1 = 14. Two branches
        // below replace it, and it later sets both the editor duration and the MediaStore
        // duration.
        totalSecond = (application.getSelectedImages().size() * application.getSecond() - 1);

        try {
            // advances the progress screen until the video is done, then reports completion
            runnable = new Runnable() {
                @Override
                public void run() {

                    // Progress is paced by time, not by FFmpeg output, and counter stops at 100.
                    // The screen closes only once both counter has reached 100 and onSuccess has
                    // set isComplete.
                    if (counter == 100 && isComplete) {
                        isComplete = false;
                        handler.removeCallbacks(runnable);
                        ProgressShowActivity.setPercentage(100);
                        // 100% stays visible for 400 ms before the activity finishes; the
                        // handler's thread is the main thread, so it waits by posting, not sleeping.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("VideoCompleted");

                                intent.putExtra("video_path", videoPath);
                                sendBroadcast(intent);
                                if (ProgressShowActivity.activity != null) {
                                    ProgressShowActivity.activity.finish();
                                }
                            }
                        }, 400);
                    } else if (counter == 100) {
                        handler.postDelayed(this, 100);

                    } else if (isComplete) {
                        // After success the bar speeds up to one point per 100 ms, so from 40 the
                        // remaining 60 points take about 6 seconds.
                        handler.postDelayed(this, 100);
                        ProgressShowActivity.setPercentage(counter);
                        ++counter;
                    } else {
                        // Before success it moves one point per 500 ms, so a climb from 0 to 100
                        // takes about 50 seconds.
                        handler.postDelayed(this, 500);
                        ProgressShowActivity.setPercentage(counter);
                        ++counter;
                    }

                }
            };

            // The first tick runs on the main thread while this worker thread goes on to the wait
            // below, so the bar keeps moving during that wait.
            handler.post(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // wait until the images have been created
        while (!ImageCreatorService.isImageComplate) {

        }
        new File(Environment.getExternalStorageDirectory(), "video.txt").delete();


        String gifname = null;
        // A probe Effect carrying only the gif number is looked up in MainActivity.effects;
        // gifname stays null when the list is null or holds no match.
        if (MainActivity.effects != null) {
            Effect effect = new Effect();
            effect.setEffect_number(String.valueOf(application.getGif()));
            if (MainActivity.effects.contains(effect)) {
                gifname = MainActivity.effects.get(MainActivity.effects.indexOf(effect)).getEffect_name();
            }

        }
        // Folder of the chosen gif's frames; with gif 3 named star, the inputs below read
        // VideoMaker/3/star/star_000.png, star_001.png and so on.
        gifFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + foldername + "/" + application.getGif() + "/" + gifname + "/";
        // Folder holding the prepared img0001.jpg-style sequence for the selected theme; onSuccess
        // deletes it with its contents.
        file = FileUtils.getImageDirectory(application.selectedTheme.toString(), 0);
        Log.d("TAG", "createVideo: " + file.exists() + "   " + file.getAbsolutePath());

        File[] imageFiles = file.listFiles();
        if (imageFiles != null) {
            if (imageFiles.length != 0) {
                totalFile = (int) (imageFiles.length * application.getSecond());
            }
        }
        videoPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + foldername, getVideoName()).getAbsolutePath();
        // Passed to -t in the branches with music; it equals the first totalSecond, e.g. 14
        // seconds.
        totalDur = application.getSelectedImages().size() * application.getSecond() - 1;
        String[] command = null;
        // Branches run from most extras to fewest, so each combination reaches its own command.
        // Music counts as present when getMusicData is non-null, the frame when frameFile exists,
        // and the gif when FileUtils.gifFile is set.
        if (application.getMusicData() != null && (FileUtils.frameFile.exists() && FileUtils.gifFile)) {
            // Inputs are 0 images, 1 gif frames, 2 frame and 3 audio. The image sequence is read
            // at 30 / getSecond() fps, e.g. 10 fps for 3 seconds, and written at 30 fps. scale2ref
            // sizes the gif to 1920x1920, setsar=1 and yuva420p keep its alpha,
            // overlay=0:0:shortest=1 ends with the shorter stream, and the frame is laid at the
            // bottom-right corner. Of the repeated video codec options, FFmpeg applies the last
            // one, libx264.
            command = new String[]{
                    "-r", String.valueOf(30f / application.getSecond()),
                    "-i", file.getAbsolutePath() + "/" + "img%04d.jpg",
                    "-r", "10", "-loop", "1",
                    "-i", gifFile + gifname + "_%03d" + ".png",

                    "-i", FileUtils.frameFile.getAbsolutePath(),//add frame
                    "-i", application.getMusicData(), //add audio
                    "-filter_complex", "[1:v][0:v]scale2ref=1920:1920[ua][b];[ua]setsar=1,format=yuva420p[u];[b][u]overlay=0:0:shortest=1[v1];[v1][2]overlay=main_w-overlay_w:main_h-overlay_h",
                    "-codec:v", "libx264", "-acodec", "aac", "-vcodec", "mpeg4",
                    "-strict", "experimental",
                    "-r", "30", "-t", String.valueOf(totalDur), "-shortest", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                    videoPath
            };


        } else if (application.getMusicData() != null && (FileUtils.frameFile.exists())) {
            // A single overlay=0:0 lays the frame (input 1) over the images (input 0); audio is
            // input 2, and -t with -shortest bounds the length.
            command = new String[]{
                    "-r", String.valueOf(30f / application.getSecond()),
                    "-i", file.getAbsolutePath() + "/" + "img%04d.jpg",
                    "-i", FileUtils.frameFile.getAbsolutePath(),//add frame
                    "-i", application.getMusicData(), //add audio

                    "-filter_complex", "overlay=0:0",//for frame
                    "-codec:v", "libx264", "-acodec", "aac", "-vcodec", "mpeg4",
                    "-strict", "experimental",
                    "-r", "30",
                    "-t", String.valueOf(totalDur),
                    "-shortest", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",

                    videoPath

            };

        } else if (FileUtils.gifFile && FileUtils.frameFile.exists()) {
            // Uses the same gif and frame filter as the first branch but has no audio and no -t,
            // so overlay's shortest=1 sets the length; the -r 30 before the frame is an input
            // option for that still image.
            command = new String[]{
                    "-r", String.valueOf(30f / application.getSecond()),
                    "-i", file.getAbsolutePath() + "/" + "img%04d.jpg", //add images path

                    "-r", "10", "-loop", "1",//for gif

                    "-i", gifFile + gifname + "_%03d.png", //add gif frames

                    "-r", "30",


                    "-i", FileUtils.frameFile.getAbsolutePath(),//add frame

                    "-filter_complex", "[1:v][0:v]scale2ref=1920:1920[ua][b];[ua]setsar=1,format=yuva420p[u];[b][u]overlay=0:0:shortest=1[v1];[v1][2]overlay=main_w-overlay_w:main_h-overlay_h",

                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                    videoPath
            };
        } else if (application.getMusicData() != null && FileUtils.gifFile) {
            // Unlike the other gif branches, scale2ref here gets no fixed 1920x1920 size, and
            // there is no frame input.
            command = new String[] {
                    "-r", String.valueOf(30f /application.getSecond()),
                    "-i", file.getAbsolutePath() + "/" +"img%04d.jpg", //add images path

                    "-r", "10", "-loop", "1",//for gif

                    "-i", gifFile + gifname + "_%03d.png", //add gif frames

                    "-i", application.getMusicData(), //add audio
                    "-filter_complex", "[1:v][0:v]scale2ref[ua][b];[ua]setsar=1,format=yuva420p[u];[b][u]overlay=0:0:shortest=1",
                    "-acodec", "aac", "-vcodec", "mpeg4",
                    "-strict", "experimental",
                    "-r", "30", "-t",

                    String.valueOf(totalDur),
                    "-shortest", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                    videoPath
            };

        } else if (application.getMusicData() != null) {
            // Only images and audio, so there is no filter graph; -t and -shortest bound the
            // length.
            command = new String[]{
                    "-r", String.valueOf(30f / application.getSecond()),
                    "-i", file.getAbsolutePath() + "/" + "img%04d.jpg",

                    "-i", application.getMusicData(), //add audio
                    "-acodec", "aac", "-vcodec", "mpeg4",
                    "-strict", "experimental",
                    "-r", "30", "-t",
                    String.valueOf(totalDur),
                    "-shortest", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",


                    videoPath
            };

        } else if (FileUtils.frameFile.exists()) {
            // Frame-only and image-only videos use (n-1)*seconds, so 5 images at 3 seconds give 12
            // rather than 14.
            totalSecond = (application.getSelectedImages().size() - 1) * application.getSecond();
            command = new String[]{
                    "-r", String.valueOf(30f / application.getSecond()),
                    "-i", file.getAbsolutePath() + "/" + "img%04d.jpg",
                    "-r", "30",
                    "-i", FileUtils.frameFile.getAbsolutePath(),//add frame
                    "-filter_complex", "overlay=0:0",
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",

                    videoPath

            };

        } else if (FileUtils.gifFile) {
            // Gif over images with the 1920x1920 scale, and no frame or audio.
            command = new String[] {
                    "-r", String.valueOf(30f /application.getSecond()),
                    "-i", file.getAbsolutePath() + "/" +"img%04d.jpg", //add images path

                    "-r", "10", "-loop", "1",//for gif

                    "-i", gifFile + gifname + "_%03d.png", //add gif frames


                    "-filter_complex", "[1:v][0:v]scale2ref=1920:1920[ua][b];[ua]setsar=1,format=yuva420p[u];[b][u]overlay=0:0:shortest=1",

                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",

                    videoPath
            };

        } else {
            // images only: as long as with a frame alone
            totalSecond = (application.getSelectedImages().size() - 1) * application.getSecond();
            command = new String[]{
                    "-r", String.valueOf(30f / application.getSecond()),
                    "-i", file.getAbsolutePath() + "/" + "img%04d.jpg",
                    "-r", "30",
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                    videoPath

            };
        }

        System.gc();

        execFFmpegBinary(command);
        System.gc();
        try {
            // The size is read once the command call has returned. The Audio.Media constants serve
            // only as column name strings such as _data and _size for the video table, and the
            // duration is stored in ms, e.g. 14 seconds become 14000.
            long fileSize = new File(videoPath).length();
            // insert into file
            ContentValues values = new ContentValues();

            values.put(MediaStore.Audio.Media.DATA, videoPath);
            values.put(MediaStore.Audio.Media.SIZE, fileSize);
            values.put(MediaStore.Audio.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Audio.Media.ARTIST, "Movie maker");
            values.put(MediaStore.Audio.Media.DURATION, totalSecond * 1000);

            // A failure here is swallowed, so the scanner broadcast below still runs.
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }

        try {
            // Also asks the media scanner to index the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    private void execFFmpegBinary(String[] command) {

        // The arguments are joined with single spaces because execCmd takes the whole command as
        // one string.
        StringBuffer commandLine = new StringBuffer();
        for (int i = 0; i < command.length; i++) {
            commandLine.append(command[i] + " ");
        }

        // Expected length in milliseconds, e.g. 14 seconds give 14000.
        float duration = totalSecond * 1000;
        EpEditor.execCmd(commandLine.toString(), (long) duration, new OnEditorListener() {

            @Override
            public void onSuccess() {
                // Set first, so the progress runnable can move to its fast finish even if later
                // cleanup throws.
                isComplete = true;

                try {
                    // Deleting the frame and clearing gifFile keep the next run from picking a
                    // frame or gif branch unless they are set again; File.delete removes the crop
                    // entry only if it is a file or an empty folder.
                    FileUtils.frameFile.delete();
                    FileUtils.gifFile = false;
                    new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + CreateVideoService.foldername + "/" + "crop").delete();
                } catch (Exception e) {
                    Log.d("TAG", "onSuccess: " + e.getMessage());
                }

                // Only direct files of textimages are removed; the folder itself stays.
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + foldername + "/" + "textimages");
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(dir, children[i]).delete();
                    }
                }
                // The music file is deleted and musicData cleared, so the next run starts without
                // audio.
                if (application.getMusicData() != null)
                    new File(application.getMusicData()).delete();
                application.setMusicData(null);
                Log.d("TAG", "onSuccess: " + file.getAbsolutePath());
                // Removes the theme's image folder with all its frames, so the next run needs new
                // images.
                deleteRecursive(file);
                isVideo_completed = true;
                icomplete = true;


            }


            @Override
            public void onFailure() {
                // Stops the progress ticks without finishing ProgressShowActivity here; receivers
                // get video_failed instead of video_path.
                handler.removeCallbacks(runnable);


                Intent intent = new Intent("VideoCompleted");

                intent.putExtra("video_failed", true);
                sendBroadcast(intent);
            }

            @Override
            public void onProgress(float progress) {

                try {
                    int total = application.videoImages.size() + application.getSelectedImages().size();


                    Pattern pattern = Pattern.compile("(?<=time=)[\\d:.]*");


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Children are deleted first because File.delete fails on a folder that still has entries.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Every match is parsed and the last one wins. For example, time=00:00:07.00 against
     * totalSecond 14 gives 50. With totalSecond 0, the float division yields Infinity (cast to
     * Integer.MAX_VALUE) or, at time 0, NaN (cast to 0).
     */
    private int durationToProgress(String duration) {
        Pattern pattern = Pattern.compile(timeRe);
        Matcher matcher = pattern.matcher(duration);
        if (!TextUtils.isEmpty(duration) && duration.contains("time=")) {

            int percent = 0;

            // Each match is turned into seconds, e.g. time=00:01:02.50 gives 0*3600 + 1*60 + 2.50
            // = 62.5.
            while (matcher.find()) {
                String timeMatch = matcher.group();
                String clockTime = timeMatch.substring(timeMatch.lastIndexOf('=') + 1);
                String[] tokens = clockTime.split(":");
                float secondsTotal = Float.valueOf(tokens[0]) * 3600 + Float.valueOf(tokens[1]) * 60 + Float.valueOf(tokens[2]);
                Log.e("time", "totalSecond:" + secondsTotal);
                percent = (int) (100 * secondsTotal / totalSecond);
                updateInMili(secondsTotal);
            }

            // Stored so that a later line without time= returns this value.
            last = percent;
            return percent;
        }
        Log.e("time", "not contain time " + duration);
        return last;
    }

    private void updateInMili(float secondsTotal) {
        if (secondsTotal > totalSecond) {
            secondsTotal = totalSecond;

        }

    }

    private String getVideoName() {
        // Locale.ENGLISH keeps the month abbreviation in English on any device, and the name
        // carries the time to the second.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH);
        return "video_" + dateFormat.format(new Date()) + ".mp4";
    }

    /**
     * Appends one line to audio.txt in FileUtils.TEMP_DIRECTORY, creating the folder and file if
     * needed; IO errors are printed and not rethrown.
     */
    public static void appendAudioLog(String text) {
        {
            if (!FileUtils.TEMP_DIRECTORY.exists()) {
                FileUtils.TEMP_DIRECTORY.mkdirs();

            }
            Log.d("TAG", "appendAudioLog: " + FileUtils.mSdCard);
            File audioLog = new File(FileUtils.TEMP_DIRECTORY, "audio.txt");
            if (!audioLog.exists()) {
                try {
                    audioLog.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //BufferedWriter for performance, true to set append to file flag
            try {
                BufferedWriter buf = new BufferedWriter(new FileWriter(audioLog, true));
                buf.append(text);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
