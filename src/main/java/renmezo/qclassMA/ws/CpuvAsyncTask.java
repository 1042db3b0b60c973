/*
 * Base for background tasks that drive the in-vehicle capture box through its local HTTP API. The
 * constructor resolves the box from the DispositivosController kit, taking the CPUV when present
 * and the IP camera otherwise, and keeps its SSID, password and address. Subclasses call
 * verificaConexaoCpuv to join its Wi-Fi and confirm it is the right box, then startRecordCpuv,
 * stopRecordCpuv or stopRecordMultiCpuv to control recording. Each of these is a blocking GET
 * through one shared WebRequest, so they belong in doInBackground, and each outcome is written to
 * the LogAula file.
 */
package renmezo.qclassMA.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import renmezo.qclassMA.domain.Equipamento;
import renmezo.qclassMA.domain.KitEquipamento;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.LogAula;
import renmezo.qclassMA.util.Utilidade;

public abstract class CpuvAsyncTask<Params, Progress, Result> extends AsyncTask<Params,Progress,Result> {

    private static final String TAG = "CpuvAsyncTask";
    private Context mContext;

    private LogAula mLogAula;
    private WebRequest mWebRequest;

    private String mSsid;
    private String mPassword;
    private String mIpAddress;

    private DispositivosController mDispositivosController;


    public CpuvAsyncTask(Context context, DispositivosController dispositivosController) {
        // Keeps the application context, so the task holds no reference to the caller's activity.
        mContext = context.getApplicationContext();
        mWebRequest = new WebRequest();

        mDispositivosController = dispositivosController;

        KitEquipamento kitEquipamento = dispositivosController.getKitEquipamento();
        Equipamento equipamentoCpuv = kitEquipamento.hasCpuv() ?  kitEquipamento.getEquipamentoCpuv() : kitEquipamento.getEquipamentoCameraIp();

        mSsid = equipamentoCpuv.getIdentificador();
        mPassword = equipamentoCpuv.getPassword();
        // Resolved once here; every URL built later reuses this address.
        mIpAddress = Utilidade.enderecoDispositivo(equipamentoCpuv.getEndereco_conexao());

        mLogAula = new LogAula(mContext);
    }

    protected boolean verificaConexaoCpuv() {

        // Only the exact string "1" from conectaWifi leads on to the check; anything else returns
        // false without sending a request.
        String resultConexao = Utilidade.conectaWifi(mDispositivosController, mSsid, mPassword, mIpAddress, mContext);

        boolean result = false;
        if (resultConexao.equals("1")) {
            result = false;

            // Confirms that the joined network reaches the expected box: the /confs reply must
            // contain the stored SSID, so an empty or null reply, or a reply from another box,
            // gives false.
            String dados_equipamento = mWebRequest.makeWebServiceCall("http://" + mIpAddress + "/confs", WebRequest.GETRequest, null, 20000, false);
            if (!TextUtils.isEmpty(dados_equipamento) && dados_equipamento.contains(mSsid)) {
                result = true;
            }
        }

        mLogAula.writeLine("CpuvAsyncTask verificaConexaoCpuv, resultConexao:" + resultConexao + "result = " + result);
        return result;
    }


    protected boolean stopRecordCpuv() {

        mLogAula.writeLine("CpuvAsyncTask, stopRecordCpuv foi chamado");
        String url = "http://" + mIpAddress + ":80/record_stopsync";
        // 60-second timeout, longer than the 20 seconds used for the other calls. Any reply
        // containing "true" in any letter case counts as success; a null reply or no match gives
        // false.
        String result = mWebRequest.makeWebServiceCall(url, WebRequest.GETRequest, null, 60000, false);

        if (result != null) {
            mLogAula.writeLine("CpuvAsyncTask, stopRecordCpuv retornou " + result);
            try {
                if (result.toLowerCase().contains("true")) {
                    return true;
                }
            } catch (Exception  e) {
                System.out.println(" Exception:" + e);

                CrashLog.d("RPI", "Falha ao parar as cameras");
            }
        }
        return false;
    }

