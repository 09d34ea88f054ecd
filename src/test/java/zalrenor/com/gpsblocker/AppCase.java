/*
 * Base for the Robolectric tests and the start run. Its helpers flip the location providers and
 * drain the main looper so the manifest receivers react at once, launch the app the way a launcher
 * does, and read or write the stored turn-off time. Call location() before asserting on started
 * activities or toasts, because it clears what the provider change itself triggered.
 */
package zalrenor.com.gpsblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the tests and the start: location state, launch, the stored turn-off time. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * The Robolectric application of the current test; every helper reads system services,
     * preferences and the started-activity queue from it.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Sets both providers; each change reaches the manifest's GpsLocationReceiver. */
    void toggle(boolean gps, boolean network) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        // Provider changes reach receivers as broadcasts on the main looper, and idling runs those
        // receivers before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets both providers and clears what GpsLocationReceiver did about it. */
    void location(boolean gps, boolean network) {
        toggle(gps, network);
        shadowOf(app).clearNextStartedActivities();
        ShadowToast.reset();
    }

    /** Launches the activity that the manifest's launcher entry resolves to, as a launcher does. */
    ActivityController<? extends Activity> launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity gives null when no launcher entry matches, and reading activityInfo then
        // throws a NullPointerException.
        String name = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup();
    }

    void setTurnOffDate(long millis) {
        // commit writes synchronously, so turnOffDate() called right after sees the new value.
        Utils.getEditSharedPreferences(app).putLong(Utils.KEY_PREFERENCE_GPS_TURN_OFF_DATE, millis).commit();
    }

    long turnOffDate() {
        // -1 only when nothing was ever stored; turning location back on stores 0 instead (see
        // ReceiversTest).
        return Utils.getSharedPreferences(app).getLong(Utils.KEY_PREFERENCE_GPS_TURN_OFF_DATE, -1);
    }

    ShadowKeyguardManager keyguard() {
        return shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
    }

    String nextStartedActivity() {
        // Each call takes one intent off the queue, so repeated calls walk the started activities
        // in order and return null once it is empty.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
