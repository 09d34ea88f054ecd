/*
 * Calls the Utils rules directly, after setting location or the stored turn-off time through
 * AppCase. It checks what counts as location being on, the interval option chosen from elapsed
 * time, and storing and resetting that time.
 */
package zalrenor.com.gpsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the jobs rest on: what counts as on, the interval option, the stored time. */
public class UtilsTest extends AppCase {

    @Test
    public void locationCountsAsOnWithEitherProvider() {
        location(true, false);
        assertTrue(Utils.isGPSEnabled(app));
        location(false, true);
        assertTrue(Utils.isGPSEnabled(app));
        location(false, false);
        assertFalse(Utils.isGPSEnabled(app));
    }

    @Test
    public void intervalOptionDependsOnHowLongLocationHasBeenOff() {
        long minute = 60 * 1000;
        // Three minutes off gives DEFAULT and twelve gives PENALITZACIO. A stored 0 also gives
        // PENALITZACIO, like a very old turn-off.
        setTurnOffDate(System.currentTimeMillis() - 3 * minute);
        assertEquals(Configuration.OPTION_INTERVAL_DEFAULT, Utils.getCorrectIntervalOption(app));
        setTurnOffDate(System.currentTimeMillis() - 12 * minute);
        assertEquals(Configuration.OPTION_INTERVAL_PENALITZACIO, Utils.getCorrectIntervalOption(app));
        setTurnOffDate(0);
        assertEquals(Configuration.OPTION_INTERVAL_PENALITZACIO, Utils.getCorrectIntervalOption(app));
    }

    @Test
    public void turnOffTimeIsStoredAndReset() {
        long before = System.currentTimeMillis();
        Utils.updateGpsTurnOffDate(app);
        // Bounded by times read just before and just after the call.
        assertTrue(turnOffDate() >= before && turnOffDate() <= System.currentTimeMillis());
        Utils.updateGpsTurnOn(app);
        assertEquals(0, turnOffDate());
    }
}
