// Stand-in for the EpMedia library's EpEditor: hands each command to Debian's ffmpeg and returns when
// it ends, so callers can read the output file right after the call.
package VideoHandle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EpEditor {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):([\\d.]+)");

    /**
     * cmd holds ffmpeg's arguments separated by spaces; duration is the expected length of the
     * output in milliseconds, used for onProgress.
     */
    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-y");
        args.add("-nostdin");
        for (String arg : cmd.trim().split(" +")) {
            args.add(arg);
        }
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
