/*
 * Coordinates the vehicle devices used during a class: GPS fixes, the telemetry socket, Wi-Fi
 * networks and the in-vehicle recorder reached over them. An instance built from an Activity is
 * expected, because the GPS listener, the recorder dialogs and the plate lookup all go through the
 * stored activity and its application object, whose current aula receives accepted GPS readings.
 * The selected KitEquipamento is the shared state that decides the CPUV SSID handed to
 * WifiController, whether an ESP32 recorder is present, and which photo extension and error texts
 * are used. Recorder start, stop, status and version calls run as AsyncTasks on the thread pool
 * and report back through Utilidade callbacks, falling back to retry dialogs on failure. File
 * names for telemetry, video and photos are all derived from the one base name held in
 * nomeArquivos.
 */
package renmezo.qclassMA.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.activity.AulaFragmentController;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.bluetooth.BluetoothController;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.Equipamento;
import renmezo.qclassMA.domain.KitEquipamento;
import renmezo.qclassMA.domain.Localizacao;
import renmezo.qclassMA.fragment.AulaFragment;
import renmezo.qclassMA.ws.GravadorConnectAsync;
import renmezo.qclassMA.ws.GravadorRecordAsync;
import renmezo.qclassMA.ws.GravadorStopAsync;
import renmezo.qclassMA.ws.StatusGravacaoAsync;
import renmezo.qclassMA.ws.TelemetriaSocket;
import renmezo.qclassMA.ws.VerificaVersaoCpuvAsync;

public class DispositivosController {
    private static final String TAG = "DispositivosController";
    /**
     * Taken from the application context; the Wi-Fi methods below that use it directly return
     * false or do nothing when it is null.
     */
    private WifiManager wifiManager;

    /**
     * Null when built with the Context constructor; getRecorder, getWifiApManager, the GPS
     * listener, getPlaca and the recorder dialogs all read it.
     */
    private Activity activity;

    private AudioRecorder audioRecorder;

    private WifiController wifiController;

    private BluetoothController bluetoothController;

    /**
     * Created by iniciaListenerGps; pararListenerGps and getLocalizacaoAtual dereference it, so
     * the listener must have been started first.
     */
    private GpsDaysoft gpsDaysoft;

    /**
     * Built by iniciarCapturaDispositivos with the telemetry file name current at that moment, and
     * started by iniciaTelemetriaSocket.
     */
    private TelemetriaSocket telemetriaSocket;
    private CamRecorderIP camRecorderIP;

    private GravadorConnectAsync mGravadorConnectAsync;
    private GravadorRecordAsync mGravadorRecordAsync;
    private GravadorStopAsync mGravadorStopAsync;

    /**
     * Class set through setAula; getAula and getQuantidadeVideos read it, while the GPS listener
     * and getPlaca use the application object's aula instead.
     */
    private Aula mAula;
    /**
     * Vehicle kit chosen by setKitEquipamento; null means no vehicle, which sends paraGravador,
     * stopRecordCopyFiles, getSsidCarro and the kit checks down their no-vehicle paths.
     */
    private KitEquipamento kitEquipamento;

    private int mQuantidadeVideos = 0;

    /**
     * Recorder IP typed by the user in conectaGravador, which also saves it under the ipZucherro
     * preference key.
     */
    public String ipZucherro;

    // Tipo de gravação que está ocorrendo
    private int tipoGravacao;

    /**
     * Base name for every derived file name; until setNomeArquivos replaces it, telemetry is named
     * "batata_T.txt" and video "batata.mp4".
     */
    private String nomeArquivos = "batata", nomeVideos = "";

    /**
     * Starts as true; here it is only read and written through the getter and setter below.
     */
    private boolean aulaRodando = true;

    /**
     * Plate returned by getPlaca when the application has no current aula.
     */
    private String mPlaca;

    private WifiApManager wifiAp;

    public int getTipoGravacao() {
        return tipoGravacao;
    }

    public void setTipoGravacao(int tipoGravacao) {
        this.tipoGravacao = tipoGravacao;
    }

