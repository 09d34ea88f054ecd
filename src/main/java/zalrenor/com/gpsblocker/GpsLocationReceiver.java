/*
 * Reacts to location provider changes, screen-on and boot. When location goes off, it stores the
 * current time as the GPS-off date and opens MainActivity. When location comes back on, it resets
 * that date to 0, which Utils.getCorrectIntervalOption reads to choose Timmer's wait. Boot is
 * handled as in BootCompletedReceiver. Timmer registers an instance for ACTION_USER_PRESENT, which
 * matches no branch here and is only logged.
 */
package zalrenor.com.gpsblocker;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

/**
 * Listens for GPS provider changes, screen on and boot completed.
 */
 public class GpsLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        
        if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            if (Utils.isGPSEnabled(context)) {
                Utils.updateGpsTurnOn(context);
                Toast.makeText(context, context.getString(R.string.ubicacio_habilitada), Toast.LENGTH_SHORT).show();
            } else {
                // The time written here is later compared with the current time. Ten minutes after
                // it, MainActivity starts Timmer with the 7 s interval instead of 20 s.
                Utils.updateGpsTurnOffDate(context);
                Intent dialogIntent = new Intent(context, MainActivity.class);
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // isKeyguardSecure reports whether a PIN, pattern or password lock is configured, not
            // whether the screen is locked right now.
            if (myKM.isKeyguardSecure()) {
                Toast.makeText(context.getApplicationContext(), "PHONE NOT LOCKED", Toast.LENGTH_SHORT).show();
                Intent dialogIntent = new Intent(context, MainActivity.class);
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
            } else {
                Toast.makeText(context.getApplicationContext(), "PHONE LOCKED", Toast.LENGTH_SHORT).show();
            }
        } else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            Toast.makeText(context.getApplicationContext(), "GPS ENABLED: " + Utils.isGPSEnabled(context), Toast.LENGTH_LONG).show();
            if(Utils.isGPSEnabled(context)){
                Utils.updateGpsTurnOn(context);
            }else{
                Intent dialogIntent = new Intent(context, MainActivity.class);
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
            }
        }
        Log.e("GPSLOKER", "Action: " + intent.getAction());

    }
}
