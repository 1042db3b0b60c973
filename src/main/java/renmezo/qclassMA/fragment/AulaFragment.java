package renmezo.qclassMA.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.futronictech.UsbDeviceDataExchangeImpl;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.serenegiant.utils.UIThreadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.VLCVideoLayout;

import renmezo.qclassMA.R;
import renmezo.qclassMA.activity.AulaFragmentController;
import renmezo.qclassMA.activity.MainMenuActivity;
import renmezo.qclassMA.alarme.Alarme;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.camera.CameraDialog;
import renmezo.qclassMA.camera.CameraDialogWithValidation;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.BiometriaAula;
import renmezo.qclassMA.domain.ConteudoProgramaticoAula;
import renmezo.qclassMA.domain.Equipamento;
import renmezo.qclassMA.domain.Evento;
import renmezo.qclassMA.domain.EventoAula;
import renmezo.qclassMA.domain.InfracaoAula;
import renmezo.qclassMA.domain.KitEquipamento;
import renmezo.qclassMA.domain.TipoEvento;
import renmezo.qclassMA.futronictech.ScannerController;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.DeviceStateReceiver;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.Filer;
import renmezo.qclassMA.util.HomeKeyLocker;
import renmezo.qclassMA.util.LogAula;
import renmezo.qclassMA.util.TeleMap;
import renmezo.qclassMA.util.TimeChangedReceiver;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.valid.Validation;
import renmezo.qclassMA.vo.AulaFragmentPageAdapter;
import renmezo.qclassMA.ws.BiometriaAndroidAsync;
import renmezo.qclassMA.ws.BiometriaCpuvAsync;
import renmezo.qclassMA.ws.StatusGravacaoAsync;

/**
 * Fields such as aula, application, estado, header_cronometro and card_eventos are inherited from
 * TelaAula; this class adds the lesson flow, the dialogs and the timed tasks around them. Most
 * methods assume onCreate has already run, because onCreate sets mLogAula, dispositivosController
 * and cameraFragment and, through registraReceivers, creates the Handlers.
 */
public class AulaFragment extends TelaAula {

    private static final String TAG = "AulaFragment";
    /**
     * Lock object used only by getStatusGravacaoCpuv, so that testing and clearing canCheckStatus
     * happen as one step.
     */
    private final Object mSync = new Object();
    private static final int MAX_ERRO_VALID = 1;
    private Context context;
    /**
     * Set by newInstance. terminarAula calls onSwitchToNextFragment on it after next(), so it must
     * be non-null for a lesson to finish through that path.
     */
    public AulaFragmentPageAdapter.AulaFragmentListener aulaFragmentListener;
    /**
     * Created in onCreate, or in onCreateView if it is still null. onResume, onPause, onStop,
     * onDetach and onDestroy call it without a null check, so they rely on onCreate having run
     * first.
     */
    LogAula mLogAula;
    private View view;
    /**
     * Held as fields because their positive buttons get new listeners after show(), and
     * Utilidade.hideSoftKeyboard needs the dialog from inside those listeners.
     */
    private AlertDialog dialogKmInicial, dialogFinaliza;
    /**
     * Each is built on the thread that runs onCreate: mButtonTimerHandler in onCreate itself, the
     * rest in registraReceivers. Their runnables therefore execute on the main thread and can
     * touch views.
     */
    private Handler mButtonTimerHandler, getBiometriaFotoAleatorioHandler,
            salvarAulaHandler, takePhotoHandler, getStatusCpuvHandler;
    private Handler captureHandler;
    /**
     * mSegundos is the countdown shown by mButtonTimerRunnable, and numberPhotosToCapture is
     * written by randomPhotoTimeSelect. nErroValidacao counts failed face validations; it goes
     * back to 0 in the default branch of dialogSolicitaBiometria and when the user presses
     * Continuar.
     */
    private int mSegundos = 5, numberPhotosToCapture, nErroValidacao;
    /**
     * Minute offsets produced by randomPhotoTimeSelect. Index 0 is never read; indices 1 to
     * numberPhotosToCapture are read when takePhotoRunnable is posted.
     */
    private int[] photosTimes;
    private Button mButtonTimer;
    /**
     * Base name taken from dispositivosController. It is the prefix of every biometric file name
     * built in getNomeArquivoBiometria and is handed to each Validation.
     */
    private String nomeArquivos;
    private FloatingActionButton aula_activity_fab;
    public DispositivosController dispositivosController;
    private Validation validation;
    ScannerController scannerController;
    private Media media;
    /**
     * Static, so other classes can read the running lesson id. It is written in onCreate only when
     * aula is non-null and is never cleared here.
     */
    public static long sIdAulaAtual;
    /**
     * mLastClickTime is one debounce clock shared by the FAB, the biometric Capturar buttons and
     * the preview Confirm, and it is also checked by the random photo button: an accepted click on
     * any of them blocks the others for 1000 ms. tempoLimiteAula is the lesson length in ms.
     * tempoParaAcabar holds the ms still left and is updated on each stopwatch tick.
     */
    private long mLastClickTime, tempoLimiteAula, tempoParaAcabar;
    private CountDownTimer countDownTimer;
    private AppCompatDialog dialogCronometro;
    /**
     * Recording type that makes iniciarAula and resumirAula start stopRecordCopyFiles at once, and
     * makes verificaCamera go straight to the initial-km dialog without a preview.
     */
    public static final int CPUV_MULTI_RECORD = 4;
    private boolean DEBUG = true;
    /**
     * Last telemetry values drawn on the panel. atualizaBarraTelemetria compares each incoming map
     * against it and merges the new values in afterwards.
     */
    private TeleMap statusTelemetriaTela = new TeleMap();
    /**
     * True when no CPUV status query is in flight. getStatusGravacaoCpuv clears it before
     * querying, and the result callback sets it again.
     */
    Boolean canCheckStatus = true;
    /**
     * Warning thresholds in ms, compared with tempoParaAcabar: 300000 ms is 5 minutes and 600000
     * ms is 10 minutes.
     */
    private long cincoMinutos = 300000, dezMinutos = 600000;
    /**
     * Each flag becomes true only once its warning dialog is actually shown, so every warning
     * appears at most once per fragment instance.
     */
    private boolean avisouCincoMinutos = false, avisouDezMinutos = false, avisouLimiteTempo = false;
    /**
     * Created and registered only on the first registraReceivers call; resetReceivers unregisters
     * it.
     */
    private DeviceStateReceiver mDeviceStateReceiver;
    private AlertDialog previewDialog;
    /**
     * Loop condition of the IP camera preview thread. The thread sets it to true when it starts,
     * and the dialog's dismiss listener sets it to false.
     */
    private boolean previewing = true;
    /**
     * Repost period in ms of getStatusCpuvRunnable; 15000 ms is 15 seconds.
     */
    private long cpuvCheckStatusTimer  = 15000;
    /**
     * The chosen recording type. onCreate reads it from preferences, conectaGravador sets NONE,
     * dialogSelectCamera then sets DISPOSITIVO, and pararDispositivos sets NONE again.
     * iniciaGravacao, verificaCamera, resumirAula and onActivityResult all branch on its current
     * value.
     */
    public int mTipoGravacao = 1;
    /**
     * Static flag: false while the fragment is attached and shown, true after onPause or onStop.
     * Other classes can read it.
     */
    public static boolean isOnBackground;
    private HomeKeyLocker mHomeKeyLocker;
    StatusGravacaoAsync mStatusGravacaoAsync;
    private TimeChangedReceiver timeReceiver;
    /**
     * isFinalizandoAula is true from the opening of the finish dialog until its Cancelar.
     * isAleatorio is read and cleared on the next stopwatch tick. IS_FOTO_ALEATORIA is set when a
     * random photo is requested; in a fresh lesson it keeps the end of the biometric chain from
     * restarting the stopwatch.
     */
    public static boolean isFinalizandoAula, isAleatorio, IS_FOTO_ALEATORIA;


    /**
     * Random-biometric alarms still to schedule; each call to geraBiosAleatorias uses one.
     * onCreate and onDestroyView set it from Utilidade.QUANTIDADE_BIOMETRIAS_ALEATORIAS.
     */
    public static int qtdBiometrias = 0;
    /**
     * Kept from setaAlarme so that unregisterAlarm can later cancel the same PendingIntent. Both
     * fields stay null until an alarm is set.
     */
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    /**
     * Created in onCreate and replaceable through setCameraFragment; onResume hands it the current
     * dispositivosController.
     */
    private CameraFragment cameraFragment;

    // Estados de captura
    private static final int CAPTURE_STOP = 0;
    private static final int CAPTURE_PREPARE = 1;
    private static final int CAPTURE_RUNNING = 2;
    private static final int CAPTURE_PREVIEW = 3;

    //Tipos de gravação
    public static final int CPUV = 0;
    /**
     * Recording types. getTipoGravacao parses the stored preference into one of these ints, so
     * stored strings must use the same numbers.
     */
    private static final int CAM_IP = 2;
    private static final int NONE = 3;
    public static final int ZUCCHERO = 5;
    public static final int DISPOSITIVO = 6;

    /**
     * Request codes that onActivityResult dispatches on. Each one maps to one step: connect, start
     * recording, stop and finish, or stop and exit.
     */
    public static final int CONNECT_WIFI_RESPONSE_CODE_JUST_CONNECT = 1313;
    public static final int CONNECT_WIFI_RESPONSE_CODE_START_RECORD = 1212;
    public static final int CONNECT_WIFI_RESPONSE_CODE_STOP_RECORD_FINISH = 1717;
    public static final int CONNECT_WIFI_RESPONSE_CODE_STOP_RECORD_EXIT = 1414;

    /**
     * True while the skip dialog of dialogSolicitaBiometria is pending, so another call triggered
     * only by qtdErros does not open a second one. Continuar and the device retry button clear it.
     */
    boolean waitResponse = false;
    /**
     * Only one biometric prompt is referenced at a time; dialogSolicitaBiometria dismisses the
     * previous one before it creates the next.
     */
    private AlertDialog alertDialogBio = null;

    /**
     * isCopyingFiles makes overlapping calls return at once. It is cleared only inside the
     * completion callback, so a call made while a copy is running is dropped rather than queued.
     */
    private void GetFilesFtp() {
        if (isCopyingFiles)
            return;

        isCopyingFiles = true;
        dispositivosController.stopRecordCopyFiles(this, false, true, false, p_bSuccess -> {
            isCopyingFiles = false;
        });
    }


    /**
     * The listener and aula are stored directly on the instance, while the arguments Bundle stays
     * empty. tempoLimiteAula is the carga horária in minutes converted to ms: a carga of 50 gives
     * 50 * 60 * 1000 = 3,000,000 ms. With no lesson it stays 0.
     */
    public static AulaFragment newInstance(DaysoftDetran application, AulaFragmentPageAdapter.AulaFragmentListener aulaFragmentListener) {
        Bundle args = new Bundle();
        AulaFragment fragment = new AulaFragment();
        fragment.aulaFragmentListener = aulaFragmentListener;
        fragment.aula = application.aula;

        if (application.aula != null) {
            fragment.tempoLimiteAula = application.aula.getCarga_horaria() * 60 * 1000;
        }

        fragment.setArguments(args);

        CrashLog.e(TAG, "newInstance");
        return fragment;
    }

