// Stand-in for the EpMedia library's Jni.FFmpegCmd: exec runs one ffmpeg command, given as its
// argument list (cmds[0] is "ffmpeg"), with Debian's ffmpeg and returns when it ends.
package Jni;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import VideoHandle.OnEditorListener;

public class FFmpegCmd {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):([\\d.]+)");

    /** duration is the expected length of the output in milliseconds, used for onProgress. */
    public static void exec(String[] cmds, long duration, OnEditorListener listener) {
        List<String> args = new ArrayList<>(Arrays.asList(cmds));
        args.add(1, "-nostdin");
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // ffmpeg ends its progress lines with '\r', which readLine also takes as a line end.
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIME.matcher(line);
                if (matcher.find() && duration > 0) {
                    float seconds = Integer.parseInt(matcher.group(1)) * 3600
                            + Integer.parseInt(matcher.group(2)) * 60 + Float.parseFloat(matcher.group(3));
                    listener.onProgress(Math.min(1f, seconds * 1000 / duration));
                }
            }
            if (process.waitFor() == 0) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        } catch (Exception e) {
            listener.onFailure();
        }
    }
}
