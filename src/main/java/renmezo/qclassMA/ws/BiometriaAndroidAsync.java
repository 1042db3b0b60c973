/*
 * Captures a fingerprint on a background thread through the Secugen reader in one of three modes
 * chosen by the constructor: save the image as a BMP, return an ISO template as a string, or match
 * against given Base64 templates. onPreExecute shows an uncancellable progress dialog.
 * doInBackground makes up to NUM_TENTATIVAS tries while posting progress text to the UI thread,
 * and onPostExecute then shows a success or retry dialog. The caller's callback runs only when the
 * user presses that dialog's button. On failure the retry button stays disabled through a
 * three-second countdown driven by mButtonTimerRunnable.
 */
package renmezo.qclassMA.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.serenegiant.utils.UIThreadHelper;

import java.nio.charset.StandardCharsets;

import renmezo.qclassMA.R;
import renmezo.qclassMA.secugen.Secugen;
import renmezo.qclassMA.util.ByteToBitmap;
import renmezo.qclassMA.util.Utilidade;

public class BiometriaAndroidAsync extends AsyncTask<String, Void, Enum> {


    private byte[] resultBytes;
    /**
     * Upper bound on capture attempts in doInBackground. Each attempt itself polls the reader for
     * up to four seconds.
     */
    public static final int NUM_TENTATIVAS = 5;
    private String filePath;
    private ProgressDialog progress;
    private Secugen sgfplib;
    private Action acao = Action.JUST_READ_BMP;
    private String nomePessoa = "";
    private Utilidade.callbackBoolean callbackBoolean = null;
    private Utilidade.callbackString callbackString = null;
    /**
     * Base64 templates to match against. Set only by the READ_AND_MATCH constructor and left null
     * otherwise.
     */
    private String templates[] = null;
    private Activity activity;
    /**
     * Countdown before the retry button is enabled, reset to 3 each time the failure dialog
     * appears.
     */
    private int mSegundos = 3;
    private Button mButtonTimer;
    private Handler mButtonTimerHandler;
    /**
     * Runs on the UI thread once per second. With mSegundos at 3 it shows 3, 2 and 1 on successive
     * ticks. It then enables the button and counts one more error in Utilidade.qtdErros, so retry
     * unlocks about three seconds after the first post.
     */
    Runnable mButtonTimerRunnable = new Runnable() {

        @Override
        public void run() {
            UIThreadHelper.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (mSegundos > 0) {
                        if (mButtonTimer != null)
                            mButtonTimer.setText(String.valueOf(mSegundos));
                        mSegundos--;
                        mButtonTimerHandler.postDelayed(mButtonTimerRunnable, 1000);
                    } else {
                        mButtonTimer.setEnabled(true);
                        mButtonTimer.setText(R.string.tentar_novamente);
                        Utilidade.qtdErros++;
                    }
                }
            });
        }
    };

    /**
     * Construtor
     *
     * @param act
     * @param nomeArquivo
     */
    public BiometriaAndroidAsync(Activity act, String nomeArquivo, Utilidade.callbackBoolean cb) {
        acao = Action.JUST_READ_BMP;
        activity = act;
        // The file name is appended to the app's default directory, and saveBmp writes to this
        // path after a successful read.
        filePath = Utilidade.getDiretorioPadrao(activity.getApplicationContext()) + nomeArquivo;
        callbackBoolean = cb;
    }

    /**
     * Construtor
     *
     * @param act
     */
    public BiometriaAndroidAsync(Activity act, Utilidade.callbackString cb) {
        acao = Action.JUST_READ_TEMPLATE;
        activity = act;
        callbackString = cb;
    }

    /**
     * Construtor
     *
     * @param act
     * @param templates
     * @param nomePessoa
     */
    public BiometriaAndroidAsync(Activity act, String templates[], String nomePessoa, Utilidade.callbackBoolean cb) {
        acao = Action.READ_AND_MATCH;
        this.templates = templates;
        this.nomePessoa = nomePessoa;
        activity = act;
        callbackBoolean = cb;
    }


    /**
     * Decodes each Base64 template in turn and returns true at the first one that matches the
     * probe. A template checked before a match that is not exactly 800 bytes throws, which
     * matchByteToTemplate turns into INVALID_TEMPLATE. An empty array gives false.
     */
    protected boolean comparaTemplates(byte[] bytes) throws Exception {
        byte[] templateBytes = null;

        for (String file : this.templates) {
            templateBytes = Base64.decode(file, Base64.DEFAULT);
            if (templateBytes.length != 800) {
                throw new Exception("Biometria inválida");
            } else if (templateBytes != null && sgfplib.comparaTemplate(bytes, templateBytes)) return true;
        }
        return false;

    }


    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so the user
        // waits for the capture to finish.
        progress = new ProgressDialog(activity);
        progress.setTitle("Verificação Biométrica");
        progress.setMessage("Aguarde. Buscando leitor");
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);

        if (!activity.isFinishing()) {
            Utilidade.showDialog(progress);
        }

        // Created here on the UI thread, so the handler posts the countdown to the main looper.
        mButtonTimerHandler = new Handler();
    }

    /**
     * @param filePath Caminho do arquivo a ser salvo
     * @param bytes    Bytes à serem transformados em image Bitmap
     * @return
     */
    private boolean saveBmp(String filePath, byte[] bytes) {
        // Width and height come from the reader so the raw pixels are laid out correctly. The
        // method always reports true.
        ByteToBitmap.BytesToBmp(bytes, this.sgfplib.getLarguraImagem(), sgfplib.getAlturaImagem(), filePath);
        return true;
    }


    /**
     * @param bytes byte[] a ser comparado com uma lista de templates previamente preenchida
     * @return Resultado do cotejo : RESULT_OK, RESULT_FAIL ou INVALID_TEMPLATE (template
     * que não tenha 800 bytes).
     */


    private Enum matchByteToTemplate(byte[] bytes) {
        // Called from the worker thread, so dialog text changes are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setMessage("Verificando...");
            }
        });

        // The raw capture is first turned into an ANSI template, which is the format compared
        // against the stored templates.
        byte[] templateBytes = sgfplib.getTemplate(bytes, Secugen.FORMATO_TEMPLATE.ANSI);

        try {
            if (comparaTemplates(templateBytes))
                return Resultado.RESULT_OK;
            else {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "ERRO: Digital não conferiu!  Tente outro dedo!", Toast.LENGTH_LONG).show();
                    }
                });

                return Resultado.RESULT_FAIL;
            }
        } catch (Exception e) {
            return Resultado.INVALID_TEMPLATE;
        }
    }

    @Override
    protected Enum doInBackground(String... params) {
        byte[] bytes;
        // Each try fetches and resumes the reader again. A missing reader ends at once with null,
        // and a try without USB authorization is skipped. In match mode, a failed or invalid match
        // moves on to the next try, while the other modes succeed on the first capture. After five
        // unsuccessful tries the result is null, which onPostExecute treats as a failure.
        for (int i = 0; i < NUM_TENTATIVAS; i++) {
            sgfplib = Secugen.getInstance(activity);
            sgfplib.resumir();

            if (sgfplib.isLeitorConectado()) {
                if (sgfplib.usbAutorizada) {
                    bytes = captura();

                    if (bytes != null) {
                        if (acao == Action.READ_AND_MATCH) {
                            Enum result = matchByteToTemplate(bytes);
                            if (result.equals(Resultado.RESULT_OK))
                                return Resultado.RESULT_OK;
                        } else {
                            // Kept for onPostExecute, which saves or converts it when the user
                            // presses continue.
                            resultBytes = bytes;
                            return Resultado.RESULT_OK;
                        }
                    }
                }
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Tries for about four seconds, polling once a second; the countdown also runs while USB is
     * not authorized, so a lost authorization ends the tries.
     */
    private byte[] captura() {
        byte[] bytes = null;

        int segundos = 4;
        while (segundos > 0) {

            if (sgfplib.usbAutorizada) {

                final int segundosRestantes = segundos;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setMessage("Por favor, coloque o dedo no leitor. " + segundosRestantes + " segundos restantes");
                    }
                });

                bytes = this.sgfplib.captura();
            }
            segundos--;
            Log.d("Passou aqui: ","sem autorização");
            if (bytes != null) {
                return bytes;
            }

            try {
                Thread.sleep(1000);
                Log.d("Passou aqui: ","Thread.sleep");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return bytes;
    }

    /**
     * Any result other than RESULT_OK, including null, leads to the retry dialog with its
     * countdown.
     */
    @Override
    protected void onPostExecute(Enum result) {
        boolean timerNeeded = false;

        if (progress.isShowing() && !activity.isFinishing()) {
            progress.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Set first as the retry button. On success it is replaced below, since the builder keeps
        // only the last positive button. Pressing retry reports false or null to whichever
        // callback was given.
        builder.setPositiveButton(R.string.tentar_novamente, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (callbackBoolean != null)
                    callbackBoolean.onFinish(false);
                else if (callbackString != null)
                    callbackString.onFinish(null);
            }
        });

        if (result == Resultado.RESULT_OK) {

            builder.setMessage(R.string.biometria_leitura_sucesso_moto_otg);
            builder.setTitle(R.string.sucesso);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // The action picks the callback. A BMP read reports whether the file was
                    // saved, a template read passes the ISO template, and a match reports true.
                    if (acao == Action.JUST_READ_BMP) {
                        Log.d("Template",resultBytes.toString());
                        callbackBoolean.onFinish(saveBmp(filePath, resultBytes));
                    } else if (acao == Action.JUST_READ_TEMPLATE) {
                        byte[] ISOTemplate = sgfplib.getTemplate(resultBytes, Secugen.FORMATO_TEMPLATE.ISO);
                        Log.d("TEMPLATE (COM ISO: ", ISOTemplate.toString());
                        // The template's bytes pass as a Latin-1 string, which keeps every byte.
                        callbackString.onFinish(new String(ISOTemplate, StandardCharsets.ISO_8859_1));
                    } else if (acao == Action.READ_AND_MATCH) {
                        callbackBoolean.onFinish(true);
                    }
                }
            });

        } else {

            builder.setMessage(R.string.aguardando_validacao);
            builder.setTitle(R.string.validando_leitor);
            builder.setCancelable(false);
            timerNeeded = true;

        }

        AlertDialog dialog = builder.create();
        if (!activity.isFinishing()) {
            Utilidade.showDialog(dialog);
        }

        // Checked after showing, because no dialog is shown while the activity is finishing, and
        // then no countdown starts.
        if (timerNeeded && dialog.isShowing()) {
            mSegundos = 3;
            // getButton only returns the button after the dialog has been shown.
            mButtonTimer = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            mButtonTimer.setEnabled(false);
            mButtonTimer.setText(String.valueOf(mSegundos));
            mButtonTimerHandler.post(mButtonTimerRunnable);
        }

    }


    private enum Resultado {
        RESULT_OK, RESULT_FAIL, INVALID_TEMPLATE, RESULT_CONNECTION_FAILED
    }

    public enum Action {
        JUST_READ_BMP, JUST_READ_TEMPLATE, READ_AND_MATCH,
    }

}
