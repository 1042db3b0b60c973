/* Stand-in for ffmpeg-kit's ReturnCode: the exit code of the ffmpeg process. */
package com.arthenica.ffmpegkit;

public class ReturnCode {

    static final int CANCEL_OR_ERROR = 255;

    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public boolean isValueSuccess() {
        return value == 0;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
