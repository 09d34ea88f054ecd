/*
 * Runs the app once under Robolectric with location off, then prints the launched activity and its
 * dialog's title, message and button text.
 */
package zalrenor.com.gpsblocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start with Robolectric as the Android host: turns location off, launches the app as a
 * launcher does and prints what the screen shows. Run with mvn test -Dtest=Start.
 */
public class Start extends AppCase {
    @Test
    public void start() throws Exception {
        location(false, false);
        System.out.println("Screen: " + launch().get().getClass().getName());
        // With location off the dialog shows at launch (see MainActivityTest), so the latest
        // dialog is that one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog title: " + shadowOf(dialog).getTitle());
        System.out.println("Dialog message: " + shadowOf(dialog).getMessage());
        System.out.println("Dialog button: [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
    }
}
