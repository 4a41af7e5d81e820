/*
 * Starts MyApplication once as its own process and once as a secondary process, then compares what
 * each sets up. Robolectric builds the class named in @Config(application = ...) and runs its
 * onCreate before the test body. The subclasses record the simple class name of every activity
 * lifecycle callback registered, so the tests can compare lists.
 */
package com.lorsalin.merge.fish.fishtopia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    /** MyApplication as Android starts it, noting the lifecycle callbacks that it registers. */
    public static class NotedApplication extends MyApplication {
        /**
         * Filled during onCreate, before the test body reads it.
         */
        final List<String> callbacks = new ArrayList<>();

        @Override
        public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
            // Records the name, then delegates, so the callback is still really registered.
            callbacks.add(callback.getClass().getSimpleName());
            super.registerActivityLifecycleCallbacks(callback);
        }
    }

    /** The same application started in a secondary process of the app. */
    public static class SecondaryProcessApplication extends NotedApplication {
        @Override
        public void onCreate() {
            // Makes this pid's process name "<package>:remote" before super.onCreate runs, so the
            // application starts up as a secondary process.
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                    getPackageName() + ":remote", android.os.Process.myPid(), null);
            shadowOf(getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
            super.onCreate();
        }
    }

    @Test
    @Config(application = NotedApplication.class)
    public void ownProcessSetsUpAdjustAndStorage() {
        NotedApplication app = (NotedApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);

        // In its own process, exactly one callback is registered: Adjust's.
        assertEquals(Collections.singletonList("AdjustLifecycleCallbacks"), app.callbacks);
        // With ANDROID_ID cleared, a non-empty device ID shows the fallback ID works right after
        // start-up.
        assertFalse(CommonUtility.getInstance().getAvailableDeviceInfo(app).isEmpty());
    }

    @Test
    @Config(application = SecondaryProcessApplication.class)
    public void otherProcessSetsUpNothing() {
        NotedApplication app = (NotedApplication) RuntimeEnvironment.getApplication();

        // In the secondary process no callback is registered at all.
        assertEquals(Collections.emptyList(), app.callbacks);
    }
}
