/*
 * Drives MainActivity through launch, new intents, resume and destroy. It checks what the activity
 * leaves in MNotiMgr's shared entry state, in WorkManager and in the Android log.
 * MNotiMgr.INSTANCE outlives each test, so setUp resets its status and type argument first.
 * WorkManager is swapped for the synchronous test instance, so queued work can be read right away.
 * Messages to the game are read from the "Unity" log tag, where UnityPlayer.UnitySendMessage
 * writes "object.method(arg)".
 */
package com.lorsalin.merge.fish.fishtopia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.utility.push.notification.MNotiMgr;
import com.utility.push.notification.MNotiWork;
import com.utility.push.notification.Reminders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Has to run before any activity is built, so that work queued while the activity starts
        // goes to the test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        MNotiMgr.INSTANCE.setAppEnterStatus(MNotiMgr.NORMAL);
        MNotiMgr.INSTANCE.setAppEnterTypeArg("");
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Builds the intent that a reminder tap carries: the launcher intent plus the
     * local-notification flag and the reminder type. MNotiWorkerTest checks that a posted reminder
     * carries these same two extras.
     */
    private Intent reminderTap(String type) {
        return launcher().putExtra("IS_LOCAL_NOTIFICATION", true).putExtra("NOTIFICATION_TYPE", type);
    }

    @Test
    public void launchCreatesChannelAndQueuesDailyReminders() throws Exception {
        // setup() takes the activity through create, start, resume and visible in order.
        Robolectric.buildActivity(MainActivity.class, launcher()).setup();

        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("local_channel"));
        // Each of the two daily reminders must have exactly one enqueued work, due at its next
        // time of day.
        Reminders.assertQueuedForNextTime(app, MNotiWork.CheckIn);
        Reminders.assertQueuedForNextTime(app, MNotiWork.Achievement);
        assertEquals(MNotiMgr.NORMAL, MNotiMgr.INSTANCE.getAppEnterStatus());
    }

    @Test
    public void coldReminderTapRecordsEntryWithoutTellingTheGame() {
        // Cold start, so the tap arrives as the activity's first intent.
        Robolectric.buildActivity(MainActivity.class, reminderTap("task")).setup();

        assertEquals(MNotiMgr.FROM_LOCAL_NOTI, MNotiMgr.INSTANCE.getAppEnterStatus());
        assertEquals("task", MNotiMgr.INSTANCE.getAppEnterTypeArg());
        // The entry is recorded, but no message reaches the Unity log on a cold start.
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    public void warmReminderTapTellsTheGameAndOtherIntentsChangeNothing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();

        // A plain launcher intent sent to the running activity must leave the status NORMAL and
        // send nothing to the game.
        controller.newIntent(launcher());
        assertEquals(MNotiMgr.NORMAL, MNotiMgr.INSTANCE.getAppEnterStatus());
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());

        controller.newIntent(reminderTap("achievement"));
        assertEquals(MNotiMgr.FROM_LOCAL_NOTI, MNotiMgr.INSTANCE.getAppEnterStatus());
        assertEquals("achievement", MNotiMgr.INSTANCE.getAppEnterTypeArg());
        // A tap delivered through newIntent must send HandleNotification, with an empty argument,
        // to GameLifecycle.
        assertEquals("GameLifecycle.HandleNotification()", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void resumeCancelsKennelReminderAndDestroyResetsEntryStatus() throws Exception {
        // Queues the kennel reminder before launch, so there is queued work for the resumed
        // activity to cancel.
        MNotiMgr.INSTANCE.prepareFullKennelNotification(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, reminderTap("kennel")).setup();

        List<WorkInfo> kennel = WorkManager.getInstance(app).getWorkInfosForUniqueWork("full_kennel").get();
        // The unique work still has one entry, now CANCELLED rather than removed.
        assertEquals(1, kennel.size());
        assertEquals(WorkInfo.State.CANCELLED, kennel.get(0).getState());
        // Destroying the activity must return the status from FROM_LOCAL_NOTI to NORMAL.
        controller.pause().stop().destroy();
        assertEquals(MNotiMgr.NORMAL, MNotiMgr.INSTANCE.getAppEnterStatus());
    }

    /**
     * The fr-rCA qualifier sets the region to CA, which getCountryCode must return.
     */
    @Test
    @Config(qualifiers = "fr-rCA")
    public void gameCallsReachStoreLocaleAndCrashlytics() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();

        // The store check follows whether com.android.vending is installed. Installing a
        // PackageInfo through the package manager shadow changes the result from false to true.
        assertFalse(activity.CheckIfGPStoreExist());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        assertTrue(activity.CheckIfGPStoreExist());

        // Must start a VIEW intent for this package's market details page, aimed at the store
        // package.
        activity.JumpToGPStore();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        assertEquals("CA", activity.getCountryCode());

        // The message must reach Crashlytics as a Throwable whose message is "boom", logged under
        // "FirebaseCrashlytics" with the throwable attached.
        activity.onExceptionLog("Exception", "boom");
        assertEquals("boom", ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0).throwable.getMessage());
    }
}
