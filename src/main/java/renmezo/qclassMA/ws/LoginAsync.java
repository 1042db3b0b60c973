/*
 * Runs the login flow as a background task and hands a string result code to the UI thread. It
 * posts the credentials to the web service, stores the returned agenda and loads it into the local
 * database. It then uploads lessons still marked pending, saves the student list and makes the
 * local update files match the server's list. doInBackground runs these steps in a fixed order and
 * sets mConnectionState before each publishProgress call, which onProgressUpdate reads to pick the
 * dialog text. onPostExecute maps the code ("1" success, "3", "4", "5", "12", "17", or a raw
 * server message) to navigation or an alert dialog. enviaAulasPendentes sets enviouAula, which
 * makes doInBackground fetch the agenda a second time.
 */
package renmezo.qclassMA.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renmezo.qclassMA.R;
import renmezo.qclassMA.activity.LoginActivity;
import renmezo.qclassMA.activity.MainMenuActivity;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.GeradorConteudo;
import renmezo.qclassMA.util.JsonUtils;
import renmezo.qclassMA.util.Utilidade;

public class LoginAsync extends QAsyncTask {

    private static final String TAG = "LoginAsync";
    private List<String> mensagens = Arrays.asList("Conectando na rede...", "Recebendo agenda do dia...", "Baixando Atualização");
    private String mensagemConexao = "Conectando na rede...";
    /**
     * Current phase, written on the background thread just before each publishProgress call and
     * read on the UI thread by onProgressUpdate to choose the dialog message.
     */
    private int mConnectionState = CONNECTING;

    /**
     * Number of update files queued by buscarAtualizacoes; it is set before the downloads start so
     * the progress message can show "n de total".
     */
    private int totalArquivos = 0;
    /**
     * Serves as the dialog context and decides navigation: LoginActivity and MainMenuActivity each
     * get their own handling in onPostExecute.
     */
    private Activity activity;
    private String username;
    private String password;
    private DaysoftDetran application;
    /**
     * Returned as the result when the agenda request answers 200 with an empty body; it stays
     * empty.
     */
    private String resultConexao;
    private FTPClient conLocal = null;

    /**
     * Set once any lesson upload is confirmed by the server; doInBackground then requests the
     * agenda again so the lessons it loads come from the state after the upload.
     */
    private boolean enviouAula = false;

