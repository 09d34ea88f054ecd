package zalrenor.com.gpsblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start with Robolectric as the Android host: turns location off, launches the app as a
 * launcher does and prints what the screen shows. Run with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, info.activityInfo.name);
        Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Robolectric.buildActivity(activity, launch).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Screen: " + info.activityInfo.name);
        System.out.println("Dialog title: " + shadowOf(dialog).getTitle());
        System.out.println("Dialog message: " + shadowOf(dialog).getMessage());
        System.out.println("Dialog button: [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
    }
}
