/*
 * Runs reminder work on the synchronous test WorkManager and reads the results from the
 * notification manager shadow. Reminders are scheduled through MNotiMgr.INSTANCE. The test
 * driver's setInitialDelayMet runs queued work at once, standing in for the moment a reminder
 * falls due. Reminders.assertQueuedForNextTime checks daily reminders and returns the single
 * enqueued work, so its id can be compared before and after it runs.
 */
package com.utility.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.lorsalin.merge.fish.fishtopia.MainActivity;
import com.lorsalin.merge.fish.fishtopia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MNotiWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // The shadow records each posted notification by its id.
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    private WorkManager workManager() {
        return WorkManager.getInstance(app);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void dueReminderIsShownAndQueuedForItsNextTime() throws Exception {
        MNotiMgr.INSTANCE.schedule(app, MNotiWork.CheckIn);
        UUID first = Reminders.assertQueuedForNextTime(app, MNotiWork.CheckIn).getId();

        // Runs the queued CheckIn work now. It must post the notification and queue the next one.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(first);

        Notification shown = notifications.getNotification(MNotiWork.CheckIn.getNotificationId());
        assertEquals("local_channel", shown.getChannelId());
        // The notification uses a custom layout. Applying it to a throwaway parent inflates real
        // views, so the title and body text can be read.
        View content = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.noti_checkin_title), text(content, R.id.tv_title));
        assertEquals(app.getString(R.string.noti_checkin_body), text(content, R.id.tv_content));
        assertEquals(R.mipmap.ic_push, shown.getSmallIcon().getResId());
        assertEquals(ContextCompat.getColor(app, R.color.push_color), shown.color);
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping must open MainActivity with the two extras MainActivity reads; CheckIn carries
        // the type "task".
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("IS_LOCAL_NOTIFICATION", false));
        assertEquals("task", tap.getStringExtra("NOTIFICATION_TYPE"));

        // A new id shows that fresh work was queued for the next day, not the work that just ran.
        assertNotEquals(first, Reminders.assertQueuedForNextTime(app, MNotiWork.CheckIn).getId());
    }

    @Test
    public void workerFailsWithoutNameAndIgnoresUnknownName() throws Exception {
        // Built with no input data, so WORK_NAME is missing.
        OneTimeWorkRequest unnamed = OneTimeWorkRequest.from(MNotiWorker.class);
        OneTimeWorkRequest unknown = new OneTimeWorkRequest.Builder(MNotiWorker.class)
                .setInputData(new Data.Builder().putString(MNotiWorker.WORK_NAME, "Nothing").build())
                .build();
        workManager().enqueue(unnamed);
        workManager().enqueue(unknown);

        // A missing name must fail the work. An unknown name must still succeed, and neither may
        // post a notification.
        assertEquals(WorkInfo.State.FAILED, workManager().getWorkInfoById(unnamed.getId()).get().getState());
        assertEquals(WorkInfo.State.SUCCEEDED, workManager().getWorkInfoById(unknown.getId()).get().getState());
        assertEquals(0, notifications.size());
    }

    @Test
    public void kennelReminderIsTenMinutesOutRestartedByEachCallAndShownOnce() throws Exception {
        // The second call replaces the first queued work. One entry remains, with a new id and the
        // delay restarted at 10 minutes (600,000 ms).
        MNotiMgr.INSTANCE.prepareFullKennelNotification(app);
        UUID first = workManager().getWorkInfosForUniqueWork("full_kennel").get().get(0).getId();
        MNotiMgr.INSTANCE.prepareFullKennelNotification(app);

        List<WorkInfo> kennel = workManager().getWorkInfosForUniqueWork("full_kennel").get();
        assertEquals(1, kennel.size());
        assertNotEquals(first, kennel.get(0).getId());
        assertEquals(WorkInfo.State.ENQUEUED, kennel.get(0).getState());
        assertEquals(TimeUnit.MINUTES.toMillis(10), kennel.get(0).getInitialDelayMillis());

        // Once it runs there is exactly one notification, and the single entry is SUCCEEDED, so
        // the kennel reminder is not queued again.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(kennel.get(0).getId());
        assertEquals(1, notifications.size());
        assertNotNull(notifications.getNotification(MNotiWork.FullKennel.getNotificationId()));
        kennel = workManager().getWorkInfosForUniqueWork("full_kennel").get();
        assertEquals(1, kennel.size());
        assertEquals(WorkInfo.State.SUCCEEDED, kennel.get(0).getState());
    }

    @Test
    public void ongoingNotificationStaysAndQueuesBothChipReminders() throws Exception {
        // Showing the ongoing notification must also queue both chip reminders.
        MNotiMgr.INSTANCE.showOngoingNotification(app);

        Reminders.assertQueuedForNextTime(app, MNotiWork.Chip1);
        Reminders.assertQueuedForNextTime(app, MNotiWork.Chip2);
        Notification ongoing = notifications.getNotification(MNotiWork.Ongoing.getNotificationId());
        // The ongoing flag must be set and auto-cancel cleared, so a tap does not dismiss it.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(0, ongoing.flags & Notification.FLAG_AUTO_CANCEL);
    }
}
