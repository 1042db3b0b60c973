/*
 * Uploads locally stored files to the web service one at a time, deletes each one the server
 * accepts, then uploads the running log and waits on EnviaArquivosAsync to send the videos.
 * enviaArquivosHttp walks the old and then the current default directory, each through
 * enviaArquivosHttpDoDiretorio, which uses getArquivosOrdenados, enviaArquivosServer and
 * deletaArquivos. Counts gathered in the shared LogEnvio instance drive its status and message.
 * publishProgress feeds onProgressUpdate, which needs mProgressDialog to be assigned before the
 * upload starts. doInBackground itself only calls disableVehicleNetworks and reassociateWifi when
 * the current SSID contains "cpuv", and returns an empty string.
 */
package renmezo.qclassMA.ws;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FilenameUtils;

import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.LogAula;
import renmezo.qclassMA.util.Utilidade;

/**
 * Runs as an AsyncTask with String parameters, Integer progress pairs of (current, total) and a
 * String result; it is built from the application object, which also supplies the Context for
 * every helper.
 */
public class QAsyncTask extends AsyncTask<String, Integer, String> {


    static final int CONNECTING = 0;
    static final int DOWNLOADING_CONTENT = 1;
    static final int SEARCHING_UPDATES = 2;
    static final int DOWNLOADING_UPDATES = 3;
    static final int SENDING_CONTENT = 4;
    static final int SENDING_FILES = 5;
    static final int DOWNLOADING_STUDENTS_LIST = 6;
    static final int DOWNLOADING_VEHICLES_LIST = 7;
    private static final String TAG = "QASyncTask";
    ProgressDialog mProgressDialog;
    OkHttpClient httpClient;
    /**
     * Text appended to the ERRO_WEB message by LogEnvio.getMensagemRetorno; starts empty.
     */
    String mRetornoJson = "";
    private DaysoftDetran mApplication;
    private WebRequest mWebRequest;
    /**
     * Checked before each non-video upload; setting it true ends the loop for the current
     * directory, but the log upload and video step after the loop still run.
     */
    boolean envioCancelado = false;
    LogEnvio mLogEnvio;
    private LogAula mLogAula;
    private DispositivosController mDispositivosController;
    protected EnviaArquivosAsync enviaArquivosAsync;
    /**
     * When false, LogEnvio.getStatus reports ERRO_CHECK even after every counted class and file
     * was sent.
     */
    boolean verificouVideosPendentes = true;
    private Context mContext;

    QAsyncTask(DaysoftDetran app) {
        mApplication = app;
        mContext = app.getApplicationContext();
        mWebRequest = new WebRequest();
        mDispositivosController = new DispositivosController(mContext);
        mLogEnvio = new LogEnvio();
        enviaArquivosAsync = new EnviaArquivosAsync(mContext);
    }

    @Override
    protected String doInBackground(String... params) {

        if (mDispositivosController.getCurrentSsid().contains("cpuv")) {
            /*Desativa as redes do veiculo e tenta conectar em redes remotas */
            mDispositivosController.disableVehicleNetworks();
            mDispositivosController.reassociateWifi();
        }
        return "";
    }

    void enviaArquivosHttp() throws IOException {
        try {
            // The old directory is sent first, and only when Utilidade returns a path for it; an
            // IOException there stops the run before the current directory is tried.
            if (Utilidade.getDiretorioPadraoAntigo() != null)
                enviaArquivosHttpDoDiretorio(getArquivosOrdenados(Utilidade.getDiretorioPadraoAntigo()));
            enviaArquivosHttpDoDiretorio(getArquivosOrdenados(Utilidade.getDiretorioPadrao(mContext)));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new IOException();
        }
    }