    protected boolean stopRecordMultiCpuv(String id) {
        mLogAula.writeLine("CpuvAsyncTask, stopRecordMultiCpuv foi chamado");
        // Utilidade.url_multi_stop supplies everything between the address and id, port and path
        // included.
        String url = "http://" + mIpAddress + Utilidade.url_multi_stop + id;

        String result = mWebRequest.makeWebServiceCall(url, WebRequest.GETRequest, null, 60000, false);

        if (result != null) {
            mLogAula.writeLine("CpuvAsyncTask, stopRecordCpuv retornou " + result);
            try {
                Log.d(TAG,result);
                // The matches result is only logged; the return value depends on contains("video")
                // alone, which is case-sensitive.
                Log.d(TAG,"resultado match "+result.matches("success|video|renach"));
                if (result.contains("video")) {
                    return true;
                }
            } catch (Exception  e) {
                System.out.println(" Exception:" + e);
                CrashLog.d("RPI", "Falha ao parar as cameras");
            }
        }
        return false;
    }

    protected boolean startRecordCpuv() {

        int qtd = mDispositivosController.getQuantidadeVideos();
        String endereco_videos;

        // The video name is nomeArquivos_<count>.mp4, or .avi for an ESP32 box; for example,
        // nomeArquivos "A12" with count 2 gives "A12_2.mp4".
        String mCurrentVideoName = mDispositivosController.getNomeArquivos() + "_" +mDispositivosController.getQuantidadeVideos()+".mp4";
        if(mDispositivosController.getKitEquipamento().getEquipamentoCpuv().isEsp32())
        {
            mCurrentVideoName = mDispositivosController.getNomeArquivos() + "_" +mDispositivosController.getQuantidadeVideos()+".avi";
        }

        String fullname = mDispositivosController.getNomeArquivos() + "_" + qtd;
        String gravador = mDispositivosController.getKitEquipamento().getEquipamentoCpuv().isEsp32() ?  Utilidade.url_record_esp : ":80/record/";

        String url = "http://" + mIpAddress + gravador +  fullname;

        CrashLog.d("RpiRecord", "url: "+ url);

        String result = mWebRequest.makeWebServiceCall(url, WebRequest.GETRequest, null, 20000, false);

        if (result != null) {
            mLogAula.writeLine("GravadorRecordAsync, retorno da caixinha para record foi: " + result);
            try {
                // contains("renach") is case-sensitive, so the capitalised "Renach já em gravação"
                // reply needs its own check; all three replies are treated as the box recording.
                if (result.toLowerCase().contains("true") || result.contains("renach") || result.contains("Renach já em gravação")) {
                    endereco_videos = mDispositivosController.getAula().getEndereco_videos();
                    mDispositivosController.getAula().getEndereco_fotos();
                    if (endereco_videos == null) {
                        endereco_videos = "";
                    }

                    // Appends the name to the lesson's comma-separated video list, adding the
                    // first video (count 0) with no leading comma. Example: list "A12_0.mp4" with
                    // count 1 becomes "A12_0.mp4,A12_1.mp4".
                    if (mDispositivosController.getQuantidadeVideos() != 0) {
                        mDispositivosController.getAula().setEndereco_videos(endereco_videos + "," + mCurrentVideoName);
                    } else {
                        mDispositivosController.getAula().setEndereco_videos(endereco_videos + mCurrentVideoName);
                    }
                    return true;
                }
            } catch (Exception  e) {
                // The full stack trace goes to the lesson log, and the method then returns false.
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                mLogAula.writeLine("GravadorRecordAsync, deu erro ao iniciar a gravacao, Exception" + e.getMessage() + "trace:" + sw.toString());

                System.out.println(" Exception:" + e);
                CrashLog.d("RPI", "falha ao iniciar as..");
            }
        }
        return false;
    }

    public boolean isCpuv() {
        return mDispositivosController.hasCpuv();
    }

    public LogAula getLogAula() {
        return mLogAula;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public DispositivosController getDispositivosController() {
        return mDispositivosController;
    }

    public WebRequest getWebRequest() {
        return mWebRequest;
    }


}
