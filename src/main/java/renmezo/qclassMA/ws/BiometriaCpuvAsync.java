/*
 * Runs one fingerprint check against the vehicle's capture box over HTTP in the background, then
 * shows the outcome in a dialog and reports it through a boolean callback. onPreExecute shows a
 * progress dialog. doInBackground takes the device address from the DispositivosController kit,
 * then either posts each stored template to the /bio endpoint or requests a fresh read under a
 * file name. onPostExecute turns the resulting Resultado into a success, invalid-template or
 * connection-failure dialog. On success the captured image is previewed in a WebView and, once the
 * user continues, downloaded and saved on a separate thread. Failures raise the shared static
 * Utilidade.qtdErros counter, and once it reaches 3 no result dialog is shown, success included.
 */
package renmezo.qclassMA.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renmezo.qclassMA.R;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.Equipamento;
import renmezo.qclassMA.domain.KitEquipamento;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.LogAula;
import renmezo.qclassMA.util.Utilidade;

public class BiometriaCpuvAsync extends AsyncTask<String, Void, Enum> {

    /**
     * Matching and reading both go to this /bio endpoint, resolved from the fixed default address
     * when the task is constructed; only the fingerprint image URL uses the kit equipment address
     * found in doInBackground.
     */
    private String urlCpuv = "http://" + Utilidade.enderecoDispositivo("10.1.1.1") + "/bio";
    private String urlDigital = "";
    private String http = "http://";

    /**
     * Stays empty when the task is built with a template list; only the two read constructors give
     * it a value.
     */
    private String nomeArquivo = "";
    private String json;
    private ProgressDialog progress;
    /**
     * Starts as a connection failure, so a run in which no request returns HTTP 200 ends as
     * RESULT_CONNECTION_FAILED.
     */
    private Resultado resultado = Resultado.RESULT_CONNECTION_FAILED;
    private Activity activity;
    private Action acao;
    private List<String> template = new ArrayList<>();
    private Utilidade.callbackBoolean delegate = null;
    private WebRequest webRequest;
    private DispositivosController mDispositivosController;
    private LogAula mLogAula;
    /**
     * Keeps its default of 0 unless the constructor taking tipo is used; onPostExecute only
     * compares it with Aula.BIO_DIGITAL_ALUNO to pick the log label.
     */
    private int mTipoBiometria;
    public static final int NUM_TENTATIVAS = 6;


    /**
     * Builds a matching task that sends the templates one by one until the box accepts one;
     * nomeArquivo stays empty and mTipoBiometria stays 0.
     */
    public BiometriaCpuvAsync(Activity activity, List<String> template, DispositivosController dispositivos, Utilidade.callbackBoolean delegate) {
        this.acao = Action.READ_AND_MATCH;
        this.template = template;
        this.activity = activity;
        this.delegate = delegate;
        this.webRequest = new WebRequest();
        this.mDispositivosController = dispositivos;
        this.mLogAula = new LogAula(activity);
    }

    /**
     * Builds a read task that asks the box to capture a fingerprint under nomeArquivo;
     * mTipoBiometria keeps its default of 0.
     */
    public BiometriaCpuvAsync(Activity activity, String nomeArquivo, DispositivosController dispositivos, Utilidade.callbackBoolean delegate) {
        this.acao = Action.JUST_READ;
        this.nomeArquivo = nomeArquivo;
        this.activity = activity;
        this.delegate = delegate;
        this.webRequest = new WebRequest();
        this.mDispositivosController = dispositivos;
        this.mLogAula = new LogAula(activity);
    }

    /**
     * Same as the read constructor, but records tipo so the log line can use the BIO_DIGITAL_ALUNO
     * label instead of the BIO_DIGITAL_INSTRUTOR one.
     */
    public BiometriaCpuvAsync(int tipo, Activity activity, String nomeArquivo, DispositivosController dispositivos, Utilidade.callbackBoolean delegate) {
        this.acao = Action.JUST_READ;
        this.nomeArquivo = nomeArquivo;
        this.activity = activity;
        this.delegate = delegate;
        this.webRequest = new WebRequest();
        this.mDispositivosController = dispositivos;
        this.mLogAula = new LogAula(activity);

        this.mTipoBiometria = tipo;
    }

