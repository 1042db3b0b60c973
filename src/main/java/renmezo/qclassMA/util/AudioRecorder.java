package renmezo.qclassMA.util;

import android.media.MediaRecorder;

/**
 * Gravação do áudio da aula feita no aparelho, usada com o gravador ESP32, que não grava áudio.
 */
public class AudioRecorder {

    private MediaRecorder recorder;

    public void stop() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }
}