    /**
     * Constructor do DispositivosController, se for zucchero passar a referência da activity
     *
     * @param act
     */
    public DispositivosController(Activity act) {
        // Keeps the activity so recorder dialogs, the GPS listener and the plate lookup can use it
        // later.
        activity = act;
        wifiController = new WifiController(act);
        wifiManager = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Constructor do DispositivosController sem referência da activity
     *
     * @param act
     */
    public DispositivosController(Context act) {
        // The activity field stays null here, so this instance suits the Wi-Fi, kit and file-name
        // methods, not those that read activity.
        wifiController = new WifiController(act);
        wifiManager = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public CamRecorderIP getRecorder() {
        // Created on first call and reused afterwards; it receives the activity field, which is
        // null for the Context constructor.
        if (camRecorderIP == null)
            camRecorderIP = new CamRecorderIP(activity);
        return camRecorderIP;
    }

    public WifiApManager getWifiApManager() {
        // Same lazy pattern as getRecorder: one WifiApManager per controller, created on first
        // use.
        if (wifiAp == null)
            wifiAp = new WifiApManager(activity);
        return wifiAp;
    }

    /**
     * Inicia a escuta aos dispositivos (GPS) e prepara o socket de telemetria.<br />
     * Alguns dispositivos só podem ser inicializados se já estiver conectado na rede específica.
     * nesses casos será necessário utilizar outra função
     */
    public void iniciarCapturaDispositivos() {
        // GPS
        iniciaListenerGps((AulaFragmentController) activity);

        // The cast above needs the activity to be an AulaFragmentController. The socket takes
        // getNomeArquivoTelemetria at this point, so setNomeArquivos must run before this call or
        // the default base name is used.
        telemetriaSocket = new TelemetriaSocket(getNomeArquivoTelemetria());
    }

    public void iniciaTelemetriaSocket(Utilidade.callbackString callbackString) {
        // Requires iniciarCapturaDispositivos to have run first, since that is where
        // telemetriaSocket is assigned.
        telemetriaSocket.start(activity, callbackString);
    }

    /**
     * Para a captura de dispositivos
     *
     * @param fragment
     */
    public void pararDispositivos(AulaFragment fragment) {
        // audioRecorder is only stopped for ESP32 kits, and only when one was assigned.
        if (isEsp32() && audioRecorder != null) {
            audioRecorder.stop();
        }

        // GPS is stopped whatever the kit type; this needs gpsDaysoft to have been created by
        // iniciaListenerGps.
        pararListenerGps();
    }

    /**
     * Pede para o GPS iniciar e registra na aula as localizações com precisão aceitável
     *
     * @param afc
     */
    public void iniciaListenerGps(AulaFragmentController afc) {
        // Callback handed to GpsDaysoft; each reading is either stored on the application's
        // current aula or written to the class log as rejected.
        GpsDaysoft.LocationResult locationResult = new GpsDaysoft.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // Null fixes are dropped without any logging.
                if (location == null)
                    return;

                try {
                    double speed = location.getSpeed();
                    // Location speed is in metres per second and 3.6 converts it to km/h. Example:
                    // 19.4444 m/s gives 69.99984, which rounds at three places to 70.0 and still
                    // passes the 70 limit below.
                    double speedKmh = speed * 3.6;
                    speedKmh = round(speedKmh, 3, BigDecimal.ROUND_HALF_UP);

                    CrashLog.d(TAG, " Got location, ACC:" + location.getAccuracy() + "SPD:" + location.getSpeed() + "ALT:" + location.getAltitude() + "PROV:" + location.getProvider());

                    // A reading is kept only when accuracy is above 0 and at most 20 m, rounded
                    // speed is at most 70 km/h and altitude is above 5 m. A fix with accuracy 0,
                    // where Android reports none, or with altitude 3 m goes to the else branch.
                    if (location.getAccuracy() > 0 && location.getAccuracy() <= 20 && speedKmh <= 70 && location.getAltitude() > 5) {
                        CrashLog.d("Exame", "Sem problema na precisão (localizacao): " + "Precisão (em m)" + location.getAccuracy() + " Velocidade: " + location.getSpeed() + " Altitude " + location.getAltitude() + " Latitude" + location.getLatitude() + " Longitude" + location.getLongitude());

                        // Coordinates, provider and speed are stored as strings; speed keeps the
                        // raw m/s value, not the km/h figure used for the check.
                        Double lat = location.getLatitude();
                        Double lng = location.getLongitude();

                        DaysoftDetran app = (DaysoftDetran) afc.getApplication();

                        Localizacao localizacao = new Localizacao();
                        localizacao.setLatitude(String.valueOf(lat));
                        localizacao.setLongitude(String.valueOf(lng));
                        localizacao.setAdaptador(location.getProvider());
                        localizacao.setVelocidade(String.valueOf(location.getSpeed()));
                        localizacao.setBearing(location.getBearing());
                        localizacao.setAltitude(location.getAltitude());
                        localizacao.setAcuracia(location.getAccuracy());
                        // The timestamp is the moment this callback runs, taken from Utilidade,
                        // not the time of the fix itself.
                        localizacao.setHorario(Utilidade.retornaTimestamp());
                        // When no class is running app.aula is null, so this call throws and
                        // control moves to the catch block, which then stops the GPS.
                        localizacao.setAula_id(app.aula.getId());

                        app.aula.addLocalizacao(localizacao);
                    } else {
                        // Rejected readings go to the class log file with accuracy, speed,
                        // altitude and provider, so accuracy problems can be traced afterwards.
                        LogAula log = new LogAula(afc.getApplicationContext());
                        log.writeLine("ERROR localizacao: " + "ACC:" + location.getAccuracy() + "SPD:" + location.getSpeed() + "ALT:" + location.getAltitude() + "PROV:" + location.getProvider());
                        CrashLog.d("Exame", "Problema na precisão (localizacao): " + "Precisão (em m)" + location.getAccuracy() + " Velocidade: " + location.getSpeed() + " Altitude " + location.getAltitude() + " Latitude" + location.getLatitude() + " Longitude" + location.getLongitude());
                    }
                } catch (Exception e) {
                    CrashLog.d("Exame", "Ocorreu uma exceção ao registrar biometria. " + e.getMessage());

                    // se não houver aula em andamento, para o GPS
                    DaysoftDetran daysoftDetran = (DaysoftDetran) afc.getApplication();
                    // Any other exception leaves the GPS running as long as a class is in
                    // progress.
                    if (daysoftDetran.aula == null)
                        pararListenerGps();
                }
            }
        };

        // Each call replaces the field, so pararListenerGps afterwards acts only on the newest
        // GpsDaysoft instance.
        gpsDaysoft = new GpsDaysoft();
        gpsDaysoft.getLocation(activity, locationResult);
    }

