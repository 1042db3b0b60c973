/*
 * Turns the device hotspot on and off through WifiManager methods found by reflection, and keeps
 * its own copy of the last requested configuration and state. When reflection fails,
 * setWifiApEnabled returns true, isWifiApEnabled returns the stored state and
 * getWifiApConfiguration returns the stored configuration.
 */
package renmezo.qclassMA.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Controla o ponto de acesso (hotspot) do aparelho, ao qual a câmera IP do veículo se conecta. Usa
 * os métodos ocultos do WifiManager; onde o sistema não os tem, guarda a configuração pedida.
 */
public class WifiApManager {

    private static final String TAG = "WifiApManager";

    private final WifiManager wifiManager;
    private WifiConfiguration configuracao = new WifiConfiguration();
    /**
     * Last requested state. It is used alone when the system method is missing and is OR-ed with
     * the system's answer otherwise.
     */
    private boolean ativo;

    public WifiApManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiConfiguration createWifiConfiguration(String ssid, String senha) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = ssid;
        conf.preSharedKey = senha;
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        return conf;
    }

    public boolean setWifiApEnabled(WifiConfiguration conf, boolean enabled) {
        // A null conf leaves the stored configuration as it was, but null is still passed to the
        // system call.
        if (conf != null) configuracao = conf;
        ativo = enabled;
        try {
            Method m = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) m.invoke(wifiManager, conf, enabled);
        } catch (Exception e) {
            CrashLog.d(TAG, "setWifiApEnabled indisponível: " + e);
            // Returns true so callers go on with the stored state.
            return true;
        }
    }

    public boolean isWifiApEnabled() {
        try {
            Method m = wifiManager.getClass().getMethod("isWifiApEnabled");
            // Gives true if either the system or the last request says the hotspot is on.
            return (Boolean) m.invoke(wifiManager) || ativo;
        } catch (Exception e) {
            return ativo;
        }
    }

    public WifiConfiguration getWifiApConfiguration() {
        try {
            Method m = wifiManager.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration conf = (WifiConfiguration) m.invoke(wifiManager);
            // A configuration without an SSID is treated as none, and the stored one is returned.
            if (conf != null && conf.SSID != null) return conf;
        } catch (Exception e) {
            CrashLog.d(TAG, "getWifiApConfiguration indisponível: " + e);
        }
        return configuracao;
    }
}
