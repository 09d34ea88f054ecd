/*
 * Reacts to boot, screen-on and user-present broadcasts by checking whether any location provider
 * is on. At boot it shows a toast with that state, then either resets the stored GPS-off time
 * through Utils.updateGpsTurnOn or opens MainActivity to prompt the user. On screen-on or
 * user-present it reopens MainActivity only while location is off. Each action is logged at the
 * end.
 */
package zalrenor.com.gpsblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
            Toast.makeText(context.getApplicationContext(), "GPS ENABLED: " + Utils.isGPSEnabled(context), Toast.LENGTH_LONG).show();
            Log.e("GPSBLOCKER", "BootCompletedReceiver onReceive " + Intent.ACTION_BOOT_COMPLETED);
            if(Utils.isGPSEnabled(context)){
                Utils.updateGpsTurnOn(context);
            } else {
                Intent dialogIntent = new Intent(context, MainActivity.class);
                // A receiver's context is not an activity, so Android requires
                // FLAG_ACTIVITY_NEW_TASK to start MainActivity from here.
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
            }
        }else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) ||
                intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                /** Sempre que torna a encendre la pantalla es torna a comprovar l'estat del GPS. */
                if (!Utils.isGPSEnabled(context)) {
                    Intent dialogIntent = new Intent(context, MainActivity.class);
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(dialogIntent);
                }
                Log.e("GPSLOKER", "ATENCIÓ -> " + intent.getAction());
        }
        Log.e("GPSLOKER", "BootCompletedReceiver Action: " + intent.getAction());
    }
}
