package zalrenor.com.gpsblocker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Started service that waits a number of one-second steps in the foreground. If location is still
 * off afterwards, it reopens MainActivity, or on the lock screen posts a notification that leads
 * to location settings.
 */
public class Timmer extends Service {
    private Looper mServiceLooper;
    private GpsLocationReceiver mReceiver;

    private static final String TAG = Timmer.class.getSimpleName();
    private static final String ACTION_RUN_ISERVICE = "com.gpsblocker.disabled.action.BE_MOLEST";
    private static final String EXTRA_PROGRESS = "com.gpsblocker.disabled.extra" +
            ".PROGRESS";
    public static final String KEY_INTERVAL_TIME_OPTION = "key_interval_time_option";

    public Timmer() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()  {
        // Work runs on this background looper so the one-second sleeps never block the main
        // thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mServiceLooper = thread.getLooper();
    }

    @Override
    public int onStartCommand( Intent intent,  int flags,
                               int startId) {
        /** Va a ser un contador por cada intrevalo de espera.
         * Ya que que los intervalos de espera son diferentes dependiendo de si estan.
         * En el primer caso o en el segundo.
         * */
        ServiceHandler handler = new ServiceHandler(mServiceLooper);
        // Each start makes a new handler, but all share one looper, so repeated starts queue and
        // run one after another; those still queued when the service is destroyed are dropped.
        Message message = new Message();
        // A missing extra gives the default option; any value other than
        // OPTION_INTERVAL_DEFAULT gets the 7 s interval.
        message.arg1 = intent.getIntExtra(KEY_INTERVAL_TIME_OPTION, Configuration.OPTION_INTERVAL_DEFAULT);
        handler.sendMessage(message);
        // If the process is killed, the service is restarted with the same intent, so the chosen
        // interval is kept.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Ends the background thread and drops the user-present receiver with the service.
        mServiceLooper.quit();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    public class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int intervalWaitTime = 0;

            /** Guardaremos el intervalo de tiempo concreto dependiendo si el sistema estaba con primer o con segundo caso **/
            if(msg.arg1 == Configuration.OPTION_INTERVAL_DEFAULT){
                /** Interval de tiempo normal **/
                intervalWaitTime = Configuration.INTERVAL_WAIT_TIME_DEFAULT;
            }else{
                /** 7 segundos en el segundo caso **/
                intervalWaitTime = Configuration.INTERVAL_WAIT_TIME_PENALITZACIO;
            }

            /** Continuamos el process de espera, este servicio es de foreground mientras espera. **/
            NotificationCompat.Builder builder = new NotificationCompat.Builder(Timmer.this)
                    .setSmallIcon(R.mipmap.notification_ic)
                    .setContentTitle(getString(R.string.dialogGpsOff_title))
                    .setSubText(getString(R.string.notification_message));
            // 20000 / 1000 = 20 steps, or 7 for 7000. Progress shows step out of that count, so it
            // ends at 19 of 20.
            for (int step = 0; step < intervalWaitTime / 1000; step++) {
                builder.setProgress(intervalWaitTime / 1000, step, false);
                // The same id 1 is reused each step, so the progress notification is updated
                // rather than stacked.
                startForeground( 1, builder.build());
                Intent localIntent =
                        new Intent(ACTION_RUN_ISERVICE)
                                .putExtra(EXTRA_PROGRESS, step);
                // Broadcasts the Intent to receivers in this app.
                LocalBroadcastManager.getInstance(Timmer.this).sendBroadcast(localIntent);
                try {
                    // An interrupt only cuts that step short; the loop carries on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            /** Comprovacion de que el GPS sigue desactivado. **/
            if(!Utils.isGPSEnabled(Timmer.this)){
                // On the lock screen MainActivity is not launched; a notification opening location
                // settings is posted instead.
                if(Utils.isPhoneLoocked(Timmer.this)) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(Timmer.this)
                                    .setSmallIcon(R.mipmap.notification_ic)
                                    .setContentTitle(getString(R.string.dialogGpsOff_title))
                                    .setSubText(getString(R.string.notification_message));
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(Timmer.this);
                    stackBuilder.addNextIntent(intent);
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_CANCEL_CURRENT
                            );
                    mBuilder.setContentIntent(resultPendingIntent);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Id 0 differs from the foreground id 1, so this notification stays after
                    // stopForeground(true) removes the progress one.
                    mNotificationManager.notify(0, mBuilder.build());
                    if (mReceiver == null) {
                        mReceiver = new GpsLocationReceiver();
                        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
                    }
                }else{
                    Intent dialogIntent = new Intent(Timmer.this, MainActivity.class);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialogIntent);
                }
            }
            stopForeground(true);
            stopSelf();
        }
    }
}
