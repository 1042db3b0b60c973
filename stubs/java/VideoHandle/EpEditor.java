/*
 * Stand-in for EpMedia's EpEditor (not served by any registry here): runs the ffmpeg command line
 * through the ffmpeg-kit stand-in, that is with the machine's ffmpeg, and reports the outcome.
 */
package VideoHandle;

import com.arthenica.ffmpegkit.FFmpegKit;

public class EpEditor {

    public static void execCmd(String cmd, long duration, final OnEditorListener listener) {
        FFmpegKit.executeAsync(cmd, session -> {
            if (session.getReturnCode() != null && session.getReturnCode().isValueSuccess()) {
                listener.onProgress(1f);
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        });
    }
}
