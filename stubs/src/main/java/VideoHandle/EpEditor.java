// Stand-in for the EpMedia library's EpEditor: hands each command to Debian's ffmpeg and returns when
// it ends, so callers can read the output file right after the call.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

import Jni.FFmpegCmd;

public class EpEditor {

    /**
     * cmd holds ffmpeg's arguments separated by spaces; duration is the expected length of the
     * output in milliseconds, used for onProgress.
     */
    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-y");
        for (String arg : cmd.trim().split(" +")) {
            args.add(arg);
        }
        FFmpegCmd.exec(args.toArray(new String[0]), duration, listener);
    }
}
