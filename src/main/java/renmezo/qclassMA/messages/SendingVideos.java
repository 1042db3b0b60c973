/*
 * Event carrying a success flag and a text message about sending videos.
 */
package renmezo.qclassMA.messages;

public class SendingVideos {

    public final boolean status;
    public String message;

    public SendingVideos(boolean status, String message) {
        this.status = status;
        this.message = message;
    }
}
