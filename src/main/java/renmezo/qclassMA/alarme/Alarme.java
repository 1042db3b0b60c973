/*
 * Handles an alarm broadcast in one of two ways, depending on flags shared statically with
 * AulaFragment. If a lesson is being finished, it schedules the same broadcast again two minutes
 * later and clears that flag. Otherwise it marks AulaFragment as in a random check, vibrates for
 * three seconds and plays a loud sound. It also restores the normal ringer mode when zen_mode
 * reads 0.
 */
package renmezo.qclassMA.alarme;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import renmezo.qclassMA.R;
import renmezo.qclassMA.fragment.AulaFragment;

public class Alarme extends BroadcastReceiver {

    @Override

    public void onReceive(Context context, Intent intent) {

        if(AulaFragment.isFinalizandoAula) {
            // Re-arming comes before the flag is cleared, so the next broadcast, two minutes
            // later, takes the other branch unless the flag is set again.
            reiniciaAlarme(context);
            AulaFragment.isFinalizandoAula = false;
            Log.e("Alarme", "Desligou e resetou");
        } else {

            AulaFragment.isAleatorio = true;

            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(3000);

            MediaPlayer mp = MediaPlayer.create(context, R.raw.loud_and_annoying);
            mp.setVolume(1, 1);
            mp.start();

            // Reading zen_mode can throw SettingNotFoundException and changing the ringer mode can
            // throw SecurityException. Both are only logged, and the vibration and sound above
            // have already started.
            try {
                int zen = Settings.Global.getInt(context.getContentResolver(), "zen_mode");
                if (zen == 0) {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    audioManager.setMicrophoneMute(false);
                    audioManager.playSoundEffect(R.raw.loud_and_annoying);
                }
            } catch(SecurityException e) {
                e.printStackTrace();
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void reiniciaAlarme(Context context) {
        Intent intentAl = new Intent(context, Alarme.class);
        PendingIntent sender = PendingIntent.getBroadcast(
                context,
                0,
                intentAl,
                PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 60 * 2 * 1000,
                sender);
    }

}