    public enum Action {
        JUST_READ,
        READ_AND_MATCH
    }

    /**
     * doInBackground returns one of these as a raw Enum, and onPostExecute compares it by identity
     * against each constant.
     */
    private enum Resultado {
        RESULT_OK,
        INVALID_TEMPLATE,
        RESULT_CONNECTION_FAILED
    }

    @Override
    protected void onPreExecute() {
        // The dialog cannot be cancelled, so it stays up while the box reads. It is shown only if
        // the activity is not finishing, because a dialog attached to a finishing activity's
        // window can fail to show.
        progress = new ProgressDialog(activity);
        progress.setTitle("Verificação Biométrica");
        progress.setMessage("Favor manter o dedo no leitor biométrico até o final do processo");
        progress.setCancelable(false);
        if (!activity.isFinishing()) {
            Utilidade.showDialog(progress);
        }

    }

    @Override
    protected Enum doInBackground(String... strings) {

        // Uses the CPUV equipment when the kit has one and the IP camera's otherwise; this choice
        // only sets the image host, since the requests themselves go to urlCpuv.
        KitEquipamento kitEquipamento = mDispositivosController.getKitEquipamento();


        Equipamento equipamento = kitEquipamento.hasCpuv() ? kitEquipamento.getEquipamentoCpuv() : kitEquipamento.getEquipamentoCameraIp();

        urlDigital = Utilidade.enderecoDispositivo(equipamento.getEndereco_conexao());

        if (acao == Action.READ_AND_MATCH) {
            // Tries the templates in order and stops at the first one the box answers with exactly
            // "true". A 200 with any other body marks INVALID_TEMPLATE, a 403 marks a connection
            // failure, and any other status keeps the previous value. Example: with templates [a,
            // b], a gets 200 "false" (INVALID_TEMPLATE) and b gets 500, so the result stays
            // INVALID_TEMPLATE. An empty list sends nothing and returns RESULT_CONNECTION_FAILED.
            for (int i = 0; i < template.size(); i++) {
                String tpl = template.get(i);
                HashMap<String, String> params = new HashMap<>();
                params.put("template", tpl);
                json = webRequest.makeWebServiceCall(urlCpuv, WebRequest.POSTRequest, params, 20000, false);
                if (webRequest.getStatus() == HttpURLConnection.HTTP_OK) {
                    if (json.contentEquals("true")) {
                        resultado = Resultado.RESULT_OK;
                    } else {
                        resultado = Resultado.INVALID_TEMPLATE;
                    }
                } else if (webRequest.getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
                    resultado = Resultado.RESULT_CONNECTION_FAILED;
                }

                if (resultado == Resultado.RESULT_OK) {
                    break;
                }
            }
        } else {
            // In read mode, a GET to /bio/<nomeArquivo> makes the box capture. Only a 200 whose
            // body is exactly "true" succeeds; any other 200 body gives INVALID_TEMPLATE, and a
            // non-200 status leaves RESULT_CONNECTION_FAILED.
            json = webRequest.makeWebServiceCall(urlCpuv + "/" + nomeArquivo, WebRequest.GETRequest, null, 20000, false);
            if (webRequest.getStatus() == HttpURLConnection.HTTP_OK) {
                if (json.contentEquals("true")) {
                    resultado = Resultado.RESULT_OK;
                } else {
                    resultado = Resultado.INVALID_TEMPLATE;
                }
            }
        }
        return resultado;
    }

