package com.lorsalin.merge.fish.fishtopia;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.utility.push.notification.MNotiWork;
import com.utility.push.notification.MNotiWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start, not a test: launches the app under Robolectric as Android would and prints what it
 * did. Robolectric makes MyApplication from the manifest; the manifest's InitializationProvider is
 * created here, the host step Robolectric skips; then MainActivity starts from the launcher intent
 * and resumes. Run it with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The authority has to match the one the manifest gives InitializationProvider; creating
        // the provider runs the androidx.startup initializers the manifest lists, which
        // Robolectric never runs by itself.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, as a tap on the launcher
        // icon would.
        Robolectric.buildActivity(MainActivity.class, launcher).setup();

        System.out.println("Launched " + launcher.getComponent().flattenToShortString());
        NotificationChannel channel = app.getSystemService(NotificationManager.class)
                .getNotificationChannel(MNotiWorker.LOCAL_CHANNEL);
        System.out.println("Channel: " + channel.getId() + " (" + channel.getName() + ")");
        for (MNotiWork work : MNotiWork.values()) {
            for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork(work.getId()).get()) {
                System.out.println("Reminder " + work.getId() + ": " + info.getState()
                        + ", due in " + Duration.ofMillis(info.getInitialDelayMillis()));
            }
        }
    }
}
