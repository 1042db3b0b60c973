/*
 * Drives a Bluetooth serial link for telemetry on behalf of a host Activity. startBluetooth checks
 * for an adapter and builds a new BluetoothSerialService wired to mHandlerBT. It then either asks
 * the user to enable Bluetooth or connects to the address set with setEnderecoConexao, passing the
 * file name to the service. The service reports back through mHandlerBT, which updates an optional
 * menu item, feeds read values into the lesson on the application object, shows toasts and reveals
 * the telemetry panel. stopBluetooth, send and getConnectionState all work through the static
 * service built by startBluetooth, so they need it to have run first.
 */
package renmezo.qclassMA.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.Utilidade;

public class BluetoothController {

    private static final String TAG = "Bluetooth";
    public static final boolean DEBUG = true;

    // Message types sent from the BluetoothSerialService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names received from the BluetoothSerialService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    /**
     * Request codes passed to startActivityForResult; results arrive in the host Activity's
     * onActivityResult under these values.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CONNECT_DEVICE = 1;


    /**
     * Only touched behind null checks in mHandlerBT, so state changes are handled whether or not a
     * menu item is attached.
     */
    private MenuItem mMenuItemConnect;
    private Activity activity;
    /**
     * Gates the MESSAGE_WRITE branch of mHandlerBT; while it is false, written bytes are not
     * logged to a file.
     */
    private boolean mLocalEcho = false;

    private String mConnectedDeviceName = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    private String nomeArquivo;
    private String enderecoConexao;

    /**
     * Member object for the serial service
     */
    private static BluetoothSerialService mSerialService;
    /**
     * True from the moment the user accepts the enable dialog until a later startBluetooth call
     * sees the adapter on. Meanwhile, startBluetooth neither shows the dialog nor connects.
     */
    private boolean mEnablingBT;

    public BluetoothController(Activity a, String nomeArquivo){
        this.activity = a;
        this.nomeArquivo = nomeArquivo;
    }

    public boolean startBluetooth(String nomeArquivo) {
        CrashLog.w(TAG, "Iniciando bluetooth");
        // The file name given here replaces the one from the constructor and is the one that
        // connect receives.
        this.nomeArquivo = nomeArquivo;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            finishDialogNoBluetooth();
            return false;
        }

