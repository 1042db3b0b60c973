/*
 * Runs the instructor's main menu. It shows the logged-in instructor, today's lesson count, the
 * lessons and files waiting to upload, the Wi‑Fi status and upload progress, and sends each card
 * tap to another screen or background task. Shared state lives on the application object (aula,
 * aulas, veiculos, instrutorLogado), and AtualizaMainMenu refreshes it after a sync. Upload
 * progress arrives as EventBus events between onStart and onStop, and connectivity changes arrive
 * through a receiver registered from onResume to onPause. A lesson without a schedule is built
 * through a chain of dialogs (student, duration, category, vehicle) that store each choice in
 * fields. The lesson is then created on the server and appended to the day's agenda file.
 */
package renmezo.qclassMA.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renmezo.qclassMA.R;
import renmezo.qclassMA.activity.lists.SelecionaAulaActivity;
import renmezo.qclassMA.activity.lists.SelecionaCandidatoActivity;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.Candidato;
import renmezo.qclassMA.domain.Veiculo;
import renmezo.qclassMA.messages.SendingVideos;
import renmezo.qclassMA.messages.VideoUploadedMessageEvent;
import renmezo.qclassMA.messages.errorSendVideos;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.GeradorConteudo;
import renmezo.qclassMA.util.JsonUtils;
import renmezo.qclassMA.util.ListDialogWithFilter;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.util.WifiChangeReceiver;
import renmezo.qclassMA.ws.CriaAulaWebAsync;
import renmezo.qclassMA.ws.LoginAsync;
import renmezo.qclassMA.ws.SincronizaDadosAsync;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class MainMenuActivity extends AppCompatActivity {

    private static final String TAG = "MainMenuActivity";
    Context context;
    TextView main_menu_instrutor_cpf;
    TextView main_menu_instrutor_nome;
    TextView main_menu_aulas_envio_video;
    TextView main_menu_aulas_envio_pendente;
    TextView main_menu_aulas_restantes;
    TextView main_menu_aulas_envio_erro;
    DaysoftDetran application;
    ProgressBar progressbar;
    SincronizaDadosAsync mSincronizaDadosAsync;
    AlertDialog.Builder builder;
    AppCompatDialog dialog;
    private WifiChangeReceiver wifiChangeReceiver;
    private IntentFilter intentFilter;
    private LoginAsync mLoginAsync;
    /**
     * Every card shares this debounce, so a tap on any card within 1000 ms of the last accepted
     * tap on any card is dropped. It starts at 0, so the first tap passes.
     */
    private long mLastClickTime;
    /**
     * Set once the "more than 50 pending files" analytics event is logged, so that event goes out
     * at most once per activity instance.
     */
    private boolean enviouEvento50Arquivos = false;
    /**
     * Set step by step by the unscheduled-lesson dialogs (category in dialogSelectCategory,
     * classTime in dialogSelectClassTime). Read later by dialogSelectVehicle,
     * startUnscheduledClass and criaAulaSemAgenda. Nothing resets them between runs.
     */
    private String category;
    private String classTime;
    /**
     * Chosen in dialogSelectStudent and dialogSelectVehicle. startUnscheduledClass,
     * criaAulaSemAgenda and salvaAula all read them, so they must be set before the server task
     * starts.
     */
    private Candidato selectedStudent;
    private Veiculo selectedVehicle;

    public MainMenuActivity() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the application's current lesson each time the menu returns to the foreground, so
        // the next flow starts with none selected.
        this.application.aula = null;
        setOnClickEvents();
        // A new receiver is built on every resume and registered at the end of this method.
        // onPause must unregister it, since Android throws IllegalArgumentException when
        // unregistering a receiver that was never registered.
        wifiChangeReceiver = new WifiChangeReceiver(new Utilidade.callbackIntent() {
            @Override
            public void onFinish(Intent intent) {
                MainMenuActivity.this.atualizaStatusConexao(intent);
            }
        });
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        DispositivosController dc = new DispositivosController(this);
        // Wi‑Fi is forced on and vehicle networks are disabled again on every resume, not only in
        // onCreate, so these settings are reapplied whenever the menu comes back.
        dc.turnWifiOn();
        dc.disableVehicleNetworks();
        context.registerReceiver(wifiChangeReceiver, intentFilter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver call in onResume; both use the same wifiChangeReceiver
        // instance.
        context.unregisterReceiver(wifiChangeReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with register in onStart. Upload events posted while the menu is stopped are not
        // delivered to its subscriber methods.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Dismisses any progress dialog the background tasks still show, since a dialog left open
        // when its activity is destroyed leaks its window.
        if (mSincronizaDadosAsync != null)
            mSincronizaDadosAsync.dismissProgressDialog();
        if (mLoginAsync != null)
            mLoginAsync.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. context must be set before delete3GpFiles and AtualizaMainMenu read
        // it. setContentView must run before AtualizaMainMenu and setOnClickEvents, because both
        // look up views by id.
        verificaPermissoes();
        application = ((DaysoftDetran) getApplication());
        application.aula = null;
        context = this;
        setContentView(R.layout.main_menu_activity_white);
        CrashLog.e(TAG, "onCreate");
        delete3GpFiles();
        AtualizaMainMenu();
        setOnClickEvents();
        // This receiver is not registered. onResume always follows onCreate and replaces it with a
        // fresh one that is registered.
        wifiChangeReceiver = new WifiChangeReceiver(new Utilidade.callbackIntent() {
            @Override
            public void onFinish(Intent intent) {
                MainMenuActivity.this.atualizaStatusConexao(intent);
            }
        });
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        DispositivosController dc = new DispositivosController(this);
        dc.turnWifiOn();
        dc.disableVehicleNetworks();
        this.main_menu_instrutor_cpf = (TextView) findViewById(R.id.main_menu_instrutor_cpf);
        this.main_menu_instrutor_nome = (TextView) findViewById(R.id.main_menu_instrutor_nome);
    }

    /**
     * Deletes every entry in the default directory whose name contains "3gp" anywhere, not only as
     * an extension. requireNonNull throws if the directory cannot be listed.
     */
    private void delete3GpFiles() {
        File path = new File(Utilidade.getDiretorioPadrao(context));
        for (File delfile : Objects.requireNonNull(path.listFiles())) {
            String filename = delfile.getName();
            if (filename.contains("3gp")) {
                if (delfile.delete()) {
                    Log.d(TAG, delfile.getName() + " Arquivo removido com sucesso");
                }

            }
        }
    }

    private void verificaPermissoes() {
        // Only the first entry is checked. Request code 0 is what the permission result would
        // carry.
        String[] permissoes = {Manifest.permission.FOREGROUND_SERVICE};
        String[] permissoesRequest = {Manifest.permission.FOREGROUND_SERVICE};
        int permissao = ActivityCompat.checkSelfPermission(this, permissoes[0]);

        if (permissao != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    permissoesRequest,
                    0
            );
        }
    }

    private void setOnClickEvents() {

        // Opens the system Wi‑Fi settings. resolveActivity is checked first, so startActivity is
        // only called when some activity can handle the intent.
        findViewById(R.id.main_menu_header_status_wifi).setOnClickListener(view -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            if (intent.resolveActivity(getPackageManager()) != null) {
              startActivity(intent);
            }
        });

        findViewById(R.id.main_menu_cardview_historico).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent i = new Intent(MainMenuActivity.this, SelecionaCandidatoActivity.class);
                // The only difference from a plain launch of the student list is this
                // "mainmenuhistorico" extra.
                i.putExtra("mainmenuhistorico", "mainmenuhistorico");
                startActivity(i);
            }
        });

        findViewById(R.id.main_menu_cardview_cadastro_digital).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                startActivity(new Intent(MainMenuActivity.this, CadastroDeDigitalActivity.class));
            }
        });

        findViewById(R.id.main_menu_cardview_iniciar_aula).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // With no lessons to run, the user is offered a fetch through receberAulas instead
                // of an empty list. Otherwise selecionaAula checks the file backlog before opening
                // the list.
                if (application.getAulasParaRealizar().isEmpty()) {
                    builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                            .setMessage(getString(R.string.erro_nao_existem_aulas))
                            .setPositiveButton("RECEBER AULAS", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    receberAulas();
                                }
                            }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    dialog = builder.create();
                    // Showing a dialog on a finishing activity raises a window token error. The
                    // same isFinishing guard sits before each dialog shown on this screen.
                    if (!isFinishing())
                        Utilidade.showDialog(dialog);
                } else {
                    selecionaAula();
                }
            }
        });

        findViewById(R.id.main_menu_cardview_sincroniza_dados).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                sincronizaDados();
            }
        });

        findViewById(R.id.main_menu_cardview_sincroniza_dados2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // This second sync card fetches lessons through the stored login instead of
                // uploading data.
                receberAulas();
            }
        });

        findViewById(R.id.main_menu_cardview_resgata_arquivos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The positive button gets a logging listener only so the button exists. The
                // handler that does the work is attached after the dialog is shown.
                AlertDialog dialogCopiar = new AlertDialog.Builder(context)
                        .setTitle("Uso restrito a pessoas autorizadas")
                        .setMessage("Essa área é de uso exclusivo de pessoas autorizadas, se você não é autorizado aperte voltar.")
                        .setView(R.layout.dialog_copiar_dados)
                        .setNegativeButton("VOLTAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("COPIAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(TAG, "Copiando arquivos da pasta específica do aplicativo para /Download/.exatas");
                            }
                        })

                        .create();
                if (!isFinishing())
                    Utilidade.showDialog(dialogCopiar);
                // getButton returns the button only after the dialog is shown. Replacing its click
                // listener stops the dialog from closing by itself, so a wrong password leaves it
                // open with the error on the field.
                dialogCopiar.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText passwordInput = dialogCopiar.findViewById(R.id.password_copy_input);
                        // The input must equal a fixed string exactly. Any other input marks the
                        // field with "Senha incorreta" and copies nothing.
                        if (passwordInput.getText().toString().equals("<COPY_PASSWORD>")) {
                            //esconde o teclado
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

                            File path = new File(Utilidade.getDiretorioPadrao(context));
                            File[] files = path.listFiles();

                            File sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); // Get Download directory

                            // The destination is a hidden ".exata" folder under the public
                            // Downloads directory. It is created with any missing parents when
                            // absent, and the result of mkdirs is not checked.
                            File folder = new File(sdcard + "/.exata/"); //Name of destination folder
                            if (!folder.isDirectory()) {
                                folder.mkdirs();
                            }

                            int contador = 0;
                            ProgressDialog progressDialog = new ProgressDialog(context);
                            progressDialog.setTitle("Aguarde");
                            progressDialog.setMessage("Copiando arquivos");
                            progressDialog.setCancelable(false);
                            Utilidade.showDialog(progressDialog);
                            // Only regular files are copied, and copyFile overwrites a destination
                            // file of the same name. A failed copy is printed and skipped, so
                            // contador counts successes only: 10 files with 1 failure shows "9
                            // arquivos copiados".
                            for (File file : files) {
                                if (!file.isDirectory()) {
                                    String toCopy = file.getName(); // Name of file to copy
                                    File destFile = new File(folder + "/" + toCopy); // create new destination file with current fileName
                                    try {
                                        FileUtils.copyFile(file, destFile);
                                        contador++;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The copy loop runs on the UI thread, so the progress dialog is shown
                            // and dismissed within the same click handler.
                            progressDialog.dismiss();
                            Toast.makeText(context, contador + " arquivos copiados", Toast.LENGTH_LONG).show();
                        }else {
                            passwordInput.setError("Senha incorreta");
                        }
                    }
                });
            }
        });

        findViewById(R.id.main_menu_cardview_aula_sem_agenda).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Starts the unscheduled-lesson chain: warning, then student, duration, category
                // and vehicle.
                dialogWarningClassLimit();
            }
        });

        findViewById(R.id.main_menu_cardview_logoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // If any lesson has envio_pendente set, logoff offers to send first instead of
                // leaving.
                boolean tem_aulas = false;
                for (Aula aula : application.aulas) {
                    if (aula.getEnvio_pendente())
                        tem_aulas = true;
                }

                builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                        .setTitle(getString(R.string.sair_aplicacao)).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                if (tem_aulas) {
                    builder.setMessage(getString(R.string.alert_aulas_a_serem_enviadas));
                    builder.setPositiveButton("ENVIAR AULAS", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            sincronizaDados();
                            dialog.dismiss();
                        }
                    });
                } else {
                    builder.setMessage(getString(R.string.alert_sair_lembrete_estar_conectado));
                    builder.setPositiveButton("SAIR", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // commit() clears the login preferences synchronously before the login
                            // screen starts, which removes the credentials receberAulas reads.
                            context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).edit().clear().commit();
                            if (JsonUtils.checkJsonAgendas(context)) {
                                JsonUtils.deleteOldJsonAgendas(context);
                            }
                            application.setOffline(false);
                            Intent i = new Intent(MainMenuActivity.this, LoginActivity.class);
                            startActivity(i);
                            MainMenuActivity.this.finish();
                        }
                    });
                }
                dialog = builder.create();
                if (!MainMenuActivity.this.isFinishing())
                    Utilidade.showDialog(dialog);
            }
        });
        // Debug builds only. Tapping the version text offers to wipe every stored lesson ("DB") or
        // every entry in the default directory ("Files").
        if (Utilidade.isDebug) {
            findViewById(R.id.main_menu_versao_aplicativo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder = new AlertDialog.Builder(context)
                            .setMessage("Delet this")
                            .setPositiveButton("DB", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Removes each lesson returned from the database one by one,
                                    // then refreshes the counters so the menu shows the empty
                                    // state.
                                    List<Aula> aulas = Aula.getAulaDb(application);
                                    for (Aula aula : aulas) {
                                        Aula.removerAulaBanco(application, aula);
                                    }
                                    AtualizaMainMenu();
                                }
                            }).setNegativeButton("Files", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    File dir = new File(Utilidade.getDiretorioPadrao(context));
                                    // Deletes each listed entry and ignores the result.
                                    // File.delete does not remove a directory that still has
                                    // contents.
                                    for (File file : dir.listFiles()) {
                                        String deletedPath = file.getAbsolutePath();
                                        new File(deletedPath).delete();
                                    }
                                }
                            });

                    AlertDialog dialog = builder.create();
                    if (!MainMenuActivity.this.isFinishing())
                        Utilidade.showDialog(dialog);
                }
            });
        }
    }

    /**
     * Counts the entries in the default directory, plus the old directory when Utilidade returns
     * one. For example, 120 + 50 = 170 reaches the 165 threshold, which logs an analytics event
     * and warns before a lesson starts. A total of 164 opens SelecionaAulaActivity directly.
     */
    private void selecionaAula() {

        File path = new File(Utilidade.getDiretorioPadrao(context));
        int numeroArquivos = path.listFiles().length;
        if (Utilidade.getDiretorioPadraoAntigo() != null) {
            File pathAlternative = new File(Utilidade.getDiretorioPadraoAntigo());
            numeroArquivos = path.listFiles().length + pathAlternative.listFiles().length;
        }

        if (numeroArquivos >= 165) {
            Bundle params = new Bundle();
            params.putInt("Arquivos", numeroArquivos);
            params.putString("Instrutor", application.instrutorLogado.getCpf());
            FirebaseAnalytics.getInstance(this).logEvent("arquivos_pendentes_165", params);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("Atenção");
            builder.setMessage("Detectamos um excesso de aulas armazenadas, é recomendado enviar as aulas e arquivos pendentes antes de iniciar uma aula. Deseja enviar agora?");
            builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Enviar" only starts the sync. The lesson list is not opened afterwards.
                    sincronizaDados();
                }
            });
            builder.setNegativeButton("Enviar depois", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(MainMenuActivity.this, SelecionaAulaActivity.class);
                    startActivity(intent);
                }
            });

            AlertDialog dialog = builder.create();
            if (!this.isFinishing())
                Utilidade.showDialog(dialog);
        } else {
            startActivity(new Intent(this, SelecionaAulaActivity.class));
        }
    }

    /**
     * Confirmation step before the chain. "SIM" loads the student list from the local "aluno"
     * JSON. A load or parse failure is only printed, and the chain stops there.
     */
    private void dialogWarningClassLimit() {
        builder = new AlertDialog.Builder(context)
                .setTitle("Aviso")
                .setMessage(getString(R.string.aviso_quantidade_aulas_candidato))
                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        String alunosJson = null;
                        try {
                            alunosJson = JsonUtils.loadJsonLists(context, "aluno");
                            dialogSelectStudent(alunosJson);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        if (!MainMenuActivity.this.isFinishing())
            Utilidade.showDialog(dialog);
    }

    /**
     * Each student becomes a row "nome\ncpf", with the JSON object kept at the same index in a
     * parallel list so the picked row maps back. Malformed JSON is printed and rethrown as a
     * JSONException with a fixed message.
     */
    private void dialogSelectStudent(String students) throws JSONException {
        ArrayList<String> studentsStrs = new ArrayList<>();
        ArrayList<JSONObject> studentJsonObjects = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(students);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject studentJson = jsonArray.getJSONObject(i);
                studentsStrs.add(studentJson.getString("nome") + "\n" + studentJson.getString("cpf"));
                studentJsonObjects.add(studentJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("Lista alunos aula sem agenda, erro na manipulação do json");
        }

        Utilidade.callbackString callback = new Utilidade.callbackString() {
            @Override
            public void onFinish(String name) {
                // Only the name part before the newline is compared, so when two students share a
                // name, the first in list order wins. If a required field is missing, the error is
                // printed and the loop moves on to the next row.
                for (int x = 0; x < studentsStrs.size(); x++) {
                    if (studentsStrs.get(x).split("\n")[0].equals(name)) {
                        try {
                            JSONObject selectedStudentJson = studentJsonObjects.get(x);
                            String nome = selectedStudentJson.getString("nome");
                            String id = selectedStudentJson.getString("id");
                            String cpf = selectedStudentJson.getString("cpf");
                            String foto = selectedStudentJson.getString("foto");
                            String dados_biometricos_id = selectedStudentJson.getString("dados_biometricos_id");
                            String cfc_id = selectedStudentJson.getString("cfc_id");

                            // Built with the "aulaNaoAgendada" tag. The renach field becomes the
                            // candidate's codigo.
                            Candidato candidato = new Candidato(nome, id, cpf, foto, dados_biometricos_id, cfc_id, "aulaNaoAgendada");

                            candidato.setCodigo(selectedStudentJson.getString("renach"));
                            selectedStudent = candidato;

                            dialogSelectClassTime();
                            break;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        };

        ListDialogWithFilter ldf = new ListDialogWithFilter(context, studentsStrs.toArray(new String[0]), "Selecione um aluno:", callback);
        ldf.show();
    }

    private void dialogSelectClassTime() {
        // Durations are offered as the strings "50" and "100". classTime keeps the chosen string,
        // and criaAulaSemAgenda later parses it to an Integer.
        ArrayList<String> classTimes = new ArrayList<>(Arrays.asList("50", "100"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice, classTimes);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        // -1 means nothing is preselected. The position is read from the list's checked state,
        // which the tap has just set, before the next dialog opens.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int selectedPosition = ((android.app.AlertDialog) dialog).getListView().getCheckedItemPosition();
                classTime = classTimes.get(selectedPosition);
                dialogSelectCategory();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("Selecionar o tempo de aula:");
        builder.show();
    }

    private void dialogSelectCategory() {
        // Category letters A to E. dialogSelectVehicle keeps only vehicles whose category equals
        // the chosen letter exactly.
        ArrayList<String> categories = new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice, categories);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int selectedPosition = ((android.app.AlertDialog) dialog).getListView().getCheckedItemPosition();
                category = categories.get(selectedPosition);
                dialogSelectVehicle();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle("Selecionar uma categoria:");
        builder.show();
    }

    private void dialogSelectVehicle() {
        // Rows read "placa\napelido", with the matching Veiculo at the same index. If no vehicle
        // has the chosen category, the dialog list is empty and nothing can continue.
        ArrayList<String> placas = new ArrayList<>();
        ArrayList<Veiculo> vehicles = new ArrayList<>();
        for (Veiculo veiculo : application.veiculos) {
            if (veiculo.getCategoria().equals(category)){
                placas.add(veiculo.getPlaca() + "\n" + veiculo.getApelido());
                vehicles.add(veiculo);
            }
        }
        Utilidade.callbackString callback = new Utilidade.callbackString() {
            @Override
            public void onFinish(String placa) {
                // The returned string is compared with the plate alone. The first vehicle with an
                // equal plate is used and the class starts.
                for (Veiculo veiculo : vehicles){
                    if (veiculo.getPlaca().equals(placa)){
                        selectedVehicle = veiculo;
                        startUnscheduledClass();
                        break;
                    }
                }
            }
        };

        ListDialogWithFilter ldf = new ListDialogWithFilter(context, placas.toArray(new String[placas.size()]), "Selecione um veículo:", callback);
        ldf.show();
    }

    /**
     * Counts the selected student's pending lessons whose data_hora_programada contains today's
     * date string. Three or more blocks creation with an error dialog. For example, two pending
     * today lets creation proceed.
     */
    private void startUnscheduledClass() {
        //Verificar se o candidato já tem 3 ou mais aulas pendentes hoje
        Long timestamp = Long.valueOf(Utilidade.retornaTimestamp().replace("/", "").replace(":", "").replace(" ", ""));
        List<Aula> aulas = Aula.getAulaDb(application);
        int contadorAulasCandidato = 0;
        for (Aula aula : aulas) {
            // candidato_id is compared as text against the student's string id, so both must have
            // the same digits and formatting.
            if (aula.getEnvio_pendente() && aula.getCandidato_id().toString().equals(selectedStudent.getId_candidato())) {
                String dataAulaTeste = aula.getData_hora_programada();
                if (dataAulaTeste.contains(Utilidade.retornaData())) {
                    contadorAulasCandidato++;
                }
            }
        }
        CriaAulaWebAsync mCriaAulaAsync = null;
        if (contadorAulasCandidato >= 3) {
            builder = new AlertDialog.Builder(context)
                    .setTitle("Aula sem agenda")
                    .setMessage(getString(R.string.erro_quantidade_aulas_candidato, selectedStudent.getNome()))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
            if (!MainMenuActivity.this.isFinishing())
                Utilidade.showDialog(dialog);
        } else {
        try {
            // Student and vehicle ids are parsed as ints. A parse failure or any other exception
            // while building or starting the task is caught and only logged, and no dialog tells
            // the user.
            mCriaAulaAsync = new CriaAulaWebAsync(application, this, Integer.parseInt(selectedStudent.getId_candidato()), classTime, Integer.parseInt(selectedVehicle.getId_veiculo()), category, timestamp) {
                // the lesson is made once the server has answered, back on the main thread
                @Override
                protected void onPostExecute(Void resultado) {
                    // super.onPostExecute is not called, so this body fully replaces the inherited
                    // onPostExecute.
                    criaAulaSemAgenda(this, timestamp);
                }
            };
            mCriaAulaAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }catch (Exception e){
            Log.d("Criação da aula na web", "falhou" );
        }
    }
    }

    /**
     * An empty error message means the server call succeeded. When the returned id equals the
     * local timestamp, temAgendaNaWeb is "true"; otherwise it stays "false".
     */
    private void criaAulaSemAgenda(CriaAulaWebAsync mCriaAulaAsync, Long timestamp) {
        if (mCriaAulaAsync.getMensagemErro().equals("")) {
            Long id_da_aula = mCriaAulaAsync.getId();
            //Criar um objeto aula
            String temAgendaNaWeb = "false";
            if (id_da_aula.equals(timestamp)) {
                temAgendaNaWeb = "true";

            }
            // Built from the chosen category, vehicle id, duration, student id, logged instructor
            // id, current timestamp and temAgendaNaWeb. Every other constructor argument is a
            // fixed value.
            Aula aula = new Aula(id_da_aula, category, 0, 0, null, null, "", "", "", null, null, "1", null, null,null, null, Integer.valueOf(Integer.parseInt(selectedVehicle.getId_veiculo())), false, Integer.valueOf(Integer.parseInt(classTime)), "0", Integer.valueOf(Integer.parseInt(selectedStudent.getId_candidato())), application.instrutorLogado.getId_instrutor(), "U", "D", Utilidade.retornaTimestamp(), "", null, false, null, null, 0, temAgendaNaWeb , false);

            // Links both ways: the student gets the lesson in its history and as current lesson,
            // and the lesson gets the student, vehicle and instructor. This happens before
            // salvaAula reads them.
            selectedStudent.getHistoricoAula().add(aula);
            selectedStudent.setAulaAtual(aula);
            selectedStudent.setData_aula(aula.getData_hora_programada());
            aula.setCandidato(selectedStudent);
            aula.setVeiculo(selectedVehicle);
            aula.setInstrutor(application.instrutorLogado);
            try {
                // A failed file write is only printed. The lesson is still added to
                // application.aulas, and the confirmation screen still opens.
                salvaAula(aula);
            } catch (IOException e) {
                e.printStackTrace();
            }
            application.aulas.add(aula);
            // Made the application's current lesson before ConfirmaAulaActivity starts.
            application.aula = aula;
            startActivity(new Intent(this, ConfirmaAulaActivity.class));

        } else {
            builder = new AlertDialog.Builder(context)
                    .setTitle("Aula sem agenda")
                    .setMessage(mCriaAulaAsync.getMensagemErro())
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
            if (!MainMenuActivity.this.isFinishing())
                Utilidade.showDialog(dialog);

        }
    }

    /**
     * Reads today's agenda file for the instructor; the path uses the CPF with dots and dashes
     * removed, so "111.222.333-44" becomes "11122233344". It appends the lesson to the array under
     * dados_aula.aluno keyed by the student id, then writes the whole JSON back. If no key
     * matches, the file is rewritten with the same content.
     */
    public void salvaAula(Aula aula) throws IOException {

        try {
            String path = Utilidade.getArquivoAgendasHoje(
                    application.instrutorLogado.getCpf().replace(".", "").replace("-", ""), context);
            FileInputStream fis = new FileInputStream(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine strips line endings, so "\n" is added back. JSON parsing ignores the extra
            // whitespace anyway.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }

            reader.close();
            fis.close();
            String json = stringBuilder.toString();
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(json);
                JSONObject aluno = jsonObj.getJSONObject("dados_aula").getJSONObject("aluno");

                Iterator<String> it = aluno.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key.equals(selectedStudent.getId_candidato())) {
                        // JSONObject.quote escapes quotes and backslashes, so field values cannot
                        // break the hand-built text. Every value, including eventos, is stored as
                        // a quoted string rather than as nested JSON.
                        String aulaTexto = "{" +
                                "\"id_agenda_aula\":" + JSONObject.quote(String.valueOf(aula.getId())) + "," +
                                "\"data_hora_programada\":" + JSONObject.quote(String.valueOf(aula.getData_hora_programada())) + "," +
                                "\"instrutor_id\":" + JSONObject.quote(String.valueOf(aula.getInstrutor_id())) + "," +
                                "\"veiculo_id\":" + JSONObject.quote(String.valueOf(aula.getVeiculo_id())) + "," +
                                "\"turno\":" + JSONObject.quote(String.valueOf(aula.getTurno())) + "," +
                                "\"carga_horaria\":" + JSONObject.quote(String.valueOf(aula.getCarga_horaria())) + "," +
                                "\"plano_aula_id\":" + JSONObject.quote(String.valueOf(aula.getPlano_aula())) + "," +
                                "\"via_aula\":" + JSONObject.quote(String.valueOf(aula.getVia_aula())) + "," +
                                "\"categoria\":" + JSONObject.quote(String.valueOf(aula.getTipo_aula())) + "," +
                                "\"ind_fora_sede\":" + JSONObject.quote(String.valueOf(aula.getInd_fora_sede())) + "," +
                                "\"modelo_aula_nome\":" + JSONObject.quote(String.valueOf(aula.getModelo_aula_nome())) + "," +
                                "\"ordem\":" + JSONObject.quote(String.valueOf(aula.getOrdem())) + "," +
                                "\"eventos\":" + JSONObject.quote(String.valueOf(aula.getEventosJSON())) + "," +
                                "\"aula_do_dia\":\"" + "true" + "\"" +
                                "}";
                        JSONObject aulaJSON = new JSONObject(aulaTexto);
                        ((JSONArray) aluno.get(key)).put(aulaJSON);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FileWriter file = new FileWriter(path);
            file.write(jsonObj.toString());
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
            // I/O failures are rethrown as a new IOException carrying the original exception's
            // text.
            throw new IOException("Erro ao gravar json: " + e.toString());
        }
    }

    /**
     * Refreshes the whole menu. It fills application and context lazily so it works even if called
     * before onCreate sets them, updates the counters when an instructor is logged in, opens a
     * pending lesson if there is one, and finally fills the header views.
     */
    public void AtualizaMainMenu() {
        if (application == null)
            application = ((DaysoftDetran) getApplication());
        if (context == null) {
            context = this;
        }
        if (application.instrutorLogado != null) {
            AtualizaContadorAulas();
            AtualizaContadorVideos();
        }

        verificarAulaPendente();

        // With no instructor, the app tries to repopulate from stored data. If that surfaces a
        // pending lesson, verificarAulaPendente runs again, since its first call ran before
        // repopulation. Otherwise the app restarts into MainActivity.
        if (application.instrutorLogado == null) {
            GeradorConteudo.repopularSistema(application);
            if (application.getAulaPendente() != null) {
                verificarAulaPendente();
                return;
            } else {
                CrashLog.d("MainMenu", "nao tem instrutor logado, redirecionando para MainActivity");
                application.setOffline(false);
                JsonUtils.deleteOldJsonAgendas(context);
                Intent mStartActivity = new Intent(context, MainActivity.class);
                int mPendingIntentId = 123456;
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request
                // code. The alarm fires MainActivity 100 ms later, and System.exit(0) ends the
                // process, so no code after it runs.
                PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            }
        }

        // While storage is almost full, the warning icon shows and a "disco_cheio" analytics event
        // is logged on every refresh, not just once.
        if (Utilidade.isStorageAlmostFull()) {
            findViewById(R.id.main_menu_header_status_storage).setVisibility(View.VISIBLE);
            Bundle params = new Bundle();
            params.putString("Arquivos", "tamanho:"+Utilidade.getAvailableInternalMemorySize());
            params.putString("Instrutor", application.instrutorLogado.getCpf());
            FirebaseAnalytics.getInstance(this).logEvent("disco_cheio", params);
        } else
            findViewById(R.id.main_menu_header_status_storage).setVisibility(View.GONE);
        TextView versao = (TextView) findViewById(R.id.main_menu_versao_aplicativo);
        if (versao != null)
            versao.setText("v 1.3.12");

        // Views are looked up on first use because this method can run before onCreate assigns
        // these fields.
        if (main_menu_instrutor_nome == null)
            main_menu_instrutor_nome = (TextView) findViewById(R.id.main_menu_instrutor_nome);

        main_menu_instrutor_nome.setText(application.instrutorLogado.getNome());

        if (main_menu_instrutor_cpf == null)
            main_menu_instrutor_cpf = (TextView) findViewById(R.id.main_menu_instrutor_cpf);

        main_menu_instrutor_cpf.setText(application.instrutorLogado.getCpf());
    }

    /**
     * Updates the upload progress bar and text for each upload event, then recounts lessons and
     * files so the pending totals follow the upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoUploadedMessageEvent event) {

        this.main_menu_aulas_envio_video = (TextView) findViewById(R.id.main_menu_aulas_envio_video);
        this.main_menu_aulas_envio_erro = (TextView) findViewById(R.id.main_menu_aulas_envio_erro);
        this.progressbar = (ProgressBar) findViewById(R.id.progress_bar_envio_video);


        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);

        double arquivos_enviados = event.arquivosEnviados;

        double percentualVideos = 0.0;
        double percentualBytes = 0.0;
        double progresso = 0.0;

        // If nothing is sent yet, percentualVideos is forced to 100 to avoid dividing by a
        // possibly zero total. Otherwise, 3 sent of 4 gives 75.0, and 1 of 3 gives 33.333….
        if (arquivos_enviados == 0) {
            percentualVideos = 100.0;
        } else {
            percentualVideos = (double) event.arquivosEnviados / event.totalArquivos * 100;
        }
        // DecimalFormat follows the device locale and may write "33,33". The comma is replaced so
        // parseDouble accepts it, leaving 33.33.
        percentualVideos = Double.parseDouble(format.format(percentualVideos).replace(",", "."));
        percentualBytes = Double.parseDouble(format.format(((double) event.bytesTransferred / (double) event.totalBytesToTransfer) * 100).replace(",", "."));

        if ((event.totalArquivos - event.arquivosEnviados) > 0) {
            this.progressbar.setVisibility(View.VISIBLE);
            Log.d(TAG, "EXISTE ARQUIVO P/ ENVIAR" + (event.totalArquivos - event.arquivosEnviados));
        }

        // Both byte counts are divided by 1024 twice before comparing. With integer counts the
        // divisions truncate, so 5,500,000 and 5,800,000 bytes both become 5. Upload counts as
        // finished when these match and no files remain.
        if (((event.bytesTransferred / 1024 / 1024) == (event.totalBytesToTransfer / 1024 / 1024)) && (event.totalArquivos - event.arquivosEnviados == 0)
        ) {
            this.main_menu_aulas_envio_erro.setText("");
            this.main_menu_aulas_envio_erro.setVisibility(View.GONE);
            this.progressbar.setVisibility(View.GONE);
            Log.d("TERMINOU DE ENVIAR", event.totalArquivos+ "");
        }

        // With no files sent, progresso stays 0, so the bar shows 0 even though percentualVideos
        // was set to 100.
        if (event.arquivosEnviados == 0) {
            Log.d("ENVIANDO.. 1º", ":) vai na fé");
        }
        else {
            progresso = percentualVideos;
        }
        this.progressbar.setProgress((int) Math.round(progresso));

        this.main_menu_aulas_envio_video.setText("Total vídeos (" + event.arquivosEnviados + " de " + event.totalArquivos + " )");
        AtualizaContadorAulas();
        AtualizaContadorVideos();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void errorSendVideos(errorSendVideos errorSendVideos) {
        this.main_menu_aulas_envio_erro = (TextView) findViewById(R.id.main_menu_aulas_envio_erro);
        this.progressbar = (ProgressBar) this.findViewById(R.id.progress_bar_envio_video);
        this.progressbar.setProgress(0);
        this.progressbar.setVisibility(View.GONE);
        Log.d("ERRO AO ENVIAR VIDEO", errorSendVideos.erroSendVideo);
        this.main_menu_aulas_envio_erro.setVisibility(View.VISIBLE);
        this.main_menu_aulas_envio_erro.setTextColor(this.getResources().getColor(R.color.material_red_500));
        this.main_menu_aulas_envio_erro.setTextSize(24);
        this.main_menu_aulas_envio_erro.setText("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SendingVideos event) {
        this.main_menu_aulas_envio_video = (TextView) findViewById(R.id.main_menu_aulas_envio_video);
        this.progressbar = (ProgressBar) this.findViewById(R.id.progress_bar_envio_video);

        // A true status clears any previous error text and shows the event's message. A false
        // status hides the bar and empties the text.
        if (event.status) {
            if (this.main_menu_aulas_envio_erro != null)
                this.main_menu_aulas_envio_erro.setText("");
            this.main_menu_aulas_envio_video.setText(event.message);
        } else {
            this.progressbar.setVisibility(View.GONE);
            this.main_menu_aulas_envio_video.setText("");
        }
    }

    /**
     * Counts only .mp4 files in the default directory. A count of zero sets empty text instead of
     * "0 Vídeos".
     */
    public void AtualizaContadorVideos() {
        String fullMsg = "Aguardando o envio: ";
        int arquivosFilaEnvio = contaArquivosPendentes(Utilidade.getDiretorioPadrao(context), "mp4");
        fullMsg += arquivosFilaEnvio + " Vídeos";
        if (arquivosFilaEnvio == 0) {
            fullMsg = "";
        }

        this.main_menu_aulas_envio_video = (TextView) this.findViewById(R.id.main_menu_aulas_envio_video);
        this.main_menu_aulas_envio_video.setText(fullMsg);
    }

    /**
     * Counts today's lessons that are not done, not waiting to send, and belong to the logged
     * instructor. It also counts stored lessons still marked envio_pendente and non-video files in
     * the default and old directories, then writes both messages.
     */
    public void AtualizaContadorAulas() {
        String fullMsg = "";
        int contador = 0;
        int jsonAulas = 0;

        for (Aula aula : application.aulas) {
            // Needs instrutorLogado to be set, and each lesson's data_hora_programada must be
            // parseable by Utilidade.retornaDate.
            if (!aula.getRealizada()
                    && !aula.getEnvio_pendente()
                    && DateUtils.isToday(Utilidade.retornaDate(aula.getData_hora_programada()).getTime())
                    && aula.getInstrutor_id().equals(application.instrutorLogado.getId_instrutor())
            ) {
                contador++;
            }
        }

        // Pending lessons are counted from the database, not from application.aulas, so lessons
        // saved but not loaded into memory are included.
        for (Aula aula : Aula.getAulaDb(application)) {
            if (aula.getEnvio_pendente()) {
                jsonAulas++;
            }
        }

        String fullMsgRestantes = "Aulas agendadas para hoje: " + contador;
        if (contador == 0) {
            fullMsgRestantes = "";
        }

        this.main_menu_aulas_restantes = (TextView) this.findViewById(R.id.main_menu_aulas_restantes);
        this.main_menu_aulas_restantes.setText(fullMsgRestantes);

        //Atualiza contador de aulas pendentes no banco do sql lite e contador de arquivos pendentes
        String fullMsgPendentes = "Aguardando o envio: ";
        int arquivosFilaEnvio = contaArquivosPendentes(Utilidade.getDiretorioPadrao(context), "");
        if (Utilidade.getDiretorioPadraoAntigo() != null) {
            arquivosFilaEnvio = arquivosFilaEnvio + contaArquivosPendentes(Utilidade.getDiretorioPadraoAntigo(), "");
        }

        // Above 50 pending files, for example 51, the analytics event is logged once per activity
        // instance. The flag blocks repeats on later refreshes.
        if (arquivosFilaEnvio > 50 && !enviouEvento50Arquivos) {
            enviouEvento50Arquivos = true;
            Bundle params = new Bundle();
            params.putInt("Arquivos", arquivosFilaEnvio);
            params.putString("Instrutor", application.instrutorLogado.getCpf());
            FirebaseAnalytics.getInstance(this).logEvent("arquivos_pendentes_50", params);
        }

        fullMsgPendentes += jsonAulas + " Aulas e " + arquivosFilaEnvio + " Arquivos";
        // When both counts are zero, fullMsg, which is still "", replaces the message, so the view
        // is emptied rather than showing "0 Aulas e 0 Arquivos".
        if (jsonAulas == 0 && arquivosFilaEnvio == 0) {
            fullMsgPendentes = fullMsg;
        }

        this.main_menu_aulas_envio_pendente = (TextView) this.findViewById(R.id.main_menu_aulas_envio_pendente);
        this.main_menu_aulas_envio_pendente.setText(fullMsgPendentes);
    }

    //Conta os arquivos pendentes de envio no diretorio (sem extensão: todos exceto mp4)
    public int contaArquivosPendentes(String dir, String fileExtension) {
        // dir must name a listable directory, because listFiles returns null otherwise. With ""
        // the method counts regular files whose extension is not mp4: a.json, b.mp4 and c give 2.
        // With "mp4" it counts entries with that extension, giving 1. The extension branch does
        // not skip directories.
        File[] files = new File(dir).listFiles();
        long count = 0;

        if (fileExtension.equals("")) {
            count = Arrays.stream(files).filter(x -> x.isFile()).filter(x -> !FilenameUtils.getExtension(x.getName()).equals("mp4")).count();
        } else {
            count = Arrays.stream(files).filter(x -> FilenameUtils.getExtension(x.getName()).equals(fileExtension)).count();
        }
        return (int) count;
    }

    /**
     * If the application reports a pending lesson, its screen opens with "resumo" set to true.
     */
    private void verificarAulaPendente() {
        if (application.getAulaPendente() != null) {
            Intent intent = new Intent(this, AulaFragmentController.class);
            intent.putExtra("resumo", true);
            startActivity(intent);
        }
    }

    /**
     * Returns early while an earlier sync task is still PENDING or RUNNING, so at most one sync
     * runs from this screen at a time.
     */
    private void sincronizaDados() {
        if (mSincronizaDadosAsync != null){
            if (mSincronizaDadosAsync.getStatus() == AsyncTask.Status.PENDING || mSincronizaDadosAsync.getStatus() == AsyncTask.Status.RUNNING){
                Log.d("ahaisuhas", "ele acha que tá rodando ainda");
                return;
            }
        }

        application.atualizaObjetosAula();
        List<Aula> aulas = application.aulas;

        CrashLog.w("SINCRONIZA DADOS", aulas.toString());
        CrashLog.w("SINCRONIZA DADOS", String.valueOf(aulas.size()));

        mSincronizaDadosAsync = new SincronizaDadosAsync(application, this,
                new Utilidade.callbackBoolean() {
                    @Override
                    public void onFinish(Boolean result) {
                        // Lesson objects are reloaded first. runOnUiThread then refreshes the menu
                        // on the main thread, whichever thread the callback runs on.
                        application.atualizaObjetosAula();
                        MainMenuActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AtualizaMainMenu();
                            }
                        });
                        result.booleanValue();
                    }
                });
        mSincronizaDadosAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Uses the username and password saved in "loginPrefs" to log in again, which fetches lessons.
     * If either is empty, a dialog that cannot be cancelled sends the user to LoginActivity after
     * deleting old agenda files.
     */
    public void receberAulas() {
        SharedPreferences prefs = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
        String email = prefs.getString("username", "");
        String senha = prefs.getString("password", "");
        if ((!TextUtils.isEmpty(email) && !TextUtils.isEmpty(senha))) {
            application.setOffline(false);
            mLoginAsync = new LoginAsync(email, senha, MainMenuActivity.this, MainMenuActivity.this.application);
            mLoginAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                    .setMessage(getString(R.string.erro_login_nescessario)).setCancelable(false)
                    .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            application.setOffline(false);
                            JsonUtils.deleteOldJsonAgendas(context);
                            Intent i = new Intent(MainMenuActivity.this, LoginActivity.class);
                            startActivity(i);
                        }
                    });
            dialog = builder.create();
            if (!MainMenuActivity.this.isFinishing())
                Utilidade.showDialog(dialog);
        }
    }

    /**
     * Updates the Wi‑Fi header text and color from the broadcast and the current active network.
     */
    private void atualizaStatusConexao(Intent intent) {
        try {
            TextView wifiStatusText = (TextView) findViewById(R.id.main_menu_status_wifi_text);
            TextView wifiStatusTextIcon = (TextView) findViewById(R.id.main_menu_status_wifi_icon);
            View headerStatusWifi = findViewById(R.id.main_menu_header_status_wifi);

            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Boolean con = bundle.getBoolean("noConnectivity");
                    // A broadcast flagged noConnectivity first paints the header red with a prompt
                    // to pick a network.
                    if (con) {

                        wifiStatusText.setText("Rede WI-FI desconectada, clique aqui para escolher uma rede");
                        headerStatusWifi.setBackgroundColor(ContextCompat.getColor(this, R.color.material_red_500));
                    }
                }
            }

            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // This check always runs and sets both text and color in every branch. It therefore
            // overwrites the noConnectivity result above: connected shows green with the SSID,
            // connecting shows yellow, and anything else shows red.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                wifiStatusText.setText("Conectado na rede WI-FI: " + new DispositivosController(this).getCurrentSsid());
                headerStatusWifi.setBackgroundColor(ContextCompat.getColor(this, R.color.material_green_A700));

            } else {
                // There's no network connection.
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                    wifiStatusText.setText("Tentando conectar na rede WI-FI: " + activeNetwork.getExtraInfo());
                    headerStatusWifi.setBackgroundColor(ContextCompat.getColor(this, R.color.material_light_yellow_900));
                } else {
                    wifiStatusText.setText("Rede WI-FI sem internet");
                    headerStatusWifi.setBackgroundColor(ContextCompat.getColor(this, R.color.material_red_500));
                }

            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the result and request codes, then leaves handling to the default implementation.
        CrashLog.d("activityResult", "Result Code: " + resultCode + " Request: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
