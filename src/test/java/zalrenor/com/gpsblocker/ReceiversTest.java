/*
 * Sends real broadcasts or provider changes and checks what the manifest receivers do, through the
 * stored turn-off time, the toasts and the queue of started activities. Each test first calls
 * location() to fix the state and clear earlier effects, then asserts after each broadcast.
 */
package zalrenor.com.gpsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 8: broadcasts delivered to the manifest's GpsLocationReceiver and BootCompletedReceiver. */
public class ReceiversTest extends AppCase {
    private static final String MAIN = MainActivity.class.getName();

    private void broadcast(String action) {
        // An implicit intent, so every manifest receiver with a matching filter gets it once the
        // looper is idled.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationToggledResetsTimeWhenOnAndStoresItAndOpensMainActivityWhenOff() {
        location(false, false);
        // A nonzero start makes the reset to 0 visible. location(false, false) above makes the
        // next toggle a real change.
        setTurnOffDate(5);
        toggle(true, false);
        assertEquals(0, turnOffDate());
        assertEquals(app.getString(R.string.ubicacio_habilitada), ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());

        // Taken before the change, so the stored time can be bounded from below.
        long before = System.currentTimeMillis();
        toggle(false, false);
        assertTrue(turnOffDate() >= before);
        assertEquals(MAIN, nextStartedActivity());
    }

    @Test
    public void screenOnOpensMainActivityOnlyWithSecureKeyguard() {
        location(true, true);
        // Location is on here, so only the keyguard flag decides whether MainActivity opens.
        keyguard().setIsKeyguardSecure(true);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals("PHONE NOT LOCKED", ShadowToast.getTextOfLatestToast());
        assertEquals(MAIN, nextStartedActivity());

        keyguard().setIsKeyguardSecure(false);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals("PHONE LOCKED", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
    }

    @Test
    public void bootResetsTimeWhenOnAndOpensMainActivityWhenOffInBothReceivers() {
        location(true, true);
        setTurnOffDate(5);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Both receivers react to boot, each adding one toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("GPS ENABLED: true", ShadowToast.getTextOfLatestToast());
        assertEquals(0, turnOffDate());
        assertNull(nextStartedActivity());

        location(false, false);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals("GPS ENABLED: false", ShadowToast.getTextOfLatestToast());
        assertEquals(MAIN, nextStartedActivity());
        // Two queue entries, because each receiver opens MainActivity once.
        assertEquals(MAIN, nextStartedActivity());
    }

    @Test
    public void screenOnOrUserPresentOpensMainActivityWhileLocationOff() {
        location(false, false);
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(MAIN, nextStartedActivity());
        // Null right after proves that each broadcast starts MainActivity only once.
        assertNull(nextStartedActivity());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(MAIN, nextStartedActivity());
        assertNull(nextStartedActivity());

        location(true, true);
        broadcast(Intent.ACTION_USER_PRESENT);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(nextStartedActivity());
    }
}