    @Override
    protected void onPostExecute(Enum result) {

        // Both buttons first report false. On success the positive button is replaced below,
        // because a later setPositiveButton on the same builder overrides this one.
        progress.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.tentar_novamente, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                delegate.onFinish(false);
            }

        });
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                delegate.onFinish(false);
            }

        });

        // Label written to the lesson log; it stays " OK " only when the result is a success.
        String resultado_s = " OK ";
        if (result == Resultado.RESULT_OK) {

            builder.setMessage(R.string.biometria_leitura_sucesso);
            builder.setTitle(R.string.sucesso);

            // Inflated from the controller's activity rather than the task's. The WebView loads
            // the image straight from the box, so the user sees the captured print before choosing
            // to continue.
            LayoutInflater inflater = LayoutInflater.from(mDispositivosController.getActivity());
            View view = inflater.inflate(R.layout.digital_layout, null);
            final WebView imgDigital = view.findViewById(R.id.imgDigital);
            imgDigital.getSettings().setJavaScriptEnabled(true);

            imgDigital.loadUrl(http + urlDigital + "/files/" + nomeArquivo + ".bmp");
            builder.setView(view);
            builder.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Download and save the fingerprint image off the UI thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String url = http + urlDigital + "/files/" + nomeArquivo + ".bmp";
                                Bitmap digital = getBitmapFromURL(url);

                                // Saved in the default directory under a .bmp name, but
                                // saveBitmapToLocalStorage writes PNG data; if the download failed
                                // and gave a null bitmap, no file is written.
                                saveBitmapToLocalStorage(digital, Utilidade.getDiretorioPadrao(activity.getApplicationContext()) + nomeArquivo + ".bmp");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // The dialog closes and onFinish(true) fires at once, without waiting for the
                    // download thread, so the caller may go on before the image file exists.
                    dialog.dismiss();
                    delegate.onFinish(true);
                }
            });
        } else if (result == Resultado.INVALID_TEMPLATE) {
            resultado_s = "INVALID_TEMPLATE";
            builder.setMessage(R.string.biometria_leitura_invalido);
            builder.setTitle(R.string.erro_biometria_leitura);
            // Static counter shared by every task instance; together with the check before
            // showing, it hides the dialog from the third failure on.
            Utilidade.qtdErros += 1;
            delegate.onFinish(false);
        } else if (result == Resultado.RESULT_CONNECTION_FAILED) {
            resultado_s = "RESULT_CONNECTION_FAILED";
            String error = activity.getString(R.string.erro_conectar_bio_cpuv, mDispositivosController.getPlaca(), mDispositivosController.getSsidCarro());
            builder.setMessage(error);
            builder.setTitle(R.string.erro_biometria_leitura);
            // Opens the system Wi-Fi settings. resolveActivity skips the call on devices with no
            // activity for that intent, where startActivity would throw ActivityNotFoundException.
            builder.setNeutralButton("Conectar Manualmente", (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                }
            });
            Utilidade.qtdErros += 1;
            delegate.onFinish(false);
        }

        // Any tipo other than Aula.BIO_DIGITAL_ALUNO, including the default 0, is logged with the
        // BIO_DIGITAL_INSTRUTOR label.
        if (mTipoBiometria == Aula.BIO_DIGITAL_ALUNO) mLogAula.writeLine("BiometriaCpuvAsync, Resultado BIO_DIGITAL_ALUNO foi " + resultado_s);
        else mLogAula.writeLine("BiometriaCpuvAsync, Resultado BIO_DIGITAL_INSTRUTOR foi " + resultado_s);

        AlertDialog dialog = builder.create();

        // Example: qtdErros is 2 before this run and a failure makes it 3, so 3 < 3 is false and
        // nothing is shown, although onFinish(false) has already run.
        if (!activity.isFinishing() && Utilidade.qtdErros < 3) {
            Utilidade.showDialog(dialog);
        }

        // getButton returns null until the dialog has been shown, so the neutral button is styled
        // only after showDialog, and only if the dialog was actually shown.
        if (result == Resultado.RESULT_CONNECTION_FAILED) {
            Button btnNeutro = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (btnNeutro != null) {
                btnNeutro.setTextColor(activity.getResources().getColor(R.color.colorAccentFifth));
            }
        }

    }

    /**
     * Writes bitmap to destination as PNG. A null bitmap returns without creating a file, and an
     * IOException is printed and swallowed.
     */
    public void saveBitmapToLocalStorage(Bitmap bitmap, String destination) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(destination)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // PNG is a lossless format, the compression factor (100) is ignored
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // convert from bitmap to byte array
    public byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Opens a GET connection and decodes the response body with BitmapFactory, which gives null
     * for data it cannot decode. Network errors are printed and also give null, so callers must
     * handle a null bitmap.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


}
