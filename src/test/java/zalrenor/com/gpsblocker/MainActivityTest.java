/*
 * Drives MainActivity through AppCase's launcher path and checks three outcomes: a dialog that
 * cannot be cancelled when location is off, an immediate finish when it is on, and a Timmer
 * service started with an interval option when the activity is left. Each test sets location with
 * location() before launch, so earlier receiver effects are cleared.
 */
package zalrenor.com.gpsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 to 3: launch, the settings button, leaving the dialog. */
public class MainActivityTest extends AppCase {

    @Test
    public void launchWithLocationOffShowsDialogThatCannotBeCancelled() throws Exception {
        location(false, false);
        Activity activity = launch().get();

        // The activity is expected to have set exactly one content view beneath the dialog.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(app.getString(R.string.dialogGpsOff_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.dialogGpsOff_message), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.dialogGpsOff_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void launchWithLocationOnFinishesAtOnceAndStartsNothing() throws Exception {
        location(true, true);
        ActivityController<? extends Activity> controller = launch();
        assertTrue(controller.get().isFinishing());
        // In the other tests, leaving the activity is what starts Timmer. Here location is on, so
        // neither an activity nor a service may follow.
        controller.pause();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void settingsButtonOpensLocationSettingsThenLeavingStartsTimmerWithDefault() throws Exception {
        location(false, false);
        // A stored 0 alone yields PENALITZACIO (see UtilsTest), so expecting DEFAULT below checks
        // that pressing the button leads to the default option.
        setTurnOffDate(0);
        ActivityController<? extends Activity> controller = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains what the click posted, so the settings start and the finish are in place before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());
        // Masking checks only that NEW_TASK is set, whatever other flags are present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(controller.get().isFinishing());

        controller.pause();
        Intent timmer = shadowOf(app).getNextStartedService();
        assertEquals(Timmer.class.getName(), timmer.getComponent().getClassName());
        assertEquals(Configuration.OPTION_INTERVAL_DEFAULT, timmer.getIntExtra(Timmer.KEY_INTERVAL_TIME_OPTION, -1));
    }

    @Test
    public void leavingWithoutButtonStartsTimmerWithCorrectIntervalOption() throws Exception {
        location(false, false);
        ActivityController<? extends Activity> controller = launch();
        // Twelve minutes ago gives PENALITZACIO per UtilsTest. Setting it after launch overrides
        // the time the receiver stored when location went off, and shows that the option is chosen
        // when the activity is left.
        setTurnOffDate(System.currentTimeMillis() - 12 * 60 * 1000);
        controller.pause();

        Intent timmer = shadowOf(app).getNextStartedService();
        assertEquals(Timmer.class.getName(), timmer.getComponent().getClassName());
        assertEquals(Configuration.OPTION_INTERVAL_PENALITZACIO, timmer.getIntExtra(Timmer.KEY_INTERVAL_TIME_OPTION, -1));
    }
}
