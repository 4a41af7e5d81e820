/*
 * Checks that a daily reminder has exactly one ENQUEUED work under its unique name. It also checks
 * that the work's initial delay matches the time until the entry's next hour and minute, and
 * returns that work.
 */
package com.utility.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Checks a reminder's queued work against the clock's next time of day for that entry. */
public final class Reminders {
    public static WorkInfo assertQueuedForNextTime(Context context, MNotiWork work) throws Exception {
        List<WorkInfo> queued = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork(work.getId()).get()) {
            // Cancelled or finished entries kept under the same name are ignored.
            if (info.getState() == WorkInfo.State.ENQUEUED) queued.add(info);
        }
        assertEquals(work.getId(), 1, queued.size());
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, work.getHour());
        next.set(Calendar.MINUTE, work.getMinute());
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // If today's time is already past, or is exactly now, the target moves to tomorrow. At
        // 21:30, an entry for 20:00 targets 20:00 the next day, an expected delay of 22.5 hours.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) next.add(Calendar.DAY_OF_MONTH, 1);
        long expected = next.getTimeInMillis() - System.currentTimeMillis();
        long delay = queued.get(0).getInitialDelayMillis();
        // The 5,000 ms tolerance covers the time between scheduling and this check.
        assertTrue(work.getId() + " due in " + delay + " ms, expected " + expected, Math.abs(delay - expected) < 5_000);
        return queued.get(0);
    }
}
