/*
 * Runs the Timmer service directly and follows its local progress broadcasts and notifications
 * until it calls stopSelf. run() registers a step listener before the start command, then
 * alternates idling the main looper with short sleeps, because Timmer works on its own thread. The
 * listener fills steps and progressMax, which the tests read afterwards.
 */
package zalrenor.com.gpsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

/** Job 4: Timmer waits in the foreground, then nags while location is still off. */
public class TimmerTest extends AppCase {
    /**
     * Count of step broadcasts received, which is also the progress value the next step must
     * carry. JUnit makes a new instance per test, so it starts at 0.
     */
    private int steps;
    /**
     * Maximum of the last foreground progress notification seen while steps arrived.
     */
    private int progressMax;

    /**
     * Starts Timmer as a service with the option and lets the main looper deliver its local step
     * broadcasts, noting the progress notification's maximum, until it stops itself.
     */
    private Timmer run(int option) throws InterruptedException {
        Intent intent = new Intent(app, Timmer.class).putExtra(Timmer.KEY_INTERVAL_TIME_OPTION, option);
        // create() only runs onCreate. The command comes after the receiver is registered, so no
        // step is missed.
        ServiceController<Timmer> controller = Robolectric.buildService(Timmer.class, intent).create();
        ShadowService timmer = shadowOf(controller.get());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent step) {
                // Steps must arrive as 0, 1, 2 and so on. A failed assert here is thrown during
                // the looper idle in the loop below and fails the test.
                assertEquals(steps++, step.getIntExtra("com.gpsblocker.disabled.extra.PROGRESS", -1));
                Notification progress = timmer.getLastForegroundNotification();
                if (progress != null) {
                    progressMax = progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX);
                }
            }
        };
        // LocalBroadcastManager is a process-wide singleton that outlives each test.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.registerReceiver(receiver, new IntentFilter("com.gpsblocker.disabled.action.BE_MOLEST"));
        controller.startCommand(0, 1);
        // Ends only after Timmer has called stopSelf. Each pass delivers queued broadcasts, and
        // the sleep gives Timmer's thread time to post more.
        while (!timmer.isStoppedBySelf()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Delivers the last steps posted just before Timmer stopped itself.
        shadowOf(Looper.getMainLooper()).idle();
        broadcasts.unregisterReceiver(receiver);
        return controller.get();
    }

    /** The live background threads that Timmer services have started. */
    private static Set<Thread> serviceThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Filters all live threads by this name; tests diff two snapshots to isolate the
            // thread a single run started.
            if (thread.getName().equals("ServiceStartArguments")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void penaltyWaitsSevenStepsThenReopensMainActivityWhenUnlocked() throws InterruptedException {
        location(false, false);
        Timmer timmer = run(Configuration.OPTION_INTERVAL_PENALITZACIO);

        assertEquals(1, shadowOf(timmer).getLastForegroundNotificationId());
        assertEquals(7, progressMax);
        assertEquals(7, steps);
        // With the keyguard left unrestricted, Timmer reopens MainActivity and posts no
        // notification with id 0, unlike the locked case.
        assertEquals(MainActivity.class.getName(), nextStartedActivity());
        assertNull(shadowOf(notifications()).getNotification(0));
        assertTrue(shadowOf(timmer).isForegroundStopped());
        assertTrue(shadowOf(timmer).isStoppedBySelf());
    }

    @Test
    public void defaultOptionWaitsTwentySteps() throws InterruptedException {
        location(false, false);
        run(Configuration.OPTION_INTERVAL_DEFAULT);

        assertEquals(20, progressMax);
        assertEquals(20, steps);
    }

    @Test
    public void lockedPhonePostsNotificationToLocationSettings() throws InterruptedException {
        location(false, false);
        // Restricted input mode makes the phone count as locked, so Timmer posts a notification
        // instead of opening MainActivity.
        keyguard().setinRestrictedInputMode(true);
        Timmer timmer = run(Configuration.OPTION_INTERVAL_PENALITZACIO);

        assertNull(nextStartedActivity());
        Notification notification = shadowOf(notifications()).getNotification(0);
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The pending intent may hold several intents; the last saved one must open location
        // settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", intents[intents.length - 1].getAction());
        boolean registered = false;
        // Expects a GpsLocationReceiver registered at run time for USER_PRESENT; ReceiversTest
        // shows that class opens MainActivity on USER_PRESENT while location is off.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            registered |= wrapper.broadcastReceiver instanceof GpsLocationReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_USER_PRESENT);
        }
        assertTrue(registered);
        assertTrue(shadowOf(timmer).isStoppedBySelf());
    }

    @Test
    public void locationBackOnOnlyStopsAndDestroyEndsItsThread() throws InterruptedException {
        location(true, true);
        Set<Thread> before = serviceThreads();
        Timmer timmer = run(Configuration.OPTION_INTERVAL_PENALITZACIO);
        Set<Thread> started = serviceThreads();
        started.removeAll(before);
        // The diff removes threads left from earlier tests, leaving exactly one for this run.
        assertEquals(1, started.size());

        assertNull(nextStartedActivity());
        assertNull(shadowOf(notifications()).getNotification(0));
        assertTrue(shadowOf(timmer).isForegroundStopped());
        assertTrue(shadowOf(timmer).isStoppedBySelf());
        // After stopSelf the host destroys the service, which must end its background thread.
        timmer.onDestroy();
        Thread thread = started.iterator().next();
        // Waits up to one second for the thread to end after onDestroy.
        thread.join(1000);
        assertFalse(thread.isAlive());
    }
}
