/*
 * Runs the Unity player as the app's launcher activity. It also routes notification launches and
 * clicks to MNotiMgr, schedules notifications, and clears one kind of notification on each resume.
 * When created, it calls up.process before anything else, then super.onCreate, the notification
 * setup and UnityPlayerNative.Init, in that order. Its public methods check for the Play Store
 * app, open this app's store page, report the locale's country and send exception messages to
 * Crashlytics.
 */
package com.lorsalin.merge.fish.fishtopia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.android.unitmdf.UnityPlayerNative;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.utility.push.notification.MNotiMgr;

import hm.mod.update.up;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends UnityPlayerActivity {
    final String GOOGLE_PLAY = "com.android.vending";

    private void log(@NonNull String log) {}

    private void recordNotificationStatus() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // Reflects the user's app-level notification setting for this package.
        boolean isEnable = notificationManagerCompat.areNotificationsEnabled();
        Map<
String, String> map = new HashMap<>();
        map.put("enable_status", isEnable ? "true" : "false");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when a new intent reaches the running activity. If MNotiMgr treats it as a
        // notification click, the callback sends HandleNotification to the GameLifecycle Unity
        // object. The lambda returns null because the callback type expects a return value.
        MNotiMgr.INSTANCE.handleNotificationClickEvent(MainActivity.this, intent, () -> {
            UnityPlayer.UnitySendMessage("GameLifecycle", "HandleNotification", "");
            return null;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so before the Unity player is created.
        up.process(this);

        super.onCreate(savedInstanceState);
        // The launching intent is handled with a null callback, so a cold start from a
        // notification sends no Unity message.
        MNotiMgr.INSTANCE.handleNotificationClickEvent(this, getIntent(), null);
        recordNotificationStatus();
        MNotiMgr.INSTANCE.setDebug(false);
        // Uses the application context so the scheduling call holds no reference to this activity.
        MNotiMgr.INSTANCE.scheduleAll(getApplicationContext());
        UnityPlayerNative.Init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MNotiMgr.INSTANCE.cleanFullKennelNotification(getApplication());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records the app-enter status as NORMAL when the activity is destroyed.
        MNotiMgr.INSTANCE.setAppEnterStatus(MNotiMgr.NORMAL);
    }

    public void onExceptionLog(String nativeLogType, String message) {
        // The message is wrapped in a new Exception so Crashlytics records it as a non-fatal
        // report.
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }

    public boolean CheckIfGPStoreExist() {
        try {
            PackageManager packageManager = getPackageManager();
            // Throws NameNotFoundException when the package is absent, which is turned into false
            // below.
            packageManager.getPackageInfo(GOOGLE_PLAY, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void JumpToGPStore() {
        String appPkg = getPackageName();
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            log("appPkg=" + appPkg);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setPackage(GOOGLE_PLAY);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedkStartActivity(this, goToMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCountryCode() {
        // Region of the configuration's primary locale, such as "US" for en_US.
        return getResources().getConfiguration().locale.getCountry();
    }

    public static void safedkStartActivity(MainActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lorsalin/merge/fish/fishtopia/MainActivity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored instead of being passed to startActivity.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
