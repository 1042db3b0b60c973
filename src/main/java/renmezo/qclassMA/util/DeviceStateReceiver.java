/*
 * Writes a line to the lesson log for each device event it receives: screen off, screen on,
 * answer, low battery, Wi-Fi state change and the home key. It only sees the actions of the
 * IntentFilter it is registered with. The Activity is stored but no method here uses it.
 */
package renmezo.qclassMA.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DeviceStateReceiver extends BroadcastReceiver {
    private static final String TAG = "DeviceStateReceiver";
    private Activity mActivity;
    private LogAula mLogAula;


    public DeviceStateReceiver(LogAula logAula, Activity activity){
        this.mActivity = activity;
        this.mLogAula = logAula;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        CrashLog.w(TAG,"onReceive");

        // Actions are tested in order and only the first match writes a line; any other action
        // only produces the warning above.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            mLogAula.writeLine(TAG+" Tela foi apagada");
        }else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            mLogAula.writeLine(TAG+" Tela foi acesa");
        }else if (intent.getAction().equals(Intent.ACTION_ANSWER)){
            mLogAula.writeLine(TAG+" ACTION ANSWER");
        }else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)){
            mLogAula.writeLine(TAG+" Pouca bateria!");
        }else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")){
            mLogAula.writeLine(TAG+" Wifi alterado");
        }else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) && "homekey".equals(intent.getStringExtra("reason"))) {
            Toast.makeText(context, "HOME APERTADO", Toast.LENGTH_SHORT).show();
            mLogAula.writeLine(TAG+" ACTION HOME, APP MINIMIZADO!");
        }
    }


}
