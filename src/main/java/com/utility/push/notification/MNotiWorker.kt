package com.utility.push.notification

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class MNotiWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    companion object {
        const val WORK_NAME = "work_name"
        const val LOCAL_CHANNEL = "local_channel"
    }

    /**
     * Shows the named notification, then queues the same work again for its next daily time. The
     * one-off full-kennel reminder is not queued again.
     */
    override fun doWork(): Result {
        val workName = inputData.getString(WORK_NAME) ?: return Result.failure()
        try {
            // valueOf throws on a name that matches no entry. The catch logs it, and the work
            // still reports success, so it is not retried.
            val workType = MNotiWork.valueOf(workName)
            MNotiMgr.showNotification(applicationContext, workType)
            if (workType != MNotiWork.FullKennel) MNotiMgr.schedule(applicationContext, workType)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Result.success()
    }
}
