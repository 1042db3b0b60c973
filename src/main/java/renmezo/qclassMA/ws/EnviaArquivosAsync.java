/*
 * Runs in the background to turn recorded .avi/.3gp pairs into .mp4, reduce "original_" videos
 * with FFmpeg and queue the remaining .mp4 files for upload to S3 through TransferUtility,
 * reporting progress over EventBus. doInBackground checks Wi-Fi, then converteAvis runs each
 * conversion to its end before enviaArquivosAws lists the default folder and, when it exists, the
 * older one. Uploads finish after doInBackground returns; their listeners update the shared
 * LogEnvio counters, delete sent files and post the final SendingVideos(false) once sent equals
 * counted. Files left by failed uploads or by the asynchronous FFmpeg reduction are picked up on a
 * later run.
 */
package renmezo.qclassMA.ws;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.SessionState;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import renmezo.qclassMA.messages.SendingVideos;
import renmezo.qclassMA.messages.VideoUploadedMessageEvent;
import renmezo.qclassMA.messages.errorSendVideos;
import renmezo.qclassMA.services.CognitoSetting;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.util.WifiController;

public class EnviaArquivosAsync extends AsyncTask<String, Integer, Void> {

    private static final String TAG = "EnviaArquivosAsync";
    private Context mContext;
    /**
     * Stays 1 in the shown code; it is only passed as the first progress value.
     */
    private int mFilesCount = 1;
    /**
     * One LogEnvio per task: the transfer listeners, onPostExecute and the getters at the end all
     * read this same instance.
     */
    public LogEnvio mLogEnvio;

    public EnviaArquivosAsync(Context context) {
        this.mContext = context;
        mLogEnvio = new LogEnvio();
    }
    @Override
    protected void onPreExecute() {
        // Posted on the UI thread before any work starts; the matching SendingVideos(false, "")
        // comes when the work ends.
        EventBus.getDefault().post(new SendingVideos(true, "Convertendo e preparando arquivos para envio..."));
        Log.i("SERVICE", "INICIANDO TASK");
    }

    /**
     * Per-run counters plus status codes; getStatus picks a code and getMensagemRetorno turns it
     * into the user-facing message.
     */
    private class LogEnvio {
        //region CAMPOS
        // volatile: QAsyncTask's thread waits on these while the transfer listeners change them
        public volatile int totalVideos = 0;
        public volatile boolean conexaoAws;
        public int ERRO_WIFI;
        public int ERRO_WEB;
        public int ERRO_ARQUIVOS;
        public int ENVIO_OK;
        public int ERRO_DESCONHECIDO;
        public int totalArquivos = 0;
        public volatile int arquivosEnviados = 0;
        boolean conectadoWifi;
        //endregion



        public LogEnvio() {
            ERRO_WIFI = 0;
            ERRO_WEB = 1;
            ERRO_ARQUIVOS = 2;
            ENVIO_OK = 4;
            ERRO_DESCONHECIDO = 5;
            conexaoAws = true;
            conectadoWifi = false;
        }

        /**
         * Checks run in a fixed order: no Wi-Fi wins over an AWS failure, which wins over file
         * counts. Example: Wi-Fi on, AWS ok, totalArquivos 3, arquivosEnviados 2 gives 3 - 2 = 1 >
         * 0, so ERRO_ARQUIVOS.
         */
        public int getStatus(){
            if (!conectadoWifi)
                return ERRO_WIFI;
            if (!conexaoAws)
                return ERRO_ARQUIVOS;
            if (totalArquivos == 0)
                return ENVIO_OK;
            if (totalArquivos - arquivosEnviados > 0){
                return ERRO_ARQUIVOS;
            }
            return ENVIO_OK;
        }

