/*
 * Manages the device's Wi-Fi through the system WifiManager and ConnectivityManager, both reached
 * from the application context. conectarWifi falls back to the SSID stored by setNetworkSSID when
 * given none. It then switches Wi-Fi on, reuses a saved configuration whose unquoted SSID matches
 * or else adds one, and finally enables it and reconnects. The other methods query or change the
 * current connection one call at a time, and networkSSID is the only state they share.
 */
package renmezo.qclassMA.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Controla o Wi-Fi do aparelho: a rede do veículo (networkSSID) e as redes salvas.
 */
public class WifiController {

    private static final String TAG = "WifiController";

    private final Context context;
    private final WifiManager wifiManager;
    private String networkSSID;

    public WifiController(Context context) {
        // Keeping the application context, not the caller's, means the controller does not hold on
        // to any activity that created it.
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setNetworkSSID(String networkSSID) {
        this.networkSSID = networkSSID;
    }

    /**
     * Salva (ou atualiza) a rede com a senha e conecta nela.
     */
    public boolean conectarWifi(String ssid, String senha) {
        // With no SSID from either the argument or setNetworkSSID, the method returns false before
        // it touches the radio.
        if (ssid == null) ssid = networkSSID;
        // If Wi-Fi is off and cannot be switched on, no configuration is looked up or added.
        if (ssid == null || !turnWifiOn()) return false;
        int networkId = -1;
        // The system may return null here, in which case the search is skipped and a new
        // configuration is added below.
        if (wifiManager.getConfiguredNetworks() != null) {
            for (WifiConfiguration conf : wifiManager.getConfiguredNetworks()) {
                // Saved SSIDs are stored quoted, so "\"Rede\"" matches the argument Rede. If
                // several saved entries match, the last one in the list wins.
                if (conf.SSID != null && conf.SSID.replace("\"", "").equals(ssid)) networkId = conf.networkId;
            }
        }
        // A value of -1 means no saved network matched.
        if (networkId == -1) {
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + ssid + "\"";
            // A null or empty password makes an open network. Otherwise the password is stored
            // quoted as a pre-shared passphrase.
            if (senha == null || senha.isEmpty()) {
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                conf.preSharedKey = "\"" + senha + "\"";
            }
            // addNetwork returns -1 when it fails, and the return line below turns that into
            // false.
            networkId = wifiManager.addNetwork(conf);
        }
        CrashLog.d(TAG, "conectando em " + ssid + " id " + networkId);
        // The conditions short-circuit: reconnect runs only after enableNetwork succeeds, and
        // enableNetwork runs only when there is a valid id.
        return networkId != -1 && wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
    }

    public boolean isConnectedWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Connected mobile data gives false; only an active, connected Wi-Fi network counts.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** SSID sem aspas da rede conectada, ou "" sem conexão. */
    public String getCurrentSsid() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // When there is no connection, the system reports UNKNOWN_SSID, and it is mapped to "".
        if (info == null || info.getSSID() == null || info.getSSID().equals(WifiManager.UNKNOWN_SSID)) return "";
        return info.getSSID().replace("\"", "");
    }

    public Boolean turnWifiOn() {
        if (wifiManager == null) return false;
        // setWifiEnabled is called only when Wi-Fi is off, so a radio that is already on returns
        // true without any change.
        return wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
    }

    public Boolean isConnectedToSSID(String ssid) {
        return ssid != null && ssid.equals(getCurrentSsid());
    }

    public Boolean disconnectCurrentWifi() {
        return wifiManager != null && wifiManager.disconnect();
    }

    public Boolean reconnectWifi() {
        return wifiManager != null && wifiManager.reconnect();
    }

    /** Desabilita a rede conectada, para o aparelho voltar às demais redes salvas. */
    public Boolean disableCurrentWifi() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // With no current network, the id is -1 and nothing is disabled. A network disabled here
        // comes back only through a later enableNetwork, as conectarWifi does.
        return info != null && info.getNetworkId() != -1 && wifiManager.disableNetwork(info.getNetworkId());
    }
}
