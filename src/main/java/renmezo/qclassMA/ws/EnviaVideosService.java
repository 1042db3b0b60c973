/*
 * Keeps a foreground service alive that, every five seconds, starts a new EnviaArquivosAsync when
 * the app is not in the background, application.aula is null and no earlier task is pending or
 * running. onStartCommand shows the ongoing notification and starts the Timer, whose thread owns
 * mEnviaArquivosAsync and replaces it only after the previous task has left RUNNING and PENDING.
 * START_STICKY and the alarm set in onTaskRemoved bring the service back after it is killed or its
 * task is removed.
 */
package renmezo.qclassMA.ws;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Timer;
import java.util.TimerTask;

import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.util.CrashLog;

public class EnviaVideosService extends Service {

    long oldTime = 0;
    private Timer timer;
    private TimerTask timerTask;

    public EnviaArquivosAsync mEnviaArquivosAsync;

    public Context mContext;

    /**
     * The framework creates services through the no-arg constructor, so mContext is only set when
     * this one is called directly; the timer passes the service itself as context.
     */
    public EnviaVideosService(Context context) {
        this.mContext = context;
    }

    public EnviaVideosService(){}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Also called from onCreate, so the notification is shown again on every start command.
        startMyOwnForeground();
        startTimer();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startMyOwnForeground();
    }

    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "renmezo.qclass";
        String channelName = "Envio de videos";
        // IMPORTANCE_NONE keeps the channel's notifications silent and out of sight while still
        // satisfying the foreground requirement.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentTitle("Enviando vídeos em segundo plano")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // 2 is the notification id under which the foreground notification is posted.
        startForeground(2, notification);

    }

    @Override
    public void onDestroy() {
        try{
            // timerTask is null if onStartCommand never ran; the catch absorbs the resulting
            // exception.
            timerTask.cancel();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    public void startTimer() {
        timer = new Timer();

        initializeTimerTask();

        // First run 5000 ms after scheduling, then every 5000 ms on the Timer's own background
        // thread.
        timer.schedule(timerTask, 5000, 5000);
    }

    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                final DaysoftDetran application = (DaysoftDetran) getApplication();
                // No upload runs while the app is in the background or while application.aula is
                // set.
                if (application.isOnBackground() || application.aula != null) {
                    return;
                }

                if(mEnviaArquivosAsync != null){
                    AsyncTask.Status status = mEnviaArquivosAsync.getStatus();
                    // A queued or running task is left alone, so this field never starts a second
                    // task beside a live one.
                    if (status == AsyncTask.Status.RUNNING || status == AsyncTask.Status.PENDING) {
                        return;
                    }else {
                        // The previous task has finished: a new one (PENDING) takes its place.
                        mEnviaArquivosAsync = new EnviaArquivosAsync(EnviaVideosService.this);
                        // Always true for a freshly created task.
                        if (mEnviaArquivosAsync.getStatus() == AsyncTask.Status.PENDING) {
                            try {
                                // THREAD_POOL_EXECUTOR lets this task run beside other AsyncTasks
                                // instead of queuing behind them on the serial executor.
                                mEnviaArquivosAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new String[0]);
                                CrashLog.i("ENVIA AULA SERVICE","EXECUTANDO SERVICO");
                            } catch (IllegalStateException ex) {
                                ex.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        }
                    }
                } else {
                    mEnviaArquivosAsync = new EnviaArquivosAsync(EnviaVideosService.this);
                    try {
                        mEnviaArquivosAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[0]);
                        CrashLog.i("ENVIA AULA SERVICE","EXECUTANDO SERVICO");
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            }
        };
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        // Request code 1 with FLAG_ONE_SHOT: the PendingIntent can be used only once.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME fires one second later without waking the device.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }
}