        /**
         * The case labels are the literal values set in the constructor (0, 1, 2, 4); any other
         * code, ERRO_DESCONHECIDO's 5 included, falls to default.
         */
        public String getMensagemRetorno(int status){
            switch(status){
                case 0:
                    return "Você não está conectado a uma rede WIFI, por favor conecte-se antes de enviar os Exames.";
                case 1:
                    return "Ocorreu um erro ao enviar o Exame para o servidor, favor tentar novamente ou entrar em contato com o suporte.";
                case 2:
                    return "Ocorreu um erro ao enviar os Arquivos para o servidor, favor tentar novamente ou entrar em contato com o suporte.";
                case 4:
                    // With ENVIO_OK, zero files means nothing was pending; otherwise the message
                    // carries the sent count.
                    if (totalArquivos == 0)
                        return "Todos os arquivos já foram enviados.";
                    else
                        return arquivosEnviados + " arquivos enviados para o servidor com sucesso.";
                default:
                    return "Erro desconhecido";
            }
        }

        public boolean isStatusOK(){
            return getStatus() ==  ENVIO_OK;
        }

        public void printRetorno(){
            CrashLog.d(TAG,  getMensagemRetorno(getStatus()) + "\n" +
                    " Arquivos Total: " + mLogEnvio.totalArquivos + "\n" +
                    " Arquivos Enviados: " + mLogEnvio.arquivosEnviados + "\n" +
                    " ConexaoWifi: " + mLogEnvio.conectadoWifi);
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        // Work only happens on Wi-Fi; without it nothing is converted or uploaded, and
        // conectadoWifi stays false so getStatus reports ERRO_WIFI.
        WifiController wifiController = new WifiController(mContext);
        boolean conectadoWifi = wifiController.isConnectedWifi();

        if (conectadoWifi) {
            mLogEnvio.conectadoWifi = true;

            try {
                // Conversion comes first because it blocks until each .mp4 exists, so the upload
                // step's folder listing already includes them.
                converteAvis();
                enviaArquivosAws();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Marking AWS as failed lets onPostExecute end the sending state even though the
                // counts do not match.
                mLogEnvio.conexaoAws = false;
                CrashLog.e(TAG, "Erro ao enviar os arquivos");
            }
        }

        return null;
    }

/**
 * Builds one S3 client and TransferUtility and shares them across both folders; totalVideos keeps
 * growing over both calls because the same LogEnvio is used.
 */
private void enviaArquivosAws() throws InterruptedException {
    String caminho = Utilidade.getDiretorioPadrao(mContext);
    File diretorio = new File(caminho);
    AmazonS3Client s3 = CognitoSetting.getS3Client(mContext);

    TransferUtility transferUtility = TransferUtility.builder().s3Client(s3).context(mContext).build();

    enviaArquivosPastaAws(diretorio, s3, transferUtility);

    // The older folder is only sent when its path is non-null and the folder exists.
    if (Utilidade.getDiretorioPadraoAntigo() != null) {
        File pasta = new File(Utilidade.getDiretorioPadraoAntigo());
        if (pasta.exists())
            enviaArquivosPastaAws(pasta, s3, transferUtility);
    }
}

/**
 * Runs the same steps as enviaArquivosAws but is public.
 */
public void enviaArquivosAws2() throws InterruptedException {
    String caminho = Utilidade.getDiretorioPadrao(mContext);
    File diretorio = new File(caminho);
    AmazonS3Client s3 = CognitoSetting.getS3Client(mContext);

    TransferUtility transferUtility = TransferUtility.builder().s3Client(s3).context(mContext).build();

    enviaArquivosPastaAws(diretorio, s3, transferUtility);

    if (Utilidade.getDiretorioPadraoAntigo() != null) {
        File pasta = new File(Utilidade.getDiretorioPadraoAntigo());
        if (pasta.exists())
            enviaArquivosPastaAws(pasta, s3, transferUtility);
    }
}



