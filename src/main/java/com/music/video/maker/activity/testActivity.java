/*
 * Test screen that deletes an earlier output file and then runs one command through EpEditor,
 * turning a numbered PNG sequence into a GIF and logging only success or failure. A second route,
 * the LongOperation task, decodes every file in a folder into bitmaps on a background thread.
 * After that it hands the bitmaps to composeGif, which encodes them with GifMaker on the executor
 * into a file named by timestamp.
 */
package com.music.video.maker.activity;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.music.video.maker.R;
import com.music.video.maker.gifmkae.BitmapUtils;
import com.music.video.maker.gifmkae.GifMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class testActivity extends AppCompatActivity {

    /**
     * Filled by LongOperation on its worker thread and read by composeGif only after
     * onPostExecute.
     */
    ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private ExecutorService mExecutorService = Executors.newCachedThreadPool();
    private ImageView image1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);


        mExecutorService = Executors.newCachedThreadPool();
        image1 = findViewById(R.id.image1);


        File outputGif = new File("/storage/emulated/0/birthday.gif");
        // Removing the earlier output first means the command never finds an existing file at its
        // output path.
        if (outputGif.exists())
            outputGif.delete();

        String cmd[] = new String[]{
                "-i", "/storage/emulated/0/bubbles/bubbles_%03d.png",
                "/storage/emulated/0/birthday.gif"};
        execFFmpegBinary(cmd);



    }

    /**
     * The millisecond timestamp in the file name keeps successive runs from writing to the same
     * file; GifMaker does the encoding on mExecutorService and reports back through the listener.
     */
    private void composeGif(List<Bitmap> imgList) {
        File gifFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".gif");
        String outPath = gifFile.getAbsolutePath();//生成的gif路径

        //传入输出文件路径，开始生成gif
        new GifMaker(100, mExecutorService).makeGifInThread(imgList, outPath, new GifMaker.OnGifMakerListener() {
            @Override
            public void onMakeGifSucceed(String gifPath) {
                // The success callback can arrive after the activity has begun finishing, and in
                // that case nothing is logged.
                if (!isFinishing()) {
                    Log.d("TAG", "FileName onMakeGifSucceed: " + gifPath);
                }
            }
        });
    }

    private void execFFmpegBinary(final String[] command) {
        // EpEditor takes the command as one string, so the argument array is joined with single
        // spaces; only success and failure are logged, and progress updates are ignored.
        EpEditor.execCmd(TextUtils.join(" ", command), 0, new OnEditorListener() {
            @Override
            public void onSuccess() {
                Log.d("TAG", "execFFmpegBinary: onSuccess");
            }

            @Override
            public void onFailure() {
                Log.d("TAG", "execFFmpegBinary: onFailure");
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }



    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String path = "/storage/emulated/0/bubbles";
            File folder = new File(path);
            File[] files = folder.listFiles();
            Log.d("Files", "Size: "+ files.length);
            for (int i=0; i < files.length; i++)
            {
                // Each file is decoded with a 640×640 bound and appended in the order listFiles
                // returns, which becomes the frame order handed to composeGif.
                Bitmap bitmap = BitmapUtils.decodeFile(files[i].getAbsolutePath(),640,640);
                bitmaps.add(bitmap);
                Log.d("Files", "FileName:" + files[i].getName());
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread after every file has been decoded, so
            // composeGif receives the complete list.
            composeGif(bitmaps);
        }


        @Override
        protected void onPreExecute() {}

        @Override
        protected void onProgressUpdate(Void... values) {}
    }
}