    /**
     * Para o GPS
     */
    public void pararListenerGps() {
        // Needs gpsDaysoft to have been set by iniciaListenerGps; it cancels the instance from the
        // latest call.
        gpsDaysoft.cancelTimer();
    }

    public Localizacao getLocalizacaoAtual() {
        // Uses the last fix known to GpsDaysoft with no accuracy, speed or altitude filter and no
        // aula id; returns null when there is none.
        Location location = gpsDaysoft.getLastKnownLocation();

        if (location == null)
            return null;

        Double lat = location.getLatitude();
        Double lng = location.getLongitude();

        Localizacao localizacao = new Localizacao();
        localizacao.setLatitude(String.valueOf(lat));
        localizacao.setLongitude(String.valueOf(lng));
        localizacao.setAdaptador(location.getProvider());
        localizacao.setVelocidade(String.valueOf(location.getSpeed()));
        localizacao.setBearing(location.getBearing());
        localizacao.setAltitude(location.getAltitude());
        localizacao.setAcuracia(location.getAccuracy());
        localizacao.setHorario(Utilidade.retornaTimestamp());

        return localizacao;
    }

    /**
     * Arredonda um número com o número de casas decimais e o tipo de arredondamento
     *
     * @param value        o número para arredondar
     * @param places       número de casas decimas
     * @param roundingMode o modo de arredondar
     * @return um número arredondado
     */
    public static double round(double value, int places, int roundingMode) {
        // new BigDecimal(double) keeps the exact binary value, so a decimal that looks like a tie
        // may round either way; roundingMode takes the int BigDecimal.ROUND_* constants.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, roundingMode);
        // Example: round(69.99984, 3, ROUND_HALF_UP) gives 70.0.
        return bd.doubleValue();
    }

    /**
     * Define o nome base dos arquivos de telemetria, vídeo e fotos
     *
     * @param nomeArquivos
     */
    public void setNomeArquivos(String nomeArquivos) {
        // Affects every derived name read afterwards, but not a telemetry socket already built by
        // iniciarCapturaDispositivos.
        this.nomeArquivos = nomeArquivos;
    }

    public void setKitEquipamento(KitEquipamento kitEquipamento) {
        // A null kit is ignored and any previously selected kit stays in place.
        if (null != kitEquipamento) {

            this.kitEquipamento = kitEquipamento;
            for (Equipamento equipamento : kitEquipamento.getEquipamentos()) {
                // The type match is exact and case-sensitive; when several equipments are CPUV,
                // the last one's identifier becomes the SSID.
                if (equipamento.getTipo_equipamento().equals("CPUV")) {
                    wifiController.setNetworkSSID(equipamento.getIdentificador());
                }
            }
            CrashLog.d("Kit de Carro: ", kitEquipamento.getNome());
        }
    }

    public KitEquipamento getKitEquipamento() {
        return kitEquipamento;
    }

//region WIFI

