/*
 * Progress event for video uploads, giving files sent against the total and bytes transferred
 * against the total; all four values are fixed at construction.
 */
package renmezo.qclassMA.messages;

public class VideoUploadedMessageEvent {
    public final long bytesTransferred;
    public final long totalBytesToTransfer;

    public final int arquivosEnviados;
    public final int totalArquivos;

    public VideoUploadedMessageEvent(int arquivosEnviados, int totalArquivos, long bytesTransferred, long totalBytesToTransfer) {
        this.arquivosEnviados = arquivosEnviados;
        this.totalArquivos = totalArquivos;
        this.bytesTransferred = bytesTransferred;
        this.totalBytesToTransfer = totalBytesToTransfer;
    }
}