    private void enviaArquivosPastaAws(File pasta, AmazonS3Client s3, TransferUtility transferUtility) throws InterruptedException {
        // listFiles returns null when the path is not a readable directory; then nothing is
        // counted or sent.
        File[] files = pasta.listFiles();

        if (files == null) {
            CrashLog.d(TAG, "files nulo!" );
            return;
        }

        // Counts names containing "mp4" but not "original"; arquivosEnviados is compared against
        // this total to detect the last upload.
        for (File arquivo : files) {
            if (arquivo.getName().contains("mp4") && !arquivo.getName().contains("original"))
                mLogEnvio.totalVideos++;
        }


        for (File file : files) {
            // Matching is by name only: any non-directory whose name contains "mp4" anywhere.
            if (!file.isDirectory() && file.getName().contains("mp4")) {

                if (file.getName().contains("original_")) {
                    // reduz o vídeo original e grava sem o prefixo "original_" na mesma pasta
                    File arquivoEncoder = new File(pasta, file.getName().substring(9));
                    // executeAsync returns at once, so the reduced file is not in this files array
                    // and goes out on a later run; output is H.264 at 8 fps, 360x240, with the
                    // audio copied.
                    FFmpegKit.executeAsync("-i " + file.getAbsolutePath() + " -vcodec h264 -acodec copy -filter:v 'fps=8,scale=360:240' " + arquivoEncoder,
                            new FFmpegSessionCompleteCallback() {

                                @Override
                                public void apply(FFmpegSession session) {
                                    SessionState state = session.getState();
                                    ReturnCode returnCode = session.getReturnCode();

                                    Log.d("FFMPEG", String.format("FFmpeg process exited with state %s and rc %s.%s", state, returnCode, session.getFailStackTrace()));
                                    // On success the original is deleted so it is not reduced
                                    // again; on failure the partial output is deleted and the
                                    // original stays for the next run.
                                    if(returnCode.isValueSuccess()){
                                        Log.d("Vídeo", "gerado com o ffmpeg com sucesso");

                                        boolean deletado = file.delete();
                                        if(!deletado){
                                            Log.d("Arquivo", "Erro ao deletar vídeo");
                                        }
                                    }else{
                                        boolean deletado = arquivoEncoder.delete();
                                        if(!deletado){
                                            Log.d("Arquivo", "Erro ao deletar vídeo");
                                        }


                                        Log.d("FFMPEG", String.format("Command failed with state %s and rc %s.%s", session.getState(), session.getReturnCode(), session.getFailStackTrace()));

                                    }
                                }


                            });
                } else {
                    CrashLog.d(TAG, "Tentando enviar arquivo: " + file.getName());
                    ObjectMetadata objectMetadata = new ObjectMetadata();
                    objectMetadata.setCacheControl("max-age=3600, must-revalidate");
                    // The object key is the bare file name in the "qclass-videos" bucket, so a
                    // same-named file replaces the stored object.
                    TransferObserver observer = transferUtility.upload("qclass-videos", file.getName(), file, objectMetadata);
                    observer.setTransferListener(new TransferListener() {

                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            // Only COMPLETED is acted on; other states are ignored.
                            if (state == TransferState.COMPLETED) {
                                mLogEnvio.arquivosEnviados++;
                                // bytesTotal is posted as both current and total, so the receiver
                                // sees this file as fully sent.
                                EventBus.getDefault().post(new VideoUploadedMessageEvent(mLogEnvio.arquivosEnviados, mLogEnvio.totalVideos, observer.getBytesTotal(), observer.getBytesTotal()));
                                // Removing the local copy keeps the next run from uploading it
                                // again.
                                boolean deletado = file.delete();
                                if(!deletado){
                                    Log.d("Arquivo", "Erro ao deletar vídeo");
                                }
                                CrashLog.d(TAG, "Arquivo enviado!");

                                // The upload that brings the count up to the total posts the end
                                // of the sending state that onPreExecute began.
                                if(mLogEnvio.arquivosEnviados == mLogEnvio.totalVideos)
                                    EventBus.getDefault().post(new SendingVideos(false, ""));

                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            // Values are the constant mFilesCount, the folder's entry count
                            // including non-videos, and bytes sent; onProgressUpdate does nothing
                            // with them.
                            publishProgress(
                                    mFilesCount, files.length, (int) bytesCurrent);
                            EventBus.getDefault().post(new VideoUploadedMessageEvent(mLogEnvio.arquivosEnviados, mLogEnvio.totalVideos, bytesCurrent, bytesTotal));
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            // The failed file is not deleted, so a later run retries it;
                            // conexaoAws false makes getStatus report ERRO_ARQUIVOS and lets
                            // onPostExecute post the end.
                            EventBus.getDefault().post(new errorSendVideos(ex.getMessage()));
                            ex.printStackTrace();
                            mLogEnvio.conexaoAws = false;
                            CrashLog.e("AWS", "Erro ao enviar arquivo");
                        }
                    });
                }
            }
        }
    }