    /**
     * Only requestCode 200 is handled, and only the first entry of grantResults is checked. A
     * denial there closes the activity through finalizarActivity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                finalizarActivity();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        CrashLog.e(TAG, "onAttach");
        isOnBackground=false;
        super.onAttach(context);
        if (mLogAula != null)
            mLogAula.writeLine("Aula Fragment, onAttach");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Logs every restored key with its value and class before the superclass restores the view
        // state. Apart from isOnBackground, no field changes here.
        CrashLog.e(TAG, "onViewStateRestored");
        isOnBackground=false;
        if (savedInstanceState != null)
        {
            for (String key : savedInstanceState.keySet()) {
                Object value = savedInstanceState.get(key);
                CrashLog.d(TAG, String.format("%s %s (%s)", key,
                        value.toString(), value.getClass().getName()));
            }
        }

        if (mLogAula != null)
            mLogAula.writeLine("Aula Fragment, onViewStateRestored");

        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Both category branches set the shared quota and qtdBiometrias to 0. The random photo
        // counter and any pending alarm are also reset whenever the view is torn down.
        contFotoAleatoria = 0;

        if(aula.getVeiculo().getCategoria().equals("A")){
            Utilidade.QUANTIDADE_BIOMETRIAS_ALEATORIAS = 0;

            qtdBiometrias =Utilidade.QUANTIDADE_BIOMETRIAS_ALEATORIAS;
        }
        else{
            Utilidade.QUANTIDADE_BIOMETRIAS_ALEATORIAS = 0;

            qtdBiometrias =Utilidade.QUANTIDADE_BIOMETRIAS_ALEATORIAS;
        }

        CrashLog.e(TAG, "onDestroyView");
        unregisterAlarm();
        if (mLogAula != null)
            mLogAula.writeLine("Aula Fragment, onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, so the time-zone and airplane-mode alerts can appear
        // again each time. cameraFragment receives the controller again in case setCameraFragment
        // replaced it.
        super.onResume();

        CrashLog.e(TAG, "onResume");
        mLogAula.writeLine("Aula Fragment, onResume");
        if (!Utilidade.verificaHorarioFusoHorario(getContext(), application.timezone)) {
            alertaPrecisaDataHoraAutomatico(getContext());
        }

        if (Utilidade.verificaModoAviao(getContext())) {
            alertaDesligarModoAviao(getContext());
        }
        cameraFragment.setDispositivoController(dispositivosController);
    }

    @Override
    public void onPause() {
        // While the lesson is RODANDO, leaving the screen pulls the task back to the front right
        // after super.onPause, which keeps the lesson screen in the foreground.
        CrashLog.e(TAG, "onPause");
        mLogAula.writeLine("Aula Fragment, onPause");
        isOnBackground = true;
        super.onPause();
        if (estado == Estado.RODANDO) {
            ActivityManager am = (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            am.moveTaskToFront(getActivity().getTaskId(), 0);
        }
    }

    @Override
    public void onStop() {
        // Only marks the fragment as in the background. No Handler post is removed here, so the
        // periodic tasks keep running while the fragment is stopped.
        CrashLog.e(TAG, "onStop");
        mLogAula.writeLine("Aula Fragment, onStop");
        isOnBackground = true;
        super.onStop();
    }

    @Override
    public void onDetach() {
        CrashLog.e(TAG, "onDetach");
        mLogAula.writeLine("Aula Fragment, onDetach");
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The order of steps matters. mHomeKeyLocker and estado are set before anything else,
        // application and aula are read only after super.onCreate, and registraReceivers creates
        // the Handlers that resumirAula and iniciarAula post to later.
        CrashLog.e(TAG, "onCreate");
        mButtonTimerHandler = new Handler();
        contFotoAleatoria = 0;
        mHomeKeyLocker = new HomeKeyLocker();
        estado = Estado.INICIAR_AULA;

        super.onCreate(savedInstanceState);

        scannerController = new ScannerController();
        scannerController.init(getActivity(), application);

        isOnBackground = false;

        shouldCopyFile = true;
        if (aula == null)
            aula = application.aula;

        // KEEP SCREEN ON
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Activity.POWER_SERVICE);
        // The partial wake lock keeps the CPU running even with the screen off.
        // FLAG_KEEP_SCREEN_ON keeps the screen lit while this window is visible, and the window is
        // also set to full screen.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "qclass:DoNotDimScreen");
        wakeLock.acquire();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

        context = getActivity();
        if (aula != null) {
            sIdAulaAtual = aula.getId();
        }
        mLogAula=new LogAula(context);
        mLogAula.writeLine("Aula Fragment, onCreate");

        // The host activity must be an AulaFragmentController, or this cast throws. The fragment
        // shares that activity's dispositivosController instead of creating its own.
        dispositivosController = ((AulaFragmentController) getActivity()).dispositivosController;
        nomeArquivos = dispositivosController.getNomeArquivos();
        aula.setDispositivosController(dispositivosController);

        // A preference value that conectaGravador replaces later; until then it sets the
        // controller's type and appears in the lesson log line.
        mTipoGravacao = getTipoGravacao();
        dispositivosController.setTipoGravacao(mTipoGravacao);
        cameraFragment = CameraFragment.newInstance(getActivity(), application);
        application.aula.setAulaFragment(this);

        // Loaded only to log how many lessons are stored locally.
        List<Aula> r = Aula.getAulaDb(application);
        mLogAula.writeLine("AulaFragment, Quantidade de aulas no banco interno: "+r.size());
        mLogAula.writeLine("AulaFragment, dados da aula: Carga Horaria: " + aula.getCarga_horaria() +
                "\nBiometria Facial: " + application.biometriaFacial +
                " Digital: " + application.biometriaDigital + "Tipo de gravação: " + mTipoGravacao);
        registraReceivers();
        // Verifica se a aula é resumo
        isResumo = aula.isResumo();
        // An intent extra "resumo" set to true turns isResumo on even when aula.isResumo() is
        // false. onCreateView later reads aula.isResumo() again.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("resumo")) {
            isResumo = true;
            isOnBackground = false;
        }

        // Verifica inconsistência de equipamento no veículo
        if (dispositivosController.verificaInconsistenciaEquipamento()) {

            // The dialog cannot be cancelled, and its only button closes the activity, so a
            // vehicle with inconsistent equipment data does not get past this dialog. onCreate
            // itself still runs to its end.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            builder.setTitle("Atenção");
            builder.setCancelable(false);
            builder.setMessage("Existe uma inconsistência no cadastro de Equipamento e Kit-Equipamento neste veículo, a aula não pode ser iniciada por falta de dados necessários para conexão, favor consultar o suporte.");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finalizarActivity();
                }
            });
            AlertDialog inconsistenciaEquipamentoDialog = builder.create();
            if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(inconsistenciaEquipamentoDialog);
        }
        // Both branches currently give a quota of 0. This leaves qtdBiometrias at 0, so
        // geraBiosAleatorias schedules no alarm.
        if (aula.getVeiculo().getCategoria().equals("A") || aula.getVeiculo().getCategoria().equals("ACC")) {

            Utilidade.QUANTIDADE_BIOMETRIAS_ALEATORIAS = 0;

            qtdBiometrias = Utilidade.QUANTIDADE_BIOMETRIAS_ALEATORIAS;
        }
        else{
            Utilidade.QUANTIDADE_BIOMETRIAS_ALEATORIAS = 0;

            qtdBiometrias = Utilidade.QUANTIDADE_BIOMETRIAS_ALEATORIAS;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view and wires the activity's FAB. The FAB lives in the activity layout, so
        // the activity's view must already be inflated.
        CrashLog.e(TAG, "onCreateView");
        isOnBackground=false;
        if (mLogAula==null)
            mLogAula=new LogAula(getActivity());
        mLogAula.writeLine("AulaFragment, onCreateView");
        view = inflater.inflate(R.layout.fragment_aula, container, false);

        aula_activity_fab = (FloatingActionButton) getActivity().findViewById(R.id.aula_activity_fab);
        //Aqui no caso irá dar play, será startada a aula.
        aula_activity_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks within 1000 ms of the last accepted click are ignored, so a double tap
                // cannot start two recorder connections.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();

                // Both branches call conectaGravador. A lesson flagged as resumo also enters
                // resumirAula at once, without waiting for that dialog.
                if (aula.isResumo()) {
                    try {
                        conectaGravador();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    resumirAula();
                } else {
                    try {
                        conectaGravador();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // ************** AULA DE PRÁTICA **************
        preencheTelaAula(view);
        populaDadosTela();

        setCardsLists();
        carregarListaInfracoes();
        carregarListaFaltas();

        // Reads aula.isResumo() again, replacing any value that onCreate forced to true from the
        // intent extra. Only this value decides whether resumirAula runs here.
        isResumo = aula.isResumo();
        // Chama o resumo da aula
        mLogAula.writeLine("onCreateView, isResumo: " + isResumo);
        if (isResumo)
            resumirAula();


        return view;
    }

    @Override
    public void onDestroy() {
        // If the lesson is still RODANDO, the status bar is allowed to expand again. Then all
        // controller dialogs, Handler posts and receivers are released, and any random-biometric
        // alarm is cancelled.
        CrashLog.e(TAG, "onDestroy");
        if (estado == Estado.RODANDO) {
            Utilidade.allowStatusBarExpansion(getActivity());
        }
        dispositivosController.dismissAllDialogs();
        resetReceivers();



        mLogAula.writeLine("Aula Fragment, onDestroy");
        unregisterAlarm();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Starts the activity's postponed enter transition before logging.
        getActivity().supportStartPostponedEnterTransition();
        CrashLog.e(TAG, "onActivityCreated");
        if (mLogAula!=null)
            mLogAula.writeLine("Aula Fragment, onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        isOnBackground=false;
    }

    // Retoma a aula em andamento, caso a aula seja resumo
    public void resumirAula() {
        // Restores a lesson that was running: it locks the home key, marks the lesson RODANDO,
        // hides the event card, and restarts the stopwatch from the saved start time through
        // iniciaCronometro, which sees isResumo.
        isOnBackground = false;
        mHomeKeyLocker.lock(getActivity());
        estado = Estado.RODANDO;
        card_eventos.setVisibility(View.GONE);
        if (mLogAula != null)
            mLogAula.writeLine("Aula Fragment, resumirAula");

        ((AulaFragmentController) getActivity()).initAnimacaoHeader();

        iniciaCronometro();

        aula_activity_fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent_material_red)));
        aula_activity_fab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_flag_white_36dp));

        // From here on the FAB ends the lesson instead of starting it, with the same 1000 ms
        // debounce.
        aula_activity_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
//              Quando clicar no X, chame o finaliza aula.
                beforeFinalizarAula();
            }
        });

        dispositivosController.iniciarCapturaDispositivos();

        aula.resumirAula(application);
        // The card listeners are attached here directly, unlike in iniciarAula, where they wait
        // for the opening biometrics to finish.
        setCardsOnClickListeners();
        setCardsListsOnClickListeners();

        // salvarAulaHandler was created in registraReceivers during onCreate. This first post runs
        // at once and then repeats every 60000 ms while the lesson is RODANDO.
        salvarAulaHandler.post(salvarAulaRunnable);

        // Seta a chamada dos runnables dependendo do tipo de gravação
        switch (mTipoGravacao) {
            // CPUV starts its status poll, and CPUV_MULTI_RECORD starts a file copy with no
            // callback; any other type adds nothing here.
            case CPUV:
                getStatusCpuvHandler.post(getStatusCpuvRunnable);
                break;
            case CPUV_MULTI_RECORD:
                dispositivosController.stopRecordCopyFiles(this, false, true, false, null);
                break;
        }
        // The random-biometric check is posted only when the lesson has that requirement; it then
        // repeats every 300000 ms.
        if(aula.hasBiometriaAleatoria())
            getBiometriaFotoAleatorioHandler.post(getBioAlunoAleatorioRunnable);

        // km_final above 0 means the finish form had been completed before the app closed. The
        // periodic save and the random photo posts stop, the lesson is saved, and the flow goes to
        // the closing biometrics or straight to terminarAula.
        if (aula.getKm_final() > 0) {
            salvarAulaHandler.removeCallbacks(salvarAulaRunnable);
            takePhotoHandler.removeCallbacks(takePhotoRunnable);
            aula.salvarAula();
            if (aula.hasBiometria(application)) {
                header_cronometro.stop();
                application.populaBiometriaAula(aula);
                dialogSolicitaBiometria();
            } else {
                terminarAula();
            }
        } else {
            // Otherwise only the pending opening biometrics are requested; if none are required,
            // nothing more happens here.
            if (aula.hasBiometria(application)) {
                application.populaBiometriaAula(aula);

                dialogSolicitaBiometria();
            }
        }
    }

    // Aqui começa o cronômetro e ele verifica qual biometria será solicitada
    public void iniciarAula() {

        // Makes the same screen changes as resumirAula, but aula.iniciarAula records a new start,
        // and the stopwatch waits for the opening biometrics when there are any.
        mHomeKeyLocker.lock(getActivity());
        estado = Estado.RODANDO;
        mLogAula.writeLine("Aula Fragment, iniciarAula");

        ((AulaFragmentController) getActivity()).initAnimacaoHeader();

        card_eventos.setVisibility(View.GONE);

        aula_activity_fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.accent_material_red)));
        aula_activity_fab.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_flag_white_36dp));

        aula_activity_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
//              quando clicar no X, chame o finaliza aula.
                beforeFinalizarAula();
            }
        });

        // Salva o horário de início, quilometragem inicial e a duração da aula no banco
        aula.iniciarAula(application);
        cameraFragment.closeCamera();
        dispositivosController.iniciarCapturaDispositivos();
        // Telemetry arrives over a socket unless isEsp32() is true.
        if (!dispositivosController.isEsp32()) {
            dispositivosController.iniciaTelemetriaSocket(new Utilidade.callbackString() {
                @Override
                public void onFinish(String string) {
                    Integer valor_tele;
                    try {
                        // Each message is letters plus digits: uppercase letters are stripped to
                        // get the value, and digits are stripped to get the key. "SD1" gives key
                        // SD with value 1, "AM5" gives AM with 5 clamped to 1, and "CL" leaves an
                        // empty string, which fails parsing and gives 0.
                        valor_tele = Integer.parseInt(string.replaceAll("[A-Z]{1,}", ""));
                    } catch (NumberFormatException e) {
                        valor_tele = 0;
                    }
                    String chave = string.replaceAll("[0-9]{1,}", "");
                    if (valor_tele > 1) {
                        valor_tele = 1;
                    }
                    TeleMap mapa = new TeleMap();
                    mapa.put(chave, valor_tele);
                    atualizaBarraTelemetria(mapa);
                }
            });
        }

        // Se o equipamento possui biometria, ele abre o dialog para solicitar a biometria
        if (aula.hasBiometria(application)) {
            // The biometric chain starts here. The stopwatch is started later, by
            // dialogSolicitaBiometria or solicitaBiometria, once no requirement is left.
            application.populaBiometriaAula(aula);

            dialogSolicitaBiometria();

            //Se o aluno possui biometria aleatória, ele inicia o handler que verifica
            //quando iniciar a biometria aleatória.
            if (aula.hasBiometriaAleatoria()) {
                Log.d("AULA","Chamando runnable bio aleatoria");
                getBiometriaFotoAleatorioHandler.post(getBioAlunoAleatorioRunnable);
            }

        } else {
            // With no biometrics, the cards become clickable and the stopwatch starts at once.
            setCardsOnClickListeners();
            setCardsListsOnClickListeners();
            iniciaCronometro();
            Toast.makeText(context,"OLHA PASSOU AQUI",Toast.LENGTH_LONG).show();

        }

        // Adds the same type-based extras as resumirAula.
        if (mTipoGravacao == CPUV)
            getStatusCpuvHandler.post(getStatusCpuvRunnable);

        if (mTipoGravacao == CPUV_MULTI_RECORD)
            dispositivosController.stopRecordCopyFiles(this, false, true, false, null);

        // Inicia o handler que salva o horário da última atualização
        salvarAulaHandler.post(salvarAulaRunnable);

    }

    /**
     * Closes the lesson. It stops the stopwatch, fills any missing final values, releases
     * receivers and Handler posts, stops GPS and the random-biometric check, marks the controller
     * idle, lets aula finish itself, and then stops recording and copies the files. Only the copy
     * callback leaves the screen.
     */
    public void terminarAula() {

        mLogAula.writeLine("Aula Fragment, terminarAula");


        header_cronometro.stop();

        // Se a aula for finalizada após fechamento de app
        if (TextUtils.isEmpty(aula.getDataHoraFinal()))
            aula.setDataHoraFinal(Utilidade.retornaTimestamp());

        // Values already set by dialogFinalizarAula or salvarAulaRunnable are kept; only empty
        // ones are filled, from the current time and from the stopwatch text.
        if (TextUtils.isEmpty(aula.getDuracao()))
            aula.setDuracao(header_cronometro.getText().toString());

        // A non-empty justification sets cancelada to false and situacao to "2". Without a
        // justification, both keep whatever aula already holds.
        if (!TextUtils.isEmpty(aula.getJustificativa())) {
            aula.setCancelada(false);
            aula.setSituacao("2");
        }
        // desregistra os receivers para não causar erro de acesso em memória desnecessária
        // após a finalização da aula.
        resetReceivers();

        // resetReceivers runs before pararDispositivos, so the periodic save is already removed by
        // the time the recording type is set to NONE.
        pararDispositivos();
        dispositivosController.setAulaRodando(false);

        // Finaliza a aula somente, sem ir para nenhuma tela
        aula.terminarAula(application);

        // The four booleans are passed as given. A failed recording only shows a toast; the flow
        // still continues to next() and the listener switch.
        dispositivosController.stopRecordCopyFiles(this, true, false, true,new Utilidade.callbackBoolean() {
            @Override
            public void onFinish(Boolean successRecording) {
                if(!successRecording) {
                    Toast.makeText(context, "Ocorreu um erro na conexão com a CPUV!", Toast.LENGTH_LONG).show();
                }

                next();
                // the summary page replaces this one, which is removed at once: after next()
                aulaFragmentListener.onSwitchToNextFragment();
            }
        });

    }

    /**
     * Finishing is skipped when there is no activity or it is already finishing, so callbacks that
     * arrive late can still call this method.
     */
    public void finalizarActivity() {
        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().finish();
    }

    /**
     * When validation opens a dialog it returns false. Those dialogs call beforeFinalizarAula
     * again after an event is chosen, so checking resumes until every rule passes.
     */
    public void beforeFinalizarAula() {
        mLogAula.writeLine("Aula Fragment, beforeFinalizarAula");
        // Verifica se a aula pode ser finalizada
        if (validaPreenchimentoEventos()) {
            isFinalizandoAula = true;
            dialogFinalizarAula();
        }
    }