    private void enviaArquivosHttpDoDiretorio(File[] arquivos) throws IOException {
        try {
            List<File> lista = Arrays.asList(arquivos);
            LinkedList<File> arquivosLinkedList = new LinkedList<File>(lista);
            List<File> diretorios = new ArrayList<>();

            // Directories are collected first and removed afterwards, because removing from the
            // LinkedList inside this for-each would throw ConcurrentModificationException.
            for (File file :
                    arquivosLinkedList) {
                if (file.isDirectory())
                    diretorios.add(file);
            }
            arquivosLinkedList.removeAll(diretorios);

            int i = 0;
            Response response;

            for (File arquivo :
                    arquivosLinkedList) {
                // Videos are not counted in totalArquivos, but they still count in the list size
                // used as the progress total.
                if (FilenameUtils.getExtension(arquivo.getName()).equals("mp4"))
//                    envia vídeos fora do foreach
                    continue;
                if (envioCancelado) break;

                // Created lazily and kept in the field, so the second directory call reuses the
                // same log; it stays null if no non-video file was reached, which also skips the
                // log upload below.
                if (mLogAula == null) {
                    mLogAula = new LogAula(mContext);
                }
                mLogAula.writeLine("Enviando arquivo HTTP, filename: " + arquivo.getName());

                mLogEnvio.totalArquivos++;
                // Progress is (index among non-video files, size of the whole file list); e.g. 3
                // documents and 2 mp4 files report 1 of 5, 2 of 5, 3 of 5.
                publishProgress(++i, arquivosLinkedList.size());

                String infoResposta = "";

                try {
                    response = enviaArquivosServer(arquivo);
                    if (response.body() != null) {
                        // string() reads and consumes the body, so it has to come before close().
                        infoResposta = response.body().string();
                    }
                    Log.d("resposta response1 ", infoResposta);
                    response.close();
                    String mensagemLog = "HTTP: resposta servidor cod: " + response.code() + " msg:" + response.message() + infoResposta;
                    mLogAula.writeLine(mensagemLog);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A connection failure on any file ends the whole method; files already sent
                    // stay deleted and counted.
                    throw new IOException("Não foi possível conectar com o servidor");
                }

                // A file that is not deleted here stays on disk and leaves totalArquivos above
                // arquivosEnviados, so LogEnvio.getStatus can report ERRO_FTP.
                if (response.code() == 200) {
                    mLogEnvio.arquivosEnviados++;
                    deletaArquivos(arquivo);
                } else if (response.code() == 400) {
                    if (infoResposta.toLowerCase().contains("arquivo ja existe no server")) {
                        // se já existe no servidor, deleta do aparelho mesmo assim
                        deletaArquivos(arquivo);
                        mLogEnvio.arquivosEnviados++;
                    }
                }
            }

            // The log file is uploaded after its summary line is written, is not counted in
            // totalArquivos, and is deleted under the same 200 and 400 rules as the other files.
            if (mLogAula != null) {
                mLogAula.writeLine("Resultado de envio:" + mLogEnvio.getMensagemRetorno(mLogEnvio.getStatus()));
                File arquivo = new File(mLogAula.arquivo);
                response = enviaArquivosServer(arquivo);
                String infoResposta = "";
                if (response.body() != null) {
                    infoResposta = response.body().string();
                }
                response.close();
                Log.e("ERRO RESPOSTA", infoResposta);

                if (response.code() == 200) {
                    CrashLog.d(TAG, "Excluindo :" + arquivo.getAbsolutePath());
                    deletaArquivos(arquivo);
                } else if (response.code() == 400) {
                    if (infoResposta.toLowerCase().contains("arquivo ja existe no server")) {
                        // se já existe no servidor, deleta do aparelho mesmo assim
                        deletaArquivos(arquivo);
                    }
                }
            }

            // Because this method runs once per directory, the video step and its wait also run
            // once for each directory.
            enviaArquivosAsync.enviaArquivosAws2();
            int totalVideos = enviaArquivosAsync.getVideosTotal();
            int videosEnviados = enviaArquivosAsync.getArquivosEnviados();
            int videosMostrados = -1;
            // Polls without sleeping until the sent count reaches the total, re-reading both
            // values on every pass; a lost AWS connection ends the wait early.
            while (videosEnviados < totalVideos) {
                if (!enviaArquivosAsync.getConexaoAws()) {
                    //TODO mostrar mensagem de falha no envio
                    break;
                }
                // o diálogo só é tocado na thread principal, e só quando a contagem muda
                if (videosEnviados != videosMostrados)
                    publishProgress(videosMostrados = videosEnviados, totalVideos);
                totalVideos = enviaArquivosAsync.getVideosTotal();
                videosEnviados = enviaArquivosAsync.getArquivosEnviados();
            }
        }
        catch (IOException | InterruptedException e)
        {
            e.printStackTrace();
            Log.e("ERRO ENVIAR",e.getMessage());
            throw new IOException();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the current count and values[1] the total; mProgressDialog must be non-null
        // here or the UI thread throws.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(values[1]);
        mProgressDialog.setProgress(values[0]);
        mProgressDialog.setMessage("Enviando arquivos para o servidor... " + values[0] + " de " + values[1]);
    }

    public File[] getArquivosOrdenados(String dir) {
        // listFiles returns null when dir is not a readable directory, and Arrays.sort then throws
        // NullPointerException, so callers must pass an existing directory.
        File[] files = new File(dir).listFiles();
        // ordena os arquivos por tamanho, do menor para o maior
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Every branch compares the lengths ascending; e.g. sizes 300, 10 and 50 bytes
                // sort to 10, 50, 300, and equal sizes keep their listing order because the object
                // sort is stable.
                long k = f1.length() - f2.length();
                // verifica os iguais
                if (k == 0) {
                    return 0;
                } else if (k > 0) {
                    // k > 0
                    return Long.valueOf(f1.length()).compareTo(f2.length());
                } else {
                    // k < 0
                    return Long.valueOf(f1.length()).compareTo(f2.length());
                }
            }
        });
        return files;
    }

    private void deletaArquivos(File file) {
        String caminho = file.getAbsolutePath();

        try {
            // exec returns once the rm process starts, without waiting for it, so the exists check
            // below may still find the path, and File.delete is the second attempt.
            Runtime.getRuntime().exec(new String[]{"rm", "-rf", file.getAbsolutePath()});
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("DEU RUIM!!!", e.getMessage());
        }

        File fileNovo = new File(caminho);
        Log.e("Arquivo existe: ", fileNovo.exists() + "");
        if (fileNovo.exists()) {
            fileNovo.delete();
        }
    }

    private Response enviaArquivosServer(File file) throws IOException {
        // A new client with 45-second connect, write and read timeouts is built for each file.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .build();

        CrashLog.d(TAG, file.getAbsolutePath());

        // The file goes as one multipart form part named "file" carrying its own name, posted to
        // Utilidade.urlWS + "putFile"; the caller owns the Response and must close it.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application; charset=utf-8"), file));
        RequestBody body = builder.build();

        Request request = new Request
                .Builder()
                .url(Utilidade.urlWS + "putFile")
                .post(body)
                .build();

        return client.newCall(request).execute();
    }

    String getStatusConexao() {
        // Returns "1" while connected to Wi-Fi and "4" otherwise.
        return mDispositivosController.isConnectedWifi() ? "1" : "4";
    }

    int getWebRequestStatus() {
        return mWebRequest.getStatus();
    }

    WebRequest getWebRequest() {
        return mWebRequest;
    }

    /**
     * Inner class, so each instance reads mApplication, verificouVideosPendentes and mRetornoJson
     * from its enclosing task.
     */
    class LogEnvio {

        private static final String TAG = "LogEnvio";
        public boolean conexaoFTPLocal = true, conexaoFTP = true;

        /**
         * Instance fields, but getMensagemRetorno switches on the literals 0 to 5, so these values
         * and its case labels must change together.
         */
        public int ERRO_WIFI = 0, ERRO_WEB = 1, ERRO_FTP = 2, ERRO_FTP_LOCAL = 3, ENVIO_OK = 4, ERRO_CHECK = 5;
        int totalArquivos = 0;
        int totalAulas = 0;
        int aulasEnviadas = 0;
        int arquivosEnviados = 0;
        /**
         * Starts false, so getStatus returns ERRO_WIFI until it is set.
         */
        boolean conectadoWifi = false;

        /**
         * Checks run in fixed priority: Wi-Fi, FTP flag, local FTP (only when enviaVideosLocal is
         * set), then counts. Example: Wi-Fi and FTP fine, totalAulas 0, totalArquivos 5,
         * arquivosEnviados 4 gives 5 - 4 = 1 pending, so ERRO_FTP (2).
         */
        public int getStatus() {
            if (!conectadoWifi) {
                return ERRO_WIFI;
            } else if (!conexaoFTP) {
                return ERRO_FTP;
            }
            if (mApplication.enviaVideosLocal) {
                if (!conexaoFTPLocal) {
                    return ERRO_FTP_LOCAL;
                }
            }

            // Nothing counted means ENVIO_OK at once, before the pending-video check.
            if (totalAulas == 0 && totalArquivos == 0) return ENVIO_OK;
            else if (totalAulas - aulasEnviadas > 0)
                return ERRO_WEB;
            else if (totalArquivos - arquivosEnviados > 0)
                return ERRO_FTP;
            else {
                if (!verificouVideosPendentes) {
                    return ERRO_CHECK;
                } else {
                    return ENVIO_OK;
                }
            }
        }

        /**
         * Case 4 tells nothing-to-send apart from a success with counts; case 1 appends the
         * enclosing task's mRetornoJson.
         */
        public String getMensagemRetorno(int codigoRetorno) {
            switch (codigoRetorno) {
                case 0:
                    return "Você não está conectado a uma rede WIFI, por favor " +
                            "conecte-se antes de enviar as aulas.";

                case 1:
                    return "Ocorreu um erro ao enviar a Aula para o servidor, favor tentar novamente ou" +
                            " entrar em contato com o suporte. \nResposta do servidor: " + mRetornoJson;

                case 2:
                    return "Erro ao enviar arquivos. Favor tentar novamente.";

                case 3:
                    return "Ocorreu um erro ao enviar os arquivos para o servidor local, favor tentar novamente ou" +
                            " entrar em contato com o suporte.";

                case 4:
                    if (totalArquivos == 0 && totalAulas == 0)
                        return "Todos os arquivos e aulas já foram enviados.";
                    else
                        return aulasEnviadas + " Aulas e " + arquivosEnviados + " arquivos enviados" +
                                " para o servidor com sucesso.";

                case 5:
                    return "Ocorreu um erro ao verificar os vídeos pendentes";
                default:
                    return "Erro desconhecido";
            }
        }

        public boolean isStatusOK() {
            return getStatus() == ENVIO_OK;
        }

        /**
         * Logs the message for the current status plus every counter and connection flag through
         * CrashLog.
         */
        public void printRetorno() {
            String retorno = getMensagemRetorno(getStatus()) +
                    "\n Arquivos Total: " + totalArquivos +
                    "\n Arquivos Enviados: " + arquivosEnviados +
                    "\n Aulas Total: " + totalAulas +
                    "\n Aulas Enviadas: " + aulasEnviadas +
                    "\n ConexaoWifi: " + conectadoWifi +
                    "\n ConexaoFTP: " + conexaoFTP +
                    "\n ConexaoFTPLocal: " + conexaoFTPLocal;
            CrashLog.d(TAG, retorno);
        }
    }

}
