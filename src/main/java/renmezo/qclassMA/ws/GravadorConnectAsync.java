/*
 * Connects to the kit's camera in the background behind a cancelable progress dialog and hands a
 * result code string to the callback. Without a CPUV it brings up the phone's Wi-Fi hotspot with
 * the camera's SSID and password, then pings the camera's address for up to 15 seconds; with a
 * CPUV it checks the CPUV connection and, when paraGravacao is set, stops its recording. Result is
 * "1" by default, "0" when the stop fails, "4" when the connection fails or an exception occurs,
 * or the last ping result.
 */
package renmezo.qclassMA.ws;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renmezo.qclassMA.domain.Equipamento;
import renmezo.qclassMA.domain.KitEquipamento;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.LogAula;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.util.WifiApManager;

public class GravadorConnectAsync extends CpuvAsyncTask<String, Void, String> {

    private final Activity activity;
    private DispositivosController dc;
    private final Utilidade.callbackString callback;
    private final boolean paraGravacao;
    private ProgressDialog mProgressDialog;
    private WebRequest webRequest;
    private  KitEquipamento ke ;
    private Equipamento equipamento;
    private String ssid;
    private String password;
    private String testIP;
    private LogAula mLogAula;

    /**
     * Chooses the CPUV equipment when the kit has one, otherwise the IP camera; its identifier is
     * used as the hotspot SSID.
     */
    public GravadorConnectAsync(Activity activity, boolean paraGravacao, DispositivosController dc, Utilidade.callbackString callback) {
        super(activity,dc);
        this.activity = activity;
        this.dc = dc;
        this.callback = callback;
        this.paraGravacao = paraGravacao;
        this.webRequest = new WebRequest();
        this.ke = dc.getKitEquipamento();
        this.equipamento = ke.hasCpuv() ? ke.getEquipamentoCpuv() : ke.getEquipamentoCameraIp();
        this.ssid = equipamento.getIdentificador();
        this.password = equipamento.getPassword();
        this.testIP = Utilidade.enderecoDispositivo(equipamento.getEndereco_conexao());
        this.mLogAula = new LogAula(activity);
    }

    @Override
    protected void onPreExecute() {
        CrashLog.d("Daysoft","Criou mProgressDialog dialog");
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setTitle("Aguarde");
        mProgressDialog.setMessage("Conectando na câmera " + ssid);
        mProgressDialog.setCancelable(true);

        // Closing the dialog cancels the task with interruption.
        mProgressDialog.setOnCancelListener(di -> cancel(true));
        if (!activity.isFinishing()) Utilidade.showDialog(mProgressDialog);
    }


    @Override
    protected String doInBackground(String... arg0) {
        // Stays "1" on the CPUV path when connected and either no stop is requested or the stop
        // succeeds.
        String result = "1";

        if (!dc.hasCpuv()) {
            try {
                WifiApManager wifiApManager = dc.getWifiApManager();
                // The hotspot is restarted only when its SSID differs or it is off: off, a 500 ms
                // pause, then on with the camera's credentials.
                if (!ssid.equals(wifiApManager.getWifiApConfiguration().SSID) || !wifiApManager.isWifiApEnabled()) {
                    wifiApManager.setWifiApEnabled(null, false);
                    Thread.sleep(500);
                    wifiApManager.setWifiApEnabled(WifiApManager.createWifiConfiguration(ssid, password), true);
                }

                Matcher matcher = Pattern.compile("\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}").matcher(Utilidade.enderecoDispositivo(equipamento.getEndereco_conexao()));
                // The find result is not checked; with no match, group(0) throws
                // IllegalStateException and the catch below returns "4".
                matcher.find();
                String ip = matcher.group(0);

                long inicioPing = System.currentTimeMillis();


                double timeElapsed = 0;
                String resultadoPing = "";

                // pinga a câmera até responder ou até passar 15 segundos
                while (!resultadoPing.equals("1") && timeElapsed < 15) {
                    resultadoPing = Utilidade.pingIP(ip);
                    timeElapsed = (System.currentTimeMillis() - inicioPing) / 1000.0;
                }
                result = resultadoPing;

            } catch (Exception e) {
                result = "4";
                CrashLog.d("WIFI","VIXI MANO");
            }
        } else {
            if (verificaConexaoCpuv()) {
                if (paraGravacao) {
                    // "0" is returned only when a stop was requested and failed.
                    if (!stopRecordCpuv()) {
                        result = "0";
                    }
                }
            } else {
                result =  "4";
                CrashLog.d("WIFI","VIXI MANO");

            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String resultado) {
        // The dialog is closed before the callback runs.
        dismissDialog();

        callback.onFinish(resultado);
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing() ) {
            // Dismissing is skipped once the activity is finishing.
            if (!activity.isFinishing()) mProgressDialog.dismiss();
        }
    }
}