        // Bonded devices are only logged; the device actually used comes from enderecoConexao.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice dv: pairedDevices) {
            CrashLog.d(TAG, "dv: " + dv.getAddress() + " " + dv.getName());
        }

        // Initialize the BluetoothSerialService
        mSerialService = new BluetoothSerialService(activity, mHandlerBT);

        if (DEBUG)
            CrashLog.e(TAG, "+ ON RESUME +");
        // While the enable request is pending, isEnabled may still report false, so the dialog is
        // not shown again; the request is over once Bluetooth reports on.
        if (mEnablingBT && mBluetoothAdapter.isEnabled())
            mEnablingBT = false;
        if (!mEnablingBT) { // If we are turning on the BT we cannot check if
            // it's enable
            if ((mBluetoothAdapter != null)
                    && (!mBluetoothAdapter.isEnabled())) {
                new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).setMessage(R.string.request_bluetooth_activation)
                        .setPositiveButton("Ativar", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // Set before launching the request, so a startBluetooth call made
                                // while the system prompt is still open skips both the dialog and
                                // the connect.
                                mEnablingBT = true;
                                Intent enableIntent = new Intent(
                                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                // The enable request and DeviceListActivity are launched together.
                                // They come back to the host Activity's onActivityResult under
                                // REQUEST_ENABLE_BT and REQUEST_CONNECT_DEVICE.
                                activity.startActivityForResult(enableIntent,
                                        REQUEST_ENABLE_BT);

                                // Abre a lista de dispositivos
                                Intent serverIntent = new Intent(activity,
                                        DeviceListActivity.class);
                                activity.startActivityForResult(serverIntent,
                                        REQUEST_CONNECT_DEVICE);

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                dialog.dismiss();
                                // Declining leads to the unavailable-Bluetooth dialog, whose only
                                // button finishes the host Activity.
                                finishDialogNoBluetooth();
                            }
                        }).setCancelable(false).create().show();
            } else {
                // Needs an address set with setEnderecoConexao beforehand. It is upper-cased
                // because getRemoteDevice accepts hex letters only in that form.
                BluetoothDevice dv = mBluetoothAdapter.getRemoteDevice(this.enderecoConexao.toUpperCase());
                CrashLog.d(TAG, "iniciando conex\u00e3o !" + this.enderecoConexao + " "+ dv.getBondState());

                // exame is raised before connect and lowered again by stopBluetooth, so it
                // brackets the session.
                mSerialService.exame = true;
                mSerialService.connect(dv, this.nomeArquivo);
            }
        }
        return true;
    }

    public boolean stopBluetooth(){
        CrashLog.w(TAG, "Finalizando bluetooth");
        // mSerialService is static, so this stops whichever service the most recent startBluetooth
        // call built, in any controller.
        mSerialService.exame = false;
        mSerialService.stop();


        return true;
    }

    public void finishDialogNoBluetooth() {
        // The dialog can't be cancelled, so the user must press the button, which finishes the
        // host Activity.
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).setMessage(R.string.erro_bluetooth_indisponivel)
                .setPositiveButton("Finalzar", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // finalizar

                        activity.finish();
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * The Handler that gets information back from the
     * BluetoothSerialService
     */
    private final Handler mHandlerBT = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The Handler is built as a field initializer without an explicit looper. Messages are
            // therefore handled on the looper of the thread that created this controller.
            switch (msg.what) {

                // Estado da conexão bluetooth
                case MESSAGE_STATE_CHANGE:
                    if (DEBUG)
                        CrashLog.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // State codes sent by the service: STATE_LISTEN and STATE_NONE are
                    // disconnected.
                    switch (msg.arg1) {
                        case BluetoothSerialService.STATE_CONNECTED:
                            if (mMenuItemConnect != null) {
                                mMenuItemConnect
                                        .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
                                mMenuItemConnect.setTitle("Desconectar");
                            }
                            break;

                        case BluetoothSerialService.STATE_CONNECTING:
                            break;

                        case BluetoothSerialService.STATE_LISTEN:
                        case BluetoothSerialService.STATE_NONE:
                            if (mMenuItemConnect != null) {
                                mMenuItemConnect
                                        .setIcon(android.R.drawable.ic_menu_search);
                                mMenuItemConnect.setTitle("Conectar");
                            }

                            break;
                    }
                    break;

                // Caso tenha algum dado pra ser lido
                case MESSAGE_READ:

                    // The read text travels under the TOAST key and is also stored in
                    // mConnectedDeviceName, replacing the name saved by MESSAGE_DEVICE_NAME.
                    String valor = mConnectedDeviceName = msg.getData().getString(
                            BluetoothController.TOAST);

                    DaysoftDetran application = (DaysoftDetran) activity.getApplication();

                    // application.aula must be set before data arrives, as SelecionaAulaActivity
                    // does on selection. Each value is first inserted and then used to update the
                    // current telemetry.
                    application.aula.insereTelemetria(valor);

                    application.aula.atualizaTelemetria(valor);

                    break;

                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);

                    Toast.makeText(activity.getApplicationContext(),
                            "Conectado a " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();

                    // Iniciar o painel
                    activity.findViewById(R.id.panel_telemetria).setVisibility(View.VISIBLE);

                    break;

                case MESSAGE_TOAST:
                    Toast.makeText(activity.getApplicationContext(),
                            msg.getData().getString(BluetoothController.TOAST),
                            Toast.LENGTH_SHORT).show();


                    break;
                case BluetoothController.MESSAGE_WRITE:

                    if (mLocalEcho) {

                        byte[] writeBuf = (byte[]) msg.obj;

                        CrashLog.d("Daysoft","Daysoft - "+msg.obj);


                        try
                        {
                            // A FileWriter opened without append truncates the file, so
                            // logTelemetria.txt holds only the latest write; an IOException is
                            // only logged.
                            String NOME_ARQUIVO = Utilidade.getDiretorioPadrao(activity.getApplicationContext()) + "logTelemetria.txt";
                            FileWriter fileWriter = new FileWriter(NOME_ARQUIVO);

                            BufferedWriter bufferedWriterC = new BufferedWriter(fileWriter);
                            bufferedWriterC.write(writeBuf.toString());

                            bufferedWriterC.close();

                        } catch (IOException e) {
                            CrashLog.e(TAG, "Erro ao terminarAula arquivo de dados dos videos!");
                        }

                    }
                    break;
            }
        }
    };

    public int getConnectionState(){
        // Returns the state code held by the static service, which must already exist from an
        // earlier startBluetooth call.
        return mSerialService.getState();
    }

    public void send(byte[] buffer){
        // Sends raw bytes through the static service created by startBluetooth.
        mSerialService.write(buffer);
    }

    public String getNomeArquivo(){
        // Appends the extension on each call, so a name of aula1 gives aula1.txt.
        return nomeArquivo+".txt";
    }

    public void setEnderecoConexao(String enderecoConexao) {
        this.enderecoConexao = enderecoConexao;
    }

    public String getEnderecoConexao() {
        return enderecoConexao;
    }
}
