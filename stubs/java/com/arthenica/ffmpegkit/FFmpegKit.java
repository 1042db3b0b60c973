/*
 * Stand-in for ffmpeg-kit's FFmpegKit (not served by any registry here): runs the same command line
 * with the machine's ffmpeg (Debian's /usr/bin/ffmpeg) as a process, on a background thread, and
 * reports its real outcome through the callback.
 */
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {

    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback callback) {
        final FFmpegSession session = new FFmpegSession(parseArguments(command));
        Thread thread = new Thread(() -> {
            session.run();
            if (callback != null) callback.apply(session);
        }, "ffmpeg-kit");
        thread.start();
        return session;
    }

    /** Splits a command line on spaces, keeping text inside single or double quotes together. */
    static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder atual = new StringBuilder();
        char aspas = 0;
        boolean temArgumento = false;
        for (char c : command.toCharArray()) {
            if (aspas != 0) {
                if (c == aspas) aspas = 0; else atual.append(c);
            } else if (c == '\'' || c == '"') {
                aspas = c;
                temArgumento = true;
            } else if (c == ' ') {
                if (temArgumento || atual.length() > 0) args.add(atual.toString());
                atual.setLength(0);
                temArgumento = false;
            } else {
                atual.append(c);
            }
        }
        if (temArgumento || atual.length() > 0) args.add(atual.toString());
        return args;
    }
}
