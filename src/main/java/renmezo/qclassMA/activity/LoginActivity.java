/*
 * Collects a username and password, validates them locally and starts a LoginAsync on the thread
 * pool to perform the sign-in. During creation, if a saved agendas JSON exists and the app is not
 * already offline, it loads that JSON into the local database and lesson objects and marks the
 * application offline. If that fails, it deletes the file and clears the flag. Each onResume then
 * goes straight to the main menu when offline, or otherwise turns Wi-Fi on and disables vehicle
 * networks through DispositivosController. loginAsync works as an in-flight guard: tentativaLogin
 * refuses to start while it is set, and only showProgress(false) clears it.
 */
package renmezo.qclassMA.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.GeradorConteudo;
import renmezo.qclassMA.util.JsonUtils;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.ws.LoginAsync;

/**
 * Activity responsavel pela identificaçao do usuario no sistema.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    private static final int REQUEST_CAMERA = 0;

    private ImageView login_icon;
    private LinearLayout login_form;
    private EditText user_input;
    private EditText password_input;
    private Button login_button;
    private Context context;

    /**
     * Non-null while a login task is in flight; cleared only by showProgress(false).
     */
    private LoginAsync loginAsync = null;
    private DaysoftDetran application;
    /**
     * Time of the last accepted button tap, in elapsedRealtime milliseconds, used to drop taps
     * that come less than a second apart.
     */
    private long mLastClickTime;
    /**
     * Holds the date-time alert built by alertaPrecisaDataHoraAutomatico.
     */
    AppCompatDialog dialog;
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TextView versao = (TextView) findViewById(R.id.login_versao_aplicativo);
        if (versao != null) {
            versao.setText("v 1.3.12");
        }
        TextView politica_privacidade = (TextView) findViewById(R.id.politica_privacidade);
        politica_privacidade.setOnClickListener(direcionaPoliticaDePrivacidadeWeb());
        CrashLog.d(TAG, "criou");
        application = (DaysoftDetran) getApplication();
        context = this;

        // Set up the login form.
        login_form = (LinearLayout) findViewById(R.id.login_form);
        login_icon = findViewById(R.id.login_icon);
        user_input = (EditText) findViewById(R.id.user_input);
        password_input = (EditText) findViewById(R.id.password_input);
        login_button = (Button) findViewById(R.id.login_button);
        // Returning true consumes every touch on the form background after asking for a new layout
        // pass.
        login_form.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                login_form.requestLayout();
                return true;
            }
        });
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a tap 500 ms after the last accepted one gives 500 < 1000 and is
                // ignored. elapsedRealtime is used so wall-clock changes cannot shrink or stretch
                // the gap.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                tentativaLogin();
            }
        });

        password_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // R.id.login is the custom IME action and IME_NULL comes from an Enter key; both
                // submit. This path has no one-second gap check, but tentativaLogin still refuses
                // a second task while one is running.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    tentativaLogin();
                    return true;
                }
                return false;
            }
        });
        // Prefills the fields with the application's default credentials.
        user_input.setText(application.loginPadrao);
        password_input.setText(application.senhaPadrao);

        // Skipped when the app is already offline, so the JSON is not reloaded each time this
        // screen is created.
        if (JsonUtils.checkJsonAgendas(context) && !application.isOffline()) {
            CrashLog.d(TAG, "arquivo de agendas existe");
            try {
                String jsonAgendas = JsonUtils.loadJsonAgendas(context);
                GeradorConteudo.populaDadosBanco(jsonAgendas, application);
                GeradorConteudo.populaDadosAula(jsonAgendas, application);
                // Offline is set before the lesson query, so a failure in the later steps is still
                // undone in the catch.
                application.setOffline(true);

                //TODO verificar se o Json contém dados
                List<Aula> aulas = Aula.getAulaDb(application);
                CrashLog.w("Banco Interno", "Quantidade de aulas no banco: " + aulas.size());

                // atualizaObjetosAula runs only when the database holds at least one lesson.
                if (aulas.size() > 0) {
                    CrashLog.e(TAG, "atualizaObjetosAula");
                    application.atualizaObjetosAula();
                }
            } catch (Exception e) {
                DaysoftDetran.tratarExceptionCrashlytics("LoginActivity, erro no json ao repopular sistema", e);
                // Deleting the file keeps a broken JSON from being loaded again on the next start.
                JsonUtils.deleteOldJsonAgendas(context);
                application.setOffline(false);
            }
        }
    }

    /**
     * Chooses between the offline shortcut to the main menu and preparing the network for an
     * online login.
     */
    private void iniciaAula() {
        // se tem o json no sistema, sem internet para atualizar
        if (application.isOffline()) {
            Intent login = new Intent(LoginActivity.this, MainMenuActivity.class);
            // Starts the menu with CLEAR_TOP and ends this screen, so the login is skipped
            // entirely in offline mode.
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);
            Utilidade.finalizarAtividade(LoginActivity.this);
        }
        // se nao tem o json no sistema
        else {
            //liga o Wifi na inicialização do aplicativo
            DispositivosController controlerDispositivos = new DispositivosController(this);
            controlerDispositivos.turnWifiOn();
            controlerDispositivos.disableVehicleNetworks();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the offline redirect is checked again each time,
        // including right after onCreate loaded the JSON.
        iniciaAula();
    }

    private View.OnClickListener direcionaPoliticaDePrivacidadeWeb() {
        // Builds a new non-cancelable dialog on each click, with a WebView that loads the policy
        // page with JavaScript enabled; the OK button is the only way to close it.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
                View inputDialogView = inflater.inflate(R.layout.view_politica_privacidade, null);
                WebView webView = (WebView) inputDialogView.findViewById(R.id.web_politica_privacidade);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl("http://policy.example/");
                builder.setView(inputDialogView);
                builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                // Avoids showing the dialog on the window of an activity that is already
                // finishing.
                if (!isFinishing()){
                    Utilidade.showDialog(alertDialog);
                }
            }
        };
    }

    private void alertaVersaoFinalizaAplicativo() {

        // Non-cancelable framework dialog whose only button finishes the activity; the title set
        // in the chain is replaced by the literal title below.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this)
                .setTitle(R.string.atencao)
                .setPositiveButton(R.string.entendi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setCancelable(false);

        builder.setTitle("Aplicação sem suporte!");
        builder.setMessage("Informamos que infelizmente o Google não dá mais suporte para versões do Android inferiores a versão 5.0 " +
                "e por esse motivo o Qclass não funcionará neste aparelho.\n" +
                "CASO TENHA ALGUMA DÚVIDA, CONTATE O NOSSO SUPORTE!"
        );
        android.app.AlertDialog dialog = builder.create();
                if (!isFinishing()){
                    Utilidade.showDialog(dialog);
                }
    }

    /**
     * Tenta fazer o login do usuario no sistema.
     */
    private void tentativaLogin() {
        /**
         * Evitar multiplas tentativas de login
         */
        if (loginAsync != null) {
            // Returns silently while a task is in flight, so repeated submits from the button or
            // the keyboard start only one request.
            return;
        }
        // Reset errors.
        user_input.setError(null);
        password_input.setError(null);

        // Stores values at the time of the login attempt.
        String username = user_input.getText().toString();
        String password = password_input.getText().toString();

        // Order matters: a too-short non-empty password is flagged first, then a username error
        // can overwrite focusView. Example: username "ab" and password "123" mark both fields, and
        // focus goes to the username.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            password_input.setError(getString(R.string.error_invalid_password));
            focusView = password_input;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            user_input.setError(getString(R.string.erro_campo_obrigatorio));
            focusView = user_input;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            password_input.setError(getString(R.string.erro_campo_obrigatorio));
            focusView = password_input;
            cancel = true;
        } else if (!isUsernameValid(username)) {
            user_input.setError(getString(R.string.error_invalid_email));
            focusView = user_input;
            cancel = true;
        }


        // focusView is set on every path that sets cancel, so it is non-null here.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Gera animaçao para mostrar processo de login
            showProgress(true);
            loginAsync = new LoginAsync(username, password, this, application);
            loginAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Mostra a animaçao de progresso de login.
     *
     * @param show, indica se a progress bar será visualizada ou nao.
     */
    public void showProgress(final boolean show) {
        // Visibility switches at once and is set again in onAnimationEnd, so the final state holds
        // even if the fade is cut short.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        login_form.setVisibility(show ? View.GONE : View.VISIBLE);
        login_form.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                login_form.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        // Clearing the guard here is what allows the next tentativaLogin; showProgress(true)
        // leaves it untouched.
        if (!show)  //Libera uma nova tentativa de login ao encerrar a espera
            loginAsync = null;

    }

    /**
     * Requires at least 4 characters: "abc" fails and "abcd" passes.
     */
    private boolean isUsernameValid(String username) {
        //TODO: Implementar depois a validaçao do username no servidor
        return username.length() > 3;
    }

    /**
     * Requires at least 6 characters: "12345" fails and "123456" passes.
     */
    private boolean isPasswordValid(String password) {
        //TODO: Implementar depois a validaçao da senha no servidor
        return password.length() > 5;
    }

    /**
     * Non-cancelable dialog whose button opens the system date settings through the given context;
     * the created dialog is kept in the dialog field.
     */
    private void alertaPrecisaDataHoraAutomatico(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.atencao)
                .setPositiveButton(R.string.entendi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setCancelable(false);

        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.confirmar_horario_fuso_horario);
        dialog = builder.create();
        if (!isFinishing()){
            Utilidade.showDialog(dialog);
        }
    }
}
