/*
 * Event carrying an error message from sending videos.
 */
package renmezo.qclassMA.messages;

public class errorSendVideos {

    public final String erroSendVideo;

    public errorSendVideos(String erroSendVideo) {
        this.erroSendVideo = erroSendVideo;
    }
}
