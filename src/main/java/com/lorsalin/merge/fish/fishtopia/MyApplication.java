/*
 * Installs multidex, then in the main process only sets up Adjust, gives SpMgr its context and
 * starts the advertising ID lookup. Adjust attribution results drive a Unity message: any tracker
 * other than Organic makes the game show its redeem entrance. A lifecycle callback forwards every
 * activity's resume and pause to Adjust, which it needs to track sessions.
 */
package com.lorsalin.merge.fish.fishtopia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.lorsalin.merge.fish.fishtopia.utils.SpMgr;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public class MyApplication extends MultiDexApplication {

    private static final String ADJUST_TOKEN = "YOUR_ADJUST_APP_TOKEN";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both the androidx and the android.support MultiDex installers are run on this
        // application.
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    //初始化基础信息 data
    public void initBase() {
        // Adjust starts first, and SpMgr gets its context before initGAID; the identifier code in
        // CommonUtility reads SpMgr later.
        initAdjust();
        SpMgr.ins().setSp(this);
        // Called on the main thread from onCreate, so the lookup runs in the background and the
        // returned, usually empty, value is ignored.
        CommonUtility.getInstance().initGAID(this);
    }

    private void initAdjust() {
        AdjustConfig config = new AdjustConfig(this, ADJUST_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                if (attribution != null) {
                    log("Adjust: " + attribution.toString());
                    // Compared case-insensitively; any tracker name other than Organic, for
                    // example a paid campaign, triggers BridgeHelper.showRedeemEntrance in Unity.
                    if(!attribution.trackerName.equalsIgnoreCase("Organic")) {
                        UnityPlayer.UnitySendMessage("BridgeHelper", "showRedeemEntrance", "");
                    }
                }
            }
        });
        // Suppresses the Adjust SDK's own log output.
        config.setLogLevel(LogLevel.SUPRESS);
        Adjust.onCreate(config);
        // Registered after Adjust.onCreate, so only activities resumed or paused from then on are
        // reported.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    private void log(@NonNull String log) {}

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/lorsalin/merge/fish/fishtopia/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        final String processName = CommonUtility.getInstance().getProcessName(this, android.os.Process.myPid());
        // getProcessName returns null when no process matches, so equals is false and initBase is
        // skipped, the same as in a secondary process.
        if (getPackageName().equals(processName)) {
            initBase();
        }

    }
}