    public LoginAsync(String login, String password, Activity activity, DaysoftDetran app) {
        super(app);

        this.activity = activity;
        this.username = login;
        this.password = password;
        this.application = app;

        this.resultConexao = "";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Phases that show a count read values[0] and values[1], so publishProgress for
        // DOWNLOADING_UPDATES and SENDING_FILES must pass two values; the other phases ignore the
        // arguments and may be published with none.
        switch (mConnectionState) {
            case CONNECTING:
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage("Conectando na rede...");
                break;
            case DOWNLOADING_CONTENT:
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage("Recebendo agenda do dia...");
                break;
            case SEARCHING_UPDATES:
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage("Buscando atualizações...");
                break;
            case DOWNLOADING_UPDATES:
                // values[0] is the percentage of the current file and values[1] the index passed
                // by baixarAtualizacao; the bar keeps the max of 100 set in onPreExecute.
                mProgressDialog.setMessage("Baixando Atualizações...\n" + values[1] + " de " + totalArquivos);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setProgress(values[0]);
                break;
            case SENDING_CONTENT:
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage("Verificando aulas armazenadas...");
                break;
            case SENDING_FILES:
                mProgressDialog.setIndeterminate(false);
                // Here the bar's max becomes the total count in values[1], so progress advances
                // per item rather than per percent.
                mProgressDialog.setMax(values[1]);
                mProgressDialog.setProgress(values[0]);
                mProgressDialog.setMessage("Enviando aulas para o servidor... " + values[0] + " de " + values[1]);
                break;
            case DOWNLOADING_STUDENTS_LIST:
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage("Baixando lista de alunos");
                break;
            case DOWNLOADING_VEHICLES_LIST:
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage("Baixando lista de veículos");
                break;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        super.doInBackground(params);
        String urlWS = Utilidade.urlWS + "GetHistoricoAula";

        // The agenda request carries the credentials plus a fixed equipment id and a client
        // version string; the same map is reused for the second agenda request after uploads.
        HashMap<String, String> paramsHashMap = new HashMap<String, String>();
        paramsHashMap.put("login", this.username);
        paramsHashMap.put("password", this.password);
        paramsHashMap.put("equipamento_id", "nevergonnagiveyouup");
        paramsHashMap.put("v", "1.3.12");

        this.mConnectionState = DOWNLOADING_CONTENT;
        publishProgress();
        // Blocking POST with a 60 000 ms timeout; the status of this call decides the path below.
        mRetornoJson = getWebRequest().makeWebServiceCall(urlWS, WebRequest.POSTRequest, paramsHashMap, 60000, Utilidade.usaHTTPS);

        int status = getWebRequestStatus();
        // Status 200 continues; 404, 500 and 409 map to codes that onPostExecute turns into
        // messages, and 409 first tries to upload pending lessons before returning "12" (mandatory
        // update). Any other status returns the raw response body, which onPostExecute shows as
        // the alert text, e.g. a 403 with body "Usuário inválido" shows exactly that.
        switch (status) {
            case 200:
                break;
            case 404:
                return "4";
            case 409:
                // Upload errors here are only printed, so the 409 path ends in "12" whether or not
                // the upload worked.
                try {
                    enviaAulasPendentes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "12";
            case 500:
                return "3";
            default:
                return mRetornoJson;
        }

        // An empty body returns "", which leaves onPostExecute on its default connection error
        // text and the retry dialog.
        if (TextUtils.isEmpty(mRetornoJson))
            return resultConexao;

        // Each step wraps its failure in a new exception so the outer catch reports it and the
        // method returns "5"; populaDadosBanco runs on this response before enviaAulasPendentes
        // reads lessons from the database.
        try {
            try {
                // The raw response is stored per username before parsing, so the saved agenda
                // exists even if populating the database fails.
                JsonUtils.saveJsonAgendas(mRetornoJson, this.username, activity.getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
                throw new IOException("saveJsonAgendas deu erro: ");
            }

            try {
                GeradorConteudo.populaDadosBanco(mRetornoJson, application);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new JSONException(
                        "LoginAsync, erro ao executar populaDadosBanco após login e antes de enviar aulas pendentes");
            }

            try {
                enviaAulasPendentes();
            } catch (Exception e) {
                e.printStackTrace();
                throw new JSONException("LoginAsync, erro ao executar enviaAulasPendentes após login e após popula dados banco");
            }

            try {
                // Only a failed request for the student list reaches this catch; save errors
                // inside baixaListaAlunos are just logged.
                baixaListaAlunos();
            } catch (Exception e) {
                e.printStackTrace();
                throw new JSONException("LoginAsync, erro ao executar enviaAulasPendentes após login e após popula dados banco");
            }

            // The clock and timezone check runs after uploads and the student list, so a mismatch
            // still leaves those done but skips lesson loading and the update search, returning
            // "17".
            if (!Utilidade.verificaHorarioFusoHorario(activity, this.application.timezone))
                return "17";

            // After a successful upload the agenda is requested again with the same parameters;
            // the new response is saved only on status 200 with a body, and it replaces
            // mRetornoJson for populaDadosAula below.
            if (enviouAula) {
                try {
                    mRetornoJson = getWebRequest().makeWebServiceCall(urlWS, WebRequest.POSTRequest, paramsHashMap, 60000,
                            Utilidade.usaHTTPS);

                    if (getWebRequest().getStatus() == 200 && (!TextUtils.isEmpty(mRetornoJson))) {
                        JsonUtils.saveJsonAgendas(mRetornoJson, this.username, activity.getApplicationContext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new JSONException("LoginAsync, erro ao executar segundo login após enviar aulas");
                }
            }

            try {
                // mRetornoJson here is either the first response or, after an upload, the second
                // one.
                GeradorConteudo.populaDadosAula(mRetornoJson, application);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new JSONException("LoginAsync, erro ao executar populaDadosAula após login");
            }

            List<Aula> aulas = Aula.getAulaDb(application);
            CrashLog.w("Banco Interno", "Quantidade de aulas no banco: " + aulas.size());

            // The lesson objects in the application are refreshed only when the database holds at
            // least one lesson.
            if (aulas.size() > 0) {
                application.atualizaObjetosAula();
            }

            // Parse and download errors are caught inside buscarAtualizacoes, so reaching this
            // call yields "1" even if no update was downloaded.
            buscarAtualizacoes();
            return "1";
        } catch (Exception e) {
            // Any failure from the steps above, including the wrapped ones, is reported to crash
            // reporting and ends in "5" (internal data error).
            DaysoftDetran.tratarExceptionCrashlytics("LoginAsync, LoginAsync erro de JSON", e);
        }

        return "5";
    }

    /**
     * Uploads lessons one at a time: each lesson flagged pending becomes a one-element JSON array
     * posted to SincronizaDados with the cfc. Lessons that fail stay pending for the next run. The
     * file upload runs afterwards whether or not any lesson was sent. It is called from
     * doInBackground and from a plain thread in the mandatory update dialog.
     */
    public void enviaAulasPendentes() throws Exception {
        // Envia dados da aula para o servidor. Formato JSON

        mConnectionState = SENDING_CONTENT;
        publishProgress();

        // Verifica se existem aulas pendentes para enviar ao servidor
        List<Aula> aulas = Aula.getAulaDb(this.application);
        for (Aula aula : aulas) {
            if (aula.getEnvio_pendente()) {
                // totalAulas counts each pending lesson attempted and aulasEnviadas those
                // accepted; both stay in mLogEnvio, whose status message onPostExecute shows as a
                // toast.
                mLogEnvio.totalAulas++;

                JSONArray jsonArrayAulas = new JSONArray();
                if (aula instanceof Aula) {

                    try {
                        JSONObject jsonBuilderAula = new JSONObject();
                        jsonBuilderAula.put("candidato_id_candidato", aula.getCandidato_id());
                        jsonBuilderAula.put("agenda_aula_id", aula.getId());
                        jsonBuilderAula.put("observacao", aula.getObservacao());
                        jsonBuilderAula.put("justificativa", aula.getJustificativa());
                        jsonBuilderAula.put("pontos", aula.getTotalPontos());
                        jsonBuilderAula.put("tipoAula", aula.getTipo_aula());
                        jsonBuilderAula.put("dataInicio", aula.getData_hora_inicio());
                        jsonBuilderAula.put("dataFim", aula.getData_hora_fim());
                        jsonBuilderAula.put("km_inicial", aula.getKm_inicial());
                        jsonBuilderAula.put("km_final", aula.getKm_final());
                        jsonBuilderAula.put("resultado", aula.getSituacao());
                        jsonBuilderAula.put("arquivosCamera", aula.getEndereco_videos());
                        jsonBuilderAula.put("arquivosFoto", aula.getEndereco_fotos());
                        jsonBuilderAula.put("arquivoTelemetria", aula.getFilenameTelemetria());
                        jsonBuilderAula.put("gpx", aula.getFilenameCaminho());
                        jsonBuilderAula.put("eventos", aula.getTodosEventosJSON());
                        jsonBuilderAula.put("biometriasAula", aula.getBiometriasAulaJSON());
                        jsonBuilderAula.put("localizacoes", aula.getLocalizacoesJSON());
                        jsonBuilderAula.put("log", aula.getLog());
                        jsonArrayAulas.put(jsonBuilderAula);
                        CrashLog.d("OBJ", "OBJ" + jsonBuilderAula.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw new JSONException("Erro ao criar objeto JSON para aula ID: " + aula.getId());
                    }

                }

                String urlWSSync = Utilidade.urlWS + "SincronizaDados";
                CrashLog.d("SincronizaDados", "url: " + urlWSSync);
                HashMap<String, String> paramsHashMap = new HashMap<String, String>();
                // The lesson array travels as a form field named mRetornoJson, together with the
                // cfc.
                paramsHashMap.put("mRetornoJson", jsonArrayAulas.toString());
                paramsHashMap.put("cfc", String.valueOf(this.application.cfc));

                String retornoWS = getWebRequest().makeWebServiceCall(urlWSSync, WebRequest.POSTRequest, paramsHashMap, 20000,
                        Utilidade.usaHTTPS);

                // Only status 200 with a body of exactly "true" counts as sent; "True" or "true "
                // leaves the lesson pending.
                if (getWebRequestStatus() == 200 && retornoWS.contentEquals("true")) {
                    mLogEnvio.aulasEnviadas++;
                    enviouAula = true;
                    aula.setEnvio_pendente(false);
                    // Removal happens only after the server confirms, so a lesson leaves the
                    // database only once it is accepted.
                    Aula.removerAulaBanco(application, aula);

                }
            }
        }
        CrashLog.v("Inicio Upload", "Hora inicio: " + Utilidade.retornaTimestamp());
        try {
            // An IOException from the file upload sets the log's conexaoFTP flag to false and is
            // rethrown; on the login path doInBackground turns it into "5".
            enviaArquivosHttp();
        } catch (IOException e) {
            mLogEnvio.conexaoFTP = false;
            e.printStackTrace();
            throw new IOException("Erro ao enviar os arquivos via HTTP");
        }
    }

    /**
     * Fetches the list of students for this cfc and replaces the saved alunos.json in the lists
     * directory. Only a failed request throws; a non-200 status keeps the old file, and a write
     * failure is just logged, which can leave no file if the delete already ran.
     */
    public void baixaListaAlunos() throws Exception {
        String listaAlunos = "";
        mConnectionState = DOWNLOADING_STUDENTS_LIST;
        publishProgress();

        // the login and password go in the request's body, as in the other calls to the server
        String url = Utilidade.urlListaAlunos + application.cfc;
        HashMap<String, String> credenciais = new HashMap<String, String>();
        credenciais.put("user_name", username);
        credenciais.put("senha", password);
        try {
            listaAlunos = getWebRequest().makeWebServiceCall(url, WebRequest.POSTRequest, credenciais, 60000, Utilidade.usaHTTPS);
        } catch (Exception e) {
            // Wrapping the failure in JSONException lets doInBackground's catch rethrow it and end
            // the login in "5".
            throw new JSONException(
                    "LoginAsync, erro na requisição da lista de alunos que podem realizar aula não agendada");
        }

        if (getWebRequestStatus() == 200) {
            try {
                // listFiles returns null when the folder does not exist or cannot be read, hence
                // the check before deleting.
                File mFolder = new File(Utilidade.getDiretorioListas(activity.getApplicationContext()));
                File[] arquivos = mFolder.listFiles();
                if (arquivos != null) {
                    for (File file : arquivos) {
                        // Matches by substring, so any name containing alunos.json is removed,
                        // e.g. old_alunos.json too.
                        if (file.getName().contains("alunos.json")) {
                            file.delete(); // apaga o arquivo
                        }
                    }
                }
                // FileWriter creates or truncates the file; if the folder is missing this throws
                // and is only logged.
                FileWriter saveAlunos = new FileWriter(mFolder + "/alunos.json"); // salvar um arquivo
                saveAlunos.write(listaAlunos);
                saveAlunos.close();
            } catch (Exception e) {
                Log.d(TAG, "Erro em salvar a lista de alunos");
            }
        } else {
            Log.d(TAG, "Erro em salvar a lista de alunos");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CrashLog.d(TAG, "onPreExecute");
        // The dialog uses the horizontal style with a max of 100 but starts indeterminate;
        // onProgressUpdate makes it determinate only for phases that report counts, and
        // setCancelable(false) keeps the user from dismissing it while the task runs.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setTitle("Aguarde");
        mProgressDialog.setMessage(mensagemConexao);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        // Showing a dialog on a finishing activity can throw, so it is skipped then.
        if (!activity.isFinishing())
            Utilidade.showDialog(mProgressDialog);
    }

    public void dismissProgressDialog() {
        // Checks both null and isShowing, since the dialog may never have been shown if the
        // activity was finishing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(final String result) {
        CrashLog.d(TAG, "onPostExecute");

        try {
            // Dismiss errors, e.g. when the activity's window is already gone, are only printed so
            // result handling still runs.
            dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }

        CrashLog.w(TAG, "Terminou a thread com resultado = " + result);
        CrashLog.w(TAG, "Quantidade de aulas = " + this.application.aulas.size());

        String toastMessage;

        // The toast summarises the upload counters gathered in mLogEnvio and appears for every
        // result, success or not.
        toastMessage = mLogEnvio.getMensagemRetorno(mLogEnvio.getStatus());
        Toast.makeText(this.activity, toastMessage, Toast.LENGTH_LONG).show();
        mLogEnvio.printRetorno();

        // Default alert text; it stays in place for an empty result, e.g. when the agenda response
        // was empty.
        String alertMessage = this.activity.getString(R.string.erro_conexao_servidor);

        if (activity instanceof LoginActivity)
            ((LoginActivity) activity).showProgress(false);


        // On success the credentials are saved in private preferences and in Utilidade's static
        // fields for later requests.
        if (result.equals("1")) {
            // login bem sucedido, prossegue para tela principal
            // Cria sharedpreferences com os dados de login
            SharedPreferences loginPreferences = this.activity.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = loginPreferences.edit();
            editor.putString("username", this.username);
            editor.putString("password", this.password);
            editor.apply();

            Utilidade.user = this.username;
            Utilidade.password = this.password;

            // Already in the main menu: refresh lessons and the screen in place instead of
            // starting it again.
            if (this.activity instanceof MainMenuActivity) {
                application.atualizaObjetosAula();
                ((MainMenuActivity) this.activity).AtualizaMainMenu();
            }

            if (!(this.activity instanceof MainMenuActivity)) {
                // CLEAR_TOP with NEW_TASK brings the main menu forward and clears activities
                // stacked above an existing instance of it.
                Intent mostraTelaPrincipal = new Intent(this.activity, MainMenuActivity.class);
                mostraTelaPrincipal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(mostraTelaPrincipal);
            }

        } else {
            // Known codes pick a string resource; any other non-empty result is the raw server
            // body from doInBackground's default branch and is shown as is.
            if (result.equals("17"))
                alertMessage = this.activity.getString(R.string.confirmar_horario_fuso_horario);
            else if (result.equals("5"))
                alertMessage = this.activity.getString(R.string.erro_interno_dados);
            else if (result.equals("4"))
                alertMessage = this.activity.getString(R.string.erro_conexao_servidor);
            else if (result.equals("3"))
                alertMessage = this.activity.getString(R.string.erro_dados_servidor);
            else if (!TextUtils.isEmpty(result))
                alertMessage = result;
        }

        // Three dialog variants follow: "12" mandatory update, "17" clock and timezone, and a
        // generic retry for every other failure.
        if (!result.equals("1")) {
            if (result.equals("12")) {
                // Pending files are counted only when the task runs from the main menu; from the
                // login screen the count stays 0 and the button offers the update directly.
                int numArquivos = 0;

                if(activity instanceof MainMenuActivity) {
                    numArquivos = ((MainMenuActivity) activity).contaArquivosPendentes(Utilidade.getDiretorioPadrao(activity.getApplicationContext()), "mp4");
                    numArquivos += ((MainMenuActivity) activity).contaArquivosPendentes(Utilidade.getDiretorioPadrao(activity.getApplicationContext()), "");
                }

                // The positive button gets a null listener here and its real one after showing;
                // the custom listener on the button view replaces the default handler, which would
                // otherwise close the dialog even while files are pending.
                AlertDialog dialog = new AlertDialog.Builder(this.activity)
                        .setTitle("Atenção")
                        .setMessage("Atualização obrigatória, porém é necessário enviar os arquivos antes de realiza-lá. Arquivos pendentes: " + numArquivos)
                        .setPositiveButton(numArquivos == 0 ? "Atualizar" : "Enviar arquivos", null)
                        .setNegativeButton("Cancelar", null)
                        .setCancelable(true)
                        .create();

                if (!this.activity.isFinishing()) {
                    Utilidade.showDialog(dialog);
                    // AlertDialog creates its buttons when shown, so this lookup relies on
                    // showDialog having displayed the dialog.
                    Button botaoPositivo = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    botaoPositivo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Recounts on each click so the message and the choice reflect uploads
                            // finished since the dialog opened; e.g. 3 pending at first, 0 after
                            // the upload thread ends, so the next click opens the store.
                            int numArquivos = 0;
                            if(activity instanceof MainMenuActivity) {
                                numArquivos = ((MainMenuActivity) activity).contaArquivosPendentes(Utilidade.getDiretorioPadrao(activity.getApplicationContext()), "mp4");
                                numArquivos += ((MainMenuActivity) activity).contaArquivosPendentes(Utilidade.getDiretorioPadrao(activity.getApplicationContext()), "");
                                dialog.setMessage("Atualização obrigatória, porém é necessário enviar os arquivos antes de realiza-lá. Arquivos pendentes: " + numArquivos);
                            }

                            // Se não tiver arquivos pra mandar, tenta atualizar o app
                            if (numArquivos == 0) {
                                String packageName = activity.getPackageName();
                                try {
                                    // The market: scheme opens the store app; if no app handles
                                    // it, ActivityNotFoundException falls back to the store's web
                                    // page for the same package.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                } catch (ActivityNotFoundException e) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                }
                                dialog.dismiss();
                            } else {
                                // Se tiver arquivos, faz upload, fora da thread principal
                                new Thread(() -> {
                                    // enviaAulasPendentes does network I/O, so it runs off the UI
                                    // thread; the button is relabelled on the UI thread only when
                                    // the upload finishes without an exception, and the dialog
                                    // stays open for another click.
                                    try {
                                        enviaAulasPendentes();
                                        activity.runOnUiThread(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("Atualizar"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }).start();
                            }
                        }
                    });
                }
            } else if (!result.equals("17")) {
                AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle("Atenção").setMessage(alertMessage)
                        .setPositiveButton("Tentar novamente", new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The attempt counter is set to its maximum before a fresh task
                                // starts; a new LoginAsync is needed because an AsyncTask instance
                                // can run only once.
                                Utilidade.connectionAttempts = Utilidade.maxConnectionAttempts;
                                new LoginAsync(username, password, activity, application)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }).setNegativeButton("Cancelar", null)
                        .setNeutralButton("Conectar Manualmente", (dialog1, which) -> {
                            // Wi-Fi settings open only if some activity can handle the intent,
                            // which avoids ActivityNotFoundException.
                            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(intent);
                            }
                        })
                        .setCancelable(true).create();

                if (!this.activity.isFinishing()) {
                    Utilidade.showDialog(dialog);
                    // The neutral button's colour is set after showing, since the button exists
                    // only then.
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                            .setTextColor(activity.getResources().getColor(R.color.colorAccentFifth));
                }
            } else {
                // Clock and timezone failure ("17"): the same retry dialog, but the neutral button
                // opens the date and time settings so the user can correct the clock before
                // retrying.
                AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle("Atenção").setMessage(alertMessage)
                        .setPositiveButton("Tentar novamente", new AlertDialog.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utilidade.connectionAttempts = Utilidade.maxConnectionAttempts;
                                new LoginAsync(username, password, activity, application)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }).setNegativeButton("Cancelar", null)
                        .setNeutralButton("Conectar Manualmente", (dialog1, which) -> {
                            Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                activity.startActivity(intent);
                            }
                        })
                        .setCancelable(true).create();

                if (!this.activity.isFinishing()) {
                    Utilidade.showDialog(dialog);
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                            .setTextColor(activity.getResources().getColor(R.color.colorAccentFifth));
                }
            }

        }
    }

    /**
     * Downloads one update into the updates directory as <name>.run, publishing the percent of the
     * current file along with its index in the queue.
     */
    private void baixarAtualizacao(String nomeArquivo, int indice) {
        mConnectionState = DOWNLOADING_UPDATES;
        publishProgress(0, indice);
        CrashLog.d("DownloadArquivos", "Tentando baixarAtualizacao, numero: " + indice + " Arquivo: " + nomeArquivo);
        int count;
        File arquivoBaixado = null;

        try {
            String diretorioAtualizacoes = Utilidade.getDiretorioAtualizacoes(application.getApplicationContext());
            String outputFile = diretorioAtualizacoes + nomeArquivo + ".run";
            // The server-supplied name becomes part of a path, so a name such as "../x" that
            // resolves outside the updates directory is refused and nothing is downloaded.
            if (!estaDentroDoDiretorio(diretorioAtualizacoes, outputFile)) {
                CrashLog.e("DownloadArquivos", "Nome de arquivo inválido: " + nomeArquivo);
                return;
            }

            // Query parameters are appended to the service base URL, with the file name sent as v.
            String urlDownload = Utilidade.urlWS + "updatesCpuv&uf=" + application.uf + "&v=" + nomeArquivo;
            URL url = new URL(urlDownload);
            CrashLog.d("DownloadArquivos", "URL: " + urlDownload);
            URLConnection conexao = url.openConnection();
            conexao.connect();

            // this will be useful so that you can show a tipical 0-100% progress bar
            int fileLength = conexao.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            // Output stream
            CrashLog.d("DownloadArquivos", "Output directory: " + outputFile);
            OutputStream output = new FileOutputStream(outputFile);
            arquivoBaixado = new File(outputFile);

            byte data[] = new byte[1024];

            long total = 0;

            // Percent is total*100/fileLength in long arithmetic, e.g. 512 000 of 1 024 000 bytes
            // gives 50; each chunk of up to 1024 bytes publishes an update.
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                publishProgress((int) (total * 100 / fileLength), indice);
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

        } catch (Exception e) {
            CrashLog.e("Error: ", e.getMessage());
            // a download cut short leaves no partial file, so the next login fetches it again
            if (arquivoBaixado != null) arquivoBaixado.delete();
        }

    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links; the separator appended
     * to the base keeps a sibling such as /data/updates2 from matching /data/updates. Example:
     * /data/updates and /data/updates/../x.run canonicalise to /data/updates and /data/x.run, so
     * the result is false.
     */
    private static boolean estaDentroDoDiretorio(String diretorio, String caminho) throws IOException {
        String base = new File(diretorio).getCanonicalPath();
        String alvo = new File(caminho).getCanonicalPath();
        return alvo.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Makes the local updates directory match the server's list: the server returns a JSON array
     * of names without extension, each expected locally as <name>.run. Names missing locally are
     * downloaded in list order, and local files not in the list are deleted. Example: with local
     * a.run and old.run and server ["a","b"], b is downloaded and old.run deleted.
     */
    private void buscarAtualizacoes() {
        mConnectionState = SEARCHING_UPDATES;
        // Only values[0] is passed; the SEARCHING_UPDATES branch does not read it.
        publishProgress(0);

        List<String> arquivosParaBaixar = new ArrayList();
        List arquivosComExtensao = new ArrayList();

        File f = new File(Utilidade.getDiretorioAtualizacoes(application.getApplicationContext()));
        File[] files = f.listFiles();

        ArrayList arquivosLocais = new ArrayList();

        for (File inFile : files) {
            CrashLog.d("buscarAtualizacoes", "Arquivos na pasta: " + inFile.getName());
            arquivosLocais.add(inFile.getName());
        }

        String url = Utilidade.urlWS + "updatesCpuv&uf=" + application.uf;

        // GET with no parameters and a 60 000 ms timeout; the response replaces mRetornoJson,
        // which doInBackground has already used.
        mRetornoJson = getWebRequest().makeWebServiceCall(url, WebRequest.GETRequest, null, 60000, Utilidade.usaHTTPS);

        if (getWebRequest().getStatus() == 200)
        {
            if (!TextUtils.isEmpty(mRetornoJson)) {
                try {
                    JSONArray arrayArquivos = new JSONArray(mRetornoJson);
                    String nomeArquivo = null;

                    for (int i = 0; i < arrayArquivos.length(); i++) {
                        nomeArquivo = arrayArquivos.getString(i);
                        arquivosComExtensao.add(nomeArquivo + ".run");
                        CrashLog.d("buscarAtualizacoes", "Arquivo do servidor: " + nomeArquivo);
                        // Adiciona o run na comparação
                        if (!arquivosLocais.contains(nomeArquivo + ".run")) {
                            arquivosParaBaixar.add(nomeArquivo);
                            CrashLog.d("arquivosParaBaixar", " " + nomeArquivo);
                        }
                    }

                    // Remove arquivos antigos do diretório
                    for (File inFile : files) {
                        // Deletion runs only after the whole list parsed, so a response that fails
                        // to parse leaves the folder untouched.
                        if (!arquivosComExtensao.contains(inFile.getName())) {
                            CrashLog.d("DELETA ARQUIVO", inFile.getName());
                            inFile.delete();
                        }
                    }

                    totalArquivos = arquivosParaBaixar.size();

                    for (int i = 0; i < totalArquivos; i++) {
                        baixarAtualizacao(arquivosParaBaixar.get(i), i);
                    }

                } catch (Exception e) {
                    // Parse and download errors are only printed, so the login still finishes with
                    // "1".
                    System.out.println(" Exception:" + e);

                }
            }
        }
    }

}