    /**
     * Muxes each .avi in the default folder with its .3gp audio into an .mp4 using EpEditor.
     */
    public void converteAvis() {

        // Set before each command and cleared by onSuccess or onFailure; the spin loop below waits
        // on it, so conversions run one at a time and the method returns only after the last one
        // ends.
        AtomicBoolean convertendo = new AtomicBoolean();
        File diretorio = new File(Utilidade.getDiretorioPadrao(mContext));
        for (File file : diretorio.listFiles()) {
                if (!file.isDirectory() && file.getName().contains("avi")) {
                    // junta o vídeo .avi com o áudio .3gp em um .mp4
                    convertendo.set(true);
                    // The audio path strips the last six characters (".avi" plus two more) and
                    // adds ".3gp"; the output strips four and adds ".mp4". Example:
                    // "/d/aula01.avi" reads "/d/aula.3gp" and writes "/d/aula01.mp4".
                    EpEditor.execCmd("-i " + file.getPath() + " -i " + file.getPath().substring(0,file.getPath().length() - 6) + ".3gp " + file.getPath().substring(0,file.getPath().length() - 4) + ".mp4",
                            0L, new OnEditorListener() {
                                @Override
                                public void onSuccess() {
                                    Log.i("ffmpeg_debug", "Command execution completed successfully.");
                                    convertendo.set(false);
                                    // Both inputs are removed only after success; on failure they
                                    // stay and the next run tries again.
                                    boolean videoExcluido = file.delete();

                                    if(!videoExcluido){
                                        Log.d("Arquivo", "Erro ao deletar vídeo");
                                    }

                                    // the audio file the command opened
                                    File audio = new File(file.getPath().substring(0, file.getPath().length() - 6) + ".3gp");
                                    boolean audioExcluido = audio.delete();
                                    if(!audioExcluido){
                                        Log.d("Arquivo", "Erro ao deletar audio");
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    Log.i("ffmpeg_debug", "Command execution failed.");
                                    // The flag must be cleared here too, or the wait loop would
                                    // never end.
                                    convertendo.set(false);
                                }

                                @Override
                                public void onProgress(float progress) {
                                    Log.i("ffmpeg_debug", "Command executing...");
                                }
                            });
                    Log.i("EnviaArquivosAsync", "converteAvis: início conversão de avi para mp4 em execução...");
                    while (convertendo.get()) {
                        // aguarda o fim da conversão
                    }


                }

        }
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.i("SERVICE", "ENVIO FINALIZADO");
        // Uploads still running end the sending state themselves, when the last one completes.
        if (mLogEnvio.arquivosEnviados == mLogEnvio.totalVideos || !mLogEnvio.conexaoAws)
            EventBus.getDefault().post(new SendingVideos(false,""));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    /**
     * Reads the live counter, which can still change after the task finishes while uploads run.
     */
    public int getArquivosEnviados(){
        return mLogEnvio.arquivosEnviados;
    }

    public int getVideosTotal(){
        return  mLogEnvio.totalVideos;
    }

    public boolean getConexaoAws(){
        return  mLogEnvio.conexaoAws;
    }

}
