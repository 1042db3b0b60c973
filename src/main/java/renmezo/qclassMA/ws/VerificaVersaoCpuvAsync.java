/*
 * Checks the firmware version reported by the kit's CPUV equipment and, if a newer numbered .run
 * file is in the app's update folder, uploads it to the device over HTTP. onPreExecute shows a
 * blocking progress dialog. doInBackground reads the version and sends at most one file through
 * enviaAtualizacao, whose publishProgress call changes the dialog message. onPostExecute dismisses
 * the dialog and passes a status string to the callback. The address and version fields are shared
 * between these steps.
 */
package renmezo.qclassMA.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import renmezo.qclassMA.domain.Equipamento;
import renmezo.qclassMA.domain.KitEquipamento;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.Utilidade;

public class VerificaVersaoCpuvAsync extends AsyncTask<String, String, String> {
    private final Activity activity;
    private final Utilidade.callbackString callback;
    private DispositivosController dc;
    private Equipamento equipamento;
    private KitEquipamento ke;
    private ProgressDialog progress;
    private WebRequest webRequest;
    private String versaoAtualizada = "";
    /**
     * Highest file number above the device's version, compared with versaoAtualizada to choose
     * between "10" and "11".
     */
    private String ultimaVersao = "";
    private String ssid, password, testIP;

    public VerificaVersaoCpuvAsync(Activity activity, DispositivosController dc, Utilidade.callbackString callback) {
        this.activity = activity;
        this.dc = dc;
        this.callback = callback;
        this.webRequest = new WebRequest();
        this.ke = dc.getKitEquipamento();
        this.equipamento = ke.getEquipamentoCpuv();
        ssid = equipamento.getIdentificador();
        password = equipamento.getPassword();
        // Derived once and reused for both the version GET and the upload POST.
        testIP = Utilidade.enderecoDispositivo(equipamento.getEndereco_conexao());
    }

    @Override
    protected void onPreExecute() {
        CrashLog.d("Daysoft", "Criou mProgressDialog dialog");
        progress = new ProgressDialog(activity);
        progress.setTitle("Aguarde");
        progress.setMessage("Verificando versão da cpuv " + ssid);
        progress.setCancelable(false);
        // The dialog is not shown when the activity is finishing, and onPostExecute checks
        // isShowing before dismissing it.
        if (!activity.isFinishing()) {
            Utilidade.showDialog(progress);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // The version is read from the equipment's connection address, and the upload below posts
        // to the same one.
        String url_update = "http://" + testIP + "/update";
        String result = webRequest.makeWebServiceCall(url_update, WebRequest.GETRequest, null, 20000, false);
        // A failed request gives "" rather than null, so Integer.valueOf throws below and the
        // catch returns "14". A non-numeric reply ends the same way.
        if (result != null) {
            try {
                CrashLog.d("Versao da caixinha: ", "" + Integer.valueOf(result));

                File dir = new File(Utilidade.getDiretorioAtualizacoes(activity.getApplicationContext()));
                // listFiles returns null if the folder is missing, and a file name that isn't a
                // number makes the sort throw. Both cases return "14" through the catch.
                File[] files = dir.listFiles();
                // In version order, so updates go one after another and the first pass ends on the
                // highest newer file, which tells whether more updates remain.
                Arrays.sort(files, Comparator.comparing(file -> Integer.valueOf(file.getName().replace(".run", ""))));
                for (File file : files) {
                    String versao = file.getName().replace(".run", "");
                    // Example: with the device at 5 and files 4, 6 and 8, ultimaVersao ends as
                    // "8".
                    if (Integer.valueOf(versao) > Integer.valueOf(result)) ultimaVersao = versao;
                }
                for (File file : files) {
                    String versao = file.getName().replace(".run", "");
                    CrashLog.d("Arquivo na pasta: ", "" + Integer.valueOf(versao));
                    // Only the first newer file is sent; the method returns right after, so at most
                    // one upload per run.
                    if (Integer.valueOf(versao) > Integer.valueOf(result)) {
                        versaoAtualizada = versao;
                        CrashLog.d("ATUALIZACAO", "PRECISA ATUALIZARA PARA: " + Integer.valueOf(versao));
                        String ret = enviaAtualizacao(file);
                        CrashLog.d("ATUALIZACAO", "RETORNOU: " + ret);
                        if ((ret != null) && ret.equals("true")) {
                            // In that example 6 is uploaded, and a "true" reply returns "10"
                            // because 6 < 8. With only files 4 and 6 it returns "11". Any other
                            // reply returns "15".
                            if (Integer.valueOf(versaoAtualizada) < Integer.valueOf(ultimaVersao))
                                return "10";
                            return "11";
                        }
                        return "15";
                    }

                }
                // Reached when no file is newer than the device's version, which includes an empty
                // folder.
                return "9";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "14";
        }
        return "14";
    }

    /**
     * Posts the file as the multipart form field "updatefile" under its own name, using a new
     * OkHttpClient each call, and returns the body text unchanged. An IOException propagates to
     * the catch in doInBackground.
     */
    private String enviaAtualizacao(File arqupdate) throws IOException {
        publishProgress("Atualizando, favor aguardar");
        OkHttpClient client = new OkHttpClient();
        CrashLog.d("TAG", arqupdate.getAbsolutePath());
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("updatefile", arqupdate.getName(),
                        RequestBody.create(MediaType.parse("application; charset=utf-8"), arqupdate))
                .build();

        Request request = new Request.Builder()
                .url("http://" + testIP + "/update")
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();

        //Log para teste
        String resposta = response.body().string();
        CrashLog.e("TAG", "Response : " + resposta);
        return resposta;
    }


    @Override
    protected void onProgressUpdate(String... values) {
        progress.setMessage(values[0]);
    }

    @Override
    protected void onPostExecute(String status) {
        if ((progress != null) && progress.isShowing() && !activity.isFinishing()) {
            progress.dismiss();
        }
        // Called on every outcome, including the "14" paths.
        callback.onFinish(status);
    }

}