    /**
     * Each call creates a new placeholder dialogCronometro, so isShowing() can be asked before any
     * warning has been built, and it also replaces the tick listener.
     */
    private void iniciaCronometro() {
        mLogAula.writeLine("Aula Fragment, iniciaCronometro");
        dialogCronometro = new AppCompatDialog(context);
        // Se está retomando a aula, inicia o cronômetro setando o tempo dele
        // tirando a diferença da quantidade de tempo já vista.
        if (isResumo)
            header_cronometro.setBase(SystemClock.elapsedRealtime() - Utilidade.intervalBetween(aula.getData_hora_inicio(), Utilidade.retornaTimestamp()));
        else
            // Se não for retomada, inicia o cronometro com o tempo começando do 0
            header_cronometro.setBase(SystemClock.elapsedRealtime());

        // Runs on each stopwatch tick, about once a second. The branches are ordered: once
        // tempoParaAcabar drops below 5 minutes, the second branch keeps matching until
        // avisouCincoMinutos is true. The time-limit branch is therefore reached only after the
        // five-minute warning has been shown.
        header_cronometro.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // isAleatorio is set elsewhere, such as by the alarm. On the next tick, it
                // schedules the next alarm and requests the random photo.
                if (isAleatorio) {

                    geraBiosAleatorias();

                    isAleatorio = false;

                    aula.requisitosBiometriaAula.add(BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO);

                    dialogSolicitaBiometria();
                }
                // With tempoLimiteAula at 3,000,000 ms, 41 minutes elapsed leave 540,000 ms, which
                // is inside the 5 to 10 minute window. 46 minutes leave 240,000 ms, below five
                // minutes. From 50 minutes on, tempoDecorrido has reached the limit.
                long tempoDecorrido = SystemClock.elapsedRealtime() - chronometer.getBase();
                tempoParaAcabar = tempoLimiteAula - tempoDecorrido;
                if (tempoParaAcabar < dezMinutos && tempoParaAcabar > cincoMinutos && !avisouDezMinutos) {
                    if (!dialogCronometro.isShowing()) {
                        avisouDezMinutos = true;
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                        alertBuilder
                                .setTitle("Atenção")
                                .setMessage(getString(R.string.validacao_dez_minutos_restantes))
                                .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false);
                        dialogCronometro = alertBuilder.create();
                        if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialogCronometro);
                    }
                } else if (tempoParaAcabar < cincoMinutos && !avisouCincoMinutos) {
                    // tocaAlarme runs before the isShowing test, so the sound and vibration repeat
                    // on every tick while another dialogCronometro is still open.
                    tocaAlarme();
                    if (!dialogCronometro.isShowing()) {
                        avisouCincoMinutos = true;
                        AlertDialog.Builder dialogDezMinutos = new AlertDialog.Builder(getActivity());
                        dialogDezMinutos
                                .setTitle("Atenção")
                                .setMessage(getString(R.string.validacao_cinco_minutos_restantes))
                                .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming scrolls to the top and reveals the event
                                        // card, where an evaluation can be inserted.
                                        aula_activity_nested_scrollview.fullScroll(View.FOCUS_UP);
                                        dialog.dismiss();
                                        Utilidade.toggleCircularReveal(1, card_eventos);
                                        Snackbar.make(card_eventos, R.string.insere_avaliacao, 0).show();
                                    }
                                })
                                .setCancelable(false);
                        dialogCronometro = dialogDezMinutos.create();
                        if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialogCronometro);
                    }

                } else if (tempoDecorrido >= tempoLimiteAula) {
                    if (!avisouLimiteTempo) {
                        if (!dialogCronometro.isShowing()) {
                            avisouLimiteTempo = true;
                            AlertDialog.Builder dialogDezMinutos = new AlertDialog.Builder(getActivity());
                            dialogDezMinutos
                                    .setTitle("Limite Excedido")
                                    .setMessage(getString(R.string.erro_carga_horaria_excedida, aula.getCarga_horaria()))
                                    .setPositiveButton("Finalizar aula", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The limit dialog cannot be cancelled, and its only
                                            // button starts the finish checks.
                                            beforeFinalizarAula();
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false);
                            dialogCronometro = dialogDezMinutos.create();
                            if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialogCronometro);

                        }
                    }
                }
            }
        });
        header_cronometro.start();

        // Schedules the first random-biometric alarm, but only when qtdBiometrias is above 0.
        geraBiosAleatorias();

    }

    /**
     * Vibrates for 2000 ms and plays the raw alert sound; the MediaPlayer releases itself when
     * playback completes.
     */
    private void tocaAlarme() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(2000);
        MediaPlayer player = MediaPlayer.create(context, R.raw.alerta_fim_aula);
        player.setOnCompletionListener(MediaPlayer::release);
        player.setVolume(1.0f, 1.0f);
        player.start();
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        manager.setMicrophoneMute(false);
        manager.playSoundEffect(R.raw.alerta_fim_aula);
    }

    /**
     * Returns true only when the lesson may be finished. Every false return has already opened a
     * dialog: one to fill a required event that is set to a hidden option, one to add a required
     * event that is missing, or one reporting that there is no visible evaluation.
     */
    private boolean validaPreenchimentoEventos() {

        mLogAula.writeLine("Aula Fragment, validaPreenchimentoEventos");

        // The not-applicable items from getConteudoProgramaticoNa are appended to the list
        // returned by getConteudoProgramatico before the checks run.
        List<ConteudoProgramaticoAula> conteudoAulaList = aula.getConteudoProgramatico();

        for (ConteudoProgramaticoAula na : aula.getConteudoProgramaticoNa()) {
            conteudoAulaList.add(na);
        }
        // Verifica se existe algum evento obrigatório que ainda não foi preenchido.
        for (ConteudoProgramaticoAula conteudoAula : conteudoAulaList) {
            // Only checked content items are tested against their required event type.
            Integer tipoEventoObrigatorio = conteudoAula.getConteudoProgramatico().getId_tipo_evento_obrigatorio();
            if (conteudoAula.getChecked()) {
                List<TipoEvento> tiposEventosPreenchidosList = new ArrayList<>();
                // An existing event of the required type whose chosen option is hidden counts as
                // unfilled; the first such event opens dialogPreencheAvaliacao.
                for (EventoAula eventoAula : aula.getEventos()) {
                    tiposEventosPreenchidosList.add(application.buscaTipoEvento(String.valueOf(eventoAula.getTipo_evento_id())));
                    if (Objects.equals(tipoEventoObrigatorio, eventoAula.getTipo_evento_id())) {
                        if (Objects.equals(eventoAula.getTipo_evento_id(), tipoEventoObrigatorio) && !eventoAula.getEvento().getVisivel()) {
                            dialogPreencheAvaliacao(eventoAula);
                            return false;
                        }
                    }
                }
                //Verifica se algum eventoObrigatorio que não existe na lista de eventos preenchido
                for (TipoEvento tipoEventoAvaliacao : application.tipoEventoAvaliacao) {
                    // A required type that has no event at all is found by comparing with
                    // application.tipoEventoAvaliacao. contains relies on TipoEvento equality with
                    // the objects returned by buscaTipoEvento.
                    if (!tiposEventosPreenchidosList.contains(tipoEventoAvaliacao)) {
                        if (Objects.equals(tipoEventoObrigatorio, tipoEventoAvaliacao.getId_tipo_evento())) {
                            dialogPreencheAvaliacaoCompleto(tipoEventoAvaliacao);
                            return false;
                        }
                    }
                }
            }
        }
        // Conta os eventos que estão com a opção "Não aplicável", caso seja todos, insere a mensagem de alerta.
        int visibilidade = aula.getEventos().size();
        // Counts events whose option is hidden. For three events with one visible, the count ends
        // at 2, not 3, so the check passes. With no events at all it is 0, which equals the size,
        // so the no-evaluation dialog also opens.
        for (EventoAula eventoAula : aula.getEventos()) {
            if (eventoAula.getEvento().getVisivel()) visibilidade--;
        }
        if (visibilidade == aula.getEventos().size()) {

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder
                    .setTitle("Nenhuma avaliação detectada")
                    .setMessage("É obrigatório o preenchimento de ao menos uma avaliação por aula, caso queira finalizar a aula mesmo assim, será nescessário justificar a ausência de avaliação.")
                    .setPositiveButton("Finalizar Aula", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            takePhotoHandler.removeCallbacks(takePhotoRunnable);
                            dialog.dismiss();
                            dialogFinalizarAula();
                        }
                    });

            // Cancelar is offered only before the time limit; after it, the only way on is
            // dialogFinalizarAula.
            if (SystemClock.elapsedRealtime() - header_cronometro.getBase() < tempoLimiteAula) {
                alertBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            errorDialog = alertBuilder.create();
            if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(errorDialog);

            return false;
        }
        return true;
    }

    /**
     * Asks for the initial odometer reading. The builder's positive listener is a placeholder; the
     * real one is set on the button after show(), because only then does getButton return it.
     * Setting the listener this way lets the dialog stay open when the field is empty.
     */
    private void dialogQuilometragemInicial() {

        mLogAula.writeLine("Aula Fragment, dialogQuilometragemInicial");
        // Pega o kit de equipamentos do veículo
        KitEquipamento kitEquipamento = dispositivosController.getKitEquipamento();

        // Abre o dialogkmInicial para fazer a leitura da Quilometraegm.
        dialogKmInicial = new AlertDialog.Builder(getActivity())
                .setTitle("Iniciar aula")
                .setMessage(getString(R.string.insira_quilometragem_inicial))
                .setView(R.layout.dialog_quilometragem_inicial)
                .setPositiveButton("Iniciar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isOnBackground = false;
                            }
                        })
                .setNegativeButton("Cancelar", (dialog, which) -> {
                            Utilidade.hideSoftKeyboard(context, dialogKmInicial);

                            // Cancelar stops the recorder first only for a CPUV-type lesson with a
                            // CPUV in the kit, and then closes the activity in the stop callback;
                            // otherwise it closes the activity at once.
                            Equipamento equipamentoCpuv = (kitEquipamento != null ? kitEquipamento.getEquipamentoCpuv() : null);
                            if (equipamentoCpuv != null && mTipoGravacao == CPUV) {
                                dispositivosController.paraGravador(this, new Utilidade.callbackVoid() {
                                    @Override
                                    public void onFinish() {
                                        finalizarActivity();
                                    }
                                });
                            } else
                                finalizarActivity();
                        }
                )
                .setCancelable(false).create();
        if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialogKmInicial);

        Button confirmarInicio = dialogKmInicial.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmarInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows the required-field error and leaves the dialog open.
                EditText kmInicial = dialogKmInicial.findViewById(R.id.dialog_quilometragem_edittext);
                String kmInicialString = kmInicial.getText().toString();
                kmInicial.setError(null);
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(kmInicial.getWindowToken(), 0);
                // Verifica se a quilometragem foi digitada
                if (TextUtils.isEmpty(kmInicialString)) {
                    kmInicial.setError(getString(R.string.erro_campo_obrigatorio));
                    kmInicial.requestFocus();
                }
                // Salva a quilometragem inicial e inicia a gravação
                else {

                    // Integer.valueOf throws on text that is not a whole int, such as a value
                    // above 2147483647. A valid reading is stored, the dialog closes, and
                    // iniciaGravacao picks the start path from mTipoGravacao.
                    aula.setKm_inicial(Integer.valueOf(kmInicialString));
                    dialogKmInicial.dismiss();
                    imm.hideSoftInputFromWindow(kmInicial.getWindowToken(), 0);
                    iniciaGravacao();
                }
            }
        });
    }

    /**
     * Shows the finish form. As in the initial-km dialog, the builder's positive listener is empty
     * and the checking listener is attached after show(), so a failed check leaves the form open.
     */
    private void dialogFinalizarAula() {

        mLogAula.writeLine("Aula Fragment, dialogFinalizarAula");
        isFinalizandoAula = true;
        AlertDialog.Builder dBuilderFinalizarAula = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View dialogValidaTerminarAula = inflater.inflate(R.layout.dialog_valida_terminar_aula, null);
        dBuilderFinalizarAula.setView(dialogValidaTerminarAula);

        dBuilderFinalizarAula.setCancelable(false);

        dBuilderFinalizarAula
                .setPositiveButton("Finalizar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // Measured from the stopwatch base, so it includes time already counted before a resume.
        long tempoDecorrido = SystemClock.elapsedRealtime() - header_cronometro.getBase();
        // Se a função for chamada antes da carga horaria, usuário tem a opção de cancelar a finalização.
        if (tempoDecorrido < tempoLimiteAula) {
            dBuilderFinalizarAula.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isFinalizandoAula = false;
                    Utilidade.hideSoftKeyboard(context, dialogFinaliza);
                }
            });
        }

        dialogFinaliza = dBuilderFinalizarAula.create();

        final TextView campoErro = (TextView) dialogValidaTerminarAula.findViewById(R.id.dialog_valida_terminar_aula_campo_erro);
        final EditText etObservacao = (EditText) dialogValidaTerminarAula.findViewById(R.id.observacao_edittext);
        final EditText etJustificativa = (EditText) dialogValidaTerminarAula.findViewById(R.id.justificativa_edittext);
        final EditText etKmFinal = (EditText) dialogValidaTerminarAula.findViewById(R.id.quilometragem_final_edittext);
        final TextInputLayout tilObservacao = (TextInputLayout) dialogValidaTerminarAula.findViewById(R.id.observacao_textinputlayout);
        final TextInputLayout tilJustificativa = (TextInputLayout) dialogValidaTerminarAula.findViewById(R.id.justificativa_textinputlayout);
        final TextInputLayout tilKmFinal = (TextInputLayout) dialogValidaTerminarAula.findViewById(R.id.quilometragem_textinputlayout);

        // The justification field starts hidden. It is shown when the lesson ends early or has no
        // visible evaluation, and its visibility later decides whether it is required.
        tilJustificativa.setVisibility(View.GONE);

        String erros = "";

        // Se a função for chamada antes da carga horaria, a justificativa passa a ser exibida.
        if (tempoDecorrido < tempoLimiteAula) {
            tilJustificativa.setVisibility(View.VISIBLE);
            // erros collects both reasons, so an early lesson without evaluations shows two lines.
            erros += getString(R.string.erro_carga_horaria_prematura);
        }

        int visibilidade = eventoAulaSimpleAdapter.getData().size();
        for (EventoAula eventoAula : eventoAulaSimpleAdapter.getData()) {
            if (eventoAula.getEvento().getVisivel()) visibilidade--;
        }
        if (visibilidade == eventoAulaSimpleAdapter.getData().size()) {
            tilJustificativa.setVisibility(View.VISIBLE);
            erros += "\n- Nenhuma avaliação detectada, favor adicionar justificativa.";
        }

        campoErro.setText(erros);

        if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialogFinaliza);

        Button btPositivo = dialogFinaliza.getButton(DialogInterface.BUTTON_POSITIVE);
        btPositivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View mView = null;
                etJustificativa.setError(null);
                etKmFinal.setError(null);
                boolean cancel = false;
                String observacao = etObservacao.getText().toString();
                String justificativa = etJustificativa.getText().toString();
                String kmFinal = etKmFinal.getText().toString();
                // kmInicial receives the parsed final reading, which is then compared with
                // aula.getKm_inicial().
                Integer kmInicial = 0;

                // Se a aula for cancelada antes do horário mínimo, torna a justificativa obrigatória
                if (tilJustificativa.getVisibility() == View.VISIBLE && TextUtils.isEmpty(justificativa)) {
                    etJustificativa.setError(getString(R.string.erro_campo_obrigatorio));
                    mView = etJustificativa;
                    cancel = true;
                }
                // Verifica se a quilometragem final é vazia ou é menor que a inicial.
                try {
                    // Empty or non-numeric text fails parseInt and returns at once with the km
                    // error. Any justification error set above stays on its field, but focus goes
                    // to the km field.
                    kmInicial = Integer.parseInt(kmFinal);
                } catch (Exception e) {
                    etKmFinal.setError(getString(R.string.erro_km_final, aula.getKm_inicial()));
                    etKmFinal.requestFocus();
                    return;
                }

                // With an initial reading of 1200, a final reading of 1195 shows the km error,
                // while 1250 passes.
                if (TextUtils.isEmpty(kmFinal)) {
                    etKmFinal.setError(getString(R.string.erro_campo_obrigatorio));
                    mView = etKmFinal;
                    cancel = true;
                } else if (kmInicial < aula.getKm_inicial()) {
                    etKmFinal.setError(getString(R.string.erro_km_final, aula.getKm_inicial()));
                    mView = etKmFinal;
                    cancel = true;
                }

                if (TextUtils.isEmpty(observacao)) {
                    observacao = getString(R.string.nenhuma_observacao);
                }

                // mView holds the last field that failed, so focus goes to the km field when both
                // fail.
                if (cancel) {
                    mView.requestFocus();
                } else {
                    // Once estado is no longer RODANDO, salvarAulaRunnable and takePhotoRunnable
                    // both stop at their next run, even without removal.
                    estado = Estado.FINALIZADA;
                    // Only category A stops the camera here.
                    if (aula.getVeiculo().getCategoria().equals("A")) {
                        cameraFragment.stopCamera();
                    }
                    aula.setObservacao(observacao);
                    aula.setKm_final(Integer.valueOf(kmFinal));
                    aula.setJustificativa(justificativa);
                    aula.setDuracao(header_cronometro.getText().toString());
                    aula.setDataHoraFinal(Utilidade.retornaTimestamp());

                    Utilidade.hideSoftKeyboard(context, dialogFinaliza);

                    salvarAulaHandler.removeCallbacks(salvarAulaRunnable);
                    aula.salvarAula();
                    // The form's values are saved before the closing biometrics run. A later
                    // resumirAula therefore sees km_final above 0 and resumes at the closing step.
                    if (aula.hasBiometria(application)) {
                        header_cronometro.stop();
                        application.populaBiometriaAula(aula);
                        dialogSolicitaBiometria();
                    } else {
                        terminarAula();
                    }
                    dialogFinaliza.dismiss();

                }
            }
        });
    }

    /**
     * Lets the user pick an option for a required event type that has no event yet; only visible
     * options are listed. Picking one inserts a new event, refreshes the event list and its
     * height, and calls beforeFinalizarAula to continue the checks.
     */
    private void dialogPreencheAvaliacaoCompleto(TipoEvento tipoEvento) {
        mLogAula.writeLine("Aula Fragment, dialogPreencheAvaliacaoCompleto");
        List<String> eventosDoTipo = new ArrayList<>();
        for (Evento evento : tipoEvento.getEvento()) {
            if (evento.getVisivel()) {
                eventosDoTipo.add(evento.getDescricao());
            }
        }
        final CharSequence[] simpleAdapter = eventosDoTipo.toArray(new CharSequence[eventosDoTipo.size()]);

        // Abre o dialog para inserir uma nova avaliação, setando o tipo dele
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(tipoEvento.getDescricao())
                .setSingleChoiceItems(simpleAdapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lv = ((AlertDialog) dialog).getListView();
                        // The checked item is matched back to its Evento by description, so
                        // several options with the same description would each insert an event.
                        Object item = lv.getAdapter().getItem(lv.getCheckedItemPosition());

                        for (Evento evento : tipoEvento.getEvento()) {
                            if (evento.getDescricao().contentEquals(item.toString())) {
                                // When application.aula is null nothing happens, and the dialog
                                // stays open.
                                if (application.aula != null) {
                                    application.aula.insereEvento(tipoEvento, evento);
                                    eventoAulaSimpleAdapter.setData(application.aula.getEventos());
                                    eventoAulaSimpleAdapter.notifyDataSetChanged();
                                    Utilidade.setListViewHeightBasedOnChildren(card_eventos_lista_eventos);
                                    dialog.dismiss();

                                    beforeFinalizarAula();
                                }
                            }
                        }
                    }
                }).setCancelable(false);
        // Cancelar exists only before the time limit. The dialog is not cancelable, so without
        // that button it cannot be dismissed.
        if (SystemClock.elapsedRealtime() - header_cronometro.getBase() < tempoLimiteAula) {
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog dialog = builder.create();
        if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialog);
    }

    /**
     * Like dialogPreencheAvaliacaoCompleto, but it replaces the hidden option of an existing event
     * through atualizaEvento, and this dialog can be dismissed with back.
     */
    private void dialogPreencheAvaliacao(EventoAula eventoAula) {
        mLogAula.writeLine("Aula Fragment, dialogPreencheAvaliacao");
        final TipoEvento tipoEvento = eventoAula.getTipoEvento();
        List<String> eventosDoTipo = new ArrayList<>();
        for (Evento evento : tipoEvento.getEvento()) {
            if (evento.getVisivel()) {
                eventosDoTipo.add(evento.getDescricao());

            }
        }

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View dialogAdFalta = inflater.inflate(R.layout.dialog_adicionar_falta, null);

        final CharSequence[] nArray = eventosDoTipo.toArray(new CharSequence[eventosDoTipo.size()]);
        // Abre o dialog para inserir uma nova avaliação, setando o tipo dele
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(eventoAula.getTipoEvento().getDescricao())
                .setSingleChoiceItems(nArray, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lv = ((AlertDialog) dialog).getListView();
                        Object item = lv.getAdapter().getItem(lv.getCheckedItemPosition());

                        for (Evento evento : tipoEvento.getEvento()) {
                            if (evento.getDescricao().contentEquals(item.toString())) {
                                application.aula.atualizaEvento(eventoAula, evento);
                                eventoAulaSimpleAdapter.setData(application.aula.getEventos());
                                eventoAulaSimpleAdapter.notifyDataSetChanged();
                                Utilidade.setListViewHeightBasedOnChildren(card_eventos_lista_eventos);
                                dialog.dismiss();
                                beforeFinalizarAula();
                            }
                        }
                    }
                }).setCancelable(true);
        if (SystemClock.elapsedRealtime() - header_cronometro.getBase() < tempoLimiteAula) {
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        final AlertDialog dialog = builder.create();
        if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialog);
    }

    /**
     * Shows the prompt for the current biometric requirement or, when there is none, ends or
     * starts the lesson. criaBiometriaAula and the skip button call it again after each step,
     * which walks the requirement list to its end.
     */
    public void dialogSolicitaBiometria() {
        mLogAula.writeLine("Aula Fragment, dialogSolicitaBiometria");
        int requisito = aula.getRequisitoBiometriaAula();
        String acaoBio = "", log = ""; //é a string para informar a biometria ao usuario

        switch (requisito) {

            case BiometriaAula.BIO_DIGITAL_ALUNO:
                acaoBio = getString(R.string.biometria_dialog_digital_aluno);
                log = "Aguardando biometria para: \nBIO_DIGITAL_ALUNO";

                break;
            case BiometriaAula.BIO_DIGITAL_INSTRUTOR:
                acaoBio = getString(R.string.biometria_dialog_digital_intrutor);
                log = "Aguardando biometria para: \nBIO_DIGITAL_INSTRUTOR";
                break;
            case BiometriaAula.BIO_FOTO_ALUNO:

                // A previous Validation with a non-empty response turns the prompt into an error
                // message and counts one more validation failure.
                if(validation != null && validation.getTextResponse()!=""){
                    //se validacao teve erro, pede para tentar novamente ou seguir
                    nErroValidacao++;
                    acaoBio =  "erro na validação: " + validation.getTextResponse();
                } else
                    acaoBio = getString(R.string.biometria_dialog_foto_aluno);
                log = "Aguardando biometria para: \nBIO_FOTO_ALUNO";
                break;
            case BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO:

                acaoBio = getString(R.string.biometria_dialog_foto_aluno); //mensagem de  foto aleatoria
                // Marks that a random photo is in progress, which keeps the end of the chain from
                // restarting the stopwatch in a fresh lesson.
                IS_FOTO_ALEATORIA = true;
                log = "Aguardando biometria para: \nBIO_FOTO_ALUNO_ALEATORIO";

                break;
            case BiometriaAula.BIO_FOTO_INSTRUTOR:
                if(validation != null && validation.getTextResponse()!=""){
                    //se validacao teve erro, pede para tentar novamente ou seguir
                    nErroValidacao++;
                    acaoBio =  "erro na validação: " + validation.getTextResponse();
                } else
                    acaoBio = getString(R.string.biometria_dialog_foto_intrutor);
                log = "Aguardando biometria para: \nBIO_FOTO_INSTRUTOR";
                break;
            // Reached when aula has no requirement left.
            default:
                nErroValidacao = 0;
                //caso -1 para acoes quando nao ha biometria ou acabaram de ser geradas
                if (aula.getKm_final() > 0) {
                    // A filled km_final means these were the closing biometrics, so the lesson
                    // ends.
                    terminarAula();
                } else {
                    if (!isResumo) {
                        // In a fresh lesson with at least one stored biometric, the stopwatch
                        // starts here with the start time reset to now. When the chain ended with
                        // a random photo, the flag is cleared instead and the running stopwatch is
                        // left alone.
                        if (aula.getBiometriasAula().size() > 0) {
                            Log.d("AulaFragment", "Codigo Tipo  " + aula.getBiometriasAula().get(aula.getBiometriasAula().size()-1).getCodigo_tipo());
                            if(!IS_FOTO_ALEATORIA) {
                                setCardsOnClickListeners();
                                setCardsListsOnClickListeners();
                                aula.setData_hora_inicio(Utilidade.retornaTimestamp());
                                iniciaCronometro();
                            }else {
                                IS_FOTO_ALEATORIA = false;
                            }
                        }
                    } else {
                        // On resume, the stopwatch restarts only when a biometric was captured
                        // after the saved start and the last biometric is not a random photo
                        // (BIO_TIPO_FOTO_ALEATORIO).
                        for (BiometriaAula bio : aula.getBiometriasAula()) {
                            // Every stored biometric captured after the start calls
                            // iniciaCronometro again, and each call resets the start time to now.
                            if (Utilidade.isEarlierThan(aula.getData_hora_inicio(), bio.getData_captura())) {
                                Log.d("AulaFragment", "Codigo Tipo  " + aula.getBiometriasAula().get(aula.getBiometriasAula().size()-1).getCodigo_tipo());
                                // Only the type of the last stored biometric is compared, not the
                                // type of the biometric being looped over.
                                if(aula.getBiometriasAula().get(aula.getBiometriasAula().size()-1).getCodigo_tipo()!=BiometriaAula.BIO_TIPO_FOTO_ALEATORIO) {
                                    mLogAula.writeLine("AulaFragment, Data inicio resetado de " + aula.getDataHoraInicio() +
                                            " para " + Utilidade.retornaTimestamp());
                                    aula.setData_hora_inicio(Utilidade.retornaTimestamp());
                                    iniciaCronometro();
                                }
                            }
                        }
                    }

                    //cria os tempos para as fotos aleatórias
                    photosTimes = randomPhotoTimeSelect();

                    // Earlier posts are removed before the new schedule, so reaching this branch
                    // again does not duplicate the random photo prompts.
                    if (photosTimes != null) {
                        takePhotoHandler.removeCallbacks(takePhotoRunnable);
                        // Offsets are in minutes: a photosTimes[1] of 9 posts the first prompt 9 *
                        // 60 * 1000 = 540,000 ms from now.
                        for (int i = 1; i <= numberPhotosToCapture; i++) {
                            takePhotoHandler.postDelayed(takePhotoRunnable, photosTimes[i] * 60 * 1000);
                        }
                    }
                }
                mLogAula.writeLine("AulaFragment, terminou de chamar as biometrias");
                CrashLog.e(TAG, "terminou de chamar as biometrias");

                return;
        }
        mLogAula.writeLine("AulaFragment, "+log);
        CrashLog.e(TAG, log);

        AlertDialog.Builder dialogBio = new AlertDialog.Builder(getActivity());

        // With a pending validation error, the prompt gets a second button that runs the face
        // validation again.
        if(validation != null && validation.getTextResponse()!=""){

             dialogBio.setTitle("Verificação de biometria")
                    .setMessage(acaoBio)
                    .setPositiveButton("Capturar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                                return;
                            mLastClickTime = SystemClock.elapsedRealtime();
                            dialog.dismiss();
                            solicitaBiometria();

                        }
                    })
                    .setNegativeButton("Validar Novamente", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Validar Novamente starts a new Validation for the current
                                // requirement on the thread pool and at once records the capture
                                // as taken through criaBiometriaAula(true). If creating or
                                // starting the Validation throws, the capture is recorded as
                                // failed instead.
                                int noCaptura = aula.getRequisitoBiometriaAula();
                                // cria um novo validation e executa ele em uma thread async
                                validation = new Validation(application, noCaptura == BiometriaAula.BIO_FOTO_ALUNO ? "aluno" : "instrutor", nomeArquivos);
                                validation.executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        new String[]{});
                                criaBiometriaAula(true);
                            } catch (Exception e) {
                                Log.d("Validação com a Valid", "falhou");
                                criaBiometriaAula(false);
                            }
                        }
                    })

                    .setCancelable(false);

        } else {
            dialogBio.setTitle("Verificação de biometria")
                    .setMessage(acaoBio)
                    .setPositiveButton("Capturar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                                return;
                            mLastClickTime = SystemClock.elapsedRealtime();
                            dialog.dismiss();
                            solicitaBiometria();

                        }
                    })

                    .setCancelable(false);
        }
        // Closing the previous prompt first keeps at most one biometric prompt on screen.
        if(alertDialogBio != null && alertDialogBio.isShowing())
            alertDialogBio.dismiss();

        alertDialogBio = dialogBio.create();

        // For a random photo the prompt closes itself after 60000 ms. Every 100 ms the negative
        // button text shows the seconds left. When time runs out and the prompt is still open, the
        // missed-photo banner appears and requisitosBiometriaAula is cleared.
        if(aula.getRequisitoBiometriaAula() == BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO){

            alertDialogBio.setOnShowListener(new DialogInterface.OnShowListener() {
                private static final int AUTO_DISMISS_MILLIS = 60000;

                @Override
                public void onShow(DialogInterface dialog) {
                    final Button defaultButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    final CharSequence negativeButtonText = defaultButton.getText();
                    new CountDownTimer(AUTO_DISMISS_MILLIS, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            defaultButton.setText(String.format(
                                    Locale.getDefault(), "%s (%d)",
                                    negativeButtonText,
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1 //add one so it never displays zero
                            ));

                        }
                        @Override
                        public void onFinish() {
                            if (((AlertDialog) dialog).isShowing()) {
                                dialog.dismiss();
                                getActivity().findViewById(R.id.perdeu_foto_aleatoria).setVisibility(View.VISIBLE);
                                ((TextView) getActivity().findViewById(R.id.txt_perdeu)).setText(R.string.txt_perdeu_fotos_aleatorias);
                                aula.requisitosBiometriaAula.clear();
                            }
                        }
                    }.start();
                }
            });
        }


        // After a failure, a skip dialog replaces the normal prompt. It appears either for a
        // device error counted in Utilidade.qtdErros with no skip dialog pending, or for a
        // validation failure. Continuar resets both counters and the validation text, advances
        // past the current requirement and calls this method again.
        if (((Utilidade.qtdErros >= 1 && !waitResponse) || (validation != null && nErroValidacao>=1))) {
            waitResponse = true;
            AlertDialog erroBio = new AlertDialog.Builder(getActivity())
                    .setTitle("Verificação de biometria")
                    .setMessage(acaoBio)
                    .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utilidade.qtdErros = 0;
                            nErroValidacao = 0;
                            if (validation != null) {
                                validation.setTextResponse("");
                            }
                            mLogAula.writeLine("AulaFragment, BIOMETRIA PULADA "+aula.getRequisitoBiometriaAula());
                            aula.avancaRequisitoBiometriaAula(aula.getRequisitoBiometriaAula());
                            waitResponse = false;
                            dialogSolicitaBiometria();
                        }
                    })
                    .setCancelable(false)
                    .create();
            // The skip dialog is shown only while one of the counts is still 1 or more.
            if (getActivity() != null && !getActivity().isFinishing() && (Utilidade.qtdErros >=1  || nErroValidacao >= 1)){
                alertDialogBio.dismiss();
                Utilidade.showDialog(erroBio);
            }
        } else {
            // The normal prompt is shown only when qtdErros is below 1, so a call with qtdErros
            // set and waitResponse already true shows nothing.
            if (getActivity() != null && !getActivity().isFinishing() && Utilidade.qtdErros < 1){
                if(alertDialogBio.isShowing()){
                    alertDialogBio.dismiss();
                }
                Utilidade.showDialog(alertDialogBio);
            }
        }
    }

    //solicita a biometria relativa ao requisito de biometria atual
    private void solicitaBiometria() {
        // Starts the capture for the current requirement. Every capture path reports back through
        // criaBiometriaAula, which advances the chain on success.
        mLogAula.writeLine("Aula Fragment, solicitaBiometria");
        int requisito = aula.getRequisitoBiometriaAula();

        //caso -1, nao ha mais biometrias: inicia a aula ou finaliza-a

        if (requisito == -1) {
            // With nothing left, a filled km_final ends the lesson; otherwise the cards become
            // clickable and the stopwatch starts from a new start time.
            if (aula.getKm_final() > 0) {
                terminarAula();
            } else {
                // Textview chamada na classe TelaAula para só executar quando houver uma primeira biometria
                setCardsOnClickListeners();
                setCardsListsOnClickListeners();
                aula.setData_hora_inicio(Utilidade.retornaTimestamp());
                iniciaCronometro();
            }
            return;
        }

        /* requisitos 1, 3 e 5 sao biometrias por foto
         * abre a camera e o retorno chama criaBiometriaAula()
         * */
        if (requisito == BiometriaAula.BIO_FOTO_INSTRUTOR
                || requisito == BiometriaAula.BIO_FOTO_ALUNO
                || requisito == BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO)
        {

            String[] mensagens;
            int flagCamera;

            // The student is photographed with REAR_CAMERA and the instructor with FRONT_CAMERA.
            // mensagens holds the in-progress text and the done text.
            switch (requisito) {
                case BiometriaAula.BIO_FOTO_ALUNO:
                    mensagens = new String[]{"Capturando foto do ALUNO", "Foto do ALUNO capturada"};
                    flagCamera = CameraDialog.REAR_CAMERA;
                    mLogAula.writeLine("AulaFragment, Aguardando resultado para BIO_FOTO_ALUNO");
                    break;
                case BiometriaAula.BIO_FOTO_INSTRUTOR:
                    mensagens = new String[]{"Capturando foto do INSTRUTOR", "Foto do INSTRUTOR capturada"};
                    flagCamera = CameraDialog.FRONT_CAMERA;
                    mLogAula.writeLine("AulaFragment, Aguardando resultado para BIO_FOTO_INSTRUTOR");
                    break;
                case BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO:
                    mensagens = new String[]{"Capturando foto do ALUNO", "Foto do ALUNO capturada"};
                    flagCamera = CameraDialog.REAR_CAMERA;
                    mLogAula.writeLine("AulaFragment, Aguardando resultado para BIO_FOTO_ALUNO");
                    break;
                default:
                    return;
            }

            // The camera dialog calls this with the capture result.
            Utilidade.callbackBoolean cb = sucesso -> {
                String requisitoPretty = "";

                if (requisito == BiometriaAula.BIO_FOTO_ALUNO) requisitoPretty = "Aluno";
                if (requisito == BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO) requisitoPretty = "AlunoAleatorio";
                if (requisito == BiometriaAula.BIO_FOTO_INSTRUTOR) requisitoPretty = "Instrutor";

                String resultado = sucesso ? requisitoPretty.concat(" foi OK") : requisitoPretty.concat(" status CANCELADO");
                mLogAula.writeLine("AulaFragment, Resultado de biometria facial para o "+resultado);
                if (sucesso) {

                    // Face validation runs only when application.uf is "MA", the lesson has no
                    // km_final yet, and the vehicle category is not exactly "A". It runs on the
                    // thread pool, and getNErros is read right after it is started.
                    if (application.uf.equals("MA") && aula.getKm_final() <= 0 && !aula.getVeiculo().getCategoria().equals("A")) {
                        //inicia o validation para validar a biometria do aluno e instrutor
                        try {

                            // cria um novo validation e executa ele em uma thread async
                            validation = new Validation(application, requisito == BiometriaAula.BIO_FOTO_ALUNO ? "aluno" : "instrutor", nomeArquivos);
                            validation.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{}
                            );
                            nErroValidacao += validation.getNErros();
                        } catch (Exception e) {
                            nErroValidacao++;
                            Log.d("Validação com a Valid", "falhou");
                        }
                    }
                }

                // The capture result is recorded whether or not validation started;
                // criaBiometriaAula then waits for a running validation before showing the next
                // prompt.
                criaBiometriaAula(sucesso);

            };
            // The file name is taken before the requirement advances, so it names the current
            // capture. Random photos use the numbered random-photo name instead.
            String nomeArquivo = Utilidade.getDiretorioPadrao(context) + getNomeArquivoBiometria(true);
            if(requisito == BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO){
                nomeArquivo = Utilidade.getDiretorioPadrao(context) + getNomeFotoAleatoria();
                Log.e("NOME DO ARQUIVO SALVO:",nomeArquivo);
            }
            // Before km_final is set, the camera dialog with validation is used; closing captures
            // use the plain CameraDialog.
            if(aula.getKm_final() <= 0) {
                CameraDialogWithValidation.showDialog(this.getActivity(), flagCamera, mensagens[0], mensagens[1],nomeArquivo,cb,aula);
            }else {
                CameraDialog.showDialog(this.getActivity(), flagCamera, mensagens[0], mensagens[1],nomeArquivo, cb);
            }
        }
        else {
            /* os demais requisitos sao biometrias digitais por dispositivo
             * executa os dispositivos e o retorno chama criaBiometriaAula()
             * */

            Utilidade.callbackBoolean callback = new Utilidade.callbackBoolean() {
                @Override
                public void onFinish(Boolean status) {
                    CrashLog.d("Bio", "conseguiu? : " + status);
                    criaBiometriaAula(status);
                }
            };

            // Fingerprints: if any USB device is attached in host mode, a device that passes the
            // scanner library's check goes to scannerController, and any other USB device uses
            // BiometriaAndroidAsync. Without USB, a CPUV on a device where isEsp32() is false
            // reads the finger instead.
            if (IsUsbHostConnected()) {
                if (IsFutronicDevice()) {
                    scannerController.setCallbackSuccess(callback);
                    scannerController.nomeArquivoBiometria = getNomeArquivoBiometria(false);
                    scannerController.validaFingerPrint2();
                } else
                    new BiometriaAndroidAsync(getActivity(), getNomeArquivoBiometria(true), callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            } else if (!dispositivosController.isEsp32() && dispositivosController.hasCpuv())
                new BiometriaCpuvAsync(requisito, getActivity(), getNomeArquivoBiometria(false),
                        dispositivosController, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            else {
                // Each time no reader is found, Utilidade.qtdErros grows by one. That count is
                // what makes dialogSolicitaBiometria offer the skip dialog on retry.
                Utilidade.qtdErros++;
                String msg;

                // The CPUV message is chosen when the category has no "A" and no CPUV is linked;
                // every other case gets the reader message.
                if (!aula.getVeiculo().getCategoria().contains("A") && !dispositivosController.hasCpuv())
                    msg = "Não conseguimos detectar uma CPUV relacionada a esta aula, favor verifique o cadastro ou entre em contato com o suporte.";
                else
                    msg = "Não foi possível reconhecer o dispositivo de leitura digital, favor verificar se está conectado ao aparelho e se o leitor está ligado, em caso de falha constante favor alterar o equipamento e/ou entrar em contato com o suporte.";

                AlertDialog semConexaoBio = new AlertDialog.Builder(getActivity())
                        .setTitle("Dispositivo não encontrado")
                        .setMessage(msg)
                        .setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogSolicitaBiometria();
                                waitResponse = false;
                            }
                        }).setCancelable(false).create();
                // For other categories it is shown on the first error (qtdErros was just
                // incremented); its retry then offers to skip the requirement.
                if (getActivity() != null && (aula.getVeiculo().getCategoria().contains("A") || (!getActivity().isFinishing() && (Utilidade.qtdErros <= 1))))
                    Utilidade.showDialog(semConexaoBio);
            }
        }
    }

    /**
     * Offers a choice of reader. CPU Veicular runs dialogSolicitaBiometria again, OTG passes 7 to
     * callbackTipoBio, and Cancelar passes 6.
     */
    private void dialogTipoBiometriaDigital(Utilidade.callbackInt callbackTipoBio) {
        AlertDialog.Builder dialogTipoBiometria = new AlertDialog.Builder(getActivity())
                .setTitle("Escolha de Dispositivo")
                .setMessage(Html.fromHtml("Por favor escolha com qual equipamento gostaria de realizar a coleta de Biometria:" +
                        "\n<br><br>OTG: Leitor conectado no Tablet" +
                        "\n<br>CPUV: Leitor conectado na Caixinha"))
                .setNegativeButton("CPU Veicular", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogSolicitaBiometria();
                    }
                })
                .setPositiveButton("OTG", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbackTipoBio.onFinish(7);
                    }
                })
                .setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callbackTipoBio.onFinish(6);
                    }
                })
                .setCancelable(false);
        AlertDialog dialogTipoBio = dialogTipoBiometria.create();
        if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialogTipoBio);
    }

    //verifica se o dispositivo do android esta conectado via usb
    public boolean IsUsbHostConnected() {
        // True when the USB manager lists any attached device, of whatever kind.
        HashMap<String, UsbDevice> deviceList;
        UsbManager usbmanager;
        usbmanager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        deviceList = usbmanager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        return deviceIterator.hasNext();
    }

    //verifica se o primeiro dispositivo ligado via usb e de produto Futronic
    public boolean IsFutronicDevice() {
        // Only the first device the map yields is checked. HashMap order is unspecified, so with
        // several devices attached any one of them may be the one tested.
        HashMap<String, UsbDevice> deviceList;
        UsbManager usbmanager;
        usbmanager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        deviceList = usbmanager.getDeviceList();

        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        if (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            if (UsbDeviceDataExchangeImpl.IsFutronicDevice(device.getVendorId(), device.getProductId())) {
                return true;
            }
        }
        return false;
    }

    //Cria a biometria da aula. deve ser executada no retorno da camera.
    private void criaBiometriaAula(boolean p_bStatus) {
        // Records the result of one capture. On success it stores the biometric or the random
        // photo name, advances the requirement and saves aula. On failure nothing is stored and
        // the requirement stays, so the next prompt asks for the same one.
        mLogAula.writeLine("Aula Fragment, criaBiometriaAula "+p_bStatus);

        if (p_bStatus) {

            int requisito = aula.getRequisitoBiometriaAula();
            boolean aulaFinalizada = aula.getKm_final() > 0;

            BiometriaAula bio = new BiometriaAula();
            bio.setAula_id(aula.getId());
            // codigo_origem is BIO_ORIGEM_SAIDA for biometrics captured after km_final has been
            // entered (closing the lesson) and BIO_ORIGEM_ENTRADA for opening ones.
            bio.setCodigo_origem(aulaFinalizada ? BiometriaAula.BIO_ORIGEM_SAIDA : BiometriaAula.BIO_ORIGEM_ENTRADA);
            // Face captures get BIO_TIPO_FOTO, the random photo gets BIO_TIPO_FOTO_ALEATORIO, and
            // every other requirement gets BIO_TIPO_DIGITAL.
            int codigoTipo = (requisito == BiometriaAula.BIO_FOTO_ALUNO
                    || requisito == BiometriaAula.BIO_FOTO_INSTRUTOR) ?
                    BiometriaAula.BIO_TIPO_FOTO : BiometriaAula.BIO_TIPO_DIGITAL;
            if(requisito == BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO) {
                codigoTipo = BiometriaAula.BIO_TIPO_FOTO_ALEATORIO;
            }
            // A random photo is not added to the list of BiometriaAula: its file name goes to
            // endereco_fotos, and contFotoAleatoria changes the name for the next random photo.
            if(requisito != BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO){

                bio.setCodigo_tipo(codigoTipo);
                bio.setData_captura(Utilidade.retornaTimestamp());
                // is_aluno is true only for the student's fingerprint and the student's photo.
                bio.setIs_aluno((requisito == BiometriaAula.BIO_DIGITAL_ALUNO
                        || requisito == BiometriaAula.BIO_FOTO_ALUNO));
                // getNomeArquivoBiometria reads the current requirement, so this line must run
                // before avancaRequisitoBiometriaAula.
                bio.setEndereco_arquivo(getNomeArquivoBiometria(true));

                aula.addBiometriaAula(bio);

                IS_FOTO_ALEATORIA = false;
            }else {
                // The name is built before the counter grows, so it matches the file saved by
                // solicitaBiometria; the next random photo then gets the next number.
                String nomeFotoAleatoria = getNomeFotoAleatoria();

                contFotoAleatoria ++;

                // Names are kept comma-separated: starting from null, a name "x" gives "x", and a
                // later "y" gives "x,y".
                aula.setEndereco_fotos(aula.getEndereco_fotos() != null ? aula.getEndereco_fotos() +","+ nomeFotoAleatoria : nomeFotoAleatoria);

            }


            Log.d("AULA", "codigoTipo" +requisito);

            // Advances past the requirement just handled, then saves the lesson with the new
            // biometric or photo name.
            aula.avancaRequisitoBiometriaAula(aula.getRequisitoBiometriaAula());

            aula.salvarAula();
        }
        // Checks again every 500 ms, without holding the main thread, until the running Validation
        // reports it has finished.
        if(application.uf.equals("MA") && aula.getKm_final() <= 0 && !aula.getVeiculo().getCategoria().equals("A")){
            // verifica se o validation já terminou de validar a biometria anterior
            // aguarda até a validação ser finalizada, depois chama o dialog para o próximo requisito
            Handler espera = new Handler(Looper.getMainLooper());
            // The first check runs at once on the calling thread. Only while
            // validation.getValidando() is true is the check reposted every 500 ms on the main
            // looper.
            new Runnable() {
                @Override
                public void run() {
                    if (validation != null && validation.getValidando())
                        espera.postDelayed(this, 500);
                    else
                        dialogSolicitaBiometria();
                }
            }.run();
            return;
        }

        // Outside the validation case, the next prompt follows at once.
        dialogSolicitaBiometria();
    }

    /**
     * Builds the random photo name from the reversed date, the lesson id, the candidate code
     * without dots, and contFotoAleatoria. A code "12.34" with the counter at 0 gives a name
     * ending in "_1234_fa0_al.jpeg".
     */
    private String getNomeFotoAleatoria(){

        String cpf = aula.getCandidato().getCodigo().replace(".","");
        return Utilidade.retornaInverseDate() + "_" +aula.getId()+"_"+cpf+"_"+"fa"+(contFotoAleatoria)+"_al.jpeg";
    }

    /**
     * Builds the file name from nomeArquivos, then "f" or "d" for photo or fingerprint, "a" or "i"
     * for student or instructor, and 1 or 0 for closing or opening. With nomeArquivos "N", an
     * opening instructor photo is "N_fi0.jpeg", or "N_fi0.jpg" when isEsp32() is true; a closing
     * student fingerprint is "N_da1.bmp".
     */
    private String getNomeArquivoBiometria(boolean bConExt) {
        mLogAula.writeLine("Aula Fragment, getNomeArquivoBiometria");
        int requisito = aula.getRequisitoBiometriaAula();
        boolean finalizada = aula.getKm_final() > 0;

        String nome = "" + nomeArquivos;

        boolean flagFoto = (requisito == BiometriaAula.BIO_FOTO_ALUNO ||
                requisito == BiometriaAula.BIO_FOTO_INSTRUTOR ||
                requisito == BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO);

        nome += "_" + (flagFoto ? "f" : "d");

        nome += (requisito == BiometriaAula.BIO_FOTO_ALUNO ||
                requisito == BiometriaAula.BIO_DIGITAL_ALUNO ||
                requisito == BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO) ? "a" : "i";

        nome += finalizada ? 1 : 0;
        if (bConExt) {
            if (!dispositivosController.isEsp32())
                nome += flagFoto ? ".jpeg" : ".bmp";
            else
                nome += flagFoto ? ".jpg" : ".bmp";
        }
        return nome;
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results come back for the Wi-Fi connection steps and for the photo requirements, and
        // each branch continues the matching step of the lesson flow.
        mLogAula.writeLine("Aula Fragment, onActivityResult");
        isOnBackground = false;
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CONNECT_WIFI_RESPONSE_CODE_JUST_CONNECT) {
            try {
                conectaGravador();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CONNECT_WIFI_RESPONSE_CODE_START_RECORD) {
            iniciaGravacao();
        } else if (requestCode == CONNECT_WIFI_RESPONSE_CODE_STOP_RECORD_FINISH) {

            // Unlike terminarAula, this path goes to next() without calling
            // onSwitchToNextFragment.
            dispositivosController.stopRecordCopyFiles(this, true, false, true, new Utilidade.callbackBoolean() {
                @Override
                public void onFinish(Boolean successRecording) {
                    if(!successRecording) {
                        Toast.makeText(context, "Ocorreu um erro na conexão com a CPUV!", Toast.LENGTH_LONG).show();
                    }
                    next();
                }
            });

        } else if (requestCode == CONNECT_WIFI_RESPONSE_CODE_STOP_RECORD_EXIT) {
            //CPUV e ESP-32
            if (mTipoGravacao == CPUV) {
                // For CPUV, the activity closes once the recorder has stopped; for other types the
                // recorder is told to stop and the screen stays.
                dispositivosController.paraGravador(this, new Utilidade.callbackVoid() {
                    @Override
                    public void onFinish() {
                        finalizarActivity();
                    }
                });
            } else {
                // WebCamIp
                dispositivosController.paraGravador(this, null);
            }
        } else if(requestCode == BiometriaAula.BIO_FOTO_ALUNO || requestCode == BiometriaAula.BIO_FOTO_INSTRUTOR || requestCode == BiometriaAula.BIO_FOTO_ALUNO_ALEATORIO) {

            String procedimento = "";

            // For the random photo procedimento stays empty, so its log line reads only " foi OK"
            // or " status CANCELADO".
            if (requestCode == BiometriaAula.BIO_FOTO_ALUNO) procedimento = "Aluno";
            if (requestCode == BiometriaAula.BIO_FOTO_INSTRUTOR) procedimento = "Instrutor";

            String resultado = (resultCode == Activity.RESULT_OK) ? procedimento.concat(" foi OK") : procedimento.concat(" status CANCELADO");
            mLogAula.writeLine("AulaFragment, Resultado de biometria facial para o "+resultado);

            if(resultCode == Activity.RESULT_OK){

                // The photo is rewritten in place: it is decoded, turned upright according to its
                // EXIF orientation, scaled and saved again. The new file carries no EXIF
                // orientation tag, so the rotation lives in the pixels.
                String strImg = Utilidade.getDiretorioPadrao(context) + getNomeArquivoBiometria(true);

                File imgFile = new File(strImg);

                // If decoding fails, myBitmap is null and createBitmap throws; the outer catch
                // then leaves the original file as it was.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                try{
                    // ORIENTATION_NORMAL is used when the tag is missing, which leaves the matrix
                    // unrotated.
                    ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    CrashLog.d("EXIF","Exif: " + orientation);
                    Matrix matrix = new Matrix();
                    // The result is always scaled to 600x800 with no aspect correction and saved
                    // as JPEG at quality 90 over the original file.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    }else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    }
                    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }

                    Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true); // rotating bitmap
                    rotatedBitmap =  Bitmap.createScaledBitmap(rotatedBitmap,600, 800, false);
                    // The old file is deleted before a new one is written at the same path.
                    if(imgFile.exists()) {
                        imgFile.delete();
                    }

                    try {

                        File newFile = new File(strImg);
                        FileOutputStream out = new FileOutputStream(newFile);
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                        out.close();

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The result is recorded whatever happened to the rewrite.
            criaBiometriaAula(resultCode == Activity.RESULT_OK);
        }
    }

    private int getTipoGravacao() {
        // Reads "randomPhotoSource" from the "user_preferences" file, with NONE as "3" for the
        // default. Integer.parseInt throws on a stored value that is not a number.
        mLogAula.writeLine("Aula Fragment, getTipoGravacao");
        SharedPreferences prefs = getActivity().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        String tipoGravacao = prefs.getString("randomPhotoSource", AulaFragment.NONE+"");
        return Integer.parseInt(tipoGravacao);
    }


    /**
     * Starts the begin-lesson flow. mTipoGravacao is set to NONE; dialogSelectCamera then sets
     * DISPOSITIVO and opens the initial-km dialog, whose confirmation leads to iniciarAula.
     */
    public void conectaGravador() throws IOException {
        mLogAula.writeLine("Aula Fragment, conectaGravador tipo: "+mTipoGravacao);
        mTipoGravacao = NONE;
        dialogSelectCamera();
    }


    /**
     * Picks minute offsets from now for the remaining random photos, spread over the time left
     * with random jitter. The quota is 10 for a carga of 100 and 5 otherwise, minus the photos
     * already named in endereco_fotos, and never below 0.
     */
    private int[] randomPhotoTimeSelect() {

        // An empty but non-null endereco_fotos splits into one element, so it counts as one photo
        // taken.
        int realizadas = dispositivosController.getAula().getEndereco_fotos()==null?0:dispositivosController.getAula().getEndereco_fotos().split(",").length;

        if (application.aula.getCarga_horaria() == 100) {
            numberPhotosToCapture = 10 - realizadas;
        } else {
            numberPhotosToCapture = 5 - realizadas;
        }
        // with the quota already met (or passed) there is none left to take
        numberPhotosToCapture = Math.max(0, numberPhotosToCapture);

        // Two extra slots because indexing starts at 1.
        int[] times = new int[numberPhotosToCapture+2];

        // Whole minutes left, taken from the last stopwatch tick. With 0 or less nothing is filled
        // and every slot stays 0, so every posted prompt runs at once.
        int tempoParaFinalizar = (int) (tempoParaAcabar / (60 * 1000));

        //if time remaining is greather than zero
        if (0 < tempoParaFinalizar) {

            // sectorsLimit is the width of each of numberPhotosToCapture + 1 equal sectors; photo
            // i lands near the end of sector i.
            int sectorsLimit = tempoParaFinalizar / (numberPhotosToCapture + 1);

            // With no more minutes left than photos, the photos take minutes 1, 2, 3 and so on,
            // and any slots past the minutes left stay 0.
            if (tempoParaFinalizar <= numberPhotosToCapture) {

                for (int i = 1; i < tempoParaFinalizar + 1; i++) {
                    times[i] = i;
                }

            } else {

                // Worked case: 50 minutes left and 5 photos give sectorsLimit 50 / 6 = 8,
                // divisionFactor 50 - 6 = 44 and randomFactor 44 / 12 = 3. Photo i then lands at 8
                // * i plus a value from -3 to 3, so photo 1 falls between 5 and 11 minutes and
                // photo 5 between 37 and 43.
                int divisionFactor = (int) tempoParaFinalizar - (numberPhotosToCapture + 1);
                int randomFactor = divisionFactor / (2 + (numberPhotosToCapture * 2));

                for (int i = 1; i < numberPhotosToCapture + 1; i++) {
                    int result = (sectorsLimit * i) + (new Random().nextInt(randomFactor * 2 + 1)) - randomFactor;

                    times[i] = result;
                }
            }
        }
        return times;
    }

    /**
     * No camera choice is offered: the type becomes DISPOSITIVO and the initial-km dialog opens
     * directly.
     */
    private void dialogSelectCamera() {

        mLogAula.writeLine("Aula Fragment, dialogSelectCamera");

        SharedPreferences.Editor editor = getActivity()
                .getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
                .edit();
        mTipoGravacao = DISPOSITIVO;
        dialogQuilometragemInicial();

    }

    /**
     * Runs the preview check that matches mTipoGravacao; its callback opens the initial-km dialog
     * only when the check reports true.
     */
    public void verificaCamera() {

        mLogAula.writeLine("Aula Fragment, verificaCamera");
        Utilidade.callbackBoolean cb = new Utilidade.callbackBoolean() {
            @Override
            public void onFinish(Boolean bShow) {
                if (bShow) {
                    dialogQuilometragemInicial();
                }
            }
        };

        switch (mTipoGravacao) {
            case CPUV: {

                verificaPreviewCpuv(cb);
                return;
            }

            case NONE:
            case CPUV_MULTI_RECORD: {
                dialogQuilometragemInicial();
                return;
            }
            // CAM_IP opens the IP camera preview and then falls into verificaPreviewZucherro,
            // which acts only when the type is ZUCCHERO, so this case shows just the IP preview.
            case CAM_IP:
                verificaPreviewCameraIp(cb);
                // segue também para a verificação da Zucchero
            case ZUCCHERO:
                verificaPreviewZucherro(cb);
                return;

            default:

                return;
        }
    }

    /**
     * Shows a live RTSP preview through LibVLC before the start, only for the ZUCCHERO type. A
     * resumed lesson skips it, reports the call as an error, and calls back with true.
     */
    public void verificaPreviewZucherro(Utilidade.callbackBoolean callback) {
        CrashLog.d(TAG, "VerificaPreviewZucherro");
        mLogAula.writeLine("AulaFragment, inicia verificaPreviewCpuv");
        if (aula.isResumo()) {
            CrashLog.e(TAG, "Aula: " + aula.getId() + " CFC:" + application.cfc + " Duracao: " + aula.getDuracao());
            DaysoftDetran.tratarExceptionCrashlytics("Chamou preview depois de ter começado a aula", new Exception());

            callback.onFinish(true);
            return;
        }

        if (mTipoGravacao == ZUCCHERO) {
            AlertDialog.Builder alertBuilder;
            alertBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            alertBuilder.setCancelable(false);
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_verifica_cameras_zucchero, null);
            alertBuilder.setView(dialogView);
            alertBuilder.setCancelable(false);

            alertBuilder
                    .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirm removes any pending random photo prompt before reporting
                            // true.
                            takePhotoHandler.removeCallbacks(takePhotoRunnable);

                            callback.onFinish(true);
                        }
                    })
                    .setNegativeButton("Cancelar", null);

            final AlertDialog dialog = alertBuilder.create();
            if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialog);
            DialogInterface.OnClickListener onRetryListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    verificaCamera();
                }
            };

            VLCVideoLayout vlcVideoLayout = dialogView.findViewById(R.id.dialog_verifica_cameras);

            // Every call creates a new LibVLC instance and a new player.
            LibVLC libvlc = new LibVLC(context);
            org.videolan.libvlc.MediaPlayer mediaPlayer = new org.videolan.libvlc.MediaPlayer(libvlc);
            // The stream address is built from dispositivosController.ipZucherro, on port 81 at
            // path /mjpeg/1, and network caching is set to 600 ms.
            Uri uri = Uri.parse("rtsp://" + dispositivosController.ipZucherro + ":81/mjpeg/1");
            mediaPlayer.detachViews();
            mediaPlayer.attachViews(vlcVideoLayout, null, false, false);
            media = new Media(libvlc, uri);
            media.setHWDecoderEnabled(true, false);
            media.addOption(":network-caching=600");
            mediaPlayer.setMedia(media);
            media.release();
            mediaPlayer.play();

            // Cancel only closes the dialog. The callback is not called, so nothing further
            // happens from this dialog.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }

    }

    /**
     * Starts the lesson only for NONE, ZUCCHERO and DISPOSITIVO; every other type returns without
     * starting.
     */
    private void iniciaGravacao() {

        mLogAula.writeLine("Aula Fragment, iniciaGravacao");
        switch (mTipoGravacao) {
            case NONE:
            case ZUCCHERO:
            case DISPOSITIVO:
                iniciarAula();
                return;

            default:
                return;

        }
    }



    /**
     * Sets the type to NONE, stops the GPS listener and removes the random-biometric check.
     */
    private void pararDispositivos() {

        mLogAula.writeLine("Aula Fragment, finalizaGravacao");
        mTipoGravacao = NONE;
        dispositivosController.pararListenerGps();
        getBiometriaFotoAleatorioHandler.removeCallbacks(getBioAlunoAleatorioRunnable);
    }

    /**
     * Shows the CPUV camera preview in a WebView before the start. Confirm stays disabled until
     * the preview page has finished loading from a different URL than the one requested, or until
     * the device turns out to be an isEsp32() unit. Confirming stops the preview and passes the
     * device's answer to callback.
     */
    public void verificaPreviewCpuv(Utilidade.callbackBoolean callback) {

        CrashLog.d(TAG, "VerificaPreviewCPUV");
        mLogAula.writeLine("AulaFragment, inicia verificaPreviewCpuv");
        if (aula.isResumo()) {
            CrashLog.e(TAG, "Aula: " + aula.getId() + " CFC:" + application.cfc + " Duracao: " + aula.getDuracao());
            DaysoftDetran.tratarExceptionCrashlytics("Chamou preview depois de ter começado a aula", new Exception());
            callback.onFinish(true);
            return;
        }

        if (mTipoGravacao == CPUV || mTipoGravacao == CPUV_MULTI_RECORD) {
            // Without a CPUV in the kit, the method returns without calling callback, so nothing
            // follows.
            Equipamento equipamentoCpuv = dispositivosController.getKitEquipamento().getEquipamentoCpuv();
            if (equipamentoCpuv == null) {
                return;
            }
            AlertDialog.Builder alertBuilder;
            alertBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            alertBuilder.setCancelable(false);
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_verifica_cameras_cpuv, null);
            alertBuilder.setView(dialogView);
            alertBuilder.setCancelable(false);

            alertBuilder
                    .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancelar", null);

            final AlertDialog dialog = alertBuilder.create();
            if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialog);
            final Button btnPositivo = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnPositivo.setEnabled(false);
            btnPositivo.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_color_grey_600));
            DialogInterface.OnClickListener onRetryListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    verificaCamera();
                }
            };
            final WebView gambiarra = (WebView) dialogView.findViewById(R.id.dialog_verifica_cameras_webview);

            // JavaScript is enabled so the page text can be read back through evaluateJavascript.
            gambiarra.getSettings().setJavaScriptEnabled(true);

            gambiarra.setWebChromeClient(new WebChromeClient());
            gambiarra.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    // A load error closes the preview and offers a retry that runs verificaCamera
                    // again.
                    mLogAula.writeLine("AulaFragment, PreviewCPUV onReceivedError, Error code:" +
                            errorCode + " descrição: " + description + "failingUrl" + failingUrl);

                    dialog.dismiss();
                    createErrorDialog(R.string.tentar_novamente, getString
                                    (R.string.erro_veiculo_nao_responde, aula.getVeiculo().getPlaca(),
                                            equipamentoCpuv.getIdentificador()),
                            onRetryListener, null);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    mLogAula.writeLine("AulaFragment, PreviewCPUV onPageFinished, url" + url);
                    // The page text is only logged here, and only when it contains "false"; the
                    // decision below uses the URLs.
                    gambiarra.evaluateJavascript(
                            "(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                            new ValueCallback<String>() {

                                @Override
                                public void onReceiveValue(String html) {
                                    if (html != null && html.contains("false")) {
                                        CrashLog.d("HTML", html);
                                        mLogAula.writeLine("AulaFragment, PreviewCPUV onPageFinished retornou false" + html);

                                    }
                                }
                            });
                    // A final URL that differs from the original one, or an isEsp32() device,
                    // enables Confirm. Otherwise the preview counts as failed and the retry dialog
                    // appears.
                    if ((!gambiarra.getUrl().equals(gambiarra.getOriginalUrl())) || equipamentoCpuv.isEsp32()) {
                        btnPositivo.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                        btnPositivo.setEnabled(true);
                    } else {
                        dialog.dismiss();
                        createErrorDialog(R.string.tentar_novamente, getString
                                        (R.string.erro_veiculo_nao_responde, aula.getVeiculo().getPlaca(),
                                                equipamentoCpuv.getIdentificador()), onRetryListener,
                                null);
                    }
                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The client is replaced first, so loading the stop URL cannot trigger the
                    // error or page-finished handlers above.
                    gambiarra.setWebViewClient(new WebViewClient());

                    gambiarra.loadUrl("http://" + Utilidade.enderecoDispositivo(equipamentoCpuv.getEndereco_conexao()) + ":80/record_stopsync");

                    dialog.dismiss();
                }
            });

            gambiarra.setInitialScale(Utilidade.getScale(getActivity()));
            gambiarra.setPadding(0, 0, 0, 0);
            String str = "http://" + Utilidade.enderecoDispositivo(equipamentoCpuv.getEndereco_conexao()) + ":80/preview";
            gambiarra.loadUrl(str);
            CrashLog.w("URL PREVIEW", str);

            // Confirm shows a progress dialog, swaps in a client that reads the stop page, and
            // requests record_stopsync. A page containing "true" reports true and any other text
            // reports false; no text just closes both dialogs without calling back.
            btnPositivo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                        return;
                    mLastClickTime = SystemClock.elapsedRealtime();

                    CrashLog.w(TAG, "Chamando dialog de parar cameras");
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Parando câmeras");
                    if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(progressDialog);
                    CrashLog.w(TAG, "Mostrou dialog de parar cameras");
                    gambiarra.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {

                            gambiarra.evaluateJavascript(
                                    "(function() { return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                                    new ValueCallback<String>() {

                                        @Override
                                        public void onReceiveValue(String html) {
                                            if (html != null) {
                                                CrashLog.e("HTML", html);
                                                if (html.contains("true")) {
                                                    progressDialog.dismiss();
                                                    dialog.dismiss();
                                                    mLogAula.writeLine("AulaFragment, PreviewCPUV Stop retornou true");
                                                    callback.onFinish(true);
                                                } else {
                                                    progressDialog.dismiss();
                                                    dialog.dismiss();
                                                    mLogAula.writeLine("AulaFragment, PreviewCPUV Stop retornou false");
                                                    callback.onFinish(false);
                                                }
                                            } else {
                                                progressDialog.dismiss();
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                            CrashLog.w(TAG, "Chamou onPageFinished do webView");

                            // For an isEsp32() device the call reports true as soon as the stop
                            // page finishes loading.
                            if (equipamentoCpuv.isEsp32()) {
                                progressDialog.dismiss();
                                dialog.dismiss();
                                mLogAula.writeLine("AulaFragment, PreviewCPUV Stop retornou true");
                                callback.onFinish(true);
                            }
                        }
                    });

                    gambiarra.loadUrl("http://" + Utilidade.enderecoDispositivo(equipamentoCpuv.getEndereco_conexao()) + ":80/record_stopsync");
                }
            });
            gambiarra.requestFocus(View.FOCUS_DOWN);
            // isEsp32() devices get Confirm enabled at once, without waiting for the preview.
            if (equipamentoCpuv.isEsp32()) {
                btnPositivo.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                btnPositivo.setEnabled(true);
            }
        }
    }


    /**
     * While the dialog is open, shows the frames that the IP camera saves in the temporary
     * pictures folder. A background thread polls every 500 ms, enables Confirm once any file
     * exists, and posts the bitmap to the UI thread; dismissing the dialog ends the loop.
     */
    public void verificaPreviewCameraIp(Utilidade.callbackBoolean callback) {

        mLogAula.writeLine("Aula Fragment, verificaPreviewCameraIp");
        CrashLog.d(TAG, "verificaPreviewCameraIp");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())

                .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFinish(true);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelar tells the recorder to stop without a callback, so the lesson
                        // flow does not continue from here.
                        dispositivosController.paraGravador(AulaFragment.this, null);
                    }
                });

        final AlertDialog dialog = builder.create();

        dialog.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_verifica_cameras_ip, null));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        File pastaPics = new File(Filer.getTmpPicsDir(context));

        Thread updateDialogThread = new Thread() {
            @Override
            public void run() {
                previewing = true;
                ImageView imagemCamera = dialog.findViewById(R.id.imagemCameraIp);
                while (previewing) {

                    try {
                        // When the folder is missing, listFiles returns null; the resulting
                        // exception is caught and the loop keeps polling, skipping that sleep.
                        File[] files = pastaPics.listFiles();
                        if (files.length != 0) {
                            final Button btn_ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            btn_ok.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                            btn_ok.setEnabled(true);

                            // The last entry of the listing is shown; File.listFiles gives no
                            // guarantee of order.
                            File imgFile = files[files.length - 1];

                            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            if (bitmap == null) {
                                CrashLog.d("### Preview", "Não criou bitmap");
                            }

                            if (imagemCamera == null) {
                                CrashLog.d("### Preview", "Não achou imageview");
                            }

                            if ((imagemCamera != null) && (bitmap != null)) {
                                CrashLog.d("### Preview", "Opa, achou foto nova (: ");
                                // newHeight works out to the bitmap's own height, so the view is
                                // sized to the image in pixels.
                                float newWidth = bitmap.getWidth();
                                float newHeight = bitmap.getHeight() * newWidth / bitmap.getWidth();
                                final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                                        Math.round(newWidth), Math.round(newHeight));
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CrashLog.d("### Preview", "Setando imagem");
                                        imagemCamera.setImageBitmap(bitmap);
                                        imagemCamera.setLayoutParams(lparams);
                                    }
                                });
                            }
                        }
                        Thread.sleep(500);
                    } catch (Exception e) {
                        CrashLog.d("Preview", "erro no preview " + e);
                    }
                }
            }
        };

        // The thread starts when the dialog is shown and stops through previewing in the dismiss
        // listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dial) {
                updateDialogThread.start();
            }
        });


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                previewing = false;
            }
        });

        if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialog);
    }

    /**
     * Registers the device-state and time-change receivers and creates the Handlers, each only
     * when it does not exist yet. A second call therefore keeps the existing ones along with their
     * pending posts.
     */
    private void registraReceivers() {
        mLogAula.writeLine("Aula Fragment, registraReceivers");
        if (mDeviceStateReceiver == null) {
            mDeviceStateReceiver = new DeviceStateReceiver(mLogAula, getActivity());
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_ANSWER);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            // Wi-Fi state changes are matched by the raw action string.
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            // A home press closes the system dialogs, with the reason "homekey".
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            // From API 31 on, the receiver is registered as not exported, so other apps cannot
            // deliver broadcasts to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                getActivity().registerReceiver(mDeviceStateReceiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED);
            else
                getActivity().registerReceiver(mDeviceStateReceiver, filter);
        }

        if (getStatusCpuvHandler == null)
            getStatusCpuvHandler = new Handler();
        if (getBiometriaFotoAleatorioHandler == null)
            getBiometriaFotoAleatorioHandler = new Handler();
        if (salvarAulaHandler == null)
            salvarAulaHandler = new Handler();
        if (takePhotoHandler == null)
            takePhotoHandler = new Handler();

        // A time receiver that is already set ends the method, so it is registered only once until
        // resetReceivers clears it.
        if (timeReceiver != null) return;
        try {
            timeReceiver = new TimeChangedReceiver();
            Log.e("DECLAROU RECIVER!", "DEU CERTO!");

            timeReceiver.setFragmentHandler(this);

            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                getActivity().registerReceiver(timeReceiver, filter, null, null, Context.RECEIVER_NOT_EXPORTED);
            else
                getActivity().registerReceiver(timeReceiver, filter);

        } catch (Exception e) {
            Log.e("deu erro no receiver!", "DEU RUIM AAAA!" + e.getMessage());
            CrashLog.d("Receiver", "Erro ao registrar receiver");
        }

    }

    /**
     * Removes the Handler posts for the CPUV status, the random biometrics and the periodic save,
     * unlocks the home key, and unregisters both receivers. Any exception is logged, and the
     * remaining steps are skipped.
     */
    private void resetReceivers() {
        mLogAula.writeLine("Aula Fragment, resetReceivers");
        try {
            if (getStatusCpuvHandler != null)
                getStatusCpuvHandler.removeCallbacks(getStatusCpuvRunnable);
            if (getBiometriaFotoAleatorioHandler != null)
                getBiometriaFotoAleatorioHandler.removeCallbacks(getBioAlunoAleatorioRunnable);
            if (salvarAulaHandler != null)
                salvarAulaHandler.removeCallbacks(salvarAulaRunnable);
            if (mHomeKeyLocker != null)
                mHomeKeyLocker.unlock();

            // The Handler removals come first, so they take effect even when an unregister throws
            // into the catch.
            if (mDeviceStateReceiver != null)
                getActivity().unregisterReceiver(mDeviceStateReceiver);

            if (timeReceiver == null)
                return;
            getActivity().unregisterReceiver(timeReceiver);
            // Set to null so that a later registraReceivers can register a new receiver.
            timeReceiver = null;
        } catch (Exception e) {
            CrashLog.d("Receiver", "Erro ao desregistrar receiver");
        }

    }

    /**
     * Goes to the main menu and closes this activity; a finished lesson gets there once the
     * stopRecordCopyFiles callback runs.
     */
    public void next() {

        mLogAula.writeLine("Aula Fragment, next");
        // Releases receivers and Handler posts again before leaving, then opens the main menu and
        // finishes the activity through Utilidade.finalizarAtividade.
        resetReceivers();
        Intent quitIntent = new Intent(getActivity(), MainMenuActivity.class);
        startActivity(quitIntent);
        Utilidade.finalizarAtividade(getActivity());
    }


    /**
     * Counts the entries of getBiometriasAula() whose type is BIO_TIPO_FOTO_ALEATORIO. Random
     * photos recorded by criaBiometriaAula go to endereco_fotos, not to this list.
     */
    private int getQuantidadeBiometriasAleatoriasColetadas(){

        int quantidade_biometria = 0;

        for(BiometriaAula biometriaAula: aula.getBiometriasAula()){

            if(biometriaAula.getCodigo_tipo() == BiometriaAula.BIO_TIPO_FOTO_ALEATORIO){
                quantidade_biometria = quantidade_biometria + 1;
            }

        }

        return quantidade_biometria;
    }

    /**
     * Decides whether a random biometric is due. When the count taken equals the quota, it removes
     * the pending check and returns false. Otherwise it divides the minutes left by the number
     * still to take, adds a jitter of plus or minus 1 to 4, and returns true when the sum is below
     * 12.
     */
    private boolean getProximaBiometriaAleatoria(){

        if(getQuantidadeBiometriasAleatoriasColetadas() == Utilidade.QUANTIDADE_BIOMETRIAS_ALEATORIAS) {
            getBiometriaFotoAleatorioHandler.removeCallbacks(getBioAlunoAleatorioRunnable);
            return false;
        }

        long tempoDecorridoAula = SystemClock.elapsedRealtime() - header_cronometro.getBase();

        long tempoAulaEmMilesegundos = tempoLimiteAula - tempoDecorridoAula;

        long tempoAulaEmMinutos = tempoAulaEmMilesegundos / 60000L;

        // Worked case: 40 minutes left, a quota of 3 and 1 taken give 40 / 2 = 20. With a jitter
        // of -3 the sum is 17, which is not below 12, so the result is false.
        int tempoParaBioAleatoria = (int) ((tempoAulaEmMinutos)
                / (Utilidade.QUANTIDADE_BIOMETRIAS_ALEATORIAS - getQuantidadeBiometriasAleatoriasColetadas()));

        double fator = Math.floor((Math.random() * 4) + 1);

        double random = Math.floor(Math.random() * 2) == 1 ? 1 : -1;

        int aleatorio = (int) (random * fator);

        Log.d("AULA","Resultado Biometria aleatória quuantidade coletada" + getQuantidadeBiometriasAleatoriasColetadas());

        Log.d("AULA","Resultado Biometria aleatória" + ((tempoParaBioAleatoria + aleatorio < 12)));
        Log.d("AULA","Resultado Biometria aleatória fator" + tempoParaBioAleatoria);
        Log.d("AULA","Resultado Biometria aleatória aleatorio" + aleatorio);
        Log.d("AULA","Resultado Biometria aleatória tempo" + tempoAulaEmMinutos);
        return (tempoParaBioAleatoria + aleatorio < 12);
    }

    /**
     * Schedules one random-biometric alarm while qtdBiometrias is above 0 and uses one of them up.
     * With tempoLimiteAula at 3,000,000 ms, (3,000,000 - 480,000) / 3 = 840,000, so the alarm
     * fires between 480,000 and 839,999 ms from now.
     */
    private void geraBiosAleatorias(){

        Random r = new Random();

        int tempoTotalParaDuasFotos = (int) (tempoLimiteAula - 480000) / 3;

        if(qtdBiometrias > 0) {

            setaAlarme((tempoTotalParaDuasFotos - 360000) + r.nextInt(360000));

            qtdBiometrias = qtdBiometrias -1;
        }

    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm at the current wall-clock time plus the given ms,
     * broadcasting to Alarme. The PendingIntent uses request code 0 and the same Intent each time,
     * so a new alarm replaces any one still pending.
     */
    private void setaAlarme(int tempoAleatorioPercorrido){

        Intent myIntent = new Intent(getActivity(), Alarme.class);

        pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + tempoAleatorioPercorrido, pendingIntent);
    }

    /**
     * Cancels only an alarm set by this instance; before setaAlarme both fields are null and
     * nothing happens.
     */
    private void unregisterAlarm(){

        if(alarmManager != null && pendingIntent != null)
            alarmManager.cancel(pendingIntent);

    }


    /**
     * Counts mSegundos down once per second on the UI thread, then enables mButtonTimer with its
     * final text. It runs only after something posts it to mButtonTimerHandler.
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
                        mButtonTimer.setText("EU CONCORDO");
                    }
                }
            });
        }
    };

    /**
     * Only reposts itself every cpuvCheckStatusTimer ms, until resetReceivers removes it.
     */
    Runnable getStatusCpuvRunnable = new Runnable() {
        @Override
        public void run() {
            getStatusCpuvHandler.postDelayed(this,cpuvCheckStatusTimer);
        }
    };

    /**
     * Guard for GetFilesFtp; true while a copy it started is still running.
     */
    private boolean isCopyingFiles = false;

    public boolean shouldCopyFile = true;
    /**
     * Runs the random-biometric check and then posts itself again every 300000 ms, which is 5
     * minutes.
     */
    Runnable getBioAlunoAleatorioRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("AULA","Chamou RUNNABLE ALEAT");
            getProximaBiometriaAleatoria();
            getBiometriaFotoAleatorioHandler.postDelayed(this,300000);
        }
    };

    private long delayPicture = 5000;
    private long delaySalvarAula = 60000;

    /**
     * While the lesson is RODANDO, stores the current time as the final time and the stopwatch
     * text as the duration every 60000 ms, so the stored record follows the lesson minute by
     * minute. Once estado changes, a run does nothing and does not repost, which ends the loop.
     */
    Runnable salvarAulaRunnable = new Runnable() {
        @Override
        public void run() {
            // Salva a hora da última atualização da aula no banco, para que ela não fique aberta por muito tempo
            if (estado == Estado.RODANDO) {
                aula.setDataHoraFinal(Utilidade.retornaTimestamp());
                aula.setDuracao(header_cronometro.getText().toString());
                aula.salvarAula();
                mLogAula.writeLine("Dados Aula "+aula.getId()+" Duração: "+aula.getDuracao() +
                        " Resumo: " + aula.isResumo());
                salvarAulaHandler.postDelayed(this, delaySalvarAula);
            }
        }
    };
    // Exibe o dialog para capturar a foto aleatória durante a aula
    Runnable takePhotoRunnable = new Runnable() {
        @Override
        public void run() {
            // contRunnable counts every run, including runs after the lesson has stopped.
            contRunnable++;
            // Outside RODANDO, all pending posts of this runnable are removed and no prompt is
            // shown.
            if (estado == Estado.RODANDO){
                AlertDialog.Builder dialogRandomPhoto = new AlertDialog.Builder(getActivity())
                        .setTitle("Foto Aleatória")
                        .setMessage("Chegou o momento de tirar a foto durante a aula")
                        .setPositiveButton("Capturar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The countdown is cancelled before the debounce check, so even an
                                // ignored tap stops the alarm timer.
                                countDownTimer.cancel();
                                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000)
                                    return;

                                // The file is numbered after the names already in endereco_fotos:
                                // with two names present it becomes nomeArquivos + "_3.jpg".
                                int countFotos = 1;
                                if(dispositivosController.getAula().getEndereco_fotos()!=null)
                                    countFotos += dispositivosController.getAula().getEndereco_fotos().split(",").length;
                                String nomeArquivo = dispositivosController.getNomeArquivos() + "_" + countFotos + ".jpg";
                                File file = new File(Utilidade.getDiretorioPadrao(context) + "/" + nomeArquivo);
                                Utilidade.callbackBoolean cb = sucesso -> {
                                    String resultado="";
                                    if(sucesso) {
                                        resultado = " capturada";
                                        String nota = dispositivosController.getAula().getEndereco_fotos();
                                        // A captured photo's file name is appended to
                                        // endereco_fotos, separated by commas.
                                        dispositivosController.getAula().setEndereco_fotos(nota!="" && nota!=null ? nota +","+ nomeArquivo : nomeArquivo);
                                    } else
                                        resultado = " cancelada";
                                    mLogAula.writeLine("AulaFragment, Resultado da foto aleatoria: "+resultado);

                                };
                                int cameraId = CameraDialog.REAR_CAMERA;
                                CameraDialog.showDialog(getActivity(),cameraId,"Capturando foto aleatória","Foto aleatória capturada",file.getAbsolutePath(),cb);

                            }
                        }).setCancelable(false);

                randomPhoto = dialogRandomPhoto.create();
                randomPhoto.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface randomPhoto) {
                        // For 60000 ms the alarm plays on each 20000 ms tick. When time runs out,
                        // the prompt closes, the current time is appended to endereco_fotos in
                        // place of a file name, and a notice is shown.
                        countDownTimer = new CountDownTimer(60000, 20000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                tocaAlarme();

                            }

                            @Override
                            public void onFinish() {
                                if (((AlertDialog) randomPhoto).isShowing()) {
                                    randomPhoto.dismiss();

                                }
                                String nota = dispositivosController.getAula().getEndereco_fotos();
                                dispositivosController.getAula().setEndereco_fotos(nota != "" && nota != null ? nota + "," + Utilidade.retornaInverseDateTime() : Utilidade.retornaInverseDateTime());
                                AlertDialog.Builder builderCancel = new AlertDialog.Builder(getActivity()).setTitle("Foto Aleatória").setMessage("Foto aleatória não capturada")
                                        .setCancelable(false);

                                final AlertDialog randomPhotoLost = builderCancel.create();
                                randomPhotoLost.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {

                                        // The notice closes itself after 10000 ms if it is still
                                        // open; this timer replaces the one stored in
                                        // countDownTimer.
                                        countDownTimer = new CountDownTimer(10000, 10000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                            }

                                            @Override
                                            public void onFinish() {
                                                if (randomPhotoLost.isShowing())
                                                    randomPhotoLost.dismiss();
                                            }
                                        }.start();
                                    }
                                });
                                if (randomPhotoLost.isShowing())
                                    randomPhotoLost.dismiss();

                                Utilidade.showDialog(randomPhotoLost);
                                mLogAula.writeLine("AulaFragment, Foto aleatoria nao capturada");
                            }

                        }.start();
                    }
                });

                if (randomPhoto.isShowing())
                    randomPhoto.dismiss();

                Utilidade.showDialog(randomPhoto);


                mLogAula.writeLine("AulaFragment, Dialogo capturar foto aleatoria");

            } else takePhotoHandler.removeCallbacks(this);
        }


    };

    private int contRunnable;
    private boolean isResumo = false;


    /**
     * Asks the CPUV for its recording status, with at most one query in flight: canCheckStatus is
     * tested and cleared under mSync, and set again when the answer arrives. The answers "13" and
     * "4" show the not-recording snackbar and the no-connection banner; any other answer hides the
     * banner and starts the telemetry socket.
     */
    private void getStatusGravacaoCpuv() {
        synchronized (mSync) {
            try {
                    if(canCheckStatus) {
                        canCheckStatus = false;
                        dispositivosController.verificaStatusCpuv(context,new Utilidade.callbackString() {
                            @Override
                            public void onFinish(String texto) {
                                Activity actividad = getActivity();
                                // getActivity() is null once the fragment is detached; the answer
                                // is then ignored, but canCheckStatus is still reset.
                                if(actividad!=null) {
                                    if (texto.equals("13")) {
                                        Snackbar.make(actividad.findViewById(R.id.fragment_aula_header_child_wrap), R.string.erro_camera_nao_gravando, Snackbar.LENGTH_LONG).show();
                                        actividad.findViewById(R.id.perdeu_foto_aleatoria).setVisibility(View.VISIBLE);
                                        ((TextView) actividad.findViewById(R.id.txt_perdeu)).setText(R.string.sem_conexao);
                                    } else if (texto.equals("4")) {
                                        Snackbar.make(actividad.findViewById(R.id.fragment_aula_header_child_wrap), R.string.erro_camera_nao_gravando, Snackbar.LENGTH_LONG).show();
                                        actividad.findViewById(R.id.perdeu_foto_aleatoria).setVisibility(View.VISIBLE);
                                        ((TextView) actividad.findViewById(R.id.txt_perdeu)).setText(R.string.sem_conexao);
                                    } else {
                                        actividad.findViewById(R.id.perdeu_foto_aleatoria).setVisibility(View.GONE);
                                        dispositivosController.iniciaTelemetriaSocket(new Utilidade.callbackString() {
                                            @Override
                                            public void onFinish(String string) {
                                                // Parsed like the telemetry in iniciarAula: the
                                                // initial -1 is always replaced, either by the
                                                // parsed value or by 0.
                                                Integer valor_tele = -1;
                                                String chave = "";
                                                try {
                                                    valor_tele = Integer.parseInt(string.replaceAll("[A-Z]{1,}", ""));
                                                } catch (NumberFormatException e) {
                                                    valor_tele = 0;
                                                }
                                                chave = string.replaceAll("[0-9]{1,}", "");
                                                if (valor_tele > 1)
                                                    valor_tele = 1;
                                                TeleMap mapa = new TeleMap();
                                                mapa.put(chave, valor_tele);
                                                atualizaBarraTelemetria(mapa);
                                            }
                                        });

                                    }
                                }
                                canCheckStatus=true;
                            }
                        });
                    }
            } catch (Exception e) {
                CrashLog.d("CPUV", "Falhou em conseguir pegar a gravacao da CPUV");
                e.printStackTrace();
            }
        }
    }


    /**
     * Updates the telemetry icons for the codes whose values changed according to
     * TeleMap.getDifference. It then merges the new values into statusTelemetriaTela and asks aula
     * to update its stored record.
     */
    public void atualizaBarraTelemetria(TeleMap statusTelefone) {
        TeleMap diferencas = statusTelemetriaTela.getDifference(statusTelefone);
        CrashLog.d("TELE", "atualizaBarraTelemetria::  mudou: " + diferencas.size() + " itens");
        // The view from onCreateView must exist. A layout without the telemetry panel ends the
        // method before any icon or stored value changes.
        if (view.findViewById(R.id.panel_telemetria) == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : diferencas.entrySet()) {
            String codigo = entry.getKey();
            Integer status = entry.getValue();
            // The bike icon is set for every changed entry, and shows on only when the code is
            // "BC", so the last entry processed decides which image it shows.
            ImageView tel_bc = (ImageView) view.findViewById(R.id.tel_bc);
            if (codigo.equals("BC"))
                tel_bc.setImageResource(R.drawable.bike);
            else {
                tel_bc.setImageResource(R.drawable.bike_desligado);
            }
            if (codigo.equals("SD")) {
                ImageView tel_sd = (ImageView) view.findViewById(R.id.tel_sd);
                // Most icons show the on image for status 1 and the off image for any other value.
                if (status == 1)
                    tel_sd.setImageResource(R.drawable.seta_direita);
                else tel_sd.setImageResource(R.drawable.seta_direita_desligado);
                tel_sd.invalidate();
            } else if (codigo.equals("SE")) {
                ImageView tel_se = (ImageView) view.findViewById(R.id.tel_se);
                if (status == 1)
                    tel_se.setImageResource(R.drawable.seta_esquerda);
                else tel_se.setImageResource(R.drawable.seta_esquerda_desligado);
                tel_se.invalidate();
            } else if (codigo.equals("AM")) {
                ImageView tel_ac = (ImageView) view.findViewById(R.id.tel_ac);
                if (status == 1)
                    tel_ac.setImageResource(R.drawable.acelerador);
                else tel_ac.setImageResource(R.drawable.acelerador_desligado);
                tel_ac.invalidate();
            } else if (codigo.equals("MR")) {
                ImageView tel_re = (ImageView) view.findViewById(R.id.tel_re);
                if (status == 1)
                    tel_re.setImageResource(R.drawable.re);
                else tel_re.setImageResource(R.drawable.re_desligado);
                tel_re.invalidate();
            } else if (codigo.equals("FDM")) {
                ImageView tel_fdm = (ImageView) view.findViewById(R.id.tel_fdm);
                if (status == 1)
                    tel_fdm.setImageResource(R.drawable.freio_mao);
                else tel_fdm.setImageResource(R.drawable.freio_mao_desligado);
                tel_fdm.invalidate();
            } else if (codigo.equals("FM")) {
                ImageView tel_fm = (ImageView) view.findViewById(R.id.tel_fm);
                if (status == 1)
                    tel_fm.setImageResource(R.drawable.freio);
                else tel_fm.setImageResource(R.drawable.freio_desligado);
                tel_fm.invalidate();
            } else if (codigo.equals("FE")) {
                ImageView tel_fe = (ImageView) view.findViewById(R.id.tel_fe);
                if (status == 1)
                    tel_fe.setImageResource(R.drawable.acelerador);
                else tel_fe.setImageResource(R.drawable.acelerador_desligado);
                tel_fe.invalidate();
            } else if (codigo.equals("EM")) {
                ImageView tel_em = (ImageView) view.findViewById(R.id.tel_em);
                if (status == 1)
                    tel_em.setImageResource(R.drawable.embreagem);
                else tel_em.setImageResource(R.drawable.embreagem_desligado64x64);
                tel_em.invalidate();
            } else if (codigo.equals("CL")) {
                ImageView tel_cl = (ImageView) view.findViewById(R.id.tel_cl);
                // CL and CDS test for status 0 instead: 0 shows carro_desligado for CL and cinto
                // for CDS.
                if (status == 0)
                    tel_cl.setImageResource(R.drawable.carro_desligado);
                else tel_cl.setImageResource(R.drawable.carro_ligado);
                tel_cl.invalidate();
            } else if (codigo.equals("CDS")) {
                ImageView tel_cds = (ImageView) view.findViewById(R.id.tel_cds);
                if (status == 0)
                    tel_cds.setImageResource(R.drawable.cinto);
                else tel_cds.setImageResource(R.drawable.cinto_desligado);
                tel_cds.invalidate();
            } else if (codigo.equals("LP")) {
                ImageView tel_lp = (ImageView) view.findViewById(R.id.tel_lp);
                if (status == 1)
                    tel_lp.setImageResource(R.drawable.farol_aceso);
                else tel_lp.setImageResource(R.drawable.farol_apagado);
                tel_lp.invalidate();
            } else if (codigo.equals("BZ")) {
                ImageView tel_bz = (ImageView) view.findViewById(R.id.tel_bz);
                if (status == 1)
                    tel_bz.setImageResource(R.drawable.baliza);
                else tel_bz.setImageResource(R.drawable.baliza_desligado);
                tel_bz.invalidate();
            } else if (codigo.equals("GA")) {
                ImageView tel_ga = (ImageView) view.findViewById(R.id.tel_ga);
                if (status == 1)
                    tel_ga.setImageResource(R.drawable.garagem_ativo);
                else tel_ga.setImageResource(R.drawable.garagem_desligado);
                tel_ga.invalidate();
            }
        }
        // The new values are merged only after drawing, so the next call's difference is taken
        // against what is now on screen.
        statusTelemetriaTela.putAll(statusTelefone);

        aula.atualizaAulaBanco();
    }


    private Dialog alertaInfracao;

    /**
     * Asks whether to record the infraction that aula reports as pending; if a dialog is already
     * open the call returns, so only one is shown at a time. Sim inserts the infraction through
     * insereInfracaoTelemetria, and Não only closes the dialog.
     */
    public void informaInfracaoTelemetria() {
        if (alertaInfracao != null && alertaInfracao.isShowing()) {
            CrashLog.d("TELE", "alerta aberto !");
            return;
        }
        final InfracaoAula ie = application.aula.getInfracaoPendente();
        if (ie != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Atenção");
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Infraçao detectada pela telemetria!\nMotivo: "
                    + ie.getMotivo() + "\nDeseja registrar?");
            alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertaInfracao.dismiss();
                    application.aula.insereInfracaoTelemetria(ie);
                }
            });
            alertDialog.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertaInfracao.dismiss();
                }
            });

            alertaInfracao = alertDialog.create();
            if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(alertaInfracao);
        }
    }

    AppCompatDialog dialogTelemetria;

    /**
     * While dialogTelemetria is showing, the method schedules itself again after 2000 ms on a
     * Timer thread; when that dialog is not showing, the call does nothing.
     */
    public void informaFaltaTelemetria(final String motivo, final String data_hora) {
        if (dialogTelemetria != null && dialogTelemetria.isShowing()) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    informaFaltaTelemetria(motivo, data_hora);
                }
            }, 2000);
        }
    }

    public AlertDialog dialogDataHora = null;

    /**
     * Reuses one dialog field: a new dialog is built and shown only when none exists or the
     * previous one is no longer showing, so repeated resumes do not stack it. Its button opens the
     * system date and time settings.
     */
    public void alertaPrecisaDataHoraAutomatico(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.atencao)
                .setPositiveButton(R.string.entendi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.confirmar_horario_fuso_horario);

        if (dialogDataHora != null && !dialogDataHora.isShowing()) {
            dialogDataHora = builder.create();
            if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialogDataHora);
        }else if (dialogDataHora == null) {
            dialogDataHora = builder.create();
            if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialogDataHora);
        }

    }

    /**
     * Unlike the date alert, a new dialog is built on every call, so each resume in airplane mode
     * shows another one. Its button opens the airplane mode settings.
     */
    private void alertaDesligarModoAviao(Context context) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context)
                .setTitle(R.string.atencao)
                .setPositiveButton(R.string.entendi, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setCancelable(false);
        builder.setTitle(R.string.atencao);
        builder.setMessage(R.string.confirma_modo_aviao);

        AlertDialog dialogModoAviao = builder.create();
        if (getActivity() != null && !getActivity().isFinishing()) Utilidade.showDialog(dialogModoAviao);
    }

    private AlertDialog randomPhoto = null;
    /**
     * Number placed in random photo names. It grows after each captured random photo and goes back
     * to 0 in onCreate and in onDestroyView.
     */
    private int contFotoAleatoria = 0;

    /**
     * Replaces the camera fragment created in onCreate; onResume passes the controller to
     * whichever one is set.
     */
    public void setCameraFragment(CameraFragment cameraFragment) {
        this.cameraFragment = cameraFragment;
    }

}
