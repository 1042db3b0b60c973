/*
 * Launcher step that starts EnviaVideosService as a foreground service and then tries to move on
 * to LoginActivity. iniciaLoginActivity goes ahead only when the app may draw overlays or
 * allAlowed is true. In that case it reloads any saved agendas JSON into the local database, as
 * LoginActivity does, opens the login screen and hands this activity to finalizarAtividade.
 * Otherwise requestPermissions picks the runtime permission list for the SDK level, checks it, and
 * either prompts the user or calls back in. onRequestPermissionsResult and onActivityResult send
 * the answers from the prompt and the settings screens back into iniciaLoginActivity, polling for
 * up to 15 seconds when a setting is changed outside the app.
 */
package renmezo.qclassMA.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.GeradorConteudo;
import renmezo.qclassMA.util.JsonUtils;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.ws.EnviaVideosService;

/**
 * Activity inicial do aplicativo, que verifica as permissoes antes de abrir o login
 */
public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "MainActivity";

    private static final int PERMISSION_REQUEST_CODE = 1;

    private Context context;
    private DaysoftDetran application;
    private PowerManager.WakeLock wl;

    /**
     * Filled by requestPermissions and read by checkPermission, so checkPermission needs
     * requestPermissions to have run first.
     */
    private String[] permissions;

    /**
     * Starts false; iniciaLoginActivity also goes ahead on overlay permission alone, without this
     * flag.
     */
    boolean allAlowed = false;

    Intent mServiceIntent;
    private EnviaVideosService mEnviaVideosService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onAttachedToWindow();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        setContentView(R.layout.activity_main);
        application = (DaysoftDetran) getApplication();
        context = this;
        // the background sender of the lesson videos
        mEnviaVideosService = new EnviaVideosService(this);
        mServiceIntent = new Intent(this, mEnviaVideosService.getClass());
        // Started on every creation, before any permission check runs.
        ContextCompat.startForegroundService(this, mServiceIntent);
        // With allAlowed still false here, the app moves on only if it may already draw overlays.
        iniciaLoginActivity();
    }

    private void requestPermissions() {
        permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY
        };
        // At API 28 and below the list also includes the two external storage permissions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissions = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.CHANGE_NETWORK_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_NOTIFICATION_POLICY
            };
        }
        // Assumed true, then cleared by checkPermission at the first entry that is not granted.
        allAlowed = true;

        checkPermission();

        // When everything is already granted, the call goes back to iniciaLoginActivity, which now
        // passes its allAlowed check.
        if (!allAlowed) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else{
            iniciaLoginActivity();
        }
    }

    private void checkPermission() {
        // Stops at the first missing permission. It never sets allAlowed back to true, so callers
        // reset it first.
        for (String permission : permissions) {
            int permissionState = ContextCompat.checkSelfPermission(this, permission);

            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                allAlowed = false;
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Starts true and is cleared by any denied result; checkPermission then re-reads
                // the real state, which also covers an empty grantResults array.
                allAlowed = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allAlowed = false;
                        break;
                    }
                }
                checkPermission();
                if (!allAlowed) {
                    // The snackbar stays until its action is tapped, which starts the whole
                    // request round again.
                    Snackbar.make(findViewById(R.id.login_scrollview), "É Necessario aceitar as permissões para funcionamento do aplicativo", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Aceitar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissions();
                                }
                            }).show();
                } else {
                    iniciaLoginActivity();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the answer from the overlay settings screen opened by pedirPermissaoOverlay.
        if (requestCode == 1234) {
            boolean overlayPermission = Utilidade.canDrawOverlays(this);
            if (!overlayPermission) {
                // Polls once a second for 15 seconds, since the setting can still change after the
                // screen returns. The first tick that sees the permission cancels the timer and
                // proceeds; otherwise onFinish checks one last time and shows a snackbar to ask
                // again.
                new CountDownTimer(15000,1000){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (Utilidade.canDrawOverlays(MainActivity.this)) {
                            cancel();
                            iniciaLoginActivity();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (Utilidade.canDrawOverlays(MainActivity.this)){
                            iniciaLoginActivity();
                        }else{
                            Snackbar.make(findViewById(R.id.login_scrollview), "É Necessario aceitar as permissões para funcionamento do aplicativo", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Aceitar", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pedirPermissaoOverlay();
                                        }
                                    }).show();
                        }
                    }
                }.start();
            } else {
                // With overlays allowed, the flow continues to the write-settings step.
                requestSystemConfigurationPermission();
            }
        }
        // Handles the answer from the write-settings screen opened with request code 2, using the
        // same 15-second poll.
        if (requestCode == 2) {

            boolean configPermission = Settings.System.canWrite(context);
            if(!configPermission){
                new CountDownTimer(15000,1000){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (Settings.System.canWrite(context)){
                            cancel();
                            iniciaLoginActivity();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (Settings.System.canWrite(context)){
                            iniciaLoginActivity();
                        }else{
                            Snackbar.make(findViewById(R.id.login_scrollview), "É Necessario aceitar as permissões para funcionamento do aplicativo", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Aceitar", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            requestSystemConfigurationPermission();
                                        }
                                    }).show();
                        }
                    }
                }.start();
            }else{
                iniciaLoginActivity();
            }
        }
        // Checks notification policy access; if granted it proceeds, otherwise it polls the same
        // way and shows the same snackbar.
        if (requestCode == 1) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            boolean notPermission = notificationManager.isNotificationPolicyAccessGranted();
            if(!notPermission){
                new CountDownTimer(15000,1000){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (notificationManager.isNotificationPolicyAccessGranted()){
                            cancel();
                            iniciaLoginActivity();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (notificationManager.isNotificationPolicyAccessGranted()){
                            iniciaLoginActivity();
                        }else{
                            Snackbar.make(findViewById(R.id.login_scrollview), "É Necessario aceitar as permissões para funcionamento do aplicativo", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("Aceitar", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            requestDoNotDisturbPermission();
                                        }
                                    }).show();
                        }
                    }
                }.start();
            }else{
                iniciaLoginActivity();
            }
        }
    }

    private void pedirPermissaoOverlay() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        // 1234 is the code matched in onActivityResult.
        startActivityForResult(intent, 1234);
    }

    private void requestDoNotDisturbPermission() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void requestSystemConfigurationPermission() {
        // Opens the settings screen only when write access is missing; request code 2 routes the
        // answer back.
        if (!Settings.System.canWrite(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            startActivityForResult(intent, 2);
        }
    }

    private void iniciaLoginActivity() {

        // Any one of the two conditions is enough to skip the permission round and continue.
        if (Settings.canDrawOverlays(this) || allAlowed) {
            // Unlike LoginActivity, this reload does not check the offline flag, so it runs
            // whenever the file exists.
            if (JsonUtils.checkJsonAgendas(context)) {
                CrashLog.d("Daysoft", "arquivo de agendas existe");
                try {
                    String jsonAgendas = JsonUtils.loadJsonAgendas(context);
                    GeradorConteudo.populaDadosBanco(jsonAgendas, application);
                    GeradorConteudo.populaDadosAula(jsonAgendas, application);
                    // Offline is set before the lesson query, so a later failure is undone in the
                    // catch.
                    application.setOffline(true);

                    //TODO verificar se o Json contém dados
                    List<Aula> aulas = Aula.getAulaDb(application);
                    CrashLog.w("Banco Interno", "Quantidade de aulas no banco: " + aulas.size());

                    if (aulas.size() > 0) {
                        CrashLog.e(TAG, "atualizaObjetosAula");
                        application.atualizaObjetosAula();
                    }
                } catch (Exception e) {
                    DaysoftDetran.tratarExceptionCrashlytics("MainActivity, erro no json ao repopular sistema", e);
                    // Deleting the file and clearing offline means the next start falls back to
                    // online mode.
                    JsonUtils.deleteOldJsonAgendas(context);
                    application.setOffline(false);
                }
            }
            Intent mainMenu = new Intent(MainActivity.this, LoginActivity.class);
            mainMenu.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mainMenu);
            Utilidade.finalizarAtividade(this);
        } else {
            // Falls into the permission round, which calls back here once everything is granted.
            requestPermissions();
        }
    }
}
