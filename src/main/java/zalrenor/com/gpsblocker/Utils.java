/*
 * Static helpers shared by the receivers, MainActivity and Timmer. It checks location state and
 * the lock screen, and keeps one GPS-off timestamp in a private preferences file.
 * updateGpsTurnOffDate writes the current time, updateGpsTurnOn writes 0, and
 * getCorrectIntervalOption turns that value into the interval option MainActivity passes to
 * Timmer.
 */
package zalrenor.com.gpsblocker;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

public class Utils {
    /**Clau per poder recuperar la data de la última vegada que es va desactivar el GPS ***/
    public static final String KEY_PREFERENCE_GPS_TURN_OFF_DATE = "key_preference_gps_turn_off_date";
    /**
     * Nom de l'arxiu de Shared Preference.
     **/
    private static final String PREFS_NAMES = "PREFS_GPS_BLOCKER";

    /**
     * Check if GPS is enabled or no
     *
     * @param context Context necesari per accedir als serveis de localitzacio del sistema
     * @return Si el GPS esta activat o no retorna un valor logic
     */
    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns true if either the GPS or the network provider is on, so any active location
        // source counts as enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAMES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditSharedPreferences(SharedPreferences prefs, Context context) {
        // A null prefs falls back to this app's own preferences file.
        if (prefs != null)
            return prefs.edit();
        else
            return getSharedPreferences(context).edit();
    }

    public static SharedPreferences.Editor getEditSharedPreferences(Context context) {
        return getEditSharedPreferences(getSharedPreferences(context), context);
    }

    public static void updateGpsTurnOffDate(Context context){
        SharedPreferences.Editor prefsEdit = getEditSharedPreferences(context);
        prefsEdit.putLong(KEY_PREFERENCE_GPS_TURN_OFF_DATE, System.currentTimeMillis());
        // commit writes synchronously on the calling thread before returning.
        prefsEdit.commit();
    }

    public static void updateGpsTurnOn(Context context){
        SharedPreferences.Editor prefsEdit = getEditSharedPreferences(context);
        // 0 is also the default that getCorrectIntervalOption uses for a missing key, so "turned
        // on" and "never turned off" read the same.
        prefsEdit.putLong(KEY_PREFERENCE_GPS_TURN_OFF_DATE, 0);
        prefsEdit.commit();
    }

    public static int getCorrectIntervalOption(Context context){
        int result = Configuration.OPTION_INTERVAL_DEFAULT;
        try{
            SharedPreferences pref = getSharedPreferences(context);
            long gpsTurnOffDate = pref.getLong(KEY_PREFERENCE_GPS_TURN_OFF_DATE, 0);
            // Example: location off at T. A pause at T+5 min gives T+300000 >= T+600000, which is
            // false, so the default 20 s applies. At T+12 min it is true, so the 7 s option
            // applies. A stored 0 always makes this true.
            if (System.currentTimeMillis() >= gpsTurnOffDate + Configuration.MILISECONDS_CONSIDRERED_DEFAULT) {
                result = Configuration.OPTION_INTERVAL_PENALITZACIO;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isPhoneLoocked(Context context){
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Timmer posts a notification while this is true and opens MainActivity directly when it
        // is false.
        return myKM.inKeyguardRestrictedInputMode();
    }
}
