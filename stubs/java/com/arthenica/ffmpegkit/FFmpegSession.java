/*
 * Stand-in for ffmpeg-kit's FFmpegSession: one run of the ffmpeg process with its state, return
 * code and failure text.
 */
package com.arthenica.ffmpegkit;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class FFmpegSession {

    private final List<String> arguments;
    private volatile SessionState state = SessionState.CREATED;
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;

    FFmpegSession(List<String> arguments) {
        this.arguments = arguments;
    }

    void run() {
        state = SessionState.RUNNING;
        List<String> comando = new ArrayList<>();
        comando.add("ffmpeg");
        comando.add("-hide_banner");
        comando.addAll(arguments);
        try {
            Process process = new ProcessBuilder(comando).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            byte[] saida = process.getInputStream().readAllBytes();
            int codigo = process.waitFor();
            returnCode = new ReturnCode(codigo);
            // On a non-zero exit this stub puts ffmpeg's combined output into the fail stack
            // trace, whereas ffmpeg-kit keeps that field for exceptions and gives output through
            // its logs.
            if (codigo != 0) failStackTrace = new String(saida);
            state = SessionState.COMPLETED;
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            failStackTrace = sw.toString();
            returnCode = new ReturnCode(ReturnCode.CANCEL_OR_ERROR);
            state = SessionState.FAILED;
        }
    }

    public SessionState getState() {
        return state;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }
}
