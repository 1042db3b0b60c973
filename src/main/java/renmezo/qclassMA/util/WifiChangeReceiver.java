package renmezo.qclassMA.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Repassa as mudanças de conexão para quem registrou o receiver.
 */
public class WifiChangeReceiver extends BroadcastReceiver {

    private final Utilidade.callbackIntent callback;

    public WifiChangeReceiver(Utilidade.callbackIntent callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onFinish(intent);
    }
}