    public boolean conectaWifi(String ssid, String senha) {
        return wifiController.conectarWifi(ssid, senha);
    }

    public boolean isConnectedWifi() {
        CrashLog.d(TAG, "verificando conexão");
        return wifiController.isConnectedWifi();
    }

    public String getCurrentSsid() {
        CrashLog.d(TAG, "get ssid");
        return wifiController.getCurrentSsid();
    }

    public Boolean turnWifiOn() {
        Boolean result = wifiController.turnWifiOn();
        CrashLog.d(TAG, "Tentando ligar o wifi caso esteja desabilitado, resultado: " + result);
        return result;
    }

    public Boolean isConnectedToSSID(String ssid) {
        return wifiController.isConnectedToSSID(ssid);
    }

    public Boolean disconnectCurrentWifi() {
        return wifiController.disconnectCurrentWifi();
    }

    public Boolean reconnectCurrentWifi() {
        return wifiController.reconnectWifi();
    }

    /**
     * Conecta na primeira rede salva encontrada que não esteja na lista e não seja de CPUV;
     * as demais redes salvas encontradas até ela são desabilitadas
     *
     * @param validSsids
     */
    public Boolean connectValidKnownWifi(ArrayList<String> validSsids) {
        // A null list is treated as empty, so any saved network in the scan whose SSID does not
        // contain cpuv qualifies.
        if (null == validSsids)
            validSsids = new ArrayList<>();

        if (wifiManager == null)
            return false;

        CrashLog.d("connectValidKnownWifi", " called");

        HashMap<String, Integer> knownNetworks = new HashMap<>();

        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null; that case reports false without touching any
        // network.
        if (configuredNetworks == null)
            return false;

        // Carrega uma lista com as redes salvas
        for (WifiConfiguration conf : configuredNetworks) {
            // Saved SSIDs are stored in quotes while scan results are not, so the quotes are
            // stripped to make the keys comparable; a duplicate SSID keeps the last networkId.
            String kebabCaseSsid = conf.SSID.replace("\"", "");
            knownNetworks.put(kebabCaseSsid, conf.networkId);
        }

        List<ScanResult> scanResults = wifiManager.getScanResults();
        // Scan order decides the outcome. Example: saved home and cpuv01, validSsids [home], scan
        // order cpuv01, home, office: cpuv01 and home are disabled, office is not saved, and the
        // method returns false.
        for (ScanResult result : scanResults) {

            CrashLog.d("getScanResults", result.SSID);

            // Rede salva, fora da lista e que não seja de CPUV
            if (knownNetworks.containsKey(result.SSID) && !validSsids.contains(result.SSID) && !result.SSID.contains("cpuv")) {
                // enableNetwork with true disables the other saved networks; the method then
                // returns whether the reassociate request was accepted.
                wifiManager.enableNetwork(knownNetworks.get(result.SSID), true);
                return wifiManager.reassociate();
            }

            // Desabilita as demais redes salvas
            if (knownNetworks.get(result.SSID) != null)
                wifiManager.disableNetwork(knownNetworks.get(result.SSID));

        }

        // No qualifying saved network appeared in the scan results.
        return false;
    }

