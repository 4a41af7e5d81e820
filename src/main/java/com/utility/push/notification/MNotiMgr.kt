/*
 * Schedules, posts and tracks taps on the app's local notifications, using WorkManager for timing.
 * scheduleAll creates the channel first, then schedule turns an entry's hour and minute into a
 * delay and queues a unique one-time MNotiWorker request named by the entry's id, whose doWork
 * posts through showNotification and, except for FullKennel, calls schedule again to repeat daily.
 * Each posted notification relaunches the app with extras naming its type.
 * handleNotificationClickEvent reads those extras and stores the entry state in appEnterStatus and
 * appEnterTypeArg for the rest of the app.
 */
package com.utility.push.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.lorsalin.merge.fish.fishtopia.R
import com.utility.push.record.MRecordUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

object MNotiMgr {
    private const val EXTRA_IS_LOCAL_NOTIFICATION = "IS_LOCAL_NOTIFICATION"
    private const val EXTRA_NOTIFICATION_TYPE = "NOTIFICATION_TYPE"
    /**
     * Possible values of appEnterStatus; within this object only FROM_LOCAL_NOTI is ever assigned.
     */
    const val NORMAL = 1
    const val FROM_REMOTE_NOTI = 2
    const val FROM_LOCAL_NOTI = 3

    /**
     * When true, getDelayTime logs the computed fire time.
     */
    var debug = false
    var appEnterStatus: Int = NORMAL
    /**
     * Type string of the tapped local notification; stays empty until such a tap is handled.
     */
    var appEnterTypeArg: String =""

    fun scheduleAll(appContext: Context) {
        // Runs before any work is queued so the channel exists by the time a worker posts;
        // creating it again with the same id does not add a second channel.
        checkNotificationChannel(appContext)
        schedule(appContext, MNotiWork.CheckIn)
        schedule(appContext, MNotiWork.Achievement)
    }

    fun schedule(appContext: Context, work: MNotiWork) {
        val data = workDataOf(
            MNotiWorker.WORK_NAME to work.name
        )

        // Example: called at 07:00 for CheckIn (08:12), the delay is 1 h 12 min, which is
        // 4,320,000 ms.
        val request = OneTimeWorkRequestBuilder<MNotiWorker>()
            .setInitialDelay(
                getDelayTime(work.hour, work.minute),
                TimeUnit.MILLISECONDS)
            .setInputData(data)
            .build()

        // With REPLACE under work.id, calling this again before the request fires cancels the
        // pending one, so each entry has at most one queued request.
        WorkManager.getInstance(appContext)
            .enqueueUniqueWork(work.id, ExistingWorkPolicy.REPLACE, request)
    }

    private fun checkNotificationChannel(appContext: Context) {
        // Notification channels exist only from API 26, so older versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE)
                as? NotificationManager ?: return
        val channel = NotificationChannel(
            MNotiWorker.LOCAL_CHANNEL,
            "everyday",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(channel)
    }

    fun handleNotificationClickEvent(context: Context, intent: Intent?,callback: (() -> Unit)? = null) {
        // Only intents built by getContentIntent carry this flag; a plain launch leaves the entry
        // state and callback untouched.
        if (intent?.getBooleanExtra(EXTRA_IS_LOCAL_NOTIFICATION, false) == true) {
            val type = intent.getStringExtra(EXTRA_NOTIFICATION_TYPE) ?: ""
            MRecordUtils.recordNotification(type, "normal", "click")
            MRecordUtils.recordNotification(type)
            appEnterStatus = FROM_LOCAL_NOTI
            appEnterTypeArg = type
            callback?.invoke()

        }
    }

    /**
     * Cancels only the pending request; a full-kennel notification that was already posted stays
     * visible.
     */
    fun cleanFullKennelNotification(context: Context) {
        WorkManager.getInstance(context.applicationContext)
            .cancelUniqueWork(MNotiWork.FullKennel.id)
    }

    fun prepareFullKennelNotification(context: Context) {
        val work = MNotiWork.FullKennel
        val data = workDataOf(MNotiWorker.WORK_NAME to work.name)
        // Uses a fixed 10-minute delay instead of the entry's hour and minute, and REPLACE
        // restarts that countdown on every call.
        val request = OneTimeWorkRequestBuilder<MNotiWorker>()
            .setInitialDelay(10, TimeUnit.MINUTES)
            .setInputData(data)
            .build()
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniqueWork(work.id, ExistingWorkPolicy.REPLACE, request)
    }

    fun showOngoingNotification(context: Context) {
        // Queues the two daily chip reminders, then posts the ongoing notification right away.
        schedule(context.applicationContext, MNotiWork.Chip1)
        schedule(context.applicationContext, MNotiWork.Chip2)
        showNotification(context.applicationContext, MNotiWork.Ongoing, true)
    }

    fun showNotification(appContext: Context, work: MNotiWork, isOngoing: Boolean = false) {
        val title = appContext.getString(work.titleRes)
        val content = appContext.getString(work.bodyRes)
        val contentView = RemoteViews(appContext.packageName, R.layout.layout_notification)
        contentView.setTextViewText(R.id.tv_title, title)
        contentView.setTextViewText(R.id.tv_content, content)
        // Ongoing notifications cannot be swiped away and stay after a tap; the rest are dismissed
        // when tapped.
        val builder = NotificationCompat.Builder(appContext, MNotiWorker.LOCAL_CHANNEL)
            .setContent(contentView)
            .setSmallIcon(R.mipmap.ic_push)
            .setColor(ContextCompat.getColor(appContext, R.color.push_color))
            .setContentIntent(getContentIntent(appContext, work))
            .setOngoing(isOngoing)
            .setAutoCancel(!isOngoing)
        (appContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
            ?.notify(work.notificationId, builder.build())
        MRecordUtils.recordNotification(work.type, "normal", "show")
    }

    private fun getContentIntent(appContext: Context, work: MNotiWork): PendingIntent? {
        // Returns null when the package has no launch activity, so the notification then opens
        // nothing.
        val intent = appContext.packageManager
            .getLaunchIntentForPackage(appContext.packageName) ?: return null
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(EXTRA_IS_LOCAL_NOTIFICATION, true)
        intent.putExtra(EXTRA_NOTIFICATION_TYPE, work.type)
        // Using notificationId as the request code keeps a separate PendingIntent for each entry,
        // and FLAG_UPDATE_CURRENT refreshes its extras.
        return PendingIntent.getActivity(
            appContext,
            work.notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    // Milliseconds until the next hour:minute, moved to tomorrow if already passed today
    private fun getDelayTime(hour: Int, minute: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        // A time equal to now also moves to tomorrow; for example, at 22:00 Chip2 (21:07) is set
        // for 21:07 the next day.
        if (calendar.timeInMillis <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        if (debug) {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(calendar.timeInMillis)
            Log.v("NotificationMgr", "notification_time:$time")
        }
        // Because of the check above, the result is positive and at most about one day.
        return calendar.timeInMillis - System.currentTimeMillis()
    }
}