    // Desabilita as redes de CPUV e habilita as demais redes salvas
    public Boolean disableVehicleNetworks() {
        if (wifiManager == null)
            return false;

        try {
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks == null)
                return false;

            // Saved SSIDs keep their quotes here, which does not affect the contains test;
            // enabling with false leaves the other networks' states as they were.
            for (WifiConfiguration conf : configuredNetworks) {
                if (conf.SSID.contains("cpuv")) {
                    CrashLog.d(TAG, "Desativando rede: " + conf.SSID);
                    wifiManager.disableNetwork(conf.networkId);
                } else {
                    wifiManager.enableNetwork(conf.networkId, false);
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, so returning true means the loop was attempted, not
            // that every network was changed.
            e.printStackTrace();
        }

        return true;
    }

    public void reassociateWifi() {
        if (wifiManager == null)
            return;

        // Asks the Wi-Fi service to reassociate with the current network; without a WifiManager
        // nothing happens.
        wifiManager.reassociate();
    }
//endregion

    public Boolean disableCurrentWifi() {
        return wifiController.disableCurrentWifi();
    }

    /**
     * Pede ao usuário o IP do Zucherro, salva nas preferências e ao fim roda o callback,
     * dessa forma tudo que for depender de conexão do gravador
     * deve ser assincrono ou utilizar o callback
     *
     * @param callbackVoid
     */
    public void conectaGravador(final Utilidade.callbackVoid callbackVoid) {
        // The positive button starts with a null listener and is wired after Utilidade.showDialog,
        // because an AlertDialog builds its buttons and content views only when shown.
        final AlertDialog dialogIp = new AlertDialog.Builder(getActivity())
                .setTitle("Conexão com a câmera")
                .setMessage("Ligue o roteador Wi-fi do dispositivo e confirme o número que aparece na tela da câmera (não esquecer de colocar os pontos)")
                .setView(R.layout.dialog_ip_zucchero)
                .setPositiveButton("Confirmar", null)
                .setNegativeButton("Cancelar", (dialog, which) -> {
                })
                .setCancelable(false)
                .create();

        Utilidade.showDialog(dialogIp);

        EditText editText = dialogIp.findViewById(R.id.dialog_ip);
        // Prefills the last saved IP, or leaves the field empty on first use.
        editText.setText(getActivity().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("ipZucherro", ""));

        dialogIp.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editText = dialogIp.findViewById(R.id.dialog_ip);

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit();
                editor.putString("ipZucherro", editText.getText().toString());
                ipZucherro = editText.getText().toString();
                // commit writes synchronously, so code run from the callback already sees the new
                // ipZucherro preference; the text is stored as typed.
                editor.commit();

                dialogIp.dismiss();

                // Cancelling only closes the dialog, so callbackVoid runs only after Confirmar.
                callbackVoid.onFinish();
            }
        });
    }

    /**
     * Verifica com o gravador se ele está gravando ou não, caso não esteja gravando:<br />
     * será iniciado a gravação através da função {@link DispositivosController#iniciaGravador(Context, Utilidade.callbackBoolean)}
     * e o callback trará o resultado.
     * @param context
     * @param callback
     */
    public void verificaStatusCpuv(Context context, Utilidade.callbackString callback) {
        // Passes this controller to the status task. A status of "13" triggers iniciaGravador and
        // is reported as "1" when recording starts or "13" when it does not; any other status goes
        // to the caller unchanged.
        new StatusGravacaoAsync(context, this, new Utilidade.callbackString() {
            @Override
            public void onFinish(String s) {
                if (s.equals("13")) {   // parado, iniciar Gravador
                    iniciaGravador(context, new Utilidade.callbackBoolean() {
                        @Override
                        public void onFinish(Boolean result) {
                            callback.onFinish(result ? "1" : "13");
                        }
                    });
                } else {
                    callback.onFinish(s);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Inicia o Gravador, podendo chamar de qualquer lugar, apenas
     * passe o context e o callbackBoolean que irá lhe informar o estado
     * da gravação
     * @param context
     * @param callbackBoolean
     */
    public void iniciaGravador(Context context, final Utilidade.callbackBoolean callbackBoolean) {
        // Logs both the call and the result to the class log, then forwards the result unchanged
        // to the caller.
        final LogAula logAula = new LogAula(context);
        logAula.writeLine("DispositivosController, iniciaGravador foi chamado");

        // Preparar para começar aula
        new GravadorRecordAsync(DispositivosController.this, context, new Utilidade.callbackBoolean() {
            @Override
            public void onFinish(Boolean result) {
                logAula.writeLine("DispositivosController, iniciaGravador retornou com resultado: "+result);
                callbackBoolean.onFinish(result);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Envia para o gravador iniciar as câmeras; em caso de falha mostra um dialog
     * para tentar novamente ou conectar manualmente
     * @param fragment
     * @param callback
     */
    public void iniciaGravador(final Fragment fragment, final Utilidade.callbackVoid callback) {
        final Context context = fragment.getContext();
        final LogAula logAula = new LogAula(context);
        logAula.writeLine("DispositivosController, iniciaGravador foi chamado");

        // Preparar para começar aula
        new GravadorRecordAsync(DispositivosController.this, fragment, new Utilidade.callbackBoolean() {
            @Override
            public void onFinish(Boolean result) {
                logAula.writeLine("DispositivosController, iniciaGravador retornou com resultado: "+result);
                // Success calls the callback when one was given; failure never calls it here and
                // leaves the next step to the dialog.
                if(result){
                    if(null != callback)
                        callback.onFinish();
                }else{
                    String placa = "";
                    try {
                        // Any exception from getPlaca is replaced by a fixed text so the error
                        // message can still be built.
                        placa = getPlaca();
                    } catch (Exception e) {
                        e.printStackTrace();
                        placa = "Veículo não encontrado";
                    }

                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(context)
                            .setTitle(R.string.erro_de_conexao)
                            .setMessage(activity.getString(R.string.erro_conectar_veiculo, placa, getSsidCarro()))
                            .setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry repeats the whole request with the same fragment and
                                    // callback, so each new failure opens a new dialog.
                                    iniciaGravador(fragment, callback);
                                }
                            })
                            .setNegativeButton("Sair", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNeutralButton("Conectar Manualmente", (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                // Wi-Fi settings open only if some activity can handle the intent;
                                // the result returns to the stored activity under
                                // CONNECT_WIFI_RESPONSE_CODE_START_RECORD.
                                if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null)
                                    activity.startActivityForResult(intent, AulaFragment.CONNECT_WIFI_RESPONSE_CODE_START_RECORD);
                            })
                            .setCancelable(false)
                            .create();
                    // The dialog is skipped when the fragment is detached or its activity is
                    // finishing; then neither the callback nor any button follows.
                    if (null != fragment.getActivity() && !fragment.getActivity().isFinishing()) {
                        Utilidade.showDialog(alertDialog);
                        // The neutral button can only be tinted after the dialog is shown, since
                        // getButton has nothing to return before.
                        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(fragment.getResources().getColor(R.color.colorAccentFifth));
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Envia, através do DispositivosController, para o gravador parar as câmeras
     * @param fragment
     * @param callback
     */
    public void paraGravador(final AulaFragment fragment, final Utilidade.callbackVoid callback) {
        final LogAula logAula = new LogAula(fragment.getContext());
        logAula.writeLine("DispositivosController, paraGravador foi chamado");

        //Não tem carro
        if(getKitEquipamento() == null){
            // Without a vehicle kit there is nothing to stop, so the callback runs at once.
            callback.onFinish();
            return;
        }

        final Context context = fragment.getContext();
        // Same arguments stopRecordCopyFiles sends with isFinal true and forceCopyVideos false; a
        // result of "1" counts as success.
        new GravadorStopAsync(fragment, DispositivosController.this, Utilidade.tamanhoMaximoArquivoFtpCpuv, true, false, true,  new Utilidade.callbackString() {
            @Override
            public void onFinish(String stringWsCpuv) {
                logAula.writeLine("DispositivosController, paraGravador retornou com resultado: "+stringWsCpuv);
                if(stringWsCpuv.equals("1")){
                    if(null != callback)
                        callback.onFinish();
                }else{
                    String placa = "";
                    try {
                        placa = getPlaca();
                    } catch (Exception e) {
                        e.printStackTrace();
                        placa = "Veículo não encontrado";
                    }
                    // Builder setters replace any earlier button of the same kind, so the branches
                    // below can swap out the default Tentar novamente/Cancelar pair.
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context)
                            .setTitle(R.string.atencao)
                            .setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    paraGravador(fragment, callback);
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setNeutralButton("Conectar Manualmente", (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                if (intent.resolveActivity(activity.getPackageManager()) != null)
                                    activity.startActivityForResult(intent, AulaFragment.CONNECT_WIFI_RESPONSE_CODE_STOP_RECORD_EXIT);
                            })
                            .setCancelable(false);
                    // For "7" and "5" the negative button becomes a retry and the positive button
                    // ends the class by calling the callback even though stopping failed.
                    if (stringWsCpuv.equals("7")) {
                        builder.setMessage(R.string.erro_copia_pouco_espaco);
                        builder.setNegativeButton("Tentar Novamente", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                paraGravador(fragment, callback);
                            }
                        });
                        builder.setPositiveButton("Finalizar Aula", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onFinish();
                            }
                        });
                    } else if (stringWsCpuv.equals("5")) {
                        builder.setMessage("Atenção! A Conexão entre os dispositivos foi interrompida! verifique a conexão e tente novamente");
                        builder.setNegativeButton("Tentar Novamente", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                paraGravador(fragment, callback);
                            }
                        });
                        builder.setPositiveButton("Finalizar Aula", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onFinish();
                            }
                        });
                    } else {
                        // Any other result keeps the default buttons and shows the connection
                        // error with the plate and the vehicle SSID.
                        builder.setMessage(activity.getString(R.string.erro_conectar_veiculo, placa, getSsidCarro()));
                    }
                    android.app.AlertDialog alertDialog = builder.create();

                    if (null != fragment.getActivity()  && !fragment.getActivity().isFinishing()) {
                        Utilidade.showDialog(alertDialog);
                        // Tint is applied only after showing, for the same reason as in
                        // iniciaGravador.
                        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(fragment.getResources().getColor(R.color.colorAccentFifth));
                        CrashLog.d("Câmeras", "falha ao parar as câmeras");
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The activity parameter shadows the field, so the toast and the dialog use the caller's
     * activity, not the stored one.
     */
    public void verificaVersaoCpuv(final Activity activity, final Utilidade.callbackVoid cv) {
        if (kitEquipamento == null) {
            Toast.makeText(activity, "Veículo não selecionado", Toast.LENGTH_LONG).show();
        } else {
            new VerificaVersaoCpuvAsync(activity, DispositivosController.this, new Utilidade.callbackString() {
                @Override
                public void onFinish(String result) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // Title and message both start as R.string.atencao; only "9" and "11" switch
                    // the title to success, and any code not listed, including "1", gets the
                    // legacy connection error.
                    int mensagem = R.string.atencao, titulo = R.string.atencao;
                    switch (result) {
                        case "4":
                            mensagem = R.string.erro_conectar_veiculo_sem_retry;
                            break;
                        case "9":
                            mensagem = R.string.cpuv_ja_atualizada;
                            titulo = R.string.sucesso;
                            break;
                        case "10":
                            mensagem = R.string.cpuv_atualizada_mas_pendente;
                            break;
                        case "11":
                            mensagem = R.string.cpuv_atualizada_ultima_versao;
                            titulo = R.string.sucesso;
                            break;
                        case "14":
                            mensagem = R.string.cpuv_get_versao_error;
                            break;
                        case "15":
                            mensagem = R.string.cpuv_post_versao_error;
                            break;
                        default:
                            mensagem = R.string.erro_conectar_veiculo_legacy;
                            break;
                    }

                    builder.setMessage(mensagem);
                    builder.setTitle(titulo);
                    android.app.AlertDialog alertDialog = builder.create();
                    // No dialog is shown when the activity is finishing.
                    if (!activity.isFinishing()) {
                        Utilidade.showDialog(alertDialog);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public boolean getAulaRodando() {
        return aulaRodando;
    }

    public void setAulaRodando(boolean valor) {
        aulaRodando = valor;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean hasCpuv() {
        // False when no kit is selected; otherwise the kit decides.
        return kitEquipamento != null && kitEquipamento.hasCpuv();
    }

    public boolean isEsp32() {
        // False unless a kit with a CPUV equipment is selected; then that equipment's flag
        // decides.
        if (kitEquipamento == null)
            return false;

        if(kitEquipamento.getEquipamentoCpuv() == null)
            return false;


        return kitEquipamento.getEquipamentoCpuv().isEsp32();
    }

    /**
     * Apenas encerra os dialog box das tarefas do gravador, sem usar callback.onfinish()
     */
    public void dismissAllDialogs() {
        if (mGravadorConnectAsync != null) {
            mGravadorConnectAsync.dismissDialog();
        }
        if (mGravadorRecordAsync != null) {
            mGravadorRecordAsync.dismissDialog();
        }
        if (mGravadorStopAsync != null) {
            mGravadorStopAsync.dismissDialog();
        }
    }

    public Boolean verificaInconsistenciaEquipamento() {
        // Returns true for a kit with no equipment, or when any equipment has a null or empty
        // identifier, password or connection address; with no kit it returns false.
        if (getKitEquipamento() != null) {
            if (getKitEquipamento().getEquipamentos() == null || getKitEquipamento().getEquipamentos().isEmpty()) {
                return true;
            } else {
                for (Equipamento equipamento : getKitEquipamento().getEquipamentos()) {
                    if (TextUtils.isEmpty(equipamento.getIdentificador()) || TextUtils.isEmpty(equipamento.getPassword())
                            || TextUtils.isEmpty(equipamento.getEndereco_conexao())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getNomeArquivos() {
        return nomeArquivos;
    }

    /**
     * Retorna o nome do arquivo de telemetria a partir do nomeArquivos definido
     */
    public String getNomeArquivoTelemetria() {
        // Example: base "aula1" gives "aula1_T.txt".
        return nomeArquivos + "_T" + ".txt";
    }

    /**
     * Retorna o nome do arquivo de vídeo a partir do nomeArquivos definido
     */
    public String getNomeArquivosVideos() {
        // Example: base "aula1" gives "aula1.mp4".
        return nomeArquivos + ".mp4";
    }

    /**
     * Define o nome dos arquivos de vídeo
     *
     * @param nomeArquivos
     */
    public void setNomeArquivosVideos(String nomeArquivos) {
        this.nomeVideos = nomeArquivos;
    }

    /**
     * Retorna os nomes das fotos, separados por vírgula, a partir do nomeArquivos definido
     */
    public String getNomeFotos() {
        // Always five names, indexes 0 to 4 with .jpeg; base "a" gives
        // "a_0.jpeg,a_1.jpeg,a_2.jpeg,a_3.jpeg,a_4.jpeg".
        String nomesFotos = nomeArquivos;
        nomesFotos += "_0.jpeg";
        nomesFotos += "," + nomeArquivos;
        nomesFotos += "_1.jpeg";
        nomesFotos += "," + nomeArquivos;
        nomesFotos += "_2.jpeg";
        nomesFotos += "," + nomeArquivos;
        nomesFotos += "_3.jpeg";
        nomesFotos += "," + nomeArquivos;
        nomesFotos += "_4.jpeg";
        return nomesFotos;
    }

    /**
     * Retorna os nomes das fotos do contador informado, separados por vírgula,
     * a partir do nomeArquivos definido
     */
    public String getNomeFotosContador(int aulaVideoContador) {
        String ending = "jpeg";
        // Needs a kit with a CPUV equipment, since both are dereferenced without checks; ESP32
        // recorders get jpg, others jpeg.
        if (kitEquipamento.getEquipamentoCpuv().isEsp32())
            ending = "jpg";

        // Example: base "a" and counter 2 on an ESP32 kit give "a_2_0.jpg" through "a_2_4.jpg",
        // five names joined by commas.
        String nomesFotos = nomeArquivos + "_" + aulaVideoContador + "_0." + ending;
        nomesFotos += "," + nomeArquivos + "_" + aulaVideoContador + "_1." + ending;
        nomesFotos += "," + nomeArquivos + "_" + aulaVideoContador + "_2." + ending;
        nomesFotos += "," + nomeArquivos + "_" + aulaVideoContador + "_3." + ending;
        nomesFotos += "," + nomeArquivos + "_" + aulaVideoContador + "_4." + ending;
        return nomesFotos;
    }

    public String getSsidCarro() {
        if (kitEquipamento == null)
            return "Veículo não encontrado";

        // Prefers the CPUV identifier and otherwise uses the IP camera's, so a kit without CPUV is
        // expected to have an IP camera here.
        Equipamento equipamento = kitEquipamento.hasCpuv() ? kitEquipamento.getEquipamentoCpuv() : kitEquipamento.getEquipamentoCameraIp();
        return equipamento.getIdentificador();
    }

    public void setPlaca(String placa) {
        this.mPlaca = placa;
    }

    public String getPlaca() {
        // While a class runs, the plate comes from its vehicle and mPlaca is ignored; callers
        // catch exceptions from this lookup and fall back to a fixed text.
        if(((DaysoftDetran)activity.getApplication()).aula == null)
            return mPlaca;
        else
            return ((DaysoftDetran)activity.getApplication()).aula.getVeiculo().getPlaca();
    }

    /**
     * Para a gravação do equipamento do veículo (quando isFinal) e copia os arquivos dele; sem
     * gravador no veículo não há o que parar. O callback recebe se tudo deu certo.
     */
    public void stopRecordCopyFiles(AulaFragment fragment, boolean forceCopyVideos, boolean overwriteVideos, boolean isFinal, Utilidade.callbackBoolean callback) {
        // No kit, or a kit with neither a CPUV nor an IP camera, counts as success so callers can
        // carry on.
        if (kitEquipamento == null || (!kitEquipamento.hasCpuv() && kitEquipamento.getEquipamentoCameraIp() == null)) {
            if (callback != null) callback.onFinish(true);
            return;
        }
        // isFinal fills two argument positions; paraGravador uses this same call shape with
        // isFinal true and forceCopyVideos false.
        new GravadorStopAsync(fragment, this, Utilidade.tamanhoMaximoArquivoFtpCpuv, isFinal, forceCopyVideos, isFinal, resultado -> {
            // Only the result "1" maps to true; every other code, including errors, gives false.
            if (callback != null) callback.onFinish(resultado.equals("1"));
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public int getQuantidadeVideos() {
        if (mAula == null) {
            return 0;
        } else {
            // TextUtils.isEmpty covers both null and empty, each giving 0.
            if (TextUtils.isEmpty(mAula.getEndereco_videos())) {
                return 0;
            } else {
                // Counts comma-separated entries: "a.mp4,b.mp4" gives 2; split drops trailing
                // empty strings, so "a.mp4," gives 1, while a leading comma still counts an empty
                // first entry.
                String[] videos = mAula.getEndereco_videos().split(",");
                return videos.length;
            }
        }
    }

    public Aula getAula() {
        return mAula;
    }

    public void setAula(Aula aula) {
        mAula = aula;
    }
}
